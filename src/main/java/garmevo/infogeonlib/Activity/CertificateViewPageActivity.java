/*
 * Shows the course certificate for the module whose mid comes in the launch intent, and lets the
 * user save it, share it or open it full screen. onCreate shows a spinner and starts
 * DownloadCourseCertificate. That task reads the module from the local database and asks the web
 * service for the certificate. On a "200" code with status "true" it stores the returned path in
 * url and loads it into the WebView. Save and share both need that url: on M and later they first
 * ask for storage permission, then saveOnWorkerThread downloads and writes the image, and share
 * opens a chooser with imageUri or the saved file.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class CertificateViewPageActivity extends AppCompatActivity {

    /**
     * Stays empty until onPostExecute gets a successful response. Its hashCode names the saved
     * PNG, so the same address always gives the same file name.
     */
    private String url = "";
    private String mid;
    /**
     * Set true before the certificate request. Cleared by every failure branch of onPostExecute,
     * and by onComplete the first time it runs while the flag is set.
     */
    private boolean certificateDownloadClicked = false;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    ArrayList<ModulesDataBean> modulesList;
    /**
     * Static, so the values read in onCreate are shared by all instances of this activity and are
     * read by the background task.
     */
    private static String cookie, token;
    TextView date, moduleName;
    ImageView maximiseIv;
    CustomFontTextView shareImage, saveImage;
    private WebView wv1;
    /**
     * Target file below Q. shareImageClicked falls back to it when imageUri is null.
     */
    File image;
    /**
     * Set only by the MediaStore insert on Q and later; shareImageClicked prefers it when
     * non-null.
     */
    Uri imageUri;
    /**
     * Copied from WebServiceUtil.responseMessageCode right after the call. onPostExecute accepts
     * only "200".
     */
    private String jsonCertificatesResCode = "";
    /**
     * The save and share clicks replace this with a new dialog, so later hide and dismiss calls
     * act on the newest one.
     */
    ProgressDialog progressBar;

    private long lastDownload = -1L;
    private DownloadManager downloadManager = null;
    /**
     * Only ever set to true, by the share click. onComplete reads it to decide whether to open the
     * share chooser.
     */
    private boolean shareClicked = false;

    /**
     * These request codes let onRequestPermissionsResult tell a plain save from save-then-share.
     */
    private final int USER_STORAGE_CODE = 11111;
    private final int USER_STORAGE_CODE_SHARE = 11112;
    /**
     * Bound to the main Looper so that code on worker threads can update the dialog, show toasts
     * and start activities.
     */
    Handler handler =
            new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_view_layout);

        /**
         * Set toolbar here
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Back");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        saveImage = (CustomFontTextView) findViewById(R.id.saveImage);
        shareImage = (CustomFontTextView) findViewById(R.id.shareImage);
        moduleName = (TextView) findViewById (R.id.moduleName);
        date = (TextView) findViewById(R.id.date);
        maximiseIv = (ImageView) findViewById(R.id.maximiseIv);
        // A missing extra leaves mid null, and it is passed to the database query as is.
        mid = getIntent().getStringExtra("mid");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        HashMap<String, String> tokens = GarvezoUtil.getCookieToken(CertificateViewPageActivity.this);
        cookie = tokens.get("Cookie");
        token = tokens.get("token");

        wv1 = (WebView) findViewById(R.id.webView);
        // MyBrowser keeps http and https navigations inside this WebView and ignores every other
        // scheme.
        wv1.setWebViewClient(new MyBrowser());
        wv1.getSettings().setLoadsImagesAutomatically(true);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.getSettings().setAllowFileAccess(false);
        wv1.getSettings().setLoadWithOverviewMode(true);
        wv1.getSettings().setUseWideViewPort(true);
        wv1.setPadding(0, 0, 0, 0);

        progressBar = new ProgressDialog(CertificateViewPageActivity.this);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Shown before the task starts. It is dismissed in onPostExecute, or in doInBackground's
        // catch.
        progressBar.show();

        certificateDownloadClicked = true;
        new DownloadCourseCertificate().execute();

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Created but not shown here. On M and later, onRequestPermissionsResult shows it
                // before the save starts.
                progressBar = new ProgressDialog(CertificateViewPageActivity.this);
                progressBar.setCancelable(false);
                progressBar.setMessage("Downloading...");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                // On M and later, saving continues in onRequestPermissionsResult under
                // USER_STORAGE_CODE. Below M it runs on a worker thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PERMISSIONS, USER_STORAGE_CODE);
                } else {
                    try {
                        saveOnWorkerThread(false);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                    // Runs as soon as the thread has started, not after the write.
                    // saveImageToStorage posts its own hide when it ends.
                    progressBar.hide();
                }
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareClicked = true;
                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                // The existence check uses the pre-Q Pictures path, named by url.hashCode(). If
                // that file is present, sharing starts at once with no new download.
                image = new File(root,url.hashCode() + ".png");
                if (image.exists()) {
                    shareImageClicked();
                } else {

                    progressBar = new ProgressDialog(CertificateViewPageActivity.this);
                    progressBar.setCancelable(false);
                    progressBar.setMessage("Downloading...");
                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    String[] PERMISSIONS = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(PERMISSIONS, USER_STORAGE_CODE_SHARE);
                    } else {
                        // Below M no permission prompt is needed, so the spinner is shown and the
                        // save-then-share starts straight away.
                        progressBar.show();
                        try {
                            saveOnWorkerThread(true);
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                }


            }
        });

        maximiseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GarvezoUtil.isOnline(CertificateViewPageActivity.this)) {
                    Intent intent = new Intent(CertificateViewPageActivity.this, CertificateFullScreenActivity.class);
                    // url is passed as it stands, so it is still empty if the certificate request
                    // has not succeeded.
                    intent.putExtra("url",url);
                    startActivity(intent);
                } else {
                    GarvezoUtil.showCustomToast(CertificateViewPageActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                }
            }
        });

    }

    /**
     * Runs saveImageToStorage on a worker thread, because it opens a network connection. With
     * share, sharing follows on the same thread, once the write has been attempted.
     */
    private void saveOnWorkerThread(final boolean share) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveImageToStorage();
                if (share) {
                    // Runs even when saveImageToStorage returned early on an error, because that
                    // method reports failure only through a toast.
                    shareImageClicked();
                }
            }
        }).start();
    }

    /**
     * Blocks on network I/O. It writes the image at url into Pictures, through MediaStore on Q and
     * later and as a direct file before Q. Errors are printed and reported with a failure toast.
     * A completion post runs in every case, so the dialog is always hidden.
     */
    private void saveImageToStorage() {
        OutputStream fos = null;

        try {
            // An empty url throws MalformedURLException here, which lands in the outer catch.
            InputStream in = new URL(url).openConnection().getInputStream();
            Bitmap bitmap;
            try {
                // A stream that is not an image makes decodeStream return null. The compress call
                // below then throws into the outer catch.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                // Same name as the pre-Q file: a url whose hashCode is -12345 gives "-12345.png".
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, url.hashCode() + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // Kept in the field so that a following share sends this MediaStore entry rather
                // than a file Uri.
                imageUri = CertificateViewPageActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = CertificateViewPageActivity.this.getContentResolver().openOutputStream(imageUri);
            } else {
                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                // shareImageClicked shares this file below Q, and the MediaStore imageUri above on Q
                // and later.
                image = new File(root, url.hashCode() + ".png");
                 fos = new FileOutputStream(image);
            }
            try {
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Both outcomes post to the main handler, because this method runs on the worker
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.hide();
                    GarvezoUtil.showToast(CertificateViewPageActivity.this, "Unable to save image. Please try again.");
                }
            });
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.hide();
                GarvezoUtil.showToast(CertificateViewPageActivity.this, "Certificate downloaded successfully.");
            }
        });


    }

    /**
     * Handles the answer to the storage permission prompt. Any denied entry fails the request. An
     * empty grantResults array counts as granted, because the loop never runs. The request code
     * picks plain save or save-then-share.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i]== PackageManager.PERMISSION_DENIED) {
                permissionGranted = false;
                break;
            }
        }

        if (requestCode == USER_STORAGE_CODE) {
            if (permissionGranted) {
                progressBar.show();
                try {
                    saveOnWorkerThread(false);
                } catch (Exception e) {
                    System.out.println(e);
                }
            } else {
                GarvezoUtil.showCustomToast(CertificateViewPageActivity.this, "Unable to save image. Please try again.", "Permission denied");
            }
        }else if (requestCode == USER_STORAGE_CODE_SHARE) {
            if (permissionGranted) {
                progressBar.show();
                try {
                    saveOnWorkerThread(true);
                } catch (Exception e) {
                    System.out.println(e);
                }
            } else {
                GarvezoUtil.showCustomToast(CertificateViewPageActivity.this, "Unable to save image. Please try again.", "Permission denied");
            }
        }
    }

    /**
     * Posts to the main handler so it can be called from the worker thread. The chooser streams
     * imageUri when the Q path set it, and otherwise a file Uri of image.
     */
    private void shareImageClicked() {
        try {
            handler.post(new Runnable() {
                public void run() {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_STREAM, imageUri != null ? imageUri : Uri.fromFile(image));
                    startActivity(Intent.createChooser(share, "Share Certificate"));
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Takes no parameters. The String result carries the raw JSON body from doInBackground to
     * onPostExecute.
     */
    private class DownloadCourseCertificate extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String jsonResponseCourseSetting = "";
            try {
                // Only the first module row for mid is used. Its completed date is sent to the
                // service, and onPostExecute shows it.
                modulesList = garvezoDatabaseHandler.getAllModulesListByMid(mid);
                if (modulesList.size() > 0) {
                    jsonResponseCourseSetting = WebServiceUtil.callWebServiceDownloadCertificate(cookie, token, mid,modulesList.get(0).getCompleted_date());
                    jsonCertificatesResCode = WebServiceUtil.responseMessageCode;
                }
            } catch (Exception e) {
                if (progressBar != null) {
                    progressBar.dismiss();
                }
            }
            // An empty body makes new JSONObject throw in onPostExecute, which then shows the
            // error toast. An empty module list fails even earlier there, at get(0).
            return jsonResponseCourseSetting;
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            try {
                if (progressBar != null) {
                    progressBar.dismiss();
                }

                moduleName.setText(modulesList.get(0).getModule_name());
                // The stored completion date is Unix seconds. A non-numeric value throws
                // NumberFormatException and takes the error path.
                long unixSeconds = Long.parseLong(modulesList.get(0).getCompleted_date());
                Date date1 = new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds
                DateFormat sdf = new SimpleDateFormat("dd - MMM - yyyy"); // the format of your date
                sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // give a timezone reference for formatting
                String formattedDate = sdf.format(date1);
                date.setText(formattedDate);

                // The body is parsed before the code is checked, so a body that is not JSON goes
                // to the catch whatever the code.
                JSONObject jsonObjectData = new JSONObject(jsonResponse);

                if (jsonCertificatesResCode.equalsIgnoreCase("200")) {
                    // getString turns a boolean true into "true", so both a string and a boolean
                    // status pass this check.
                    if (jsonObjectData.getString("status").equals("true")) {
                        System.out.println("Before URL PAth:>>>"+ jsonObjectData.getString("path"));

                        // From here on, url is set, which the save, share and full-screen actions
                        // depend on.
                        url = jsonObjectData.getString("path");
                        setWebviewData();
                    } else {
                        GarvezoUtil.showToast(CertificateViewPageActivity.this, "Network error. Certificate not generated.");
                        certificateDownloadClicked = false;
                    }
                } else {
                    GarvezoUtil.showToast(CertificateViewPageActivity.this, "Network error. Certificate not generated");
                    certificateDownloadClicked = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                GarvezoUtil.showToast(CertificateViewPageActivity.this, "Network error.Certificate not generated.");
                certificateDownloadClicked = false;
            }
        }
    }

    /**
     * Divides the WindowManager display width by the DisplayMetrics width and turns the ratio into
     * a percentage: equal widths of 1080 give 1.0 × 100 = 100.
     */
    private int getScale(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int height = dm.heightPixels;
        final int width = dm.widthPixels;
        int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Double val = new Double(screenWidth)/new Double(width);
        val = val * 100d;
        return val.intValue();
    }


    private void setWebviewData() {
        try {
            wv1.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every URL, so the WebView never navigates on its own. http and https are
     * reloaded explicitly, and other schemes are dropped.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Looks for the certificate in a Garmevo folder at the external storage root, named by
     * url.hashCode(). If it finds the file, it shows a toast and, after a share click, opens the
     * chooser. The flag is cleared after the first such broadcast whether or not the file exists.
     * The dialog is dismissed on every broadcast.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                if (certificateDownloadClicked) {
                    String root = Environment.getExternalStorageDirectory()+"/Garmevo/";
                    File certificateFile = new File(root, url.hashCode() + ".png");
                    if (certificateFile.exists()) {
                        GarvezoUtil.showToast(CertificateViewPageActivity.this, "Certificate downloaded successfully.");
                        if (shareClicked) {
                            shareImageClicked();
                        }
                    }
                    certificateDownloadClicked = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (progressBar != null) {
                progressBar.dismiss();
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate and runs before super.onDestroy.
        unregisterReceiver(onComplete);
        super.onDestroy();
    }

    /**
     * Set the toolbar's back button here
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }


}
