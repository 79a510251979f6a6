package faceverify;

/** Scan statistics. */
public class ScanStats {
    public static final ScanStats INSTANCE = new ScanStats();

    public int frames;
    public long startTime = System.currentTimeMillis();

    /**
     * clear resets only the frame count, and restart only the start time. ms counts from
     * construction or the last restart.
     */
    public void clear() {
        frames = 0;
    }

    public String summary() {
        return ", frames=" + frames + ", ms=" + (System.currentTimeMillis() - startTime);
    }

    public void restart() {
        startTime = System.currentTimeMillis();
    }
}
