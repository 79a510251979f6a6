package faceverify;

import java.util.ArrayList;
import java.util.List;

/** Scan sums: frame digests (b), processed (c) and dropped (d) frame counts. */
public class u0 {
    public static final List<String> b = new ArrayList<>();
    public static final List<Integer> c = new ArrayList<>();
    public static final List<Integer> d = new ArrayList<>();

    public static void a() {
        b.clear();
        c.clear();
        d.clear();
    }
}
