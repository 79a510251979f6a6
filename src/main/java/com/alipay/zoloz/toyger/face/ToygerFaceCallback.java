package com.alipay.zoloz.toyger.face;

public interface ToygerFaceCallback {
    /** The tip code of one frame. */
    void b(int tip);

    /** The scan is done: frames seen, the blob (best face JPEG), its key, whether its text is UTF-8. */
    void a(int frames, byte[] blob, byte[] key, boolean utf8);
}
