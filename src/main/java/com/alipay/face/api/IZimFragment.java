/*
 * Contract for the face-scan view. A presenter feeds it countdown, prompt, photinus colour and
 * verify events, and takes back the camera and photinus containers to fill.
 */
package com.alipay.face.api;

import android.widget.FrameLayout;

public interface IZimFragment {
    interface ICloseCallBack {
        void onClose();
    }

    void setCloseCallBack(ICloseCallBack callBack);

    FrameLayout getCameraContainer();

    FrameLayout getPhotinusContainer();

    void onCameraPreviewBegin();

    void onCameraPreviewEnd();

    void onCameraSizeChanged(double scaleWidth, double scaleHeight);

    void onTimeChanged(int left, int total);

    void onFaceTipsUpdateFace(String actionTitle, String promptTitle);

    void onRetry(int retryCount);

    void onPhotinusBegin();

    void onPhotinusColorUpdate(int color);

    void onPhotinusEnd();

    void onVerifyBegin();

    void onVerifyEnd();

    /**
     * Returns whether the box was shown; the choice comes back later through MessageBoxCallBack.
     */
    boolean onMessageBoxShow(String title, String message, String okText, String cancelText, IZimFragmentCallBack.MessageBoxCallBack callBack);

    boolean hasShowMessageBox();

    void hideMessageBox();

    boolean isActive();

    boolean onBackPressed();
}
