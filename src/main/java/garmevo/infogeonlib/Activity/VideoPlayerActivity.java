/*
 * Plays the "path" media full screen with ExoPlayer and, for module documents, runs two separate
 * clocks. The StopWatch counts foreground time and decides, through isDocCompleted, whether the
 * minimum has been met, both for Back and for marking the row complete. startTime separately opens
 * a visible session on create or resume. onStop closes that session by queuing its wall-clock
 * length as metrics and resetting startTime to "0".
 */
package garmevo.infogeonlib.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.StopWatch;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Plays the file or URL in "path" full screen. With form_flag true (forms, the home carousel, FAQ
 * files) that is all. Otherwise it is a module document, timed like PDFWebviewActivity: a minimum
 * viewing time ("viewingTime", seconds) is announced, Back before it asks "Are you sure you want
 * to quit?", the row ("mdid", "position") is marked completed once it is met, and the time spent is
 * queued as document metrics when the screen stops.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    PlayerView playerView;
    SimpleExoPlayer player;
    boolean formFlag;
    /**
     * startTime "0" means no session is open; minTime is the readable minimum shown in messages
     * and stays empty when none applies.
     */
    String startTime = "0", filetype, file_fid, mid, mdid, minTime = "";
    int position;
    /**
     * Minimum viewing time in seconds; 0 means none, which isDocCompleted treats as already met.
     */
    long minimunTime = 0;
    StopWatch sw = new StopWatch();
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    AlertDialog adDocEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, with the display kept on so the device does not sleep during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_quiz_full_screen_video_layout);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);

        playerView = (PlayerView) findViewById(R.id.my_video_view);
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("path")));
        player.prepare();
        player.setPlayWhenReady(true);

        formFlag = getIntent().getBooleanExtra("form_flag", false);
        if (!formFlag) {
            startTime = String.valueOf(System.currentTimeMillis() / 1000);
            filetype = getIntent().getStringExtra("type");
            file_fid = getIntent().getStringExtra("file_fid");
            mid = getIntent().getStringExtra("mid");
            mdid = getIntent().getStringExtra("mdid");
            // -1 means no list row was passed, and onStop then never marks completion.
            position = getIntent().getIntExtra("position", -1);
            String viewingTime = getIntent().getStringExtra("viewingTime");
            sw.start();
            // A minimum applies only for a nonzero time on a document not yet completed. With
            // "viewingTime" "120", minimunTime becomes 120; with is_completed 1 it stays 0, and
            // Back exits at once.
            if (!viewingTime.isEmpty() && !viewingTime.equals("0") && getIntent().getIntExtra("is_completed", 0) != 1) {
                minTime = GarvezoUtil.getDocumentViewingTime(Long.parseLong(viewingTime));
                // If the formatter returns empty text, no minimum is set and no notice is shown.
                if (!minTime.equals("")) {
                    minimunTime = Long.parseLong(viewingTime);
                    GarvezoUtil.showCustomLongToast(this, "This document requires a minimum viewing time of " + minTime
                            + ". Make sure you have uninterpreted viewing time.", "Viewing Time");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback and the stopwatch both stop, so time spent in the background counts neither as
        // playback nor toward the minimum.
        player.setPlayWhenReady(false);
        sw.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sw.resume();
        // After onStop has queued a session and reset startTime, returning to the screen opens a
        // new session here.
        if (!formFlag && startTime.equals("0")) {
            startTime = String.valueOf(System.currentTimeMillis() / 1000);
        }
    }

    @Override
    protected void onStop() {
        if (!formFlag) {
            int viewed = 0;
            // Completion is recorded only for a known row, and viewed 1 then goes into this
            // session's metrics.
            if (isDocCompleted() && position != -1) {
                updateDocumentCompletedStatus();
                viewed = 1;
            }
            if (!startTime.equals("0")) {
                uploadDocumentMetricsDataToServer(viewed);
            }
        }
        super.onStop();
        // Dismissed after super.onStop so the quit prompt closes when the screen stops.
        if (adDocEnd != null) {
            adDocEnd.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    public void onBackPressed() {
        if (formFlag || isDocCompleted()) {
            super.onBackPressed();
            return;
        }
        // The stopwatch is frozen while the prompt is open, so the "You completed" figure holds
        // still and time spent deciding is not counted; every button and cancel resumes it.
        sw.pause();
        String message = "Minimum viewing time: " + minTime + "\n" + "You completed: "
                + GarvezoUtil.getDocumentViewingTime(sw.getTimeDifference()) + "\n\n"
                + "Quitting now, will require you to begin again. ";
        adDocEnd = new AlertDialog.Builder(this).setIcon(R.drawable.appicon).setTitle("Are you sure you want to quit?")
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        sw.resume();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sw.resume();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sw.resume();
                    }
                }).show();
    }

    private boolean isDocCompleted() {
        // The stopwatch difference is compared directly with the seconds held in minimunTime.
        return minimunTime == 0 || sw.getTimeDifference() >= minimunTime;
    }

    private void updateDocumentCompletedStatus() {
        garvezoDatabaseHandler.updateModulesDocumentsCompleted(mdid, "1");
        // Also flags the in-memory row of the documents list, when that list is loaded and long
        // enough, so that screen shows the document as completed without reloading.
        if (ModuleDocumentsDetailsActivity.modulesDocList != null && position < ModuleDocumentsDetailsActivity.modulesDocList.size()) {
            ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
        }
    }

    private void uploadDocumentMetricsDataToServer(int viewed) {
        try {
            String endTime = String.valueOf(System.currentTimeMillis() / 1000);
            // Whole seconds of wall-clock time since the session opened: a start of 1000 and an
            // end of 1045 give 45. A session under one second gives 0 and queues nothing.
            int time = Integer.valueOf(endTime) - Integer.valueOf(startTime);
            if (time > 0) {
                Calendar cal = Calendar.getInstance();
                JSONObject json = new JSONObject();
                json.put("device_key", GarvezoUtil.getGUID());
                json.put("entity_type", filetype);
                json.put("entity_id", file_fid);
                json.put("mid", mid);
                json.put("capture_date", GarvezoUtil.getUnixTime());
                json.put("user_attempts", "1");
                json.put("time_spent", time);
                json.put("start_time", startTime);
                json.put("end_time", endTime);
                json.put("year", String.valueOf(cal.get(Calendar.YEAR)));
                json.put("month", (String) DateFormat.format("MM", cal.getTime()));
                // The week within the month, and the month as two digits such as "03".
                json.put("week", String.valueOf(cal.get(Calendar.WEEK_OF_MONTH)));
                json.put("device_type", "0");
                json.put("device_info", GarvezoUtil.getDeviceInfo(this));
                json.put("viewed", viewed);
                garvezoDatabaseHandler.insertContentPendingJson(mid, "2", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset even after a failure, which closes the session so a second onStop without a resume
        // cannot queue it again.
        startTime = "0";
    }
}
