package com.alipay.zoloz.toyger.blob;

import android.graphics.Bitmap;

import com.alipay.zoloz.toyger.face.ToygerFaceInfo;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

/**
 * Turns the best face frame into the JPEG blob and keeps its MD5 as the key.
 */
public class BlobManager {
    public boolean isMirror;
    private byte[] key;

    /** The best (first) frame as a JPEG, mirrored when isMirror. */
    public byte[] generateBlob(List<ToygerFaceInfo> infos, Map extInfo) {
        // infos must be non-empty and sorted best first.
        ToygerFaceInfo.Frame frame = infos.get(0).frame;
        byte[] blob = jpeg(frame.data, frame.width, frame.height, isMirror);
        try {
            // key is null when MD5 is unavailable.
            key = MessageDigest.getInstance("MD5").digest(blob);
        } catch (NoSuchAlgorithmException e) {
            key = null;
        }
        return blob;
    }

    /** The MD5 digest of the last blob. */
    public byte[] getKey() {
        return key;
    }

    public boolean isUTF8() {
        return true;
    }

    /**
     * NV21 input: each 2x2 block shares one V,U pair after the luma plane. E.g. at 640x480 the
     * chroma starts at 307200, and pixel (3,5) reads offset 307200 + 2*640 + 2. Mirroring moves
     * column x to width-1-x.
     */
    public static byte[] jpeg(byte[] nv21, int width, int height, boolean mirror) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int l = nv21[y * width + x] & 0xff, v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(l + 1.402f * v), g = clamp(l - 0.344f * u - 0.714f * v), b = clamp(l + 1.772f * u);
                argb[y * width + (mirror ? width - 1 - x : x)] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int clamp(float c) {
        // Truncates before clamping, so 255.9 gives 255 and -0.5 gives 0.
        return Math.max(0, Math.min(255, (int) c));
    }
}
