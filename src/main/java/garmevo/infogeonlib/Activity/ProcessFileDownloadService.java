/*
 * Downloads a file from a URL into the app's external files folder on a worker thread and
 * broadcasts its progress. onStartCommand records the fid in downloadId, then the thread streams
 * the body to disk. After each chunk it sends a percentage when the length is known, and on any
 * failure it deletes the partial file. At the end it removes the fid, sends a last broadcast with
 * the result message and stops itself for this start id.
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
 * Downloads one module document ("url") to Garmevo/Files/<fid>.<format> in the app's external
 * files folder. While it runs, downloadId holds the fid, so the module screen does not take the
 * partly written file for a download. Progress goes out on FILE_SERVICE_DOWNLOAD_RESPONSE: status
 * true with dl_progress while downloading, then status false with a message.
 */
public class ProcessFileDownloadService extends Service {

    /**
     * Shared with the module screen; the map is concurrent because worker threads remove entries
     * while onStartCommand adds them on the main thread.
     */
    static Map<String, Long> downloadId = new ConcurrentHashMap<>();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String fid = intent.getStringExtra("fid");
        final String url = intent.getStringExtra("url");
        final File file = new File(getExternalFilesDir("Garmevo/") + "/Files/" + fid + "." + intent.getStringExtra("format"));
        // Added before the thread starts, so the fid is marked as soon as this call returns.
        downloadId.put(fid, System.currentTimeMillis());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = "File downloaded.";
                HttpURLConnection conn = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    file.getParentFile().mkdirs();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(16500);
                    conn.setReadTimeout(16500);
                    // getContentLength gives -1 when the server sends no length, and then no
                    // progress broadcasts go out.
                    int total = conn.getContentLength();
                    in = conn.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The long product avoids int overflow on large files; e.g. 4096 of
                            // 16384 bytes gives 25.
                            sendProgress(true, fid, (int) (done * 100 / total), "");
                        }
                    }
                    in.close();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes the partly written file so it is not left behind as if complete.
                    file.delete();
                    message = "Network error. File not downloaded";
                } finally {
                    // These second closes are harmless after the normal path and matter when an
                    // exception skipped the closes above.
                    try { if (out != null) out.close(); } catch (Exception ignored) { }
                    try { if (in != null) in.close(); } catch (Exception ignored) { }
                    if (conn != null) conn.disconnect();
                }
                // Removed before the final broadcast, so a receiver reacting to it no longer sees
                // the download as running.
                downloadId.remove(fid);
                sendProgress(false, fid, 100, message);
                // stopSelf(startId) stops the service only when no later start has arrived, so
                // overlapping downloads keep it alive.
                stopSelf(startId);
            }
        }).start();
        // The service is not restarted after being killed, so an interrupted download is not
        // resumed.
        return START_NOT_STICKY;
    }

    private void sendProgress(boolean status, String fid, int progress, String message) {
        Intent intent = new Intent(ModuleDocumentsDetailsActivity.FileDownloadProcessReceiver.PROCESS_PROGRESS_RESPONSE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("status", status);
        intent.putExtra("fid", fid);
        intent.putExtra("dl_progress", progress);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
