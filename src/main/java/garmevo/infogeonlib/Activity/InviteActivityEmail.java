/*
 * Asks the user to re-enter the email address passed in the launching intent, then requests an OTP
 * for it from a web endpoint and forwards the OTP to the next screen. The Next control is enabled
 * only while the text is a non-empty valid email. Tapping it, or the keyboard's Go action, checks
 * that the trimmed text equals the "email_id" extra and that the device is online, then starts the
 * background task. The task posts {"data": email} as JSON and turns the HTTP status into a result
 * string, which becomes "0" when the OTP is "0" or empty. Only a result of "200" opens
 * InviteActivityEmailOtp with the OTP, the uid and the email.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

public class InviteActivityEmail extends AppCompatActivity {

    CustomFontEditTextView email;
    TextView next;
    ProgressBar progressBar;
    /**
     * emailString starts as the expected address from the intent and is overwritten in the
     * background task with the text that was sent; otpRecieved is set by the task and read in
     * onPostExecute.
     */
    String emailString, otpRecieved, email_exists, uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_email);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        email = (CustomFontEditTextView) findViewById(R.id.email);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables Next and gives it the active colour only for a non-empty address that
                // passes GarvezoUtil.isEmailValid; otherwise it is disabled and greyed.
                if (GarvezoUtil.isEmailValid(s.toString()) && s.toString().length() != 0) {
                    next.setEnabled(true);
                    next.setTextColor(getResources().getColor(R.color.testColor));
                } else {
                    next.setEnabled(false);
                    next.setTextColor(getResources().getColor(R.color.pGray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Go action runs the same click handler as Next; returning false keeps the
                // editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    next.performClick();
                }
                return false;

            }
        });
        openKeyBoard();
        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field error is shown only when the text is non-empty and invalid; empty text
                // goes on to the comparison, fails it and shows the "Wrong Email" toast.
                if (!GarvezoUtil.isEmailValid(email.getText().toString()) && email.getText().toString().length() != 0) {
                    email.setError("Please enter valid email address");
                } else {
                    // The trimmed input must match the "email_id" extra exactly, case included,
                    // before any request is made.
                    if (email.getText().toString().trim().equals(emailString)) {

                        if (GarvezoUtil.isOnline(InviteActivityEmail.this)) {
                            new getEmailOtp().execute(email.getText().toString());
                        } else {
                            GarvezoUtil.showCustomToast(InviteActivityEmail.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                        }

                    } else {
                        GarvezoUtil.showCustomToast(InviteActivityEmail.this, "Email enetered is incorrect", "Wrong Email");
                    }

                }
            }
        });

        Intent i = getIntent();
        // The extras are read at the end of onCreate; the click handler that compares against them
        // runs only on a later user action.
        emailString = i.getStringExtra("email_id");
        uid = i.getStringExtra("uid");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    // Method to Open Key Board
    private void openKeyBoard() {
        try {
            // Posted with a 200 ms delay on the view's queue rather than called directly during
            // onCreate.
            email.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(email, 0);
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the progress bar before the request and hides it in onPostExecute, whatever the
     * result.
     */
    private class getEmailOtp extends AsyncTask<String, Integer, String> {
        String responseString = "";
        String rCode = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api.example/reset_password/validate_email_id/upload");

            try {
                emailString = params[0];
                JSONObject jobj=new JSONObject();
                jobj.put("data",emailString);
                StringEntity entity = new StringEntity(jobj.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                // The status code is taken before the body is read and becomes the result unless
                // the OTP check below overrides it.
                int code = response.getStatusLine().getStatusCode();

                responseString = EntityUtils.toString(response.getEntity()).trim();

                rCode = String.valueOf(code);

                otpRecieved = JSONUtil.parseJSONResponse(responseString, "OTP");
                // An OTP of "0", or none, means the request was not accepted
                if (otpRecieved.equalsIgnoreCase("0") || otpRecieved.isEmpty()) {
                    // Overrides even a 200 status, so the caller treats a missing or zero OTP as a
                    // failure.
                    rCode = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one from a null OTP, gives an empty result and so the
                // error toast.
                rCode = "";
            } finally {
                // The connection manager is shut down after both success and failure.
                httpclient.getConnectionManager().shutdown();
            }
            return rCode;
        }


        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // Only exactly "200" moves on; "0", "" and every other status show the error toast.
            if (result.equalsIgnoreCase("200")) {
                Intent i = new Intent(InviteActivityEmail.this, InviteActivityEmailOtp.class);
                i.putExtra("OTP", otpRecieved);
                i.putExtra("uid", uid);
                i.putExtra("email", emailString);
                startActivity(i);
            } else {
                GarvezoUtil.showCustomToast(InviteActivityEmail.this, "Unable to verify email. Please try again.", "Error");
            }
        }
    }
}
