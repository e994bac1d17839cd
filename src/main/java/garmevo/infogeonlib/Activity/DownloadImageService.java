/*
 * Downloads media files listed as a JSON array in the intent's "homeImages" extra into the app's
 * external Garmevo/Files folder, skipping any file that already exists. onHandleIntent loads the
 * "garvezo" preferences, the database handler and the cookie and token from GarvezoUtil, and
 * downloads only when the device is online. Each home file is fetched over a direct
 * HttpURLConnection and followed by a broadcast. Quiz helpers sit alongside:
 * getQuizPoolQuestionsById gathers questions from the database, and getBitmap walks
 * allQuizQuestionsDataList, queuing media through DownloadManager with downloadQuizFile, which
 * polls each download and broadcasts progress for quizId.
 */
package garmevo.infogeonlib.Activity;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.NoSSLv3SocketFactory;
import garmevo.infogeonlib.ImageDownload.Utils;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadImageService extends IntentService {
    private static final String TAG = "DownloadService";
    Context context;
    DownloadManager downloadManager;
    /**
     * Static, set on each handled intent, and sent as request headers by both DownloadManager
     * methods.
     */
    private static String cookie;
    private static String token;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    ArrayList<String> allImages = new ArrayList<>();
    /**
     * Read by getBitmap; getQuizPoolQuestionsById builds and returns its own local list of the
     * same name rather than filling this field.
     */
    public ArrayList<QuizQuestionListBean> allQuizQuestionsDataList = new ArrayList<>();
    /**
     * Holds the file whose download was most recently started, set by both download loops just
     * before each attempt.
     */
    File lastFile = null;
    /**
     * homeimgaes holds the JSON array text from "homeImages"; quizId comes from the "quizId" extra
     * and is sent as "fid" in quiz progress broadcasts.
     */
    String url, homeimgaes = "", quizId;


    public DownloadImageService() {
        super(DownloadImageService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Service Quiz Image Started!");
        System.out.println("ServiceQuiz Image Started!");
        System.out.println("ServiceQuiz Image Started!");
        System.out.println("Service Quiz Image Started!");

        context = this;
        try {
            // getStringExtra gives null when the extra is absent, and the null check below then
            // skips the download.
            homeimgaes = intent.getStringExtra("homeImages");
            quizId = intent.getStringExtra("quizId");

            this.sharedPreferences = getSharedPreferences("garvezo", MODE_PRIVATE);
            this.editSharedPreferences = sharedPreferences.edit();
            garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);

            // The map is read with the keys "Cookie" and "token"; missing keys leave the static
            // fields null.
            HashMap<String, String> cookieToken = GarvezoUtil.getCookieToken(this);
            cookie = cookieToken.get("Cookie");
            token = cookieToken.get("token");

            // When offline nothing is downloaded, but the service still reaches stopSelf below.
            if (GarvezoUtil.isOnline(this)) {
                // onHandleIntent already runs on the service's own worker thread, one intent at a
                // time, so the download runs here while this intent's fields hold.
                try {
                    if (homeimgaes != null) {
                        downloadFiles();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.d(TAG, "Service quiz image Stopping!");
        stopSelf();
    }


    /**
     * The argument is parsed as a JSON object keyed by quiz id, and only entries whose
     * "is_message" is "0" add their questions; for
     * {"12":{"is_message":"0"},"13":{"is_message":"1"}} only quiz 12 is loaded. Any exception is
     * swallowed and the questions gathered so far are returned.
     */
    private ArrayList<QuizQuestionListBean> getQuizPoolQuestionsById(String quizId) {
        ArrayList<QuizQuestionListBean> allQuizQuestionsDataList = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(quizId);
            Iterator<String> keys = jObject.keys();
            while (keys.hasNext()) {

                String key = keys.next();
                if (jObject.getJSONObject(key).getString("is_message").equals("0")) {
                    allQuizQuestionsDataList.addAll(garvezoDatabaseHandler.getQuizQuestionsWithoutMessageById(key));
                }
            }
        } catch (Exception e) {

        }
        return allQuizQuestionsDataList;
    }

    private void downloadFiles() {

        try {
            // Each element must carry "filemime", "fid" and "url"; a missing key throws and stops
            // the rest of the list.
            JSONArray jsonArray = new JSONArray(homeimgaes);
            // mkdir creates only the last folder level, so it depends on the parent that
            // getExternalFilesDir already creates.
            File direct = new File(getExternalFilesDir("Garmevo/") + "/Files/");

            if (!direct.exists()) {
                File wallpaperDirectory = new File(direct.getPath());
                wallpaperDirectory.mkdir();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                String ext = "";
                // The extension comes from the MIME text: anything containing "video" is saved as
                // .mp4, anything containing "gif" as .gif, and everything else as .png, so fid 345
                // with "image/jpeg" becomes 345.png.
                if (jsonArray.getJSONObject(i).getString("filemime").contains("video")) {
                    ext = ".mp4";
                } else if ((jsonArray.getJSONObject(i).getString("filemime").contains("gif"))) {
                    ext = ".gif";
                } else {
                    ext = ".png";
                }
                String fileName = jsonArray.getJSONObject(i).getString("fid") + ext;
                File file = new File(direct, fileName);
                System.out.println("Service home Started!" + file.getPath());

                // Files are named by fid, so a repeat run skips any file already on disk; failed
                // downloads are deleted below so they are tried again.
                if (!file.exists()) {
                    lastFile = file;
                    downloadHomeFile(jsonArray.getJSONObject(i).getString("url"), file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadHomeFile(String url, File file) {
        try {

            SSLContext sslContext;
            // A TLS context with default keys and trust is wrapped in NoSSLv3SocketFactory and
            // installed as the default factory for every HttpsURLConnection in the process, and
            // the cookie handler is set process-wide; both are redone for each file.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            NoSSLv3SocketFactory sslSocketFactory = new NoSSLv3SocketFactory(sslContext.getSocketFactory());

            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 16.5 seconds; a timeout throws into the catch,
            // which deletes the partial file.
            conn.setConnectTimeout(16500);
            conn.setReadTimeout(16500);
            conn.setInstanceFollowRedirects(true);
            try {
                InputStream is = conn.getInputStream();
                try {
                    OutputStream os = new FileOutputStream(file);
                    try {
                        // The nested finally blocks close the output, then the input, then
                        // disconnect, in that order even when copying fails.
                        Utils.CopyStream(is, os);
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
            // One broadcast is sent per completed file, not once per batch.
            homeImageNotificationAction();

        } catch (Exception e) {
            e.printStackTrace();
            // Removing the partial file keeps the existence check from taking a broken download as
            // complete.
            file.delete();
        }
    }

    // File Download Using Download Manager
    private void downloadFile(String url, String path) {

        // Queues the download and returns without waiting; the path is used both as the
        // notification title and as the file name under Garmevo/Files.
        try {
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri file = Uri.parse(url);
            DownloadManager.Request downloadRequest = new DownloadManager.Request(file);

            downloadRequest.addRequestHeader("Cookie", cookie);
            downloadRequest.addRequestHeader("token", token);
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            downloadRequest.setTitle(path);
            downloadRequest.setVisibleInDownloadsUi(false);
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadRequest.setDestinationInExternalFilesDir(getApplicationContext(), "Garmevo/Files", path);
            downloadManager.enqueue(downloadRequest);

        } catch (Exception e) {

        }
    }

    /**
     * Returns the absolute path of the last matching question's file, or "" when none matches.
     * Only "Image Based List" questions with a non-empty media URL other than the text "null" are
     * handled.
     */
    private String getBitmap() {
        String val = "";
        try {
            File direct = new File(getApplicationContext().getExternalFilesDir("Garmevo"), "/Files");
            if (!direct.exists()) {
                direct.mkdirs();
            }


            for (int i = 0; i < allQuizQuestionsDataList.size(); i++) {
                try {


                    if (allQuizQuestionsDataList.get(i).getQues_type().equalsIgnoreCase("Image Based List")
                            && !allQuizQuestionsDataList.get(i).getQues_image().isEmpty()
                            && !allQuizQuestionsDataList.get(i).getQues_image().equals("null")) {

                        String ext = "";
                        // A media type of "video" gives .mp4, "audio" gives .mp3, and null or
                        // anything else gives .png.
                        if (allQuizQuestionsDataList.get(i).getMedia_type() != null
                                && allQuizQuestionsDataList.get(i).getMedia_type().equals("video")) {
                            ext = ".mp4";
                        } else if (allQuizQuestionsDataList.get(i).getMedia_type() != null
                                && allQuizQuestionsDataList.get(i).getMedia_type().equals("audio")) {
                            ext = ".mp3";
                        } else {
                            ext = ".png";
                        }
                        if (!ext.isEmpty()) {
                            url = allQuizQuestionsDataList.get(i).getQues_image();
                            // The file name is the URL's hashCode plus the extension, so the same
                            // URL always maps to the same file; a negative hash gives a name
                            // starting with a minus sign.
                            String fileName = String.valueOf(url.hashCode()) + ext;
                            File file = new File(direct, fileName);
                            val = file.getAbsolutePath();

                            if (!file.exists()) {
                                System.out.println("Service home Started!" + file.getPath());
                                lastFile = file;
                                // downloadQuizFile blocks until that download ends, so quiz files
                                // are fetched one after another.
                                downloadQuizFile(url, fileName);
                            }


                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // After the loop a final broadcast reports 100 with status false and "File
            // Downloaded", even when no file needed downloading.
            sendServiceDataReceiver(100, false, quizId, "File Downloaded");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Queues one file with the cookie and token headers and then blocks this thread, polling the
     * DownloadManager row until it reports success or failure.
     */
    private void downloadQuizFile(String url, String path) {

        try {
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri file = Uri.parse(url);
            DownloadManager.Request downloadRequest = new DownloadManager.Request(file);

            downloadRequest.addRequestHeader("Cookie", cookie);
            downloadRequest.addRequestHeader("token", token);
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            downloadRequest.setTitle("Quiz Files");
            downloadRequest.setVisibleInDownloadsUi(false);
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // This is the same Garmevo/Files folder getBitmap checks, so a finished file is found
            // there and skipped on later runs.
            downloadRequest.setDestinationInExternalFilesDir(getApplicationContext(), "Garmevo/Files/", path);

            long refid = downloadManager.enqueue(downloadRequest);
            boolean isFinished = false;
            int currentPos = 0, totalSize = 0;
            // The first broadcast sends progress 1 with status true before any polling.
            sendServiceDataReceiver(1, true, quizId, "");
            // Poll the download until it succeeds or fails, broadcasting progress each pass
            while (!isFinished) {

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(refid);
                Cursor cursor = downloadManager.query(query);
                cursor.moveToFirst();
                currentPos = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                // Success ends the loop; failure first broadcasts a network error with progress
                // 100, then ends it; any other status keeps polling.
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    isFinished = true;
                } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    sendServiceDataReceiver(100, false, quizId, "Network error. File not downloaded");
                    isFinished = true;
                }
                // The byte count is widened to long before multiplying by 100, because above about
                // 21.4 million bytes the product would overflow an int; 512 of 2048 bytes gives
                // 25.
                int percent = (int) (((long) currentPos * 100) / totalSize);

                // Each pass, including the last, broadcasts the current percent together with the
                // finished flag.
                if (!isFinished) {
                    sendServiceDataReceiver(percent, isFinished, quizId, "");
                } else {
                    sendServiceDataReceiver(percent, isFinished, quizId, "");
                }

                cursor.close();
            }


        } catch (Exception e) {

        }
    }

    /**
     * Quiz progress goes out on the QUIZ_SERVICE_DOWNLOAD_RESPONSE action with "dl_progress",
     * "status", "fid" and "message" extras.
     */
    private void sendServiceDataReceiver(int progress, boolean isComplete, String quizId, String message) {

        Intent intent = new Intent();
        intent.putExtra("dl_progress", progress);
        intent.putExtra("status", isComplete);
        intent.putExtra("fid", quizId);
        intent.putExtra("message", message);
        intent.setAction("garmevo.garvezo.intent.action.QUIZ_SERVICE_DOWNLOAD_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the home-image broadcast with no extras, so receivers learn only that another file
     * finished.
     */
    public void homeImageNotificationAction() {
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_HOME_IMAGE_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);

    }
}
