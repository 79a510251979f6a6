// Stand-in for the native face engine: it judges an NV21 frame by its luma alone and finds no real face.
package com.alipay.zoloz.toyger.algorithm;

import com.alipay.zoloz.toyger.face.ToygerFaceAttr;

public class FaceEngine {
    /** Returns the frame's tip code: 8 too dark, 1 flat (no face), 0 good; fills brightness and quality. */
    public static int judge(byte[] nv21, int width, int height, ToygerFaceAttr attr) {
        int n = width * height;
        long sum = 0, squares = 0;
        for (int k = 0; k < n; k++) {
            int l = nv21[k] & 0xff;
            sum += l;
            squares += l * l;
        }
        double mean = (double) sum / n, deviation = Math.sqrt(Math.max(0, (double) squares / n - mean * mean));
        attr.brightness = (float) (mean / 255);
        attr.quality = (float) Math.min(1, deviation / 64);
        return mean < 60 ? 8 : deviation < 12 ? 1 : 0;
    }
}
