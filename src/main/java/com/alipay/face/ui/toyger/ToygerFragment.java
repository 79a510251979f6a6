/*
 * Implements IZimFragment by finding views in the host activity's layout, so every view method
 * needs the fragment attached and activity_toyger to hold the ids. It shows the countdown as
 * left/total and one prompt line. It shows non-cancellable AlertDialogs, keeping the last one in
 * messageBox. Most other events are left empty.
 */
package com.alipay.face.ui.toyger;

import android.app.AlertDialog;
import android.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.face.api.IZimFragment;
import com.alipay.face.api.IZimFragmentCallBack;
import com.alipay.fintech.face.verify.R;

/** The default scan UI: binds the views of activity_toyger and shows message boxes. */
public class ToygerFragment extends Fragment implements IZimFragment {
    /**
     * Holds the last dialog shown. A second onMessageBoxShow replaces this reference without
     * dismissing the first dialog, so hasShowMessageBox and hideMessageBox then see only the newer
     * one.
     */
    public AlertDialog messageBox;

    private View find(int id) {
        // getActivity is null before attach and after detach, and then this throws
        // NullPointerException.
        return getActivity().findViewById(id);
    }

    @Override
    public void setCloseCallBack(final ICloseCallBack callBack) {
        find(R.id.close_toyger_btn).setOnClickListener(v -> callBack.onClose());
    }

    @Override
    public FrameLayout getCameraContainer() {
        return (FrameLayout) find(R.id.toyger_camera_container);
    }

    @Override
    public FrameLayout getPhotinusContainer() {
        return (FrameLayout) find(R.id.toyger_photinus_container);
    }

    @Override
    public void onCameraPreviewBegin() {
    }

    @Override
    public void onCameraPreviewEnd() {
    }

    /** Gives the full-width camera container the preview's aspect, turned upright. */
    @Override
    public void onCameraSizeChanged(double scaleWidth, double scaleHeight) {
        FrameLayout container = getCameraContainer();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // The height is screen width times scaleWidth over scaleHeight, truncated. On a 1080 px
        // wide screen with 4 over 3, the height is 1080 * 4 / 3 = 1440 px. A scaleHeight of 0
        // gives infinity, which the cast turns into Integer.MAX_VALUE.
        params.height = (int) (getResources().getDisplayMetrics().widthPixels * scaleWidth / scaleHeight);
        container.setLayoutParams(params);
    }

    /**
     * With 7 seconds left of 10, scan_progress shows "7/10".
     */
    @Override
    public void onTimeChanged(int left, int total) {
        ((TextView) find(R.id.scan_progress)).setText(left + "/" + total);
    }

    /**
     * promptTitle is shown when it is non-empty; a null or empty one falls back to actionTitle.
     */
    @Override
    public void onFaceTipsUpdateFace(String actionTitle, String promptTitle) {
        ((TextView) find(R.id.face_common_tips)).setText(TextUtils.isEmpty(promptTitle) ? actionTitle : promptTitle);
    }

    @Override
    public void onRetry(int retryCount) {
    }

    @Override
    public void onPhotinusBegin() {
    }

    @Override
    public void onPhotinusColorUpdate(int color) {
    }

    @Override
    public void onPhotinusEnd() {
        // GONE frees the container's layout space as well as hiding it.
        getPhotinusContainer().setVisibility(View.GONE);
    }

    @Override
    public void onVerifyBegin() {
    }

    @Override
    public void onVerifyEnd() {
    }

    @Override
    public boolean onMessageBoxShow(String title, String message, String okText, String cancelText, final IZimFragmentCallBack.MessageBoxCallBack callBack) {
        // Not cancellable: back and outside taps don't close the box, so the user must press a
        // button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(okText, (dialog, which) -> callBack.onOK());
        // With a null cancelText, the box has only the OK button.
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, (dialog, which) -> callBack.onCancel());
        }
        messageBox = builder.show();
        return true;
    }

    @Override
    public boolean hasShowMessageBox() {
        // False both when no box has been shown and when the last one has been dismissed.
        return messageBox != null && messageBox.isShowing();
    }

    @Override
    public void hideMessageBox() {
        if (hasShowMessageBox()) {
            messageBox.dismiss();
        }
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
