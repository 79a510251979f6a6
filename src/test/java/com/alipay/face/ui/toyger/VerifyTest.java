package com.alipay.face.ui.toyger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.alipay.face.ToygerConst.ZcodeConstants;
import com.alipay.face.ToygerPresenter;
import com.alipay.face.config.OSSConfig;
import com.alipay.face.stub.OssVerifyServer;
import com.alipay.zoloz.toyger.face.ToygerFaceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import faceverify.t;
import faceverify.u;

public class VerifyTest extends ScanTestBase {
    protected OssVerifyServer server;
    protected OSSConfig oss = new OSSConfig();

    @Before
    public void startServer() throws Exception {
        server = new OssVerifyServer(0, "key-id", "key-secret", "token", "zim-1");
        oss.OssEndPoint = server.address();
        oss.AccessKeyId = "key-id";
        oss.AccessKeySecret = "key-secret";
        oss.SecurityToken = "token";
        oss.BucketName = "faces";
        oss.FileNamePrefix = "scan";
        ToygerPresenter.T.e = oss;
        ((u) t.a).b = server.address() + "/verify";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the screen, feeds good frames and presses OK on boxes until the caller has its result. */
    protected String scan() throws Exception {
        start();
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
        assertTrue(server.objects.containsKey("/faces/scan_0.jpeg"));
    }

    @Test
    public void unknownZimIdGivesTheServerCode() throws Exception {
        ToygerPresenter.T.r = "zim-2";
        assertEquals("ZIM_ID_UNKNOWN", scan());
    }

    @Test
    public void uploadErrorsAndMissingServer() throws Exception {
        oss.AccessKeyId = "other";
        assertEquals(ZcodeConstants.ZCODE_OSS_TOKEN_INVALID, scan());
        // the verify request that still follows answers later; it must not reach the next scan
        waitFor(() -> ShadowLog.getLogsForTag("RecordService").stream().filter(log -> log.msg.startsWith("ToygerActivityClose")).count() == 2);

        oss.AccessKeyId = "key-id";
        oss.AccessKeySecret = "wrong";
        assertEquals(ZcodeConstants.ZCODE_VERIFY_FAIL_PREFIX + "FACE_NOT_UPLOADED", scan());

        ToygerPresenter.T.e = null;
        assertEquals(ZcodeConstants.ZCODE_NET_INIT_ERROR, scan());

        ToygerPresenter.T.e = oss;
        server.stop();
        assertEquals(ZcodeConstants.ZCODE_NET_VERIFY_ERROR, scan());
        assertEquals(ZcodeConstants.ZCODE_NETWORK_ERROR, ((u) t.a).c);
    }
}
