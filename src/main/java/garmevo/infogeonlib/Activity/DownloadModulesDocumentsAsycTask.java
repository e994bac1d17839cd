/*
 * getAllModulesDocumentsData stores its arguments in fields and starts an AsyncTask. The
 * background step calls the module documents web service with the stored pull time, then parses
 * and writes the rows. On a positive insert count, it moves last_modules_docs_pulled_time and
 * calls documentsNotificationAction. Afterwards, onPostExecute sets the passed progress views to
 * 50% on the UI thread.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.List;

/**
 * Downloads the module documents (docs, quizzes and sections) changed since the last pull, stores
 * them, and moves the first-run progress display to half way when done.
 */
public class DownloadModulesDocumentsAsycTask {

    /**
     * Set on each call to getAllModulesDocumentsData, then read by the background task and by
     * documentsNotificationAction.
     */
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    /**
     * progressBar may be null, and then no view is touched. When it is not null, both text views
     * must be non-null too, because onPostExecute uses them without a check.
     */
    public void getAllModulesDocumentsData(Context context, final String cookie, final String token, final ProgressBar progressBar,
                                           final TextView progresTextView, final TextView progressBottomText) {
        sharedPreferences = context.getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);
        this.context = context;

        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String responseTxt = "";
                try {
                    // find out if to download all the data from beginning
                    String last_docs_pull_time = sharedPreferences.getString("last_modules_docs_pulled_time", "0");
                    responseTxt = WebServiceUtil.callWebServiceModulesDocumentsList(cookie, token, last_docs_pull_time);
                    // A non-200 status, or a body of 50 characters or fewer, ends the task with ""
                    // before parsing and without a broadcast; the progress still moves to half
                    // way.
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }

                    if (responseTxt.length() <= 50)
                        return "";

                    List<ModuleDocumentsDataBean> documentsList = JSONUtil.parseJSONModulesDocumentsList(responseTxt);
                    if (documentsList.size() > 0) {
                        long inserted = garvezoDatabaseHandler.insertModulesDocumentsData(documentsList);
                        System.out.println("module documents inserted" + inserted);
                        // Only a positive insert count moves the pull time and sends
                        // DATA_PROCESS_DOCS_RESPONSE; with 0, the next pull repeats from the same
                        // time.
                        if (inserted > 0) {
                            editSharedPreferences.putString("last_modules_docs_pulled_time", GarvezoUtil.getUnixTime()).commit();
                            documentsNotificationAction(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseTxt;
            }

            // Runs on the UI thread and shows 50% whether or not anything was stored.
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Only the secondary progress is set, and only when a progress bar was passed.
                if (progressBar != null) {
                    progressBar.setSecondaryProgress(50);
                    progresTextView.setText("50%");
                    progressBottomText.setText("Are we there yet? Yup.Half way there.");
                }
            }
        };

        task.execute(null, null, null);
    }

    /**
     * Needs the context saved by getAllModulesDocumentsData. type becomes the Success extra, which
     * this class only sets to 1.
     */
    public void documentsNotificationAction(int type) {
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_DOCS_RESPONSE");
        intent.putExtra("Success", type);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.sendBroadcast(intent);
    }

}
