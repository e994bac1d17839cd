/*
 * Fetches code search headers and code search values as two separate AsyncTasks, each tracking its
 * own pull-time key, and reports progress on views supplied by the caller. getCodeSearchData
 * stores the cookie, token and views in fields that both anonymous tasks read, then starts the
 * header task followed by the values task. AsyncTask.execute uses a serial executor by default, so
 * they run in that order. Only the values task updates the progress views, setting them to 75%.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

public class DownloadCodeSearchAsyncTask {

    GarvezoDatabaseHandler garvezoDatabaseHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Kept in fields because tasks built in other methods need them.
     */
    private String cookie;
    private String token;
    /**
     * The views may all be null; onPostExecute checks only progressBar.
     */
    ProgressBar progressBar;
    TextView progresTextView;
    TextView progressBottomText;

    public void getCodeSearchData(Context context, final String cookie, final String token, final ProgressBar progressBar, final TextView progresTextView, TextView progressBottomText) {
        sharedPreferences = context.getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);
        this.cookie = cookie;
        this.token = token;
        this.progressBar = progressBar;
        this.progresTextView = progresTextView;
        this.progressBottomText = progressBottomText;
        // The header task is queued first, so on the default serial executor it finishes before
        // the values task starts.
        getCodeSearchHeaderData();
        getCodeSearchValues();
    }

    private void getCodeSearchHeaderData() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String responseTxt = "";
                try {
                    // find out if to download all the data from beginning
                    String code_header_pull_time = sharedPreferences.getString("code_header_pulled_time", "0");
                    responseTxt = WebServiceUtil.callWebServiceCodeSearchHeader(cookie, token, code_header_pull_time);
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }
                    // Unlike the other download tasks, there is no length threshold here. Any
                    // non-empty body except the literal "null" (trimmed, any case) is parsed. A
                    // whitespace-only body passes this test and goes to the parser.
                    if (!responseTxt.isEmpty() && !responseTxt.trim().equalsIgnoreCase("null")) {
                        long inserted = garvezoDatabaseHandler.insertCodeSearchHeaderData(JSONUtil.parseJSONCodeHeader(responseTxt));
                        System.out.println("code header updated" + inserted);

                        // The current time after processing is stored only when rows were
                        // inserted. A parse failure lands in the catch and keeps the old time.
                        if (inserted > 0) {
                            editSharedPreferences.putString("code_header_pulled_time", GarvezoUtil.getUnixTime()).commit();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseTxt;
            }

        };
        task.execute(null, null, null);
    }

    private void getCodeSearchValues() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String responseTxt = "";
                try {
                    // find out if to download all the data from beginning
                    String code_values_pull_time = sharedPreferences.getString("code_values_pulled_time", "0");
                    responseTxt = WebServiceUtil.callWebServiceCodeSearchValues(cookie, token, code_values_pull_time);
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }

                    // Same filter as the header task: an empty body or "null" skips the insert and
                    // keeps the stored time.
                    if (!responseTxt.isEmpty() && !responseTxt.trim().equalsIgnoreCase("null")) {
                        long inserted = garvezoDatabaseHandler.insertCodeSearchValues(JSONUtil.parseJSONCodeValues(responseTxt));

                        if (inserted > 0) {
                            editSharedPreferences.putString("code_values_pulled_time", GarvezoUtil.getUnixTime()).commit();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseTxt;
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread after every outcome, including the "" returned for a
                // non-200 status.
                super.onPostExecute(s);
                // Callers that pass a progress bar must also pass both text views, since only
                // progressBar is null-checked.
                if (progressBar != null) {
                    progressBar.setSecondaryProgress(75);
                    progresTextView.setText("75%");
                    progressBottomText.setText("Hang on! We are almost done.");
                }

            }
        };
        task.execute(null, null, null);
    }

}
