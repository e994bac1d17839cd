/*
 * Wraps every server request in one static helper, call, which opens an HttpURLConnection,
 * attaches the optional cookie, CSRF token and JSON body, reads the whole reply as UTF-8 text and
 * records its status in a static field shared by every caller. Three thin layers sit above it: get
 * joins a relative path to the fixed base address, pull adds an encoded since parameter to a get,
 * and post builds a JSON object from alternating key and value arguments. The public methods only
 * choose a verb, a path and arguments, and none of them parses the reply. A caller that needs the
 * status must read responseMessageCode before another call overwrites it.
 */
package garmevo.infogeonlib.WebServices;

import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's calls to the server. Each call sends the session cookie and CSRF token it is given
 * (headers Cookie and X-CSRF-Token), leaves the HTTP status in responseMessageCode ("" when the
 * server could not be reached) and returns the body. Pulls send the caller's last pull time as
 * "since" and get back a JSON array of the rows changed after it.
 */
public class WebServiceUtil {

    /**
     * Paths given to get and pull, and the upload and push-token delete addresses, are joined to
     * this prefix. The login, push-token registration and Firebase calls instead take a full
     * address from the caller.
     */
    private static final String BASE_URL = "https://apps.company.example/infocapture/";

    /**
     * One value for the whole process, overwritten by every call. It is set only after the body
     * has been read in full, or set to an empty string when any step throws.
     */
    public static String responseMessageCode = "";

    /**
     * Returns the body of both success and error replies: statuses below 400 are read from the
     * input stream, others from the error stream, so a 401 or 500 still yields the server's error
     * text, with its code in responseMessageCode. Any exception, such as a timeout, a malformed
     * address or an unreachable host, is printed and turned into an empty body and an empty code
     * instead of being thrown. Here method is GET, POST or DELETE.
     */
    private static String call(String method, String url, String cookie, String token, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Thirty seconds for connecting and thirty for each wait on data, so a stalled server
            // ends in the catch block instead of blocking the calling thread indefinitely.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (token != null) {
                connection.setRequestProperty("X-CSRF-Token", token);
            }
            if (body != null) {
                // setDoOutput must come before getOutputStream, otherwise the stream cannot be
                // opened; only post passes a body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode completes the request; from here the reply is read whatever its
            // status.
            int status = connection.getResponseCode();
            // getErrorStream can return null when an error reply has no body, which the null check
            // below turns into an empty string.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until read returns -1; writing only n bytes keeps a short
                // final read from adding stale bytes left in the buffer.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            // Set after the body is read, so a failure while reading leaves the empty code from
            // the catch block instead of a status paired with a partial body.
            responseMessageCode = String.valueOf(status);
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            responseMessageCode = "";
            return "";
        } finally {
            // Runs on success and failure alike; connection is still null only when building the
            // URL or opening the connection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String get(String path, String cookie, String token) {
        return call("GET", BASE_URL + path, cookie, token, null);
    }

    private static String pull(String path, String cookie, String token, String since) {
        // Example: path users with since 1700000000 gives users?since=1700000000 after the base
        // address; a null since is sent as since= with an empty value.
        return get(path + "?since=" + encode(since), cookie, token);
    }

    /**
     * Unlike get, url is a full address, so callers join BASE_URL themselves. keysAndValues
     * alternates a String key and its value, so "username", email, "password", password gives
     * {"username":email,"password":password}. An odd count throws on the last key, and a
     * non-String key throws a ClassCastException; either is caught and printed, the body keeps the
     * pairs put so far, and the request is still sent. A null value leaves its key out of the
     * body.
     */
    private static String post(String url, String cookie, String token, Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return call("POST", url, cookie, token, body);
    }

    private static String encode(String value) {
        try {
            // Form-encodes the value for a path segment or query parameter, sending null as an
            // empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- login and session

    /** Logs in at url (also the partner check, which takes the hashed password). */
    public static String callWebserviceLoginUser(String email, String password, String url) {
        // No cookie or CSRF token is sent; the credentials go as a JSON body to the caller's
        // address.
        return post(url, null, null, "username", email, "password", password);
    }

    /** The e-mail-only login of partner users. */
    public static String callWebserviceAmazonLoginUser(String email, String url) {
        return post(url, null, null, "username", email);
    }

    /** Registers the push token; baseUrl is the caller's server base. */
    public static String callWebServicesTopushNotification(String cookie, String token, String baseUrl, String registrationId) {
        // baseUrl must end with a slash, since push_token is joined to it without one.
        return post(baseUrl + "push_token", cookie, token, "registration_id", registrationId);
    }

    /** A JSON array whose first item is the Firebase custom token; url ends with "/". */
    public static String callWebServicesToGetFirebaseToken(String cookie, String token, String url, String uid) {
        // The uid is encoded and appended directly to url in a GET, which is why url must end with
        // a slash.
        return call("GET", url + encode(uid), cookie, token, null);
    }

    public static String callWebServiceDeletePushToken(String cookie, String token, String registrationId) {
        // The registration id itself is the last path segment of the DELETE.
        return call("DELETE", BASE_URL + "push_token/" + encode(registrationId), cookie, token, null);
    }

    // ---------------------------------------------------------------- user and app

    public static String callWebServicesUserProfile(String cookie, String token) {
        return get("user_profile", cookie, token);
    }

    public static String callWebServicesToCheckAppUpdaes(String cookie, String token, int versionCode) {
        // The version code goes into the query as it is; an int needs no encoding.
        return get("app_update?version_code=" + versionCode, cookie, token);
    }

    /** The company's users changed after lastPulledTime: {total_users, users:[{uid, first_name, last_name, email, …}]}. */
    public static String callWebServiceUsers(String cookie, String token, String lastPulledTime) {
        return pull("users", cookie, token, lastPulledTime);
    }

    public static String callProfileImageUploadWebservice(byte[] image, String ext, String cookie, String token) {
        // The image bytes travel inside the JSON body as one Base64 line; NO_WRAP leaves out the
        // line breaks that Base64.DEFAULT inserts every 76 characters.
        return post(BASE_URL + "profile_image/upload", cookie, token,
                "image", Base64.encodeToString(image, Base64.NO_WRAP), "ext", ext);
    }

    /** Registers a file put in storage under storageFileName; the reply's "fid" is its id. */
    public static String callFilePathUploadWebservice(String storageFileName, String ext, String cookie, String token) {
        // Only the storage name and extension are sent; the file content itself is not part of
        // this request.
        return post(BASE_URL + "file_path/upload", cookie, token, "file_name", storageFileName, "ext", ext);
    }

    // ---------------------------------------------------------------- pulls since a time

    public static String callWebServiceAccountList(String cookie, String token, String lastPulledTime) {
        // Each pull from here on differs only in its path, and each one passes the caller's time
        // unchanged through pull, so a null time is sent as an empty since.
        return pull("accounts", cookie, token, lastPulledTime);
    }

    public static String callWebServiceAccountProfileFieldList(String cookie, String token, String lastPulledTime) {
        return pull("account_profile_fields", cookie, token, lastPulledTime);
    }

    public static String callWebServiceAccountProfileFieldUserDataList(String cookie, String token, String lastPulledTime) {
        return pull("account_profile_field_data", cookie, token, lastPulledTime);
    }

    public static String callWebServiceContentList(String cookie, String token, String lastPulledTime) {
        return pull("content_list", cookie, token, lastPulledTime);
    }

    public static String callWebServiceCodeSearchHeader(String cookie, String token, String lastPulledTime) {
        return pull("code_header", cookie, token, lastPulledTime);
    }

    public static String callWebServiceCodeSearchValues(String cookie, String token, String lastPulledTime) {
        return pull("code_values", cookie, token, lastPulledTime);
    }

    public static String callWebServiceFormFieldPoints(String cookie, String token, String lastPulledTime) {
        return pull("form_field_points", cookie, token, lastPulledTime);
    }

    public static String callWebServiceReportList(String cookie, String token, String lastPulledTime) {
        return pull("report_list", cookie, token, lastPulledTime);
    }

    public static String callWebServiceModulesHTMLScoreList(String cookie, String token, String lastPulledTime) {
        return pull("html5_score", cookie, token, lastPulledTime);
    }

    public static String callWebServiceModulesScormScoreList(String cookie, String token, String lastPulledTime) {
        return pull("scorm_score", cookie, token, lastPulledTime);
    }

    public static String callWebServiceModulesQuizScoreList(String cookie, String token, String lastPulledTime) {
        return pull("quiz_score", cookie, token, lastPulledTime);
    }

    public static String callWebServiceModulesList(String cookie, String token, String lastPulledTime) {
        return pull("module_list", cookie, token, lastPulledTime);
    }

    public static String callWebServiceModulesDocumentsList(String cookie, String token, String lastPulledTime) {
        return pull("module_docs", cookie, token, lastPulledTime);
    }

    public static String callWebServiceQuizList(String cookie, String token, String lastPulledTime) {
        return pull("quiz_list", cookie, token, lastPulledTime);
    }

    public static String callWebServiceLeadsList(String cookie, String token, String lastPulledTime) {
        return pull("leads", cookie, token, lastPulledTime);
    }

    public static String callWebServiceLeadConfigList(String cookie, String token, String lastPulledTime) {
        return pull("lead_config", cookie, token, lastPulledTime);
    }

    public static String callWebServiceLeadActionsList(String cookie, String token, String lastPulledTime) {
        return pull("lead_actions", cookie, token, lastPulledTime);
    }

    public static String callWebServiceTaxonomyTerms(String cookie, String token, String lastPulledTime) {
        return pull("taxonomy_terms", cookie, token, lastPulledTime);
    }

    public static String callWebServiceRewardsList(String cookie, String token, String lastPulledTime) {
        return pull("rewards", cookie, token, lastPulledTime);
    }

    // ---------------------------------------------------------------- pulse check (after an entity id)

    public static String callWebServicePulseCheckQuestion(String cookie, String token, int lastEntityId) {
        // The pulse-check calls put the last entity id seen into the path instead of a since
        // parameter, as in pulse_check/questions/40.
        return get("pulse_check/questions/" + lastEntityId, cookie, token);
    }

    public static String callWebServicePulseCheckResponse(String cookie, String token, int lastEntityId) {
        return get("pulse_check/responses/" + lastEntityId, cookie, token);
    }

    // ---------------------------------------------------------------- forms, content and FAQ

    public static String callWebServicesGetWebForm(String cookie, String token, Integer nid) {
        return get("webform/" + nid, cookie, token);
    }

    public static String callWebServiceDownloadCertificate(String cookie, String token, String mid, String completedDate) {
        // Both mid and the completion date are encoded, the date into the completed query
        // parameter.
        return get("module_certificate/" + encode(mid) + "?completed=" + encode(completedDate), cookie, token);
    }

    public static String callWebServicesHTMLSession(String cookie, String token, String mdid) {
        return get("html_session/" + encode(mdid), cookie, token);
    }

    /** The leaderboard of a group: {leaderboard_updated, leaderboard:{"1", "2"}}. */
    public static String callWebServiceLeaderBoard(String cookie, String token, String gid) {
        return get("module_certificate_templates/" + encode(gid), cookie, token);
    }

    public static String callWebServiceInstantAlerts(String cookie, String token) {
        return get("instant_alerts", cookie, token);
    }

    public static String callWebServicesFAQSession(String cookie, String token, String unused) {
        return get("faq_session", cookie, token);
    }

    public static String callWebServiceFAQList(String cookie, String token, String lastPulledTime) {
        return pull("faqs", cookie, token, lastPulledTime);
    }

    public static String callWebServicesFAQFiles(String cookie, String token, String fileName) {
        // The file name is encoded into the file query parameter, so spaces and ampersands in it
        // do not split the query.
        return get("faq_files?file=" + encode(fileName), cookie, token);
    }
}
