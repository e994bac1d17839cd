/*
 * Keeps the screen on while a training plays and times each visible spell from onResume to onStop.
 * On stop it starts DownloadContentService with the HTML flag and saves the spell as a pending
 * content row of type "2". startTime is reset to "0" after each stop, so the next resume begins a
 * fresh count. Both the back arrow and its label in the web view's bar close the activity.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Plays a downloaded HTML5 training: the index.html or story.html found under
 * Garmevo/HTML5/<fileid>_unZipped/, in the same full-screen web view as the streamed one and with
 * the same "userid" query for the training's own score report. Each visit's time is queued as
 * document metrics when the screen stops, and the HTML5 scores are pulled again.
 */
public class HTML5TrainingOfflineActivity extends Activity {

    HTML5WebView web;
    String mid, docid, guid, startTime = "0", path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPreferences sharedPreferences = getSharedPreferences("garvezo", MODE_PRIVATE);
        mid = getIntent().getStringExtra("mid");
        docid = getIntent().getStringExtra("docid");
        guid = GarvezoUtil.getGUID();
        // Must run before loadUrl, because it fills path.
        listf(getExternalFilesDir("Garmevo/") + "/HTML5/" + getIntent().getStringExtra("fileid") + "_unZipped/");

        web = new HTML5WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setDomStorageEnabled(true);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        web.getWebImageView().setOnClickListener(back);
        web.getWebTextView().setOnClickListener(back);
        // The userid value joins docid, the stored uid, mid, cmid and a GUID made for this visit
        // with hyphens; uid and cmid are "0" when absent. For example, docid 12, uid 5, mid 3 and
        // cmid 0 give userid=12-5-3-0-<guid>.
        web.loadUrl("file://" + path + "?userid=" + docid + "-" + sharedPreferences.getString("uid", "0") + "-" + mid
                + "-" + sharedPreferences.getString("cmid", "0") + "-" + guid);
        setContentView(web.getLayout());
    }

    /** The last file under the folder whose name ends in index.html or story.html. */
    private void listf(String directoryName) {
        File[] files = new File(directoryName).listFiles();
        // A null listFiles result, as for a missing folder, simply ends the loop. Subfolders are
        // searched depth first in listFiles order, which is not sorted, so when several files
        // match, the one that ends up in path depends on that order.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                listf(files[i].getPath());
            } else if (files[i].getName().endsWith("index.html") || files[i].getName().endsWith("story.html")) {
                path = files[i].getAbsolutePath();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whole seconds since the epoch, kept as a string because onStop parses it back.
        startTime = String.valueOf(System.currentTimeMillis() / 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The service is started on every stop, even when no time is recorded.
        Intent intent = new Intent(this, DownloadContentService.class);
        intent.putExtra("HTML", true);
        startService(intent);
        try {
            String stopTime = String.valueOf(System.currentTimeMillis() / 1000);
            // For example, resuming at second 1000 and stopping at 1060 gives 60; a non-positive
            // difference stores nothing.
            int time = Integer.valueOf(stopTime) - Integer.valueOf(startTime);
            if (time > 0) {
                Calendar cal = Calendar.getInstance();
                JSONObject json = new JSONObject();
                json.put("device_key", guid);
                json.put("entity_type", "html5");
                json.put("entity_id", docid);
                json.put("mid", mid);
                json.put("capture_date", GarvezoUtil.getUnixTime());
                json.put("user_attempts", "1");
                json.put("time_spent", time);
                json.put("start_time", startTime);
                json.put("end_time", stopTime);
                json.put("year", String.valueOf(cal.get(Calendar.YEAR)));
                json.put("month", (String) DateFormat.format("MM", cal.getTime()));
                json.put("week", String.valueOf(cal.get(Calendar.WEEK_OF_MONTH)));
                json.put("device_type", "0");
                json.put("device_info", GarvezoUtil.getDeviceInfo(this));
                // The metrics row is only saved locally here, under mid with type "2".
                new GarvezoDatabaseHandler(this).insertContentPendingJson(mid, "2", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resetting keeps a later stop from reusing this visit's start time.
        startTime = "0";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is released only when the activity itself is destroyed.
        web.destroy();
    }
}
