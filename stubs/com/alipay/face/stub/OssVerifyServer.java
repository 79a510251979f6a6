// Stand-in for the OSS object store and the face-verify server, on loopback: PUT stores an OSS-signed
// object, POST /verify judges a verify request from the objects it holds.
package com.alipay.face.stub;

import com.alipay.face.network.OssClientHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class OssVerifyServer implements HttpHandler {
    /** Stored objects by "/bucket/objectKey". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final String keyId;
    private final String secret;
    private final String token;
    private final List<String> zimIds;

    /** Serves on the given loopback port (0: a free one) for one key and the known zimIds. */
    public OssVerifyServer(int port, String keyId, String secret, String token, String... zimIds) throws IOException {
        this.keyId = keyId;
        this.secret = secret;
        this.token = token;
        this.zimIds = Arrays.asList(zimIds);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        try {
            if ("PUT".equals(exchange.getRequestMethod())) {
                String error = put(exchange, path, body);
                // Error bodies here carry only the Code element, while OSS error XML also holds
                // Message, RequestId and HostId. The 403 status matches OSS for these three codes.
                answer(exchange, error == null ? 200 : 403, error == null ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + error + "</Code></Error>");
            } else if ("POST".equals(exchange.getRequestMethod()) && "/verify".equals(path)) {
                answer(exchange, 200, verify(new JSONObject(new String(body, StandardCharsets.UTF_8))).toString());
            } else {
                // Any other request, including a GET of a stored object, gets 404 here, while OSS
                // answers such a GET with the object.
                answer(exchange, 404, "");
            }
        } catch (Exception e) {
            answer(exchange, 500, "{\"retCode\":\"SYSTEM_ERROR\"}");
        }
    }

    /** Stores the object; null, or the OSS error code. */
    private String put(HttpExchange exchange, String path, byte[] body) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String given = exchange.getRequestHeaders().getFirst("x-oss-security-token");
        if (authorization == null || !authorization.startsWith("OSS " + keyId + ":")) {
            return "InvalidAccessKeyId";
        }
        if (!token.equals(given)) {
            return "InvalidSecurityToken";
        }
        String signature = OssClientHelper.sign(secret, "PUT", OssClientHelper.md5(body), exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestHeaders().getFirst("Date"), given, path);
        if (!authorization.equals("OSS " + keyId + ":" + signature)) {
            return "SignatureDoesNotMatch";
        }
        objects.put(path, body);
        return null;
    }

    /** An object by its path, or by its key in any bucket. */
    private byte[] object(String name) {
        for (Map.Entry<String, byte[]> o : objects.entrySet()) {
            if (!name.isEmpty() && (o.getKey().equals(name) || o.getKey().endsWith("/" + name))) {
                return o.getValue();
            }
        }
        return null;
    }

    private JSONObject verify(JSONObject request) throws Exception {
        if (!zimIds.contains(request.optString("zimId"))) {
            return new JSONObject().put("retCode", "ZIM_ID_UNKNOWN").put("retMessage", "unknown zimId");
        }
        byte[] face = object(request.optString("ossFaceFile"));
        String sub = face == null ? "FACE_NOT_UPLOADED" : ImageIO.read(new ByteArrayInputStream(face)) == null ? "FACE_NOT_DECODABLE" : "OK";
        for (String named : new String[]{"ossPhotinusMetaFile", "ossPhotinusVideoFile", "ossVerifyVideo"}) {
            if (!request.optString(named).isEmpty() && object(request.optString(named)) == null) {
                sub = "FILE_NOT_UPLOADED";
            }
        }
        byte[] video = object(request.optString("ossVerifyVideo"));
        if (video != null && !String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(video))).equals(request.optString("ossVerifyVideoMd5"))) {
            sub = "VIDEO_MD5_MISMATCH";
        }
        return new JSONObject().put("retCode", "OK").put("retCodeSub", sub).put("retMessageSub", sub.equals("OK") ? "" : sub.toLowerCase().replace('_', ' '))
                .put("bizData", request.optString("zimId"));
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
