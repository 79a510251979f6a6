package faceverify;

/** Scan configuration. */
public class ScanConfig {
    public static class Coll {
        /** Retries before the time-out box. */
        public int retryTimes = 4;
        /** Countdown seconds. */
        public int seconds = 20;
    }

    /**
     * One Coll per config. getColl returns the same object, so changes to it stick.
     */
    private final Coll coll = new Coll();

    public Coll getColl() {
        return coll;
    }
}
