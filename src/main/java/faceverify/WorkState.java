package faceverify;

/** Work states of a scan. */
public enum WorkState {
    /**
     * Frames are judged only in FACE_CAPTURING, recorded in PHOTINUS, and dropped in the other
     * states.
     */
    FACE_CAPTURING, PHOTINUS, FACE_COMPLETED, PAUSE, RET
}
