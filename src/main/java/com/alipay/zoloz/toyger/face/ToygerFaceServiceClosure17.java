/*
 * Finishes a face capture as a task: it hashes the first frame with MD5, records the lowercase hex
 * in ScanSums and FaceDataFrameInfo, then has the service's blob manager build a blob and key from
 * the face infos and extra map. After it resets the service's static frame counters, and only when
 * a callback is set, it sums the recorded processed and dropped frame counts, stores that total
 * with an SELinux status code, clears ScanSums, and passes count, blob, key and the UTF-8 flag to
 * the callback.
 */
package com.alipay.zoloz.toyger.face;

import android.os.Build;

import com.alipay.zoloz.toyger.algorithm.Astro;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;

import faceverify.ScanSums;
import faceverify.TextFormat;
import faceverify.VerifyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

public class ToygerFaceServiceClosure17 implements Runnable {
    public final int result;
    public final Map extInfo;
    public final List<ToygerFaceInfo> infos;
    public final ToygerFaceService service;

    public ToygerFaceServiceClosure17(ToygerFaceService service, List<ToygerFaceInfo> list, Map map, int result) {
        this.service = service;
        this.infos = list;
        this.extInfo = map;
        this.result = result;
    }

    @Override
    public void run() {
        int selinux;
        VerifyUtil.checkpoint(1196460533, null);
        // infos must hold at least one entry with a frame; get(0) throws on an empty list.
        Astro.sub_message_channel_ack(infos.get(0).frame.data, infos.get(0).frame.data.length);
        VerifyUtil.checkpoint(-1178656689, null);
        StringBuilder stringBuilder = new StringBuilder();
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(infos.get(0).frame.data);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException ignored) {
        }
        // If MD5 is unavailable the digest stays null, so an empty string is recorded below.
        if (digest != null) {
            // TextFormat.append appends the formatted byte and advances the index
            for (int index = 0; index < digest.length; index = TextFormat.append("%02X", new Object[]{digest[index]}, stringBuilder, index, 1)) {
            }
        }
        // A 16-byte MD5 digest gives 32 hex characters, lowercased here.
        String digestHex = stringBuilder.toString().toLowerCase();
        ScanSums.frameDigests.add(digestHex);
        FaceDataFrameInfo.info_cache = digestHex;
        VerifyUtil.checkpoint(-67947074, null);
        // The mirror flag is copied before generateBlob runs, so the blob is built with the
        // service's current setting.
        service.blobManager.isMirror = service.isMirror;
        byte[] blob = service.blobManager.generateBlob(infos, extInfo);
        VerifyUtil.checkpoint(1127347459, null);
        byte[] key = service.blobManager.getKey();
        ToygerFaceService.totalFrame = 0;
        ToygerFaceService.totalProcessFrame = 0;
        ToygerFaceService.totalDropFrame = 0;
        if (service.mToygerCallback != null) {
            int frameCount = 0;
            // Example: processed counts [3, 5] and dropped [2] give frameCount 10, and an
            // enforcing SELinux then makes info_cache "10.1".
            for (int index = 0; index < ScanSums.processedFrames.size(); index++) {
                frameCount += ScanSums.processedFrames.get(index);
            }
            for (int index = 0; index < ScanSums.droppedFrames.size(); index++) {
                frameCount += ScanSums.droppedFrames.get(index);
            }
            Astro.sub_message_channel_init();
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(frameCount));
            sb.append(".");
            // Codes: 0 below API 17, 1 if the enforce file starts with '1', 2 for any other first
            // byte, 3 if the file is absent, 4 if checking throws.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                selinux = 0;
            } else {
                selinux = 4;
                try {
                    File file = new File("/sys/fs/selinux/enforce");
                    if (file.exists()) {
                        try (FileInputStream in = new FileInputStream(file)) {
                            selinux = in.read() == '1' ? 1 : 2;
                        }
                    } else {
                        selinux = 3;
                    }
                } catch (Exception ignored) {
                }
            }
            sb.append(selinux);
            FaceDataFrameInfo.info_cache = sb.toString();
            VerifyUtil.checkpoint(429088411, null);
            // Cleared only after frameCount is summed, since the sums read these lists.
            ScanSums.clear();
            service.mToygerCallback.onComplete(frameCount, blob, key, service.blobManager.isUTF8());
        }
    }
}
