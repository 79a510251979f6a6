package com.alipay.face.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.IOException;

import faceverify.CameraConfig;

/**
 * Camera preview view. It opens a camera, shows its preview, and passes each preview frame with
 * the chosen size to the callback.
 */
public class CameraSurfaceView extends SurfaceView implements ICameraInterface, Camera.PreviewCallback {
    private Camera camera;
    private Camera.Size size;
    private ICameraCallback callback;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the front (or back) camera at the preview size nearest to CameraConfig.previewWidth wide. */
    public boolean init(Activity activity, boolean front, boolean startPreview, Camera.ErrorCallback errorCallback) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera with the wanted facing; the loop stops once one is open. If the
        // view already holds a camera, init keeps it.
        for (int id = 0; camera == null && id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
            }
        }
        if (camera == null) {
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        for (Camera.Size s : params.getSupportedPreviewSizes()) {
            // The width nearest previewWidth wins, and on a tie the earlier size stays. E.g. with
            // 600 wanted, 640 (off by 40) beats 480 (off by 120).
            if (size == null || Math.abs(s.width - CameraConfig.previewWidth) < Math.abs(size.width - CameraConfig.previewWidth)) {
                size = s;
            }
        }
        params.setPreviewSize(size.width, size.height);
        camera.setParameters(params);
        camera.setErrorCallback(errorCallback);
        camera.setPreviewCallback(this);
        try {
            // A failure here is ignored, and init still returns true.
            camera.setPreviewDisplay(getHolder());
        } catch (IOException ignored) {
        }
        if (startPreview) {
            camera.startPreview();
        }
        return true;
    }

    public void setCameraCallback(ICameraCallback callback) {
        this.callback = callback;
    }

    public ICameraInterface getCameraInterface() {
        // Null until a camera is open.
        return camera == null ? null : this;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (callback != null) {
            // Frames are reported at the preview size set in init.
            callback.onPreviewFrame(data, size.width, size.height);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The callback is cleared before release, so no frame arrives after the camera is gone.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
