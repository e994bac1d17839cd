/*
 * Checks the typed code against the OTP extra, then posts the e-mail extra, the code and the new
 * password as JSON on an AsyncTask, and acts on the reply. onCreate reads the extras into fields
 * that both the click handler and the task read, so they are set before any submit can happen. The
 * task shows the progress bar before the request and sends it off the UI thread. Its onPostExecute
 * turns the one string result into an error toast, a success that restarts at login, or an
 * invalid-code toast.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Password reset, second step: the one-time code sent for the e-mail (extras OTP and email) and
 * the new password. A code other than the one sent is refused here; the server checks it again
 * before it sets the password, which holds from the next login on.
 */
public class InviteActivityEmailOtp extends AppCompatActivity {

    CustomFontEditTextView otp, password;
    TextView submit;
    ProgressBar progressBar;
    /**
     * If the OTP extra is missing this stays null, and equals on a typed string never matches
     * null, so every submit is refused as Invalid OTP.
     */
    String otpRecieved, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_email_otp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Reset Password");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        otpRecieved = i.getStringExtra("OTP");
        email = i.getStringExtra("email");

        otp = (CustomFontEditTextView) findViewById(R.id.otp);
        password = (CustomFontEditTextView) findViewById(R.id.password);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: code, then empty password,
                // then connectivity. The code is trimmed before comparing, so " 1234 " matches
                // "1234"; the password is not trimmed and only an empty one is refused.
                if (!otp.getText().toString().trim().equals(otpRecieved)) {
                    otp.setError("Invalid OTP");
                } else if (password.getText().toString().length() == 0) {
                    password.setError("Please enter your Password");
                } else if (GarvezoUtil.isOnline(InviteActivityEmailOtp.this)) {
                    // The same trimmed code and the raw password go to the task as params[0] and
                    // params[1].
                    new resetPassword().execute(otp.getText().toString().trim(), password.getText().toString());
                } else {
                    GarvezoUtil.showCustomToast(InviteActivityEmailOtp.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Its String result has three meanings for onPostExecute: null after any exception, the parsed
     * status on HTTP 200, or the empty string for any other status code.
     */
    private class resetPassword extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String status = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api.example/reset_password/upload");
            try {
                // The body nests the fields under one key:
                // {"data":{"email":…,"otp":…,"password":…}}.
                JSONObject data = new JSONObject();
                data.put("email", email);
                data.put("otp", params[0]);
                data.put("password", params[1]);
                StringEntity entity = new StringEntity(new JSONObject().put("data", data).toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                String responseString = EntityUtils.toString(response.getEntity()).trim();
                // Only a 200 reply is parsed; for a 500, say, the status stays "" and
                // onPostExecute treats it like a rejected code.
                if (response.getStatusLine().getStatusCode() == 200) {
                    status = JSONUtil.parseJSONResponse(responseString, "status");
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = null;
            } finally {
                // Runs on success and failure alike and releases the client's connections, since a
                // new client is built for every request.
                httpclient.getConnectionManager().shutdown();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // A null result means the request or the parsing threw. "true" in any letter case
            // means success. Anything else, including the empty string from a non-200 reply, is
            // shown as an invalid code.
            if (result == null) {
                GarvezoUtil.showCustomToast(InviteActivityEmailOtp.this, "Could not reset the password. Please try again.", "Error");
            } else if (result.equalsIgnoreCase("true")) {
                GarvezoUtil.showCustomToast(InviteActivityEmailOtp.this, "Please login with your new password.", "Password changed");
                Intent intent = new Intent(InviteActivityEmailOtp.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task before login starts, so Back cannot
                // return to the reset screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                GarvezoUtil.showCustomToast(InviteActivityEmailOtp.this, "The code is not valid. Please try again.", "Invalid OTP");
            }
        }
    }
}
