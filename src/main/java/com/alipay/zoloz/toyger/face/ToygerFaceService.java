package com.alipay.zoloz.toyger.face;

import com.alipay.zoloz.toyger.algorithm.FaceEngine;
import com.alipay.zoloz.toyger.blob.BlobManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import faceverify.ScanSums;

/** Judges camera frames; a run of good frames finishes the scan through ToygerFaceServiceClosure17. */
public class ToygerFaceService {
    /**
     * Good frames in a row that finish the scan.
     */
    public static final int GOOD_FRAMES = 3;
    /**
     * Static: these counters run across service instances, and reset() leaves them alone.
     */
    public static int totalFrame;
    public static int totalProcessFrame;
    public static int totalDropFrame;

    public final BlobManager blobManager = new BlobManager();
    public boolean isMirror;
    public ToygerFaceCallback mToygerCallback;
    public int uiShowAction = -1;
    /** The current run of good frames, best first once the scan is done. */
    public List<ToygerFaceInfo> infos = new ArrayList<>();
    /**
     * Set when a run finishes or the service is released. Frames are then dropped until reset().
     */
    private boolean done;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public ToygerFaceService(ToygerFaceCallback callback) {
        mToygerCallback = callback;
    }

    /** Takes one NV21 frame; false when it was dropped. */
    public synchronized boolean processFrame(byte[] nv21, int width, int height) {
        totalFrame++;
        if (done) {
            totalDropFrame++;
            return false;
        }
        totalProcessFrame++;
        ToygerFaceInfo info = new ToygerFaceInfo(nv21, width, height);
        // judge fills info.attr; tip 0 means a good frame.
        int tip = FaceEngine.judge(nv21, width, height, info.attr);
        mToygerCallback.onTip(tip);
        // Any bad frame breaks the run: good, good, bad, good leaves a run of 1.
        if (tip != 0) {
            infos.clear();
        } else if (infos.add(info) && infos.size() == GOOD_FRAMES) {
            done = true;
            // Highest quality first. reset() replaces infos rather than clearing it, so the list
            // handed on here stays intact.
            infos.sort((p, q) -> Float.compare(q.attr.quality, p.attr.quality));
            ScanSums.processedFrames.add(totalProcessFrame);
            ScanSums.droppedFrames.add(totalDropFrame);
            // The scan is finished on the service worker, off the frame thread.
            worker.execute(new ToygerFaceServiceClosure17(this, infos, new HashMap<>(), tip));
        }
        return true;
    }

    public synchronized void retry(int retryCount) {
        reset();
    }

    public synchronized void reset() {
        infos = new ArrayList<>();
        done = false;
    }

    public void setUiShowAction(int action) {
        uiShowAction = action;
    }

    public synchronized void release() {
        // After release every frame is dropped.
        done = true;
        worker.shutdown();
    }
}
