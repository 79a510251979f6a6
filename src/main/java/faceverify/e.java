package faceverify;

public class e {
    /** Wanted camera preview width. */
    public static int a = 600;
}
