// Stand-in for the AWS services the form uploads call through the AWS SDK: Cognito Identity
// (GetId, GetCredentialsForIdentity; JSON 1.1, named by the X-Amz-Target header) for the
// credentials, and S3 PutObject, whose objects are kept in memory by "bucket/key". The host names
// (cognito-identity / s3 / <bucket>.s3 .ap-southeast-1.amazonaws.com) point here like the app's.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Aws {

    final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    static boolean serves(String host) {
        return host != null && host.contains(".amazonaws.com");
    }

    Object[] answer(HttpExchange exchange, byte[] body) throws Exception {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        if (host.startsWith("cognito-identity.") && target != null) {
            JSONObject in = new JSONObject(new String(body, "UTF-8"));
            String identity = in.optString("IdentityId", "ap-southeast-1:" + UUID.randomUUID());
            if (target.endsWith(".GetId")) {
                return new Object[]{200, new JSONObject().put("IdentityId", identity)};
            }
            JSONObject credentials = new JSONObject().put("AccessKeyId", "ASIASTANDIN").put("SecretKey", "standin")
                    .put("SessionToken", "standin").put("Expiration", Rows.now() + 3600);
            return new Object[]{200, new JSONObject().put("IdentityId", identity).put("Credentials", credentials)};
        }
        // S3: a virtual-hosted bucket names itself in the host, else the path starts with it.
        String path = exchange.getRequestURI().getPath().substring(1);
        String bucket = host.startsWith("s3.") ? "" : host.substring(0, host.indexOf(".s3.")) + "/";
        if (!exchange.getRequestMethod().equals("PUT")) {
            return new Object[]{405, ""};
        }
        // The SDK sends the object in signed chunks ("aws-chunked") and then names its own length.
        byte[] object = exchange.getRequestHeaders().containsKey("X-amz-decoded-content-length") ? unchunk(body) : body;
        objects.put(bucket + path, object);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(object)) {
            md5.append(String.format("%02x", b));
        }
        exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        return new Object[]{200, new byte[0]};
    }

    /** The data of an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n", ending with size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int end = at;
            while (body[end] != '\r') {
                end++;
            }
            int size = Integer.parseInt(new String(body, at, end - at).split(";")[0], 16);
            out.write(body, end + 2, size);
            at = end + 2 + size + 2;
            if (size == 0) {
                break;
            }
        }
        return out.toByteArray();
    }
}
