/*
 * Wraps one NV21 preview frame with its size, holding the caller's byte array itself rather than a
 * copy. It also holds a new ToygerFaceAttr whose floats start at 0.
 */
package com.alipay.zoloz.toyger.face;

public class ToygerFaceInfo {
    public static class Frame {
        public final byte[] data;
        public final int width;
        public final int height;

        Frame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    public final Frame frame;
    public final ToygerFaceAttr attr = new ToygerFaceAttr();

    public ToygerFaceInfo(byte[] nv21, int width, int height) {
        frame = new Frame(nv21, width, height);
    }
}
