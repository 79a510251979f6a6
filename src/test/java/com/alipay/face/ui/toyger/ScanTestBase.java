package com.alipay.face.ui.toyger;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;

import com.alipay.face.ToygerPresenter;
import com.alipay.face.config.OSSConfig;
import com.alipay.face.stub.OssVerifyServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import faceverify.Network;

/** Does the calling app's part: a front camera, ToygerPresenter.instance filled, ToygerActivity started. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScanTestBase {
    protected ActivityController<ToygerActivity> controller;
    protected ToygerActivity activity;

    @Before
    public void fillCaller() {
        // The screen wants a front camera; without one, start() ends in the system error box.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        // A new presenter per test keeps settings from leaking between tests; within a test they
        // last across start() calls.
        ToygerPresenter.instance = new ToygerPresenter();
        ToygerPresenter.instance.showMessageBox = true;
        // Matches the zimId the verify server is built with.
        ToygerPresenter.instance.zimId = "zim-1";
    }

    /** Points ToygerPresenter.instance's OSS config and the verify address at the server, as a caller would. */
    protected static OSSConfig useServer(OssVerifyServer server) {
        // The credentials match the server's, so changing one field makes the upload fail. Bucket
        // and prefix give object keys such as "/faces/scan_0.jpeg".
        OSSConfig oss = new OSSConfig();
        oss.OssEndPoint = server.address();
        oss.AccessKeyId = "key-id";
        oss.AccessKeySecret = "key-secret";
        oss.SecurityToken = "token";
        oss.BucketName = "faces";
        oss.FileNamePrefix = "scan";
        ToygerPresenter.instance.ossConfig = oss;
        Network.client.address = server.address() + "/verify";
        return oss;
    }

    protected ToygerActivity start() {
        // setup() takes the activity through create, start and resume; idling then runs what those
        // posted.
        controller = Robolectric.buildActivity(ToygerActivity.class).setup();
        activity = controller.get();
        idle(Duration.ZERO);
        return activity;
    }

    protected static void idle(Duration duration) {
        // Advances the main looper's clock and runs what falls due. No real time passes, so the
        // countdown moves only here.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds, for at most 20 s of real time. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Uses real time, since uploads and verification run on other threads; the sleep lets them
        // go on between looper runs.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(Duration.ZERO);
        }
    }

    /** The title of the box on screen, or null. */
    protected String boxTitle() {
        AlertDialog box = activity.fragment.messageBox;
        // A dismissed box stays in the field, so only a showing one counts.
        return box != null && box.isShowing() ? shadowOf(box).getTitle().toString() : null;
    }

    protected void press(int button) {
        activity.fragment.messageBox.getButton(button).performClick();
        // Runs the work the click posted.
        idle(Duration.ZERO);
    }

    protected String resultCode() {
        // Null until the activity is finishing, so a result set without finishing is not seen.
        return activity.isFinishing() ? shadowOf(activity).getResultIntent().getStringExtra("code") : null;
    }

    protected Camera camera() {
        // Valid only after start(); each start() gives a new activity and camera.
        return activity.presenter.mCameraSurfaceView.getCamera();
    }
}
