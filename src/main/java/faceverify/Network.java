package faceverify;

public class Network {
    /** The network client. */
    public static VerifyClient client = new VerifyClient();
}
