/*
 * Checks the server for a newer build of this app and, if one is offered, downloads the APK
 * through DownloadManager and opens the package installer. A check starts in onCreate when the
 * launching intent carries update=true, or when the check-updates view is tapped; both paths show
 * a non-cancelable spinner and call webServicesToCheckAppUpdaes. Its background step sends the
 * installed versionCode with the cookie and token loaded in onCreate, and onPostExecute compares
 * that with the returned version_code, calling downloadAPKFromUrl only for a higher one. The
 * onComplete receiver is registered in onCreate and unregistered in onDestroy; it checks the
 * downloaded file's package and signatures before starting the installer. The shared progress
 * dialog is dismissed at each point where the flow ends.
 */
package garmevo.infogeonlib.Activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.CustomFonts.FontUtil;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/***
 *
 *   AppUpdatesCheckActivity is use to check app version availability at server
 *   If a newer version is available it downloads the amazon apk and opens it for installation.
 *
 *
 */

public class AppUpdatesCheckActivity extends AppCompatActivity {

    TextView checkUpdates, installAPK;
    /**
     * Written by doInBackground on a worker thread and read by onPostExecute, which AsyncTask runs
     * after doInBackground returns.
     */
    String responseMessage = "";
    /**
     * Static, so every instance shares one cookie and token; each onCreate overwrites them from
     * GarvezoUtil.getCookieToken.
     */
    public static String cookie, token;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    ProgressDialog progressBar;

    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_check_updates);

        // set custom font
        ViewGroup rootView = (ViewGroup) findViewById(R.id.container);
        FontUtil.overrideFonts(this, rootView);

        // Used to report non-fatal exceptions from the background check and from the
        // download-complete receiver.
        t = ((GoogleAnalyticsApplication) this.getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        checkUpdates = (TextView) findViewById(R.id.checkUpdatesId);
        installAPK = (TextView) findViewById(R.id.installId);

        // create sharedpreferences to store and retrieve user data
        sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        HashMap<String, String> cookieData = GarvezoUtil.getCookieToken(this);
        cookie = cookieData.get("Cookie");
        token = cookieData.get("token");

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Both receivers are registered before any download can be enqueued, so a completion
        // broadcast is not missed; onComplete reads the fixed file path rather than the
        // broadcast's download id.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(onNotificationClick, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

        // The extra defaults to false, so a plain launch waits for a tap on the check-updates view
        // before contacting the server.
        boolean update = getIntent().getBooleanExtra("update", false);
        if (update) {
            // When offline only a toast is shown and no dialog is created, so nothing is left to
            // dismiss.
            if (GarvezoUtil.isOnline(AppUpdatesCheckActivity.this)) {
                // A new dialog is built on each check and replaces the field; every later dismiss
                // acts on this latest one.
                progressBar = new ProgressDialog(AppUpdatesCheckActivity.this);
                progressBar.setCancelable(false);
                progressBar.setMessage("Checking for updates..Please wait..");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBar.show();
                webServicesToCheckAppUpdaes();
            } else {
                GarvezoUtil.showCustomToast(AppUpdatesCheckActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "Error");
            }
        }

        checkUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GarvezoUtil.isOnline(AppUpdatesCheckActivity.this)) {
                    progressBar = new ProgressDialog(AppUpdatesCheckActivity.this);
                    progressBar.setCancelable(false);
                    progressBar.setMessage("Checking for updates..Please wait..");
                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressBar.show();
                    webServicesToCheckAppUpdaes();
                } else {
                    GarvezoUtil.showCustomToast(AppUpdatesCheckActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "Error");
                }
            }
        });
    }

    private void webServicesToCheckAppUpdaes() {
        AsyncTask<Void, Void, String> checkUpdateTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Stays "" when the call throws, so onPostExecute takes the non-200 branch and
                // reports that no update is available.
                String statusCode = "";
                try {
                    int versionCode = getPackageManager()
                            .getPackageInfo(getPackageName(), 0).versionCode;

                    responseMessage = WebServiceUtil.callWebServicesToCheckAppUpdaes(cookie, token,versionCode);
                    // The status code is taken from a static field of WebServiceUtil right after
                    // the call, so it reflects the most recent request made through that class.
                    statusCode = WebServiceUtil.responseMessageCode;
                    System.out.println("statusCode: " + statusCode);
                    System.out.println("message: " + responseMessage);
                } catch (Exception e) {
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(AppUpdatesCheckActivity.this
                                            .getApplicationContext(), null)
                                            .getDescription(Thread.currentThread()
                                                    .getName(), e)).setFatal(false).build());

                }
                return statusCode;
            }

            @Override
            protected void onPostExecute(String statusCode) {
                // Starts at 0, so if the JSON has no usable version_code, the catch below stores 0
                // under server_app_ver.
                int version_code = 0;
                String url = "";

                try {
                    // The status is compared as the string "200"; any other value, including "",
                    // goes to the else branch.
                    if (statusCode.equals("200")) {
                        try {
                            JSONObject j = new JSONObject(responseMessage);
                            version_code = j.getInt("version_code");
                            url = j.getString("url");

                            // get current version installed in device
                            int androidVersion = getPackageManager()
                                    .getPackageInfo(getPackageName(), 0).versionCode;

                            System.out.println("app currnt ver code:" + androidVersion);
                            System.out.println("app server ver code:" + version_code);

                            // Strictly greater: with 12 installed, a server value of 13 starts the
                            // download, while 12 or 11 shows "No updates available.".
                            if (version_code > androidVersion)  {
                                // The dialog stays up while downloading; it is dismissed by
                                // onComplete, or by downloadAPKFromUrl's catch if enqueueing
                                // fails.
                                progressBar.setMessage("Downloading apk..");
                                downloadAPKFromUrl(url);
                            } else {
                                GarvezoUtil.showCustomToast(AppUpdatesCheckActivity.this, "No updates available.", "Error");
                                // if progress bar is not null then dismiss it
                                if (progressBar != null) {
                                    progressBar.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Stores 0 if parsing failed before getInt finished, or the server's
                            // version if a later step threw.
                            editSharedPreferences.putInt("server_app_ver", version_code).commit();

                            GarvezoUtil.showCustomToast(AppUpdatesCheckActivity.this, "No updates available.", "Error");
                            // if progress bar is not null then dismiss it
                            if (progressBar != null) {
                                progressBar.dismiss();
                            }
                        }

                    } else {
                        GarvezoUtil.showCustomToast(AppUpdatesCheckActivity.this, "No updates available.", "Oops!");

                        // if progress bar is not null then dismiss it
                        if (progressBar != null) {
                            progressBar.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // if progress bar is not null then dismiss it
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                }
            }
        };
        checkUpdateTask.execute(null, null, null);
    }

    /**
     * Stays -1 until enqueue returns an id for a download.
     */
    private long lastDownload = -1L;
    private String url = "";
    private DownloadManager downloadManager = null;

    /**
     * Enqueues the download to a fixed name in the app's external files directory; completion is
     * handled by onComplete, not here.
     */
    private void downloadAPKFromUrl(String url) {
        try{
            // This path must match the destination set below ("Garmevo/Apk", "amazon.apk") and the
            // path checked in onComplete. Change all three together.
            File file = new File(getExternalFilesDir("Garmevo/") +"/Apk/amazon.apk");

            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);


            Uri uri = Uri.parse(url);

            // The Request constructor accepts only http and https URIs and throws otherwise, which
            // lands in the catch below and dismisses the dialog.
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle("Amazon.apk");
            request.setVisibleInDownloadsUi(false);
            // An app-specific external directory, so the file is removed along with the app's
            // data.
            request.setDestinationInExternalFilesDir(this, "Garmevo/Apk", "amazon.apk");

           // An older file is removed first because DownloadManager writes to an altered name when
           // the target exists, and onComplete only looks at the exact path.
           if(file.exists()){
              file.delete();
           }

            lastDownload = downloadManager.enqueue(request);
            GarvezoUtil.showToast(AppUpdatesCheckActivity.this, "Please wait..Apk started downloading.");
        }catch(Exception e){
            e.printStackTrace();
            // if progress bar is not null then dismiss it
            if (progressBar != null) {
                progressBar.dismiss();
            }
        }
    }

    /**
     * Runs on the main thread for each download-complete broadcast received while this activity is
     * alive.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            try{
                File file = new File(getExternalFilesDir("Garmevo/") +"/Apk/amazon.apk");

                // An APK is opened for install only if it passes isSignedLikeInstalledApp;
                // otherwise an existing file is deleted, so no rejected file is left at the path.
                if (file.exists() && isSignedLikeInstalledApp(file)) {

                    Toast.makeText(ctxt, "File downloaded successfully.", Toast.LENGTH_LONG).show();

                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    startActivity(install);

                } else if (file.exists()) {
                    file.delete();
                }
                // if progress bar is not null then dismiss it
                if (progressBar != null) {
                    progressBar.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(AppUpdatesCheckActivity.this
                                        .getApplicationContext(), null)
                                        .getDescription(Thread.currentThread()
                                                .getName(), e)).setFatal(false).build());
            }
        }
    };

    /**
     * getPackageArchiveInfo returns null for a file it cannot parse, which gives false. The
     * archive must have this app's package name and at least one signature, and Arrays.equals
     * needs both signature arrays to match in length and order. An unsigned archive fails on the
     * length check, so two empty arrays never count as a match.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Registered and unregistered together with onComplete; it takes no action on a notification
     * click.
     */
    BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Do Nothing
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each onCreate registers both receivers, so each is unregistered exactly once here.
        unregisterReceiver(onComplete);
        unregisterReceiver(onNotificationClick);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so every menu selection is treated as handled here.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.right_out_left_in_details);
    }

}
