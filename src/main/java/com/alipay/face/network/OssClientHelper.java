package com.alipay.face.network;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Uploads files to OSS by signed HTTP PUTs to endpoint/bucket/objectKey. */
public class OssClientHelper {
    /**
     * Every call comes on the upload thread.
     */
    public interface OssClientUploadListener {
        void onFinish(int succFileCount, int total);

        /** True to go on with the next file. */
        boolean onUploadSuccess(int index, String bucketName, String objectKey);

        /** True to go on with the next file. */
        boolean onUploadError(int index, String bucketName, String objectKey, String errMsg);
    }

    private static class UploadFile {
        final int index;
        final String bucketName;
        final String objectKey;
        final byte[] content;

        UploadFile(int index, String bucketName, String objectKey, byte[] content) {
            this.index = index;
            this.bucketName = bucketName;
            this.objectKey = objectKey;
            this.content = content;
        }
    }

    private static final OssClientHelper INSTANCE = new OssClientHelper();
    /**
     * Keyed by index: files go up in index order, and adding the same index twice replaces the
     * earlier file.
     */
    private final Map<Integer, UploadFile> files = new TreeMap<>();

    public static OssClientHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        files.clear();
    }

    public void release() {
        init();
    }

    public synchronized void addUploadFile(int index, String bucketName, String objectKey, byte[] content) {
        files.put(index, new UploadFile(index, bucketName, objectKey, content));
    }

    public synchronized String getUploadFileName(int index) {
        UploadFile file = files.get(index);
        // Empty string for an unknown index.
        return file == null ? "" : file.objectKey;
    }

    /**
     * Uploads a snapshot of the queued files, one at a time on a new thread; files added later are
     * not part of this run. A false from the listener stops the run, and onFinish still gets the
     * successes and the snapshot size. E.g. if the second of 3 fails and stops the run, onFinish
     * gets 1 and 3.
     */
    public synchronized void startUploadFiles(Context context, final String endPoint, final String accessKeyId, final String accessKeySecret, final String securityToken, final OssClientUploadListener listener) {
        final List<UploadFile> uploads = new ArrayList<>(files.values());
        new Thread(() -> {
            int succeeded = 0;
            for (UploadFile f : uploads) {
                String error = put(endPoint, accessKeyId, accessKeySecret, securityToken, f.bucketName, f.objectKey, f.content);
                if (error == null) {
                    succeeded++;
                }
                if (!(error == null ? listener.onUploadSuccess(f.index, f.bucketName, f.objectKey) : listener.onUploadError(f.index, f.bucketName, f.objectKey, error))) {
                    break;
                }
            }
            listener.onFinish(succeeded, uploads.size());
        }).start();
    }

    /** The OSS signature: Base64 of HMAC-SHA1 over the request's verb, MD5, type, date, token header and resource. */
    public static String sign(String secret, String verb, String md5, String type, String date, String token, String resource) throws Exception {
        // Each field has to match the header actually sent, byte for byte, or the server computes
        // a different signature.
        String toSign = verb + "\n" + md5 + "\n" + type + "\n" + date + "\nx-oss-security-token:" + token + "\n" + resource;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Base64 of the raw 16-byte digest, not hex, as the Content-MD5 header takes it.
     */
    public static String md5(byte[] content) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(content));
    }

    /** Null when stored, else the error answer's Code or the failure. */
    private static String put(String endPoint, String keyId, String secret, String token, String bucket, String key, byte[] content) {
        try {
            // An English-named GMT date, so the Date header is the same whatever the device
            // locale.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            // resource is /bucket/key, used both in the URL and in the signature.
            String date = format.format(new Date()), type = "application/octet-stream", md5 = md5(content), resource = "/" + bucket + "/" + key;
            HttpURLConnection conn = (HttpURLConnection) new URL(endPoint + resource).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Date", date);
            conn.setRequestProperty("Content-Type", type);
            conn.setRequestProperty("Content-MD5", md5);
            conn.setRequestProperty("x-oss-security-token", token);
            conn.setRequestProperty("Authorization", "OSS " + keyId + ":" + sign(secret, "PUT", md5, type, date, token, resource));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(content);
            }
            int status = conn.getResponseCode();
            // Any 2xx status counts as stored.
            if (status / 100 == 2) {
                conn.getInputStream().close();
                return null;
            }
            try (InputStream err = conn.getErrorStream()) {
                // The first <Code> element of the error body wins, e.g. <Code>AccessDenied</Code>
                // gives AccessDenied. Without one, the text is e.g. "HTTP 403".
                Matcher code = Pattern.compile("<Code>(.*?)</Code>").matcher(new String(err.readAllBytes(), StandardCharsets.UTF_8));
                return code.find() ? code.group(1) : "HTTP " + status;
            }
        } catch (Exception e) {
            // Every failure, from signing to I/O, comes back as text and is never thrown.
            return e.toString();
        }
    }
}
