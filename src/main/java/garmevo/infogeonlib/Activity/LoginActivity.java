/*
 * Signs a user in and stores the resulting session for the rest of the app. A tap on the login
 * button, or the keyboard's Go action, checks the fields with isInputValid. When the isAmazon
 * string resource is "yes" it starts LoginBackgroundAmazon, which on an HTTP 200 always hands over
 * to LoginBackground; otherwise it starts LoginBackground directly. LoginBackground calls
 * WebServiceUtil and reads its shared responseMessageCode right after each call, then parses the
 * session, token, uid and roles from the reply and writes them to the "garvezo" preferences. Its
 * onPostExecute then opens HomePageActivity or shows an error.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText txtEmail, txtPwd;
    private TextView btnLogin;
    /**
     * userName and passWord are filled by isInputValid just before a task starts and are read
     * later on the tasks' worker threads. The two URL fields are resource path parts appended to
     * the service base address in LoginBackground.
     */
    private String userName = "", passWord = "", compnay_login_url = "", amazon_login_url="";
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    private TextView resetPassword;
    /**
     * Only the exact value "yes" selects the partner sign-in path; the same value also skips the
     * minimum-length check on the email field.
     */
    private String isAmazon;
    /**
     * Set by LoginBackgroundAmazon when the partner service does not report status "1", so that
     * the next LoginBackground uses the password sign-in. LoginBackground clears it once it has
     * chosen its path.
     */
    private boolean isAmazonLoginFailed = false;

    /**
     * HTTP code of the partner sign-in call, set in LoginBackgroundAmazon.doInBackground and read
     * in its onPostExecute.
     */
    private String status;
    ProgressBar progressBar;
    int progress= 0;
    /**
     * tracker and appTracker are both taken from the APP_TRACKER of GoogleAnalyticsApplication and
     * are used only to report non-fatal exceptions.
     */
    Tracker tracker;
    private Handler handler;
    Tracker appTracker ;

    /**
     * Hashes the string's default-charset bytes with MD5 and writes each of the 16 digest bytes as
     * two lowercase hex digits, then reverses the whole 32-character string before returning it.
     */
    private static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, which gives "ff"
                // rather than a sign-extended value.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads a single-digit value so every byte takes two characters: a byte of 10
                // becomes "0a".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            StringBuffer buff = new StringBuffer(hexString.toString());
            // Reverses character by character, not byte by byte, so a hex start of "0a1f" ends as
            // "f1a0".
            hexString = buff.reverse();
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returned only when the platform offers no MD5 digest.
        return "";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both tracker fields are assigned, so each background task can report its exceptions
        // through the field it uses.
        appTracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        setContentView(R.layout.activity_login);

        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        txtEmail = findViewById(R.id.email);
        txtPwd = findViewById(R.id.password);
        resetPassword = findViewById(R.id.reset_password);

        compnay_login_url = getResources().getString(R.string.login_url);
        amazon_login_url = getResources().getString(R.string.reset_login_url);
        isAmazon = getResources().getString(R.string.isAmazon);


        progressBar = findViewById(R.id.progressBar);

        sharedPreferences = getSharedPreferences("garvezo", MODE_PRIVATE);

        editSharedPreferences = sharedPreferences.edit();

        btnLogin = findViewById(R.id.get_login);
        btnLogin.setOnClickListener(this);
        txtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Treats the Go key on the password field as a tap on the login button, so it goes
                // through the same checks in onClick.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    btnLogin.performClick();
                    handled = true;
                }
                return handled;
            }

        });

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, InviteActivityEmail.class);
                // Pre-fills the reset screen with whatever email has been typed so far, trimmed.
                intent.putExtra("email_id", txtEmail.getText().toString().trim());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any spinner left visible from an earlier attempt when the user comes back to this
        // screen.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.get_login) {
            InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if (GarvezoUtil.isOnline(this)) {
                if (isInputValid()) {
                    // Stays disabled while a task runs so a second tap cannot start a parallel
                    // login; each error branch in the tasks' onPostExecute enables it again.
                    btnLogin.setEnabled(false);
                    // Sets the spinner visible after the task has been queued; onPostExecute runs
                    // later on the main thread, so it still sees the spinner as shown.
                    if (isAmazon.equals("yes")) {
                        new LoginBackgroundAmazon().execute();
                    }else {
                        new LoginBackground().execute();
                    }
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {

                GarvezoUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.","No internet");
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        View view = this.getCurrentFocus();
        if(view != null){
            InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard on any touch that reaches the activity, and returning true marks
            // the event as consumed.
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

    /**
     * With "uid" it returns the user's uid string. With "roles" it returns "true" when any value
     * in the user's roles object equals "Company Admin" ignoring case, and "" otherwise. A reply
     * that is not a JSON object, or any JSON error, yields "".
     */
    public String getUserId(String response, String user) {
        String userId = "";
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject userJsonObject = jsonObject.getJSONObject("user");

                if (user.equalsIgnoreCase("uid")) {
                    userId = userJsonObject.getString(user);

                } else if (user.equalsIgnoreCase("roles")) {
                    JSONObject roleObject = userJsonObject.getJSONObject(user);

                    Iterator<String> iterator = roleObject.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();

                        String roleName = roleObject.getString(key);
                        // For roles such as {"2":"authenticated","5":"company admin"} the loop
                        // sets "true" on the second key; later keys cannot reset it.
                        if (roleName.equalsIgnoreCase("Company Admin")) {
                            userId = "true";
                        }
                    }
                }

            }
        }catch (JSONException e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null) // Context and optional collection of package names
                                    // to be used in reporting the exception.
                                    .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                    .setFatal(false) // False indicates a soft exception.
                    .build());
        }
        return userId;
    }

    /**
     * Same scan as the roles branch of getUserId, but it looks for "Group Admin"; "true" means
     * found and "" means not found or unparseable.
     */
    public String isUserGroupAdmin(String response, String user) {
        String role= "";
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject jsonObject1 = jsonObject.getJSONObject("user");
                JSONObject jsonObject2 = jsonObject1.getJSONObject(user);
                Iterator<String> iterator = jsonObject2.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String roleName = jsonObject2.getString(key);
                    if (roleName.equalsIgnoreCase("Group Admin")) {
                        role = "true";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        return role;
    }

    /**
     * Reads and trims both fields into userName and passWord, then checks them in order: both
     * empty, email empty, email too short, password empty. It flags only the first failure, except
     * that both fields get errors when both are empty.
     */
    private Boolean isInputValid() {
        Boolean isValid = true;
        userName = txtEmail.getText().toString().trim();
        passWord = txtPwd.getText().toString().trim();

        if (userName.isEmpty() && passWord.isEmpty()) {
            txtEmail.setError("Please enter a email address");
            txtPwd.setError("Please enter your Password");
            txtEmail.requestFocus();
            isValid = false;
        } else if (userName.isEmpty()) {
            txtEmail.setError("Please enter a email address");
            txtEmail.requestFocus();
            isValid = false;
        }else if (userName.length() <= 4 && !isAmazon.equals("yes")) {
            txtEmail.setError("Please enter valid email address");
            txtEmail.requestFocus();
            isValid = false;
        } else if (passWord.isEmpty()) {
            txtPwd.setError("Please enter your Password");
            txtPwd.requestFocus();
            isValid = false;
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * First step of the partner path: it checks the credentials with the partner service and then
     * always starts LoginBackground when the HTTP code is 200, letting isAmazonLoginFailed decide
     * which sign-in LoginBackground performs.
     */
    private class LoginBackgroundAmazon extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // The partner service receives the md5 helper's reversed hex hash, not the typed
                // password.
                String md5_pass = md5(passWord);

                response = WebServiceUtil.callWebserviceLoginUser(
                        userName, md5_pass,
                        "https://auth.partner.example/api/auth-api");
                // The code is read from WebServiceUtil's static field straight after the call, so
                // it describes this request.
                status = WebServiceUtil.responseMessageCode;
                System.out.println("kre login>>>"+response);

                if (status.equalsIgnoreCase("200")) {
                }
            } catch (Exception e) {
                // On failure the exception message takes the place of the reply. status may not
                // have been set, and onPostExecute's catch then shows the network error.
                response = e.getMessage();
                e.printStackTrace();
                appTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getApplicationContext(), null) // Context and optional collection of package names
                                        // to be used in reporting the exception.
                                        .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                        .setFatal(false) // False indicates a soft exception.
                        .build());

                return response;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                System.out.println(status);
                System.out.println("asfsafs"+result);

                // Status "1" in the body means the partner accepted the user and LoginBackground
                // signs in by email only. Any other value sets the flag so LoginBackground sends
                // the password instead. A body without "status" or "message" throws and lands in
                // the catch below.
                if (status.equalsIgnoreCase("200") ) {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusNO = jsonObject.getString("status");
                    String msgText = jsonObject.getString("message");
                    if(statusNO.equals("1")) {
                            new LoginBackground().execute();
                    }else {
                        isAmazonLoginFailed=true;
                        new LoginBackground().execute();
                    }

                } else {
                    btnLogin.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    GarvezoUtil.showCustomToast(LoginActivity.this,
                            "Network error occurred in Application. Please try again.","Failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                btnLogin.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                GarvezoUtil.showCustomToast(LoginActivity.this,
                        "Network error occurred in Application. Please try again.","Failed");
            }

        }

    }

    /**
     * Performs the actual sign-in and stores the session. doInBackground returns the HTTP code as
     * a string, or "" when the reply holds no numeric uid, and onPostExecute maps "200" to
     * HomePageActivity, "401" or "203" to an invalid-credentials message, and anything else to a
     * network error.
     */
    private class LoginBackground extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String temp_login_url ="https://service.portal.example/infocapture/"+compnay_login_url;
            String amazon_url ="https://service.portal.example/infocapture/"+amazon_login_url;

            // The email-only partner endpoint is used only in partner mode when the partner check
            // did not fail. The isAmznUser flag records which path was taken.
            if (isAmazon.equals("yes") && !isAmazonLoginFailed) {
                response = WebServiceUtil.callWebserviceAmazonLoginUser(userName,amazon_url);
                editSharedPreferences.putBoolean("isAmznUser",true).commit();
            } else {
                response = WebServiceUtil.callWebserviceLoginUser(
                        userName,  passWord, temp_login_url);
                editSharedPreferences.putBoolean("isAmznUser",false).commit();
            }
            // Cleared on every run so that a later attempt starts again with the partner check's
            // outcome.
            isAmazonLoginFailed = false;

            // Read before any further WebServiceUtil call, since the push and token calls below
            // overwrite the same field.
            String loginStatus = WebServiceUtil.responseMessageCode;
            System.out.println("login status" + loginStatus);
            if (loginStatus.equalsIgnoreCase("200")) {
                System.out.println("login success");

                String sessionName = JSONUtil.parseJSONResponse(response,
                        "session_name");
                String sessionId = JSONUtil.parseJSONResponse(response, "sessid");
                String token = JSONUtil.parseJSONResponse(response, "token");
                // Joins the two values into a cookie pair, so a session_name of "SESSabc" and a
                // sessid of "x1" give "SESSabc=x1".
                String cookie = sessionName + "=" + sessionId;

                String uid = getUserId(response, "uid");
                // Turns the "true" or "" strings from the role helpers into booleans, so a reply
                // without a matching role stores false.
                Boolean isCompanyAdmin = !getUserId(response, "roles").isEmpty();
                Boolean isGroupadmin = !isUserGroupAdmin(response, "roles").isEmpty();

                System.out.println("Group admin>>"+isGroupadmin);
                System.out.println("compamy admin>>"+isCompanyAdmin);

                editSharedPreferences.putBoolean("is_company_admin", isCompanyAdmin)
                        .commit();

                editSharedPreferences.putBoolean("is_group_admin", isGroupadmin)
                        .commit();
                try {
                    // Throws for a non-numeric uid, which marks the login as failed
                    Integer.parseInt(uid);

                    // Push registration and token fetching have their own catch, so their failures
                    // are only printed and the session below is still saved.
                    try {
                    String reg_id = sharedPreferences.getString("registration_id", "");
                    String firebaseCloudServerUrl = "https://service.portal.example/infocapture/";
                    // Registers the stored device id with the push endpoint only when one has been
                    // saved earlier under "registration_id".
                    if (!reg_id.isEmpty()) {
                        System.out.println("I have registration Id"+reg_id);
                        WebServiceUtil.callWebServicesTopushNotification(cookie,  token, firebaseCloudServerUrl,reg_id);
                    } else {
                        System.out.println("I don't have registration Id");
                        System.out.println("I don't have registration Id");
                    }
                    String tokenUrl = "https://service.portal.example/infocapture/get_firebase_token/";

                    String tokenResponse = WebServiceUtil.callWebServicesToGetFirebaseToken(cookie, token, tokenUrl, uid);
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        JSONArray tokenJsonArray = new JSONArray(tokenResponse);
                        // Keeps only the first element of the returned JSON array. The value is
                        // staged in the editor and written by the commit after the session fields.
                        editSharedPreferences.putString("firebase_token",tokenJsonArray.getString(0));
                    }
                    } catch (Exception pushException) {
                        pushException.printStackTrace();
                    }
                    editSharedPreferences.putString("token", token);
                    editSharedPreferences.putString("uid", uid);
                    editSharedPreferences.putString("Cookie", cookie);
                    editSharedPreferences.putBoolean("already_login", true);
                    editSharedPreferences.putString("username", userName);
                    editSharedPreferences.putString("password", passWord);
                    // Writes the firebase token staged above together with the session fields in
                    // one commit; already_login marks the stored session as present.
                    editSharedPreferences.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e)) 
                            .setFatal(false)
                            .build());

                    // An empty result matches neither "200" nor "401"/"203" in onPostExecute, so a
                    // reply without a numeric uid is shown as a network error.
                    return "";
                }

            }
            // Non-200 codes pass through unchanged so onPostExecute can tell rejected credentials
            // from other failures.
            return loginStatus;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            if (result.equalsIgnoreCase("200")) {

                Boolean is_company_admin = sharedPreferences.getBoolean("is_company_admin", false);

                Boolean is_group_admin = sharedPreferences.getBoolean("is_group_admin",false);

                // HomePageActivity is started from a new worker thread, and any exception there is
                // only reported to the tracker. The login button stays disabled on this path.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tracker.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(getApplicationContext(), null)
                                                    .getDescription(Thread.currentThread().getName(), e))
                                    .setFatal(false)
                                    .build());
                        }
                    }
                });
                thread.start();

            } else if (result.equalsIgnoreCase("401") || result.equalsIgnoreCase("203")) {
                btnLogin.setEnabled(true);
                GarvezoUtil.showCustomToast(LoginActivity.this,
                        "Invalid email or password.","Error");
            }
            else {
                btnLogin.setEnabled(true);
                GarvezoUtil.showCustomToast(LoginActivity.this,
                        "Network error occurred in Application. Please try again.","Failed");
            }
        }
    }

}
