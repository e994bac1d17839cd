/*
 * Shows the signed-in user's profile from the "garvezo" shared preferences and the user's groups
 * from the local database, and offers password reset and logout. onCreate loads cookie and token
 * and finds the views, then showUserData fills the fields and sets the click handlers. Logout
 * passes through a confirmation dialog to logoutServer. That method signs out of Firebase, asks
 * the server to drop the push token when online, and wipes local files, app data and preferences.
 * It then restarts at LoginActivity in a new, cleared task.
 */
package garmevo.infogeonlib.Activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.HashMap;

public class BasicInformationActivity extends AppCompatActivity {
    ImageView im_back, im_search;
    CustomFontTextView tvFirstName, tvLastName, tvGroupMemberOf, tvGroupManagerOf, tvMobileNo, tvEmail;
    CustomFontTextView dummyTv;
    CustomFontTextView resetPassword;
    CustomFontTextView logout;
    LinearLayout basicInfoLL;

    GarvezoDatabaseHandler garvezoDatabaseHandler;
    private SharedPreferences sharedPreferences;

    Tracker tracker;
    /**
     * Static and set in onCreate; the push-token task reads them later, so clearing preferences
     * during logout does not affect the values it sends.
     */
    private static String cookie, token;
    String isAmazon = "";
    /**
     * Kept so that onStop can dismiss the logout dialog.
     */
    AlertDialog adMainOutbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_information);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Basic Information");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        isAmazon = getResources().getString(R.string.isAmazon);

        sharedPreferences = getApplication().getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getApplication());

        HashMap<String, String> data = GarvezoUtil.getCookieToken(getApplication());
        cookie = data.get("Cookie");
        token = data.get("token");

        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        basicInfoLL = (LinearLayout) findViewById(R.id.basicInfoLL);
        tvFirstName = (CustomFontTextView) findViewById(R.id.tvFirstName);
        tvLastName = (CustomFontTextView) findViewById(R.id.tvLastName);
        tvGroupMemberOf = (CustomFontTextView) findViewById(R.id.tvGroupMemberOf);
        tvGroupManagerOf = (CustomFontTextView) findViewById(R.id.tvGroupManagerOf);
        tvMobileNo = (CustomFontTextView) findViewById(R.id.tvMobileNo);
        tvEmail = (CustomFontTextView) findViewById(R.id.tvEmail);

        resetPassword = (CustomFontTextView) findViewById(R.id.resetPassword);
        logout = (CustomFontTextView) findViewById(R.id.logout);
        dummyTv = (CustomFontTextView) findViewById(R.id.dummyTv);
        im_back = (ImageView) findViewById(R.id.im_back_button);

        showUserData();
    }

    /**
     * Missing preference keys show as empty text.
     */
    public void showUserData() {

        String firstName = sharedPreferences.getString("first_name", "");
        String lastName = sharedPreferences.getString("last_name", "");
        String email = sharedPreferences.getString("email_id", "");
        String phone = sharedPreferences.getString("user_phone", "");

        String managerGroups = "", groups = "";
        // A group goes to the member list when getGroupAdmin is 0 and to the manager list for any
        // other value; groups A (0) and B (1) give "A, " and "B, ", each with a trailing comma and
        // space.
        for (UserGroupBean objGroup : garvezoDatabaseHandler.getUserGroupData(-1)) {
            if (objGroup.getGroupAdmin() == 0)
                groups = groups + objGroup.getGroupName() + ", ";
            else
                managerGroups = managerGroups + objGroup.getGroupName() + ", ";
        }

        tvFirstName.setText(firstName);
        tvLastName.setText(lastName);
        tvEmail.setText(email);
        tvMobileNo.setText(phone);
        tvGroupMemberOf.setText(groups);
        tvGroupManagerOf.setText(managerGroups);

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored email and uid, each "" if absent.
                Intent tempIntent = new Intent(getApplication(), InviteActivityEmail.class);
                tempIntent.putExtra("email_id", sharedPreferences.getString("email_id", ""));
                tempIntent.putExtra("uid", sharedPreferences.getString("uid", ""));
                startActivity(tempIntent);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutPopup();
            }
        });
    }

    /***
     * showLogoutPopup() asks the user to confirm before logging out of the application.
     */
    private void showLogoutPopup() {
        // Any exception while building or showing the dialog is reported as non-fatal when a
        // tracker exists.
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            // Not cancelable, so only the two buttons close the dialog.
            adb.setCancelable(false)
                    .setTitle("Alert!")
                    .setMessage("Are you sure you want to log-out? Logging out will result in loss of all the downloaded data.")
                    .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            logoutServer();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // else do nothing
                        }
                    });
            adMainOutbox = adb.show();
        } catch (Exception e) {
            if (tracker != null) {
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(BasicInformationActivity.this
                                        .getApplicationContext(), null)
                                        .getDescription(Thread.currentThread()
                                                .getName(), e)).setFatal(false).build());
            }
        }
    }

    /***
     * logoutServer() is use to clear activities data which is showing before logout.
     */
    private void logoutServer() {

        // Sign-out failures are ignored, so the local logout still runs.
        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Exception e) {

        }

        // Runs asynchronously and is not awaited; the local clearing below goes on at once.
        if (GarvezoUtil.isOnline(this)) {
            deletePushNotificationToken();
        }

        // clear data
        clearApplicationData();
        deleteAppData();
        SharedPreferences prefs = getSharedPreferences("garvezo", Context.MODE_PRIVATE);

        prefs.edit().remove("token").commit();
        prefs.edit().remove("uid").commit();
        prefs.edit().remove("Cookie").commit();
        prefs.edit().remove("already_login").commit();
        prefs.edit().remove("username").commit();
        prefs.edit().remove("is_company_admin").commit();
        // clear() removes every remaining key in "garvezo", beyond the ones removed above.
        prefs.edit().clear().commit();

        Intent tempIntent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login screen
        // cannot return here.
        tempIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(tempIntent);
        finish();
    }

    /**
     * From KitKat on, ActivityManager erases the app's data; older versions run "pm clear" on the
     * package in a shell. Failures are only printed.
     */
    private void deleteAppData() {
        try {
            // clearing app data
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            } else {
                String packageName = getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear "+packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the app data directory, taken as the parent of the cache dir, but skips "lib". Then
     * it removes the external Garmevo, Image, User and Voice directories.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();

        // delete everything in the app data directory except the native libraries
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // Only a top-level entry named "lib" is skipped; entries of that name deeper in
                // the tree are handled like any other.
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));

                }
            }
        }
        deleteDirectory(getExternalFilesDir("Garmevo"));
        deleteDirectory(getExternalFilesDir("Image"));
        deleteDirectory(getExternalFilesDir("User"));
        deleteDirectory(getExternalFilesDir("Voice"));
    }

    /**
     * A null argument returns true. Files are deleted recursively while every directory, nested
     * ones included, stays in place. Example: dir holding a.txt and sub/b.txt ends with dir and
     * sub empty, returning true only if both deletes succeeded.
     */
    public static boolean deleteFile(File dir) {
        boolean success = true;
        if (dir != null) {
            if (dir.isDirectory()) {
                // deletes the contents of the directory, but not the directory itself
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call sits before && so it still runs after an earlier failure;
                    // later files are still attempted.
                    success = deleteFile(new File(dir, children[i])) && success;
                }
            } else {
                success = dir.delete();
            }
        }
        return success;
    }

    /**
     * Deletes files depth first, then the directory itself. Results of nested deletes are ignored,
     * and the return value comes only from the final delete.
     */
    public static boolean deleteDirectory(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        // Also returns false when the path did not exist, because delete fails on a missing file.
        return file.delete();
    }

    private void deletePushNotificationToken() {
        // Read now on the calling thread, before logoutServer clears the preferences.
        final String registrationId = sharedPreferences.getString("registration_id", "");
        AsyncTask<Void, Void, String> deleteTokenTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    String result = WebServiceUtil.callWebServiceDeletePushToken(cookie, token, registrationId);
                    // A non-200 reply yields ""; the task has no onPostExecute, so its result is
                    // used only for the success log line.
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }
                    //successfuly deleted push token
                    System.out.println("Successs>>>" + result);
                    response = result;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network or parsing failures are reported as non-fatal and the task returns
                    // "".
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(BasicInformationActivity.this.getApplication(), null)
                                            .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                }
                return response;
            }
        };
        deleteTokenTask.execute(null, null, null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the enter and exit animations for this transition.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Dismissed when the activity stops, so the dialog's window does not outlive it;
            // errors from dismiss are ignored.
            if (adMainOutbox != null) {
                adMainOutbox.dismiss();
            }
        } catch (Exception e) {

        }
    }
}
