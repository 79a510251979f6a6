package com.alipay.face.ui.toyger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import com.alipay.face.ToygerPresenter;
import com.alipay.fintech.face.verify.R;
import com.alipay.zoloz.toyger.face.ToygerFaceService;

import org.junit.Test;

import java.time.Duration;

import faceverify.WorkState;

/**
 * Drives the scan screen with fake preview frames and checks tips, states and boxes.
 */
public class FaceScanTest extends ScanTestBase {
    /**
     * The frame these tests use as a good one.
     */
    private static final byte[] GOOD = StartScreen.frame(640, 480, 128, 60);

    private void feed(byte[] frame, int count) {
        for (int k = 0; k < count; k++) {
            shadowOf(camera()).invokePreviewCallback(frame);
        }
        idle(Duration.ZERO);
    }

    private String tips() {
        return ((TextView) activity.findViewById(R.id.face_common_tips)).getText().toString();
    }

    @Test
    public void darkAndFlatFramesShowTheirTips() {
        start();
        feed(StartScreen.frame(640, 480, 20, 10), 1);
        assertEquals("Too dark: find more light", tips());
        // the changed action (0) reached the face service through message 914
        assertEquals(0, ToygerPresenter.instance.faceService.uiShowAction);
        feed(StartScreen.frame(640, 480, 128, 0), 1);
        assertEquals("No face found", tips());
    }

    @Test
    public void goodFramesFinishTheScanWithTheMirroredBestFace() throws Exception {
        start();
        byte[] frame = GOOD.clone();
        // Brightens the right half of the luma plane (columns 320 to 639) to 230. The avatar is
        // mirrored, so the bright side ends up on the left.
        for (int k = 0; k < 640 * 480; k++) {
            if (k % 640 >= 320) {
                frame[k] = (byte) 230;
            }
        }
        feed(frame, ToygerFaceService.GOOD_FRAMES);
        // 902: the preview stops and the upload begins (no OSS config here: the network box)
        waitFor(() -> "Network error".equals(boxTitle()));
        assertFalse(shadowOf(camera()).isPreviewing());
        assertTrue(ToygerPresenter.instance.getBestFace().length > 0);
        // Red above 200 at x 10 shows the mirroring.
        assertTrue(Color.red(ToygerPresenter.instance.avatar.getPixel(10, 240)) > 200);
    }

    @Test
    public void onlyAnUnbrokenRunOfGoodFramesInTheCurrentTryCounts() throws Exception {
        start();
        feed(GOOD, ToygerFaceService.GOOD_FRAMES - 1);
        // The dark frame between two short runs resets the run, so the scan cannot finish before
        // the time-out.
        feed(StartScreen.frame(640, 480, 20, 60), 1);
        feed(GOOD, ToygerFaceService.GOOD_FRAMES - 1);
        // 21 seconds passes the 20 second countdown.
        idle(Duration.ofSeconds(21));
        assertEquals("Time is up", boxTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        // After the retry, the run starts over: GOOD_FRAMES - 1 still leaves the scan capturing,
        // and one more frame finishes it.
        feed(GOOD, ToygerFaceService.GOOD_FRAMES - 1);
        assertEquals(WorkState.FACE_CAPTURING, ToygerPresenter.instance.workState);
        feed(GOOD, 1);
        waitFor(() -> "Network error".equals(boxTitle()));
    }

    @Test
    public void framesAreDroppedWhileABoxPausesTheScan() {
        start();
        activity.findViewById(R.id.close_toyger_btn).performClick();
        assertEquals(WorkState.PAUSE, ToygerPresenter.instance.workState);
        int dropped = ToygerFaceService.totalDropFrame;
        feed(GOOD, ToygerFaceService.GOOD_FRAMES);
        // While paused, each frame is only counted as dropped.
        assertEquals(dropped + ToygerFaceService.GOOD_FRAMES, ToygerFaceService.totalDropFrame);
        // The negative button resumes capturing, so frames are judged again and show a tip.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(WorkState.FACE_CAPTURING, ToygerPresenter.instance.workState);
        feed(StartScreen.frame(640, 480, 20, 10), 1);
        assertNotEquals("", tips());
        assertFalse(activity.isFinishing());
    }
}
