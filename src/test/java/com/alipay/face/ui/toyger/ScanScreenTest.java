package com.alipay.face.ui.toyger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.face.ToygerConst.ZcodeConstants;
import com.alipay.face.ToygerPresenter;
import com.alipay.face.camera.CameraSurfaceView;
import com.alipay.fintech.face.verify.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

public class ScanScreenTest extends ScanTestBase {
    /**
     * The progress text reads seconds left over the configured total, as "19/20".
     */
    private String countdown() {
        return ((TextView) activity.findViewById(R.id.scan_progress)).getText().toString();
    }

    @Test
    public void opensWithFrontCameraPreviewAndCountdown() {
        start();
        FrameLayout container = activity.findViewById(R.id.toyger_camera_container);
        assertTrue(container.getChildAt(0) instanceof CameraSurfaceView);
        assertTrue(shadowOf(camera()).isPreviewing());
        // The container height check below assumes this 640 by 480 preview turned upright: a 1080
        // px wide screen gives 1440.
        assertEquals(640, camera().getParameters().getPreviewSize().width);
        // The default total is 20 s, and each second of looper time takes off one step.
        assertEquals("20/20", countdown());
        idle(Duration.ofSeconds(1));
        assertEquals("19/20", countdown());
        // message 901 gave the container the upright preview's aspect
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 640 / 480, container.getLayoutParams().height);
    }

    @Test
    public void countdownEndOffersRetryThenTimesOutPastTheLimit() {
        // One retry and 5 s: the first expiry offers a retry, and the second ends the scan.
        ToygerPresenter.instance.config.getColl().retryTimes = 1;
        ToygerPresenter.instance.config.getColl().seconds = 5;
        start();
        idle(Duration.ofSeconds(5));
        assertEquals("Time is up", boxTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        // Retrying counts one retry and refills the countdown to the full 5 s.
        assertEquals(1, activity.presenter.faceScanRetryCnt);
        assertEquals("5/5", countdown());
        // A second past the 5 s, with the retry limit now spent, brings up the final box.
        idle(Duration.ofSeconds(6));
        assertEquals("Time out", boxTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        // Only OK on the final box finishes, with the time-out code.
        assertEquals(ZcodeConstants.ZCODE_OVER_TIME, resultCode());
    }

    @Test
    public void closeAndBackAskFirstCancelResumes() {
        start();
        // Close and back share one box. Cancel hides it, and the countdown goes on from where it
        // was: 20 to 18 after 2 s.
        activity.findViewById(R.id.close_toyger_btn).performClick();
        assertEquals("Leave the verification?", boxTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(boxTitle());
        idle(Duration.ofSeconds(2));
        assertEquals("18/20", countdown());
        // Cancel leaves the activity running.
        assertFalse(activity.isFinishing());
        // Back is sent as a full press, down then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Leave the verification?", boxTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ZcodeConstants.ZCODE_USER_BACK, resultCode());
    }

    @Test
    public void pauseOffersRetryAndReturningGivesUserBack() {
        start();
        // Pausing shows the interrupted box and stops the preview.
        controller.pause();
        assertEquals("Verification interrupted", boxTitle());
        assertFalse(shadowOf(camera()).isPreviewing());
        // Stopping hides the box without choosing a button.
        controller.stop();
        assertNull(boxTitle());
        // Coming back without answering finishes as if the user had left.
        controller.restart().start().resume();
        // Runs what resume posted, where the result is set.
        idle(Duration.ZERO);
        assertEquals(ZcodeConstants.ZCODE_USER_BACK, resultCode());
    }

    @Test
    public void pauseRetryRestartsPreviewAndCountdown() {
        start();
        controller.pause();
        // OK on the interrupted box counts as a retry: the preview is back on and the countdown is
        // full again.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals("20/20", countdown());
        assertEquals(1, activity.presenter.faceScanRetryCnt);
    }

    @Test
    public void errorCodesShowTheirBoxOrFinishAtOnce() {
        start();
        // With showMessageBox on, an error code shows its box and the result waits for OK.
        activity.presenter.sendErrorCode(ZcodeConstants.ZCODE_NETWORK_ERROR);
        idle(Duration.ZERO);
        assertEquals("Network error", boxTitle());
        assertFalse(activity.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ZcodeConstants.ZCODE_NETWORK_ERROR, resultCode());

        // The presenter outlives start(), so this flag holds for the rest of the test.
        ToygerPresenter.instance.showMessageBox = false;
        start();
        // With boxes off, the activity finishes at once and passes the given text on as bizData.
        activity.presenter.sendErrorCode(ZcodeConstants.ZCODE_NETWORK_ERROR, "why");
        idle(Duration.ZERO);
        assertNull(boxTitle());
        assertEquals(ZcodeConstants.ZCODE_NETWORK_ERROR, resultCode());
        assertEquals("why", shadowOf(activity).getResultIntent().getStringExtra("bizData"));

        start();
        // An empty text stays empty, not null.
        activity.presenter.sendErrorCode(ZcodeConstants.ZCODE_NETWORK_ERROR, "");
        idle(Duration.ZERO);
        assertEquals(ZcodeConstants.ZCODE_NETWORK_ERROR, resultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("bizData"));

        start();
        // An empty code is reported as a system exception.
        activity.presenter.sendErrorCode("");
        idle(Duration.ZERO);
        assertEquals(ZcodeConstants.ZCODE_SYSTEM_EXC, resultCode());
    }

    /** A scan UI with no camera container. */
    public static class NoCameraContainer extends ToygerFragment {
        @Override
        public FrameLayout getCameraContainer() {
            // With no container, the presenter has nowhere to put the preview.
            return null;
        }
    }

    @Test
    public void noCameraGivesSystemErrorBox() {
        start();
        // A second presenter attached to this fragment meets the null container on view attach.
        activity.fragment = new NoCameraContainer();
        activity.getFragmentManager().beginTransaction().add(activity.fragment, "none").commitNow();
        FaceShowPresenter presenter = new FaceShowPresenter();
        presenter.onCreate(activity.fragment, activity);
        presenter.onViewAttach(activity.fragment, activity);
        // Runs the posted error so its box is up.
        idle(Duration.ZERO);
        assertEquals("System error", boxTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ZcodeConstants.ZCODE_INIT_TOYGER_ERROR, resultCode());

        // Removing the front camera set in fillCaller makes a fresh start fail the same way, with
        // no swapped fragment.
        ShadowCamera.clearCameraInfo();
        start();
        assertEquals("System error", boxTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ZcodeConstants.ZCODE_INIT_TOYGER_ERROR, resultCode());
    }
}
