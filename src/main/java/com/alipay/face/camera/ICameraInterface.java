/*
 * Exposes the open android.hardware.Camera and stops its preview.
 */
package com.alipay.face.camera;

import android.hardware.Camera;

public interface ICameraInterface {
    Camera getCamera();

    void stopPreview();
}
