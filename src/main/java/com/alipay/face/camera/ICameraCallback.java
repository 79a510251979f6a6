/*
 * Receives each camera preview frame as NV21 bytes with its pixel size.
 */
package com.alipay.face.camera;

public interface ICameraCallback {
    void onPreviewFrame(byte[] nv21, int width, int height);
}
