package faceverify;

import com.alipay.face.ToygerConst;
import com.alipay.face.network.model.ValidateParams;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Network client of the verify server. */
public class VerifyClient {
    /** The verify server's address, set by the caller. */
    public String address;
    /** The last network error code. */
    public String networkError;

    public void setNetworkError(String code) {
        networkError = code;
    }

    /** POSTs the params as JSON, off the calling thread, and hands the answer to the callback. */
    public void verify(final ValidateParams params, final boolean retry, final VerifyCallback callback) {
        // Runs on a new thread, and every callback comes from that thread.
        new Thread(() -> {
            JSONObject answer;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    // The body is the params as JSON plus a retry flag.
                    out.write(params.toJson().put("retry", retry).toString().getBytes(StandardCharsets.UTF_8));
                }
                // An error status makes getInputStream throw, so it ends in onError.
                try (InputStream in = conn.getInputStream()) {
                    answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                // Timeouts get their own code. Any other failure, including an unparsable answer,
                // is a network error.
                callback.onError(e instanceof SocketTimeoutException ? ToygerConst.ZcodeConstants.ZCODE_NETWORK_TIMEOUT : ToygerConst.ZcodeConstants.ZCODE_NETWORK_ERROR, e.toString());
                return;
            }
            // optString gives an empty string for a missing field, which counts as not OK.
            String retCode = answer.optString("retCode"), retCodeSub = answer.optString("retCodeSub");
            // retCode decides server errors. Only when it is OK does retCodeSub choose between
            // success and a validate failure.
            if (!"OK".equals(retCode)) {
                callback.onServerError(retCode, answer.optString("retMessage"));
            } else if ("OK".equals(retCodeSub)) {
                callback.onSuccess();
            } else {
                callback.onValidateFail(retCodeSub, answer.optString("retMessageSub"), answer.optString("bizData"));
            }
        }).start();
    }
}
