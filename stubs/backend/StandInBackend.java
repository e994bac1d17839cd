// Stand-in for the app's backend: a small HTTPS server (the JDK's HttpsServer on 127.0.0.1:443)
// for all the host names the app calls, which the build's hosts file points here. It dispatches on
// the path, answers from the data file it loads at start (-Dstandin.data, see data.json) and from
// what the app has sent since, and keeps sessions in memory. Key store: -Dstandin.keystore
// (password "standin"). The tests and the start command (AppStart) start it; main runs it alone.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInBackend {

    /** Where the running server leaves its stop action, seen by every class loader of the JVM. */
    private static final String STOP = "standin.stop";
    private static final String FILES = "https://apps.company.example/files/";
    private static StandInBackend running;

    private final HttpsServer server;
    private final ExecutorService threads;
    private final JSONObject data;
    final Rows rows;
    /** "session_name=sessid" to {uid, token}. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Aws aws = new Aws();
    /** e-mail (lower case) to the one-time code last sent for a password reset. */
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(5000);
    private final SecureRandom random = new SecureRandom();

    /** Starts the server, or returns the one already running in this class loader. */
    public static synchronized StandInBackend start() throws Exception {
        if (running == null) {
            Object other = System.getProperties().get(STOP);
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            running = new StandInBackend(System.getProperty("standin.keystore"), System.getProperty("standin.data"));
            System.getProperties().put(STOP, (Runnable) running::stop);
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in backend on https://127.0.0.1:443 with " + System.getProperty("standin.data"));
        Thread.currentThread().join();
    }

    private StandInBackend(String keystore, String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
        rows = new Rows(data);
        JSONObject stored = data.optJSONObject("files");
        for (int i = 0; stored != null && i < stored.names().length(); i++) {
            String name = stored.names().getString(i);
            files.put(name, Base64.getDecoder().decode(stored.getString(name)));
        }
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        threads = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in backend");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(threads);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
        threads.shutdownNow();
        synchronized (StandInBackend.class) {
            if (running == this) {
                running = null;
                System.getProperties().remove(STOP);
            }
        }
    }

    /** Ends every session, as when they time out on the server. */
    public void expireSessions() {
        sessions.clear();
    }

    /** Serves these bytes at /files/<name> from now on (test packages made on the fly). */
    public void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /** Publishes an app release: the version the store page and app_update give from now on (its APK is files/garmevo.apk). */
    public void release(int versionCode, String versionName) throws Exception {
        data.getJSONObject("app").put("version_code", versionCode).put("version_name", versionName);
    }

    /** The rows of a table that belong to uid (push_tokens, accounts, leads, ...), as the server holds them. */
    public List<JSONObject> rowsOf(String table, String uid) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject row : rows.all(table)) {
            if (uid.equals(row.optString("_uid"))) {
                mine.add(row);
            }
        }
        return mine;
    }

    /** Every row of a table, shared or owned (the accounts the app added are shared). */
    public List<JSONObject> rows(String table) {
        return rows.all(table);
    }

    /** An object the app put in S3, by "bucket/key" (null when none). */
    public byte[] s3Object(String bucketAndKey) {
        return aws.objects.get(bucketAndKey);
    }

    /** Stores a row as changed now (for uid alone when given), as an edit made on the server. */
    public JSONObject putRow(String table, String uid, JSONObject row) throws Exception {
        return rows.put(table, uid, row);
    }

    /** Deletes the rows of a table whose field equals value, as a delete made on the server. */
    public void removeRows(String table, String field, String value) {
        rows.remove(table, field, value);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) {
        int status = 500;
        Object body = "";
        try {
            String path = exchange.getRequestURI().getPath();
            String route = path.replaceFirst("^/(infocapture|api|trainings)/", "").replaceFirst("^/", "");
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] sent = read(exchange.getRequestBody());
            String text = new String(sent, "UTF-8").trim();
            JSONObject in = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            Object[] reply = Aws.serves(exchange.getRequestHeaders().getFirst("Host")) ? aws.answer(exchange, sent)
                    : answer(exchange.getRequestMethod(), route, query, in, exchange.getRequestHeaders());
            status = (Integer) reply[0];
            body = reply[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes("UTF-8");
            String type = body instanceof byte[] ? "application/octet-stream"
                    : body instanceof String && body.toString().startsWith("<") ? "text/html" : "application/json";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Object[] reply(int status, Object body) {
        return new Object[]{status, body};
    }

    private static JSONObject object(Object... keysAndValues) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private String next() {
        return String.valueOf(ids.incrementAndGet());
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    // ---------------------------------------------------------------- routes

    private Object[] answer(String method, String route, Map<String, String> query, JSONObject in, Headers headers)
            throws Exception {
        switch (route) {
            case "user/login":
                return login(in.optString("username"), in.optString("password"), false);
            case "user/email_login":
                return login(in.optString("username"), null, true);
            case "auth-api": {
                JSONObject user = user(in.optString("username"));
                boolean valid = user != null && "1".equals(user.optString("partner"))
                        && reversedMd5(user.getString("password")).equals(in.optString("password"));
                return reply(200, object("status", valid ? "1" : "0", "message", valid ? "Valid user" : "Invalid user"));
            }
            case "reset_password/validate_email_id/upload": {
                boolean known = user(in.optString("data")) != null;
                String otp = known ? String.valueOf(100000 + random.nextInt(900000)) : "0";
                otps.put(in.optString("data").toLowerCase(), otp);
                return reply(200, object("OTP", otp));
            }
            case "reset_password/upload": {
                JSONObject reset = items(in).get(0);
                JSONObject user = user(reset.optString("email"));
                String otp = otps.get(reset.optString("email").toLowerCase());
                if (user == null || otp == null || otp.equals("0") || !otp.equals(reset.optString("otp"))
                        || reset.optString("password").isEmpty()) {
                    return reply(200, object("status", "false", "message", "Invalid OTP"));
                }
                otps.remove(reset.optString("email").toLowerCase());
                rows.put("users", null, new JSONObject(user.toString()).put("password", reset.optString("password")));
                return reply(200, object("status", "true"));
            }
            case "store/apps/details": {
                StringBuilder page = new StringBuilder("<html><body><div class=\"hAyfc\">");
                for (int i = 0; i < 7; i++) {
                    page.append("<span class=\"htlgb\">-</span>");
                }
                page.append("<span class=\"htlgb\">").append(data.getJSONObject("app").getString("version_name"));
                return reply(200, page.append("</span></div></body></html>").toString());
            }
        }
        if (route.startsWith("files/")) {
            byte[] file = files.get(route.substring(6));
            return file == null ? reply(404, "[]") : reply(200, file);
        }
        String uid = session(headers);
        if (uid == null) {
            return reply(401, new JSONArray().put("Access denied for user anonymous"));
        }
        if (method.equals("POST")) {
            return upload(route, in, uid);
        }
        return fetch(method, route, query, uid);
    }

    /** The certificate image: who completed which module, and when. */
    private static byte[] certificate(String who, String module, String completed) throws Exception {
        BufferedImage image = new BufferedImage(800, 560, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 560);
        g.setColor(new Color(0x1E6FD9));
        g.setStroke(new BasicStroke(12));
        g.drawRect(20, 20, 760, 520);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString("Certificate of Completion", 150, 140);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 28));
        g.drawString(who.trim(), 150, 250);
        g.drawString("has completed " + module, 150, 320);
        g.drawString(new SimpleDateFormat("dd MMM yyyy").format(new Date(Long.parseLong(completed) * 1000)), 150, 390);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private JSONObject user(String email) {
        for (JSONObject user : rows.all("users")) {
            if (user.optString("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private Object[] login(String email, String password, boolean emailOnly) throws Exception {
        JSONObject user = user(email);
        if (user == null || (emailOnly ? !"1".equals(user.optString("partner"))
                : !user.optString("password", "").equals(password) || password.isEmpty())) {
            return reply(401, new JSONArray().put("Wrong username or password."));
        }
        String name = "SESS" + randomHex(16), id = randomHex(24), token = randomHex(20);
        String uid = user.getString("uid");
        sessions.put(name + "=" + id, new String[]{uid, token});
        JSONObject account = object("uid", uid, "name", user.optString("first_name"), "mail", user.getString("email"),
                "roles", user.getJSONObject("roles"));
        return reply(200, object("sessid", id, "session_name", name, "token", token, "user", account));
    }

    /** The uid of the session the Cookie header names, if the X-CSRF-Token header is its token. */
    private String session(Headers headers) {
        String cookie = headers.getFirst("Cookie"), token = headers.getFirst("X-CSRF-Token");
        for (String part : cookie == null ? new String[0] : cookie.split(";")) {
            String[] session = sessions.get(part.trim());
            if (session != null && session[1].equals(token)) {
                return session[0];
            }
        }
        return null;
    }

    private static String reversedMd5(String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.reverse().toString();
    }

    private String cloudFront(String s3Path) throws Exception {
        // The policy is encoded with standard Base64 in this stub, unlike CloudFront signed
        // cookies, which use a URL-safe variant of Base64 in which '+', '=' and '/' become '-',
        // '_' and '~'.
        String policy = Base64.getEncoder().encodeToString(("{\"Statement\":[{\"Resource\":\"" + s3Path
                + "*\",\"Condition\":{\"DateLessThan\":{\"AWS:EpochTime\":" + (Rows.now() + 3600) + "}}}]}").getBytes("UTF-8"));
        // The signature is random hex and the key pair id is a fixed value. With CloudFront, the
        // signature is an RSA signature of the policy made with the private key of a registered
        // key pair, and CloudFront refuses cookies whose signature does not match. Here, nothing
        // checks the cookies.
        return object("CloudFront-Policy", policy, "CloudFront-Signature", randomHex(32),
                "CloudFront-Key-Pair-Id", "APKASTANDIN0000000000", "s3_path", s3Path).toString();
    }

    private Object[] fetch(String method, String route, Map<String, String> query, String uid) throws Exception {
        String[] path = route.split("/");
        String arg = path.length > 1 ? path[path.length - 1] : "";
        JSONObject user = rows.find("users", null, "uid", uid);
        switch (path[0]) {
            case "user_profile": {
                JSONObject profile = new JSONObject(user.getJSONObject("profile").toString());
                return reply(200, profile.put("user_pic", user.optString("user_pic")));
            }
            case "get_firebase_token": {
                Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
                String claims = object("uid", uid, "iat", Rows.now()).toString();
                // The token is a JWT with algorithm "none", claims holding only uid and iat, and
                // the fixed text "standin" where the signature goes. A Firebase custom token is
                // signed with RS256 by a service account and also carries iss, sub, aud and exp,
                // so Firebase Auth would reject this one.
                return reply(200, new JSONArray().put(base64.encodeToString("{\"alg\":\"none\"}".getBytes("UTF-8")) + "."
                        + base64.encodeToString(claims.getBytes("UTF-8")) + ".standin"));
            }
            case "push_token":
                if (method.equals("DELETE")) {
                    rows.remove("push_tokens", "registration_id", arg);
                    return reply(200, object("status", "true"));
                }
                break;
            case "app_update": {
                JSONObject app = data.getJSONObject("app");
                return reply(200, object("version_code", app.getInt("version_code"), "url", app.getString("url")));
            }
            case "users": {
                JSONArray users = new JSONArray();
                JSONArray changed = rows.pull("users", null, since(query));
                for (int i = 0; i < changed.length(); i++) {
                    JSONObject row = changed.getJSONObject(i);
                    row.remove("password");
                    row.remove("profile");
                    users.put(row);
                }
                return reply(200, object("total_users", String.valueOf(rows.all("users").size()), "users", users));
            }
            case "pulse_check":
                return pulseCheck(path[1], Long.parseLong(arg), uid, user);
            case "webform": {
                JSONObject form = data.getJSONObject("webforms").optJSONObject(arg);
                return form == null ? reply(404, "[]") : reply(200, form);
            }
            case "module_certificate": {
                JSONObject module = null;
                for (JSONObject row : rows.visible("module_list", uid)) {
                    module = row.optString("mid").equals(arg) ? row : module;
                }
                boolean done = module != null && !module.optString("completed_date", "0").matches("0?");
                String name = "certificate-" + uid + "-" + arg + ".png";
                if (done) {
                    files.put(name, certificate(user.optString("first_name") + " " + user.optString("last_name"),
                            module.optString("module_name"), module.optString("completed_date")));
                }
                return reply(200, object("status", String.valueOf(done), "path", done ? FILES + name : ""));
            }
            case "module_certificate_templates": {
                JSONObject board = data.getJSONObject("leaderboards").optJSONObject(arg);
                return board == null ? reply(404, "[]") : reply(200, board);
            }
            case "html_session":
                for (JSONObject row : rows.visible("module_docs", uid)) {
                    if (row.optString("mdid").equals(arg)) {
                        return reply(200, cloudFront(row.optString("html5_s3_url")));
                    }
                }
                return reply(404, "[]");
            case "faq_session":
                return reply(200, cloudFront(""));
            case "faq_files":
                return reply(200, object("s3_path", FILES + query.get("file")));
            case "instant_alerts":
                return reply(200, rows.pull("instant_alerts", uid, 0));
        }
        if (method.equals("GET") && rows.has(route)) {
            return reply(200, rows.pull(route, uid, since(query)));
        }
        return reply(404, "[]");
    }

    private static long since(Map<String, String> query) {
        try {
            return Long.parseLong(query.get("since"));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Questions after an entity id (those the user made, those assigned to its groups), or the answers to its own. */
    private Object[] pulseCheck(String what, long after, String uid, JSONObject user) throws Exception {
        List<String> gids = new ArrayList<>(), mine = new ArrayList<>();
        JSONArray groups = user.getJSONObject("profile").optJSONArray("user_groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            gids.add(groups.getJSONObject(i).optString("gid"));
        }
        JSONArray created = new JSONArray(), assigned = new JSONArray(), answers = new JSONArray();
        for (JSONObject row : rows.all("pulse_questions")) {
            boolean own = uid.equals(row.optString("_uid"));
            if (own) {
                mine.add(row.optString("guid"));
            }
            if (row.optLong("ntid") > after && (own || gids.contains(row.optString("assigned_group")))) {
                (own ? created : assigned).put(Rows.strip(row));
            }
        }
        if (what.equals("questions")) {
            return reply(200, object("assigned_question", assigned, "created_question", created));
        }
        List<JSONObject> all = rows.all("pulse_answers");
        for (JSONObject row : all) {
            if (mine.contains(row.optString("guid")) && row.optLong("ntid") > after) {
                int total = 0;
                for (JSONObject other : all) {
                    total += other.optString("guid").equals(row.optString("guid")) ? 1 : 0;
                }
                answers.put(Rows.strip(row).put("total_response", String.valueOf(total)));
            }
        }
        return reply(200, answers);
    }

    /** The rows a POST carries in "data": an array, one object, or an object as JSON text. */
    private static List<JSONObject> items(JSONObject in) throws Exception {
        Object data = in.opt("data");
        if (data instanceof String && data.toString().trim().startsWith("{")) {
            data = new JSONObject(data.toString());
        }
        List<JSONObject> items = new ArrayList<>();
        if (data instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) data).length(); i++) {
                items.add(((JSONArray) data).getJSONObject(i));
            }
        } else if (data instanceof JSONObject) {
            items.add((JSONObject) data);
        }
        return items;
    }

    private Object[] upload(String route, JSONObject in, String uid) throws Exception {
        JSONObject ok = object("status", "true");
        List<JSONObject> items = items(in);
        switch (route) {
            case "push_token":
                rows.put("push_tokens", uid, object("registration_id", in.optString("registration_id")));
                return reply(200, ok);
            case "profile_image/upload": {
                String name = "user-" + uid + "-" + Rows.now() + "." + in.optString("ext", "png");
                files.put(name, Base64.getDecoder().decode(in.optString("image")));
                JSONObject user = new JSONObject(rows.find("users", null, "uid", uid).toString());
                rows.put("users", null, user.put("user_pic", FILES + name));
                return reply(200, object("user_pic", FILES + name));
            }
            case "file_path/upload": {
                String fid = next();
                rows.put("file_paths", uid, object("fid", fid, "file_name", in.optString("file_name"), "ext", in.optString("ext")));
                return reply(200, object("fid", fid));
            }
            case "module_feedback/upload":
                for (JSONObject item : items) {
                    rows.put("module_feedback", uid, item);
                    rows.overlay("module_list", uid, "mid", item.optString("entity_id"), object("rating", item.optString("rating")));
                }
                return reply(200, ok);
            case "module_points/upload":
                for (JSONObject item : items) {
                    rows.put("module_points", uid, item);
                    rows.overlay("module_list", uid, "mid", item.optString("mid"), object("completed_date",
                            item.optString("completed_date"), "pass_status", item.optString("pass_status"),
                            "user_points", item.optString("user_points")));
                }
                return reply(200, ok);
            case "document_metrics/upload":
                for (JSONObject item : items) {
                    rows.put("document_metrics", uid, item);
                    rows.overlay("module_docs", uid, "docid", item.optString("entity_id"),
                            item.has("liked") ? object("liked", "1") : object("viewed", "1"));
                }
                return reply(200, ok);
            case "module_quiz/upload":
                for (JSONObject item : items) {
                    JSONObject header = item.getJSONObject("header");
                    rows.put("quiz_score", uid, object("mid", header.optString("mid"), "docid", header.optString("quiz_id"),
                            "score", header.optString("score"), "taken_date", header.optString("taken_time"),
                            "values", item.optJSONArray("values")));
                }
                return reply(200, ok);
            case "store_sco_data/upload":
                for (JSONObject item : items) {
                    rows.put("scorm_score", uid, object("mid", item.optString("mid"), "docid", item.optString("docid"),
                            "score", item.optString("score_raw"), "score_percent", item.optString("score_raw"),
                            "taken_time", item.optString("started"), "outcome", item.optString("success_status"),
                            "completed", item.optString("completion_status")));
                }
                return reply(200, object("status", "Success"));
            case "infoform_upload/retrieve": {
                JSONObject report = items.get(0);
                if (rows.find("submitted_reports", uid, "guid", report.optString("guid")) != null) {
                    return reply(200, object("status", "false", "sid", "-1", "data", "This report was already submitted."));
                }
                String sid = next();
                rows.put("submitted_reports", uid, report.put("sid", sid).put("submitted_time", String.valueOf(Rows.now())));
                return reply(200, object("status", "true", "sid", sid, "data", "Report submitted."));
            }
            case "add_accounts/upload":
                for (JSONObject item : items) {
                    rows.put("accounts", null, item);
                }
                return reply(200, object("result", "1"));
            case "add_accounts/address": {
                String aid = "-1";
                for (JSONObject item : items) {
                    JSONObject account = rows.find("accounts", null, "guid", item.optString("guid"));
                    if (account != null) {
                        aid = next();
                        JSONObject changed = new JSONObject(account.toString());
                        for (String key : new String[]{"street", "locality", "city", "state", "country", "lat_lng"}) {
                            changed.put(key, item.optString(key, account.optString(key)));
                        }
                        rows.put("accounts", null, changed.put("aid", aid));
                    }
                }
                return reply(200, object("result", aid));
            }
            case "accounts_field_data/upload":
                for (JSONObject item : items) {
                    rows.put("account_profile_field_data", null, item);
                }
                return reply(200, object("result", "1"));
            case "account_delete/upload":
                for (JSONObject item : items) {
                    rows.remove("accounts", "guid", item.optString("guid"));
                }
                return reply(200, object("result", "1"));
            case "lead_info/upload": {
                String cid = next();
                for (JSONObject item : items) {
                    rows.put("leads", uid, item.put("lead_cid", cid).put("lead_mid", uid));
                }
                return reply(200, object("status", "true", "cid", cid, "mid", uid));
            }
            case "leads_action_data/upload":
                for (JSONObject item : items) {
                    rows.put("lead_actions", uid, object("lead_guid", item.optString("lead_guid"),
                            "lead_act_name", item.optString("lead_act_name"), "lead_act_text", item.optString("lead_act_desc"),
                            "lead_act_type", item.optString("lead_act_type"), "lead_act_setvalue", item.optString("lead_act_value"),
                            "lead_act_created", item.optString("lead_act_created")));
                    if (!item.optString("lead_closed", "0").matches("0?")) {
                        rows.overlay("leads", uid, "lead_m_guid", item.optString("lead_guid"),
                                object("lead_c_closed", item.optString("lead_closed")));
                    }
                }
                return reply(200, object("output", "true"));
            case "pulse_check/add_questions":
                for (JSONObject item : items) {
                    rows.put("pulse_questions", uid, object("ntid", next(), "guid", item.optString("guid"),
                            "question", item.optString("question"), "question_type", item.optString("question_type"),
                            "assigned_group", item.optString("assigned_group"), "created_date", item.optString("created_time")));
                }
                return reply(200, ok);
            case "pulse_check/store_answers":
                for (JSONObject item : items) {
                    rows.put("pulse_answers", uid, object("ntid", next(), "guid", item.optString("guid"),
                            "submission_id", next(), "submitted_time", item.optString("created_time"),
                            "answer", item.optString("answer")));
                }
                return reply(200, ok);
            case "add_new_user/upload": {
                JSONObject invited = items.get(0);
                if (user(invited.optString("email")) != null) {
                    return reply(200, object("status", "false", "message", "The email id already exists."));
                }
                for (JSONObject other : rows.all("users")) {
                    if (other.optString("mobile_no").equals(invited.optString("mobile_no")) && !other.optString("mobile_no").isEmpty()) {
                        return reply(200, object("status", "false", "message", "Mobile number is already registered."));
                    }
                }
                String newUid = next();
                rows.put("users", null, invited.put("uid", newUid).put("user_status", "0").put("login", "0")
                        .put("picture", FILES + "no-image.png").put("roles", object("2", "authenticated user"))
                        .put("profile", object("user_attributes", object("first_name", invited.optString("first_name"),
                                "last_name", invited.optString("last_name"), "email_id", invited.optString("email"),
                                "role", invited.optString("role")), "user_groups", new JSONArray())));
                return reply(200, object("status", "true", "uid", newUid));
            }
        }
        return reply(404, "[]");
    }
}
