package faceverify;

public class t {
    /** The network client. */
    public static Object a = new u();
}
