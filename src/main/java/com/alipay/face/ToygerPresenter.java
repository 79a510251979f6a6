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
    public static ToygerPresenter T = new ToygerPresenter();
    /** Colour flash: its colours, and the frames kept of each. */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private static final int COLOR_FRAMES = 2;

    // Filled by the caller before it starts ToygerActivity.
    public Context a;
    public String r;
    public OSSConfig e;
    public String o;
    public String S;
    public boolean s;
    public boolean H;
    public boolean B;
    public OCRInfo R;
    public ScanConfig g = new ScanConfig();

    // Filled by the scan.
    public Activity p;
    public Handler d;
    public ICameraInterface b_3;
    public ToygerFaceService c_2;
    public WorkState x;
    public Bitmap j;
    public ToygerFaceAttr m;
    public String n;
    public String K;
    public String L;
    public String E;
    /** Workers: C encodes frames, D writes the colour-flash files. */
    public ExecutorService C;
    public ExecutorService D;
    private byte[] bestFace;
    private ZipOutputStream video;
    private ZipOutputStream colorVideo;
    private int frames;

    public boolean a(Activity activity, Handler handler, ICameraInterface camera) {
        p = activity;
        d = handler;
        b_3 = camera;
        x = WorkState.FACE_CAPTURING;
        if (camera == null) {
            return false;
        }
        c_2 = new ToygerFaceService(this);
        c_2.isMirror = true;
        bestFace = null;
        frames = 0;
        C = Executors.newSingleThreadExecutor();
        D = Executors.newSingleThreadExecutor();
        if (B) {
            E = new File(activity.getCacheDir(), "verifyvideo.zip").getPath();
            video = zip(E);
        }
        Camera.Size size = camera.getCamera().getParameters().getPreviewSize();
        handler.obtainMessage(901, size.width, size.height).sendToTarget();
        return true;
    }

    public WorkState a(WorkState state) {
        WorkState old = x;
        x = state;
        return old;
    }

    public ScanConfig c() {
        return g;
    }

    /** The best face, as a JPEG. */
    public byte[] d() {
        return bestFace;
    }

    /** The face is done: closes the verify video. */
    public void f() {
        final ZipOutputStream v = video;
        video = null;
        if (v != null) {
            try {
                C.submit(() -> close(v)).get();
            } catch (Exception e) {
                close(v);
            }
        }
    }

    public void b() {
        bestFace = null;
        f();
        if (colorVideo != null) {
            close(colorVideo);
        }
    }

    public void a(ExecutorService worker) {
        if (worker != null) {
            worker.shutdown();
        }
    }

    /** The response to the caller: code and bizData in the activity's result; the first one counts. */
    public void a(String code, String bizData) {
        if (x != WorkState.RET) {
            x = WorkState.RET;
            p.setResult(Activity.RESULT_OK, new Intent().putExtra("code", code).putExtra("bizData", bizData));
        }
    }

    @Override
    public void onPreviewFrame(byte[] nv21, int width, int height) {
        ScanStats.INSTANCE.frames++;
        if (x == WorkState.PAUSE || x == WorkState.FACE_COMPLETED || x == WorkState.RET) {
            ToygerFaceService.totalFrame++;
            ToygerFaceService.totalDropFrame++;
        } else if (x == WorkState.PHOTINUS) {
            int color = frames / COLOR_FRAMES;
            keep(colorVideo, color + "_" + frames++ + ".jpg", nv21, width, height);
            if (frames % COLOR_FRAMES != 0) {
                return;
            }
            if (color + 1 < COLORS.length) {
                d.obtainMessage(912, COLORS[color + 1], 0).sendToTarget();
                return;
            }
            x = WorkState.FACE_COMPLETED;
            final ZipOutputStream v = colorVideo;
            C.execute(() -> {
                close(v);
                D.execute(this::writeColorInfo);
            });
        } else {
            keep(video, frames++ + ".jpg", nv21, width, height);
            c_2.a(nv21, width, height);
        }
    }

    @Override
    public void b(int tip) {
        d.obtainMessage(904, tip, c_2.uiShowAction).sendToTarget();
    }

    @Override
    public void a(int frameCount, byte[] blob, byte[] key, boolean utf8) {
        bestFace = blob;
        m = c_2.infos.get(0).attr;
        n = FaceDataFrameInfo.info_cache;
        j = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        if (!H) {
            x = WorkState.FACE_COMPLETED;
            d.sendEmptyMessage(902);
            return;
        }
        frames = 0;
        K = new File(p.getCacheDir(), "colorinfo.json").getPath();
        L = new File(p.getCacheDir(), "colorvideo.zip").getPath();
        colorVideo = zip(L);
        x = WorkState.PHOTINUS;
        d.sendEmptyMessage(911);
        d.obtainMessage(904, 100, 0).sendToTarget();
        d.obtainMessage(912, COLORS[0], 0).sendToTarget();
    }

    private void writeColorInfo() {
        try {
            JSONArray colors = new JSONArray();
            for (int color : COLORS) {
                colors.put(new JSONObject().put("color", String.format("#%06X", color & 0xffffff)).put("frames", COLOR_FRAMES));
            }
            Files.write(new File(K).toPath(), new JSONObject().put("colors", colors).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            K = null;
        }
        d.sendEmptyMessage(913);
        d.sendEmptyMessage(902);
    }

    private ZipOutputStream zip(String path) {
        try {
            return new ZipOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** Adds the frame as a JPEG entry to the zip, on the frame worker. */
    private void keep(final ZipOutputStream zip, final String name, final byte[] nv21, final int width, final int height) {
        if (zip != null) {
            C.execute(() -> {
                try {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(BlobManager.jpeg(nv21, width, height, false));
                    zip.closeEntry();
                } catch (IOException ignored) {
                }
            });
        }
    }

    private static Void close(ZipOutputStream zip) {
        try {
            zip.close();
        } catch (IOException ignored) {
        }
        return null;
    }
}
