/*
 * Each start command runs its own thread that streams the zip to disk, unzips it, deletes the zip
 * and broadcasts a final result, then stops only its own start id. Several downloads can therefore
 * run at once, and the service ends after the last one. downloadId is a concurrent map shared
 * across those threads and with other classes in the package. Its entry for a docid exists from
 * the start command until that thread finishes, whether it succeeded or failed.
 */
package garmevo.infogeonlib.Activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads an HTML5 or SCORM package ("url") and unzips it with DecompressZipFile into
 * Garmevo/HTML5/<docid>_unZipped/ in the app's external files folder; the zip is removed after.
 * While it runs, downloadId holds the docid. Progress goes out on FILE_HTML5_DOWNLOAD_RESPONSE
 * with "position" = the docid (the key of the module screen's row) and "pos" = the row; the last
 * one carries the message and fileDownloaded / fileUnZiped.
 */
public class HTML5TrainingZipDownloadService extends Service {

    /**
     * Keyed by docid; the value is the time the download was started, in milliseconds.
     */
    static Map<String, Long> downloadId = new ConcurrentHashMap<>();

    static void deleteDirectory(File directory) {
        DecompressZipFile.deleteDirectory(directory);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String docid = intent.getStringExtra("docid");
        final String url = intent.getStringExtra("url");
        final String position = intent.getStringExtra("position");
        final File folder = new File(getExternalFilesDir("Garmevo/") + "/HTML5/");
        // Stored before the thread starts, so the entry is visible as soon as onStartCommand
        // returns.
        downloadId.put(docid, System.currentTimeMillis());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zip = new File(folder, docid + ".zip");
                File target = new File(folder, docid + "_unZipped");
                boolean downloaded = false, unzipped = false;
                HttpURLConnection conn = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    folder.mkdirs();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(16500);
                    conn.setReadTimeout(16500);
                    // getContentLength returns -1 when the length is unknown, and then no
                    // intermediate progress is sent.
                    int total = conn.getContentLength();
                    in = conn.getInputStream();
                    out = new FileOutputStream(zip);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The long count keeps done * 100 from overflowing; for example, 4,096
                            // of 16,384 bytes gives 25.
                            sendProgress(docid, position, (int) (done * 100 / total), "", false, false);
                        }
                    }
                    // Closed before unzipping so the zip is complete on disk; the second close in
                    // the finally block does no harm.
                    in.close();
                    out.close();
                    downloaded = true;
                    target.mkdirs();
                    new DecompressZipFile(zip.getPath(), target.getPath() + "/").unzip(null);
                    // unzipped is true only if the target folder holds at least one entry
                    // afterwards.
                    unzipped = target.list().length > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try { if (in != null) in.close(); } catch (Exception ignored) { }
                    try { if (out != null) out.close(); } catch (Exception ignored) { }
                    if (conn != null) conn.disconnect();
                }
                // The zip is removed whether or not the steps succeeded. The map entry is removed
                // before the final broadcast, so a receiver that checks it sees the download as
                // finished.
                zip.delete();
                downloadId.remove(docid);
                // The final broadcast always reports 100 but carries success text only when
                // unzipped. A zip that saved but failed to unzip reports the network-error message
                // with fileDownloaded true.
                sendProgress(docid, position, 100, unzipped ? "File downloaded." : "Network error. File not downloaded",
                        downloaded, unzipped);
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the system does not restart the service with a null intent.
        return START_NOT_STICKY;
    }

    private void sendProgress(String docid, String position, int progress, String message, boolean downloaded, boolean unzipped) {
        // Sent as a broadcast on the receiver's action with the default category.
        Intent intent = new Intent(ModuleDocumentsDetailsActivity.HTML5FileDownloadProcessReceiver.PROCESS_PROGRESS_RESPONSE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("position", docid);
        intent.putExtra("pos", position);
        intent.putExtra("fileProgress", progress);
        intent.putExtra("message", message);
        intent.putExtra("fileDownloaded", downloaded);
        intent.putExtra("fileUnZiped", unzipped);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
