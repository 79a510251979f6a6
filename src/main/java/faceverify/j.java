package faceverify;

/** Scan configuration. */
public class j {
    public static class a {
        /** Retries before the time-out box. */
        public int a = 4;
        /** Countdown seconds. */
        public int g = 20;
    }

    private final a coll = new a();

    public a getColl() {
        return coll;
    }
}
