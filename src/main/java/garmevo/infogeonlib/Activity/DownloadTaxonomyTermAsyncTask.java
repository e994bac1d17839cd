/*
 * Pulls taxonomy terms from the web service on a background thread, asking only for changes since
 * the time stored under last_taxonomy_pulled_time in the "garvezo" preferences ("0" when none is
 * stored). Parsed terms go to the local database. The stored time moves forward only when at least
 * one row was inserted, so a failed or empty pull covers the same period again next time.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.TaxonomyTermBean;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.List;

/**
 * Downloads the taxonomy terms changed since the last pull and stores them.
 */
public class DownloadTaxonomyTermAsyncTask {

    GarvezoDatabaseHandler garvezoDatabaseHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    /**
     * The fields are set here, before the task starts, because doInBackground reads them on its
     * worker thread. The cookie and token are passed unchanged to the web-service call.
     */
    public void getAllTaxonomyTerms(Context context, final String cookie, final String token) {
        sharedPreferences = context.getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);

        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String responseTxt = "";
                try {
                    // find out if to download all the data from beginning
                    String last_taxonomy_pull_time = sharedPreferences.getString("last_taxonomy_pulled_time", "0");
                    responseTxt = WebServiceUtil.callWebServiceTaxonomyTerms(cookie, token, last_taxonomy_pull_time);
                    // Any status other than 200 ends the task with an empty result and leaves the
                    // stored pull time as it was.
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }

                    // A body of 50 characters or fewer is not parsed; for example, a 40-character
                    // reply returns "" without touching the database.
                    if (responseTxt.length() <= 50)
                        return "";

                    List<TaxonomyTermBean> terms = JSONUtil.parseJSONTaxonomyTerms(responseTxt);
                    if (terms.size() > 0) {
                        long inserted = garvezoDatabaseHandler.insertTaxonomyTerms(terms);
                        System.out.println("taxonomy terms inserted" + inserted);
                        if (inserted > 0) {
                            // commit() writes synchronously, which is acceptable because this runs
                            // off the main thread.
                            editSharedPreferences.putString("last_taxonomy_pulled_time", GarvezoUtil.getUnixTime()).commit();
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

}
