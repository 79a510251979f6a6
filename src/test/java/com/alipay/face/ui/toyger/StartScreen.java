package com.alipay.face.ui.toyger;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import com.alipay.face.ToygerPresenter;
import com.alipay.face.stub.OssVerifyServer;
import com.alipay.fintech.face.verify.R;

import org.junit.Test;

import java.time.Duration;

/**
 * The README's start command: does a calling app's part and prints what the screen shows.
 * Options (-D): grey, contrast (frame luma level and checker contrast), flash, video (true/false), zimId.
 */
public class StartScreen extends ScanTestBase {
    /**
     * One NV21 frame: a luma checkerboard of 16 by 16 squares at grey plus and minus contrast,
     * clamped to 0..255, with neutral chroma. 640 by 480 gives 460800 bytes; 128 and 60 give
     * squares of 188 and 68.
     */
    public static byte[] frame(int width, int height, int grey, int contrast) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int k = 0; k < width * height; k++) {
            int sign = ((k % width) / 16 + (k / width) / 16) % 2 == 0 ? 1 : -1;
            nv21[k] = (byte) Math.max(0, Math.min(255, grey + sign * contrast));
        }
        return nv21;
    }

    @Test
    public void run() throws Exception {
        OssVerifyServer server = new OssVerifyServer(0, "key-id", "key-secret", "token", "zim-1");
        useServer(server);
        // -DzimId overrides the id; the default is the one the server knows.
        ToygerPresenter.instance.zimId = System.getProperty("zimId", "zim-1");
        // Boolean.getBoolean is true only for the text "true", in any case.
        ToygerPresenter.instance.photinus = Boolean.getBoolean("flash");
        ToygerPresenter.instance.verifyVideo = Boolean.getBoolean("video");
        start();
        byte[] frame = frame(640, 480, Integer.getInteger("grey", 128), Integer.getInteger("contrast", 60));
        String shown = "";
        while (!activity.isFinishing()) {
            String now = "tips: " + text(R.id.face_common_tips) + " | countdown: " + text(R.id.scan_progress) + (boxTitle() == null ? "" : " | box: " + boxTitle());
            // Prints a line only when the screen changes.
            if (!now.equals(shown)) {
                System.out.println(shown = now);
            }
            // OK on every box, so retries and errors run through until the activity finishes.
            if (boxTitle() != null) {
                press(DialogInterface.BUTTON_POSITIVE);
            }
            // The same frame every round. The real sleep lets worker threads progress, then 200 ms
            // of looper time pass.
            shadowOf(camera()).invokePreviewCallback(frame);
            Thread.sleep(20);
            idle(Duration.ofMillis(200));
        }
        System.out.println("stored: " + server.objects.keySet());
        System.out.println("result: code=" + resultCode() + " bizData=" + shadowOf(activity).getResultIntent().getStringExtra("bizData"));
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
