package com.alipay.zoloz.toyger.face;

/**
 * ToygerFaceService calls onTip for every frame it judges.
 */
public interface ToygerFaceCallback {
    /** The tip code of one frame. */
    void onTip(int tip);

    /** The scan is done: frames seen, the blob (best face JPEG), its key, whether its text is UTF-8. */
    void onComplete(int frames, byte[] blob, byte[] key, boolean utf8);
}
