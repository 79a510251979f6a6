package faceverify;

import java.util.ArrayList;
import java.util.List;

/** Scan sums: frame digests, processed and dropped frame counts. */
public class ScanSums {
    /**
     * Static lists. ToygerFaceService adds one processed and one dropped count per finished run;
     * only clear() empties them.
     */
    public static final List<String> frameDigests = new ArrayList<>();
    public static final List<Integer> processedFrames = new ArrayList<>();
    public static final List<Integer> droppedFrames = new ArrayList<>();

    public static void clear() {
        frameDigests.clear();
        processedFrames.clear();
        droppedFrames.clear();
    }
}
