/*
 * Builds the verify request by chained setters, each writing one key into a single JSONObject and
 * returning this. toJson hands back that same live object, so setters called afterwards still
 * change it. Setting a key twice keeps only the later value.
 */
package com.alipay.face.network.model;

import android.graphics.Bitmap;
import android.util.Base64;

import com.alipay.zoloz.toyger.face.ToygerFaceAttr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** The verify request's parameters, as JSON. */
public class ValidateParams {
    private final JSONObject json = new JSONObject();

    private ValidateParams put(String name, Object value) {
        // With a null value, put removes the key instead of storing it. A JSONException (a null
        // name or a non-finite number) is dropped and leaves the object unchanged.
        try {
            json.put(name, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public JSONObject toJson() {
        return json;
    }

    public ValidateParams setEnv(String env) {
        return put("env", env);
    }

    public ValidateParams setZimId(String zimId) {
        return put("zimId", zimId);
    }

    public ValidateParams setMetaInfo(String metaInfo) {
        return put("metaInfo", metaInfo);
    }

    public ValidateParams setOssVerifyVideo(String name) {
        return put("ossVerifyVideo", name);
    }

    public ValidateParams setOssVerifyVideoMd5(String md5) {
        return put("ossVerifyVideoMd5", md5);
    }

    public ValidateParams setOssFaceFile(String name) {
        return put("ossFaceFile", name);
    }

    public ValidateParams setOssPhotinusMetaFile(String name) {
        return put("ossPhotinusMetaFile", name);
    }

    public ValidateParams setOssPhotinusVideoFile(String name) {
        return put("ossPhotinusVideoFile", name);
    }

    public ValidateParams setFaceImage(Bitmap face) {
        // Only the size is sent: a 640 by 480 bitmap gives faceImageSize "640x480". A null bitmap
        // adds nothing.
        return face == null ? this : put("faceImageSize", face.getWidth() + "x" + face.getHeight());
    }

    public ValidateParams setFaceImage(byte[] jpeg) {
        // NO_WRAP keeps the Base64 text on one line.
        return jpeg == null ? this : put("faceImage", Base64.encodeToString(jpeg, Base64.NO_WRAP));
    }

    public ValidateParams setFaceAttr(ToygerFaceAttr attr) {
        return attr == null ? this : put("faceAttr", new JSONObject(Map.of("brightness", attr.brightness, "quality", attr.quality)));
    }

    public ValidateParams setOcrInfo(OCRInfo ocr) {
        // Map.of throws NullPointerException on a null value, so certName and certNo must not be
        // null; both start as empty strings.
        return ocr == null ? this : put("ocrInfo", new JSONObject(Map.of("certName", ocr.certName, "certNo", ocr.certNo)));
    }

    public ValidateParams setFaceInfo(String faceInfo) {
        return put("faceInfo", faceInfo);
    }
}
