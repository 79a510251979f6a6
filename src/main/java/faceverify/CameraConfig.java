package faceverify;

public class CameraConfig {
    /** Wanted camera preview width. */
    public static int previewWidth = 600;
}
