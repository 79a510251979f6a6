package faceverify;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class VerifyUtil {
    /** Checkpoints passed since the last clear. */
    public static final List<Integer> checkpoints = new ArrayList<>();

    public static synchronized void checkpoint(int checkpoint, Object extra) {
        checkpoints.add(checkpoint);
    }

    public static synchronized void clearCheckpoints() {
        checkpoints.clear();
    }

    /** Box blur of the given radius, in place when reuse is allowed and the bitmap is mutable. */
    public static Bitmap blur(Bitmap src, int radius, boolean reuse) {
        // When a copy is made, src is left unchanged and the copy is ARGB_8888.
        Bitmap out = reuse && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        // Reads from in and writes to px, so already blurred pixels never feed later ones.
        int[] in = new int[w * h], px = new int[w * h];
        out.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, bl = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels inside: with
                // radius 1 a corner averages 4 pixels, an inner pixel 9. Radius 5 reads up to 121
                // pixels per pixel.
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
                        int p = in[yy * w + xx];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        bl += p & 0xff;
                        n++;
                    }
                }
                // Integer division truncates each average. Radius 0 gives n = 1 and copies each
                // pixel.
                px[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | bl / n;
            }
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
