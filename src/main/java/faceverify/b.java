package faceverify;

/** Work states of a scan. */
public enum b {
    FACE_CAPTURING, PHOTINUS, FACE_COMPLETED, PAUSE, RET
}
