package com.alipay.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;

import com.alipay.face.camera.ICameraCallback;
import com.alipay.face.camera.ICameraInterface;
import com.alipay.face.config.OSSConfig;
import com.alipay.face.network.model.OCRInfo;
import com.alipay.zoloz.toyger.blob.BlobManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.alipay.zoloz.toyger.face.ToygerFaceAttr;
import com.alipay.zoloz.toyger.face.ToygerFaceCallback;
import com.alipay.zoloz.toyger.face.ToygerFaceService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import faceverify.ScanConfig;
import faceverify.ScanStats;
import faceverify.WorkState;

/** The scan's state between the caller, the camera, the face service and the screen. */
public class ToygerPresenter implements ICameraCallback, ToygerFaceCallback {
    /**
     * One shared instance: the caller and the scan screen meet through its public fields.
     */
    public static ToygerPresenter instance = new ToygerPresenter();
    /** Colour flash: its colours, and the frames kept of each. */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Frames kept per colour. With 3 colours and 2 frames each, the flash keeps 6 frames,
     * flashFrames 0 to 5, and the colour index is flashFrames / 2.
     */
    private static final int COLOR_FRAMES = 2;

    // Filled by the caller before it starts ToygerActivity.
    public Context context;
    public String zimId;
    public OSSConfig ossConfig;
    public String env;
    public String metaInfo;
    public boolean showMessageBox;
    public boolean photinus;
    public boolean verifyVideo;
    public OCRInfo ocrInfo;
    public ScanConfig config = new ScanConfig();

    // Filled by the scan.
    public Activity activity;
    public Handler handler;
    public ICameraInterface cameraInterface;
    public ToygerFaceService faceService;
    /**
     * Volatile so each frame sees a state that was set on another thread.
     */
    public volatile WorkState workState;
    public Bitmap avatar;
    public ToygerFaceAttr faceAttr;
    public String faceInfo;
    public String colorInfoFile;
    public String colorVideoFile;
    public String verifyVideoFile;
    /** Workers: frameWorker encodes frames, fileWorker writes the colour-flash files. */
    public ExecutorService frameWorker;
    public ExecutorService fileWorker;
    private byte[] bestFace;
    private ZipOutputStream video;
    private ZipOutputStream colorVideo;
    private int frames;
    /** Colour-flash frames, apart from frames: late scan frames must not move the colours on. */
    private int flashFrames;

    /**
     * Starts a scan on the given camera. When camera is null it returns false, with the state
     * FACE_CAPTURING but no service or workers. Otherwise it posts message 901 with the preview
     * width and height as arg1 and arg2.
     */
    public boolean init(Activity activity, Handler handler, ICameraInterface camera) {
        this.activity = activity;
        this.handler = handler;
        cameraInterface = camera;
        workState = WorkState.FACE_CAPTURING;
        if (camera == null) {
            return false;
        }
        faceService = new ToygerFaceService(this);
        faceService.isMirror = true;
        // The best face and the frame count start over for each scan, so verify-video entries
        // restart at 0.jpg.
        bestFace = null;
        frames = 0;
        // Single-thread workers keep zip entries in frame order, and close each zip only after the
        // entries queued before the close.
        frameWorker = Executors.newSingleThreadExecutor();
        fileWorker = Executors.newSingleThreadExecutor();
        if (verifyVideo) {
            // Every capturing frame goes into this zip as a JPEG entry. If zip() cannot open the
            // file, it returns null and keep() skips the frames.
            verifyVideoFile = new File(activity.getCacheDir(), "verifyvideo.zip").getPath();
            video = zip(verifyVideoFile);
        }
        Camera.Size size = camera.getCamera().getParameters().getPreviewSize();
        handler.obtainMessage(901, size.width, size.height).sendToTarget();
        return true;
    }

    /**
     * Returns the state it replaces.
     */
    public WorkState setWorkState(WorkState state) {
        WorkState old = workState;
        workState = state;
        return old;
    }

    public ScanConfig getConfig() {
        return config;
    }

    /** The best face, as a JPEG. */
    public byte[] getBestFace() {
        return bestFace;
    }

    /** The face is done: closes the verify video. */
    public void closeVerifyVideo() {
        // The field is cleared first so later frames no longer write to it. The zip is then closed
        // on frameWorker after its queued entries, and this call waits for that. If the worker
        // refuses or fails, the zip is closed here instead.
        final ZipOutputStream v = video;
        video = null;
        if (v != null) {
            try {
                frameWorker.submit(() -> close(v)).get();
            } catch (Exception e) {
                close(v);
            }
        }
    }

    public void release() {
        bestFace = null;
        closeVerifyVideo();
        if (colorVideo != null) {
            // The colour video is closed directly here, not on a worker.
            close(colorVideo);
        }
    }

    public void shutdown(ExecutorService worker) {
        if (worker != null) {
            worker.shutdown();
        }
    }

    /** The response to the caller: code and bizData in the activity's result; the first one counts. */
    public void sendResponse(String code, String bizData) {
        // Once the state is RET, later calls change nothing, and onPreviewFrame drops every frame.
        if (workState != WorkState.RET) {
            workState = WorkState.RET;
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("code", code).putExtra("bizData", bizData));
        }
    }

    @Override
    public void onPreviewFrame(byte[] nv21, int width, int height) {
        // Counts every frame, dropped or not.
        ScanStats.INSTANCE.frames++;
        // While paused, finished or answered, a frame is only counted as dropped.
        if (workState == WorkState.PAUSE || workState == WorkState.FACE_COMPLETED || workState == WorkState.RET) {
            ToygerFaceService.totalFrame++;
            ToygerFaceService.totalDropFrame++;
        } else if (workState == WorkState.PHOTINUS) {
            // Frames 0 and 1 are colour 0, 2 and 3 colour 1, 4 and 5 colour 2. Entries are named
            // colour_index.jpg, e.g. 1_3.jpg.
            int color = flashFrames / COLOR_FRAMES;
            keep(colorVideo, color + "_" + flashFrames++ + ".jpg", nv21, width, height);
            // The screen changes only after the last frame of a colour: message 912 carries the
            // next colour, and after the last colour the flash ends.
            if (flashFrames % COLOR_FRAMES != 0) {
                return;
            }
            if (color + 1 < COLORS.length) {
                handler.obtainMessage(912, COLORS[color + 1], 0).sendToTarget();
                return;
            }
            // FACE_COMPLETED comes first, so frames that still arrive are dropped and not written
            // to the closing zip.
            workState = WorkState.FACE_COMPLETED;
            final ZipOutputStream v = colorVideo;
            // The zip is closed on frameWorker after its queued entries; only then is the colour
            // info written on fileWorker.
            frameWorker.execute(() -> {
                close(v);
                fileWorker.execute(this::writeColorInfo);
            });
        } else {
            // Each capturing frame is queued for the verify video before the service judges it.
            keep(video, frames++ + ".jpg", nv21, width, height);
            faceService.processFrame(nv21, width, height);
        }
    }

    @Override
    public void onTip(int tip) {
        // Message 904 carries the tip and the service's current UI action.
        handler.obtainMessage(904, tip, faceService.uiShowAction).sendToTarget();
    }

    @Override
    public void onComplete(int frameCount, byte[] blob, byte[] key, boolean utf8) {
        bestFace = blob;
        // infos is sorted best first by the service when a run finishes.
        faceAttr = faceService.infos.get(0).attr;
        faceInfo = FaceDataFrameInfo.info_cache;
        avatar = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        if (!photinus) {
            workState = WorkState.FACE_COMPLETED;
            handler.sendEmptyMessage(902);
            return;
        }
        // Colour flash: restarts its frame count and opens the colour video. The first colour goes
        // out with message 912 here; later colours are sent from onPreviewFrame.
        flashFrames = 0;
        colorInfoFile = new File(activity.getCacheDir(), "colorinfo.json").getPath();
        colorVideoFile = new File(activity.getCacheDir(), "colorvideo.zip").getPath();
        colorVideo = zip(colorVideoFile);
        workState = WorkState.PHOTINUS;
        handler.sendEmptyMessage(911);
        handler.obtainMessage(904, 100, 0).sendToTarget();
        handler.obtainMessage(912, COLORS[0], 0).sendToTarget();
    }

    /**
     * Writes {"colors":[{"color":"#FF0000","frames":2},...]}. If writing fails, colorInfoFile
     * becomes null. Messages 913 and 902 are sent either way.
     */
    private void writeColorInfo() {
        try {
            JSONArray colors = new JSONArray();
            for (int color : COLORS) {
                colors.put(new JSONObject().put("color", String.format("#%06X", color & 0xffffff)).put("frames", COLOR_FRAMES));
            }
            Files.write(new File(colorInfoFile).toPath(), new JSONObject().put("colors", colors).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            colorInfoFile = null;
        }
        handler.sendEmptyMessage(913);
        handler.sendEmptyMessage(902);
    }

    /**
     * Returns null when the file cannot be opened.
     */
    private ZipOutputStream zip(String path) {
        try {
            return new ZipOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** Adds the frame as a JPEG entry to the zip, on the frame worker. */
    private void keep(final ZipOutputStream zip, final String name, final byte[] nv21, final int width, final int height) {
        // A null zip drops the frame. The JPEG is encoded later on frameWorker, so nv21 has to
        // stay unchanged until then. A failed entry is skipped and the zip goes on.
        if (zip != null) {
            frameWorker.execute(() -> {
                try {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(BlobManager.jpeg(nv21, width, height, false));
                    zip.closeEntry();
                } catch (IOException ignored) {
                }
            });
        }
    }

    /**
     * Returns Void so it can serve as a Callable for submit(...).get(). Close errors are ignored.
     */
    private static Void close(ZipOutputStream zip) {
        try {
            zip.close();
        } catch (IOException ignored) {
        }
        return null;
    }
}
