package com.alipay.face.ui.toyger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.alipay.face.ToygerConst.ZcodeConstants;
import com.alipay.face.ToygerPresenter;
import com.alipay.face.config.OSSConfig;
import com.alipay.face.network.OssClientHelper;
import com.alipay.face.stub.OssVerifyServer;
import com.alipay.zoloz.toyger.face.ToygerFaceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import faceverify.Network;
import faceverify.WorkState;

public class VerifyTest extends ScanTestBase {
    protected OssVerifyServer server;
    protected OSSConfig oss;

    @Before
    public void startServer() throws Exception {
        // Same credentials and zimId as useServer and fillCaller, so a scan passes unless a test
        // changes one.
        server = new OssVerifyServer(0, "key-id", "key-secret", "token", "zim-1");
        oss = useServer(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the screen, feeds good frames and presses OK on boxes until the caller has its result. */
    protected String scan() throws Exception {
        start();
        // Feeds GOOD_FRAMES frames at once, then presses OK on any box until the activity
        // finishes, so error codes come back as results too.
        for (int k = 0; k < ToygerFaceService.GOOD_FRAMES; k++) {
            shadowOf(camera()).invokePreviewCallback(StartScreen.frame(640, 480, 128, 60));
        }
        waitFor(() -> {
            if (boxTitle() != null) {
                press(DialogInterface.BUTTON_POSITIVE);
            }
            return activity.isFinishing();
        });
        return resultCode();
    }

    @Test
    public void uploadedFaceIsVerified() throws Exception {
        assertEquals(ZcodeConstants.ZCODE_NET_VERIFY_SUCCESS, scan());
        // Bucket "faces" and prefix "scan" name the face image.
        assertTrue(server.objects.containsKey("/faces/scan_0.jpeg"));
    }

    @Test
    public void unknownZimIdGivesTheServerCode() throws Exception {
        // The server knows only zim-1, and its own code comes back as the result.
        ToygerPresenter.instance.zimId = "zim-2";
        assertEquals("ZIM_ID_UNKNOWN", scan());
    }

    @Test
    public void uploadErrorsAndMissingServer() throws Exception {
        // A key id the server does not know fails the upload as an invalid token.
        oss.AccessKeyId = "other";
        assertEquals(ZcodeConstants.ZCODE_OSS_TOKEN_INVALID, scan());
        // the verify request that still follows answers later; it must not reach the next scan
        waitFor(() -> ShadowLog.getLogsForTag("RecordService").stream().filter(log -> log.msg.startsWith("ToygerActivityClose")).count() == 2);

        oss.AccessKeyId = "key-id";
        // With a wrong secret the upload fails but verification still runs, and the server's
        // reason comes back after the failure prefix.
        oss.AccessKeySecret = "wrong";
        assertEquals(ZcodeConstants.ZCODE_VERIFY_FAIL_PREFIX + "FACE_NOT_UPLOADED", scan());

        // No OSS config at all fails before any upload.
        ToygerPresenter.instance.ossConfig = null;
        assertEquals(ZcodeConstants.ZCODE_NET_INIT_ERROR, scan());

        // Restored so that only the stopped server makes the last scan fail.
        ToygerPresenter.instance.ossConfig = oss;
        server.stop();
        assertEquals(ZcodeConstants.ZCODE_NET_VERIFY_ERROR, scan());
        // The client keeps the network error code after a failed request.
        assertEquals(ZcodeConstants.ZCODE_NETWORK_ERROR, Network.client.networkError);
    }

    @Test
    public void colourFlashShowsEachColourThenTheBlurredAvatarAndUploadsItsFiles() throws Exception {
        // Turns on the colour flash after the face scan.
        ToygerPresenter.instance.photinus = true;
        start();
        List<Integer> colours = new ArrayList<>();
        waitFor(() -> {
            View colour = activity.presenter.mPhotinusView;
            if (colour != null && activity.presenter.mPhotinusContianer.getVisibility() == View.VISIBLE && colour.getBackground() instanceof ColorDrawable) {
                int c = ((ColorDrawable) colour.getBackground()).getColor();
                // Records a colour only when it changes, so each colour appears once however many
                // rounds it shows.
                if (colours.isEmpty() || colours.get(colours.size() - 1) != c) {
                    colours.add(c);
                }
            }
            // the scan's end posts the first colour from its worker: no frame until it shows, or it passes unseen
            if (ToygerPresenter.instance.workState != WorkState.PHOTINUS || !colours.isEmpty()) {
                shadowOf(camera()).invokePreviewCallback(StartScreen.frame(640, 480, 128, 60));
            }
            idle(Duration.ZERO);
            return activity.isFinishing();
        });
        // Exactly red, green and blue in order, then the flash gives way to the avatar.
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE), colours);
        assertEquals(View.GONE, activity.presenter.mPhotinusContianer.getVisibility());
        assertEquals(View.VISIBLE, activity.presenter.mAvatarView.getVisibility());
        assertTrue(activity.presenter.mAvatarView.getDrawable() != null);
        assertEquals(ZcodeConstants.ZCODE_NET_VERIFY_SUCCESS, resultCode());
        // The flash adds a colour info file and a colour video to the upload.
        assertTrue(server.objects.containsKey("/faces/scan_colorinfo.json"));
        assertTrue(server.objects.containsKey("/faces/scan_colorvideo.mp4"));
    }

    @Test
    public void verifyVideoIsUploadedAsAZipOfFrames() throws Exception {
        // The frames kept for the video are zipped, one entry per good frame.
        ToygerPresenter.instance.verifyVideo = true;
        assertEquals(ZcodeConstants.ZCODE_NET_VERIFY_SUCCESS, scan());
        byte[] video = server.objects.get("/faces/scan_verifyvideo.zip");
        int frames = 0;
        // Counts the entries without reading them.
        for (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(video)); zip.getNextEntry() != null; frames++) {
        }
        assertEquals(ToygerFaceService.GOOD_FRAMES, frames);
    }

    @Test
    public void unreadableColourFileUploadsWithoutTheColourFiles() {
        start();
        // Set after start(), so the scan itself runs no flash; only the upload content sees it.
        ToygerPresenter.instance.photinus = true;
        ToygerPresenter.instance.colorInfoFile = "/nonexistent/colorinfo.json";
        // A one-byte image is enough; only the colour file matters here.
        activity.presenter.generateOSSContent(new byte[]{1}, oss);
        // A colour file that cannot be read turns the flash off and leaves upload slot 1 without a
        // name.
        assertFalse(ToygerPresenter.instance.photinus);
        assertEquals("", OssClientHelper.getInstance().getUploadFileName(1));
    }
}
