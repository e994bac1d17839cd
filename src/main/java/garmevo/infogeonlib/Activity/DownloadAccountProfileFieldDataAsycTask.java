/*
 * Downloads per-account profile field values changed since the stored
 * "last_accounts_profile_field_data_pulled_time", stores them, and then releases the caller's
 * SwipeRefreshLayout. getAllAccountsProfileFieldUserData sets up the preferences and the database
 * handler, then starts an AsyncTask. That task maps each JSON object to an
 * AccountProfileFieldDataBean, bulk-inserts the list, and saves the request start time when rows
 * were inserted. onPostExecute runs after every outcome, because doInBackground catches its own
 * exceptions.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadAccountProfileFieldDataAsycTask {


    GarvezoDatabaseHandler garvezoDatabaseHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    /**
     * swiper may be null when no refresh control needs releasing.
     */
    public void getAllAccountsProfileFieldUserData(Context context, final String cookie, final String token, final SwipeRefreshLayout swiper) {
        sharedPreferences = context.getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);

        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String responseTxt = "";
                try {
                    // find out if to download all the data from beginning
                    String last_accounts_pull_time = sharedPreferences.getString("last_accounts_profile_field_data_pulled_time", "0");
                    // Taken before the request, so the next incremental pull covers changes made
                    // while this download runs.
                    String pull_started_time = GarvezoUtil.getUnixTime();
                    responseTxt = WebServiceUtil.callWebServiceAccountProfileFieldUserDataList(cookie, token, last_accounts_pull_time);
                    // Reads the static status code that the preceding WebServiceUtil call set.
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }

                    // A body of 50 characters or fewer counts as no data; onPostExecute still runs
                    // and resets the swiper.
                    if (responseTxt.length() <= 50)
                        return "";

                    JSONArray jsonArrays = new JSONArray(responseTxt);

                    List<AccountProfileFieldDataBean> accountProfileFieldDataBeanList = new ArrayList<>();
                    // Maps "eaid" to the field id, "eaoid" to the value id, "entity_id" to the
                    // account id, plus "guid", "attribute_value" and "status". A missing key
                    // throws and drops the whole batch.
                    for (int i = 0; i < jsonArrays.length(); i++) {
                        AccountProfileFieldDataBean accountProfileFieldDataBean = new AccountProfileFieldDataBean();
                        accountProfileFieldDataBean.setField_id(jsonArrays.getJSONObject(i).getString("eaid"));
                        accountProfileFieldDataBean.setField_value_id(jsonArrays.getJSONObject(i).getString("eaoid"));
                        accountProfileFieldDataBean.setAccount_id(jsonArrays.getJSONObject(i).getString("entity_id"));
                        accountProfileFieldDataBean.setField_guid(jsonArrays.getJSONObject(i).getString("guid"));
                        accountProfileFieldDataBean.setField_value(jsonArrays.getJSONObject(i).getString("attribute_value"));
                        accountProfileFieldDataBean.setField_status(jsonArrays.getJSONObject(i).getString("status"));
                        accountProfileFieldDataBeanList.add(accountProfileFieldDataBean);
                    }
                    if (accountProfileFieldDataBeanList.size() > 0) {
                        long inserted = garvezoDatabaseHandler.insertAccountProfileFieldUserData(accountProfileFieldDataBeanList);
                        System.out.println("account profile fields data inserted" + inserted);
                        // Because of the length check, only inserted > 0 decides whether the start
                        // time is stored.
                        if (!(responseTxt.equals("")) && inserted > 0) {
                            editSharedPreferences.putString("last_accounts_profile_field_data_pulled_time", pull_started_time).commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseTxt;
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread, so touching the SwipeRefreshLayout here is allowed.
                super.onPostExecute(s);
                if (swiper != null) {
                    // Turns the pull gesture back on and hides the spinner, whether or not the
                    // download succeeded.
                    swiper.setEnabled(true);
                    swiper.setRefreshing(false);
                }
            }
        };

        task.execute(null, null, null);
    }


}
