/*
 * Downloads account profile field definitions changed since the stored
 * "last_accounts_profile_field_pulled_time" and stores them as one row per field option.
 * getAllAccountsProfileFieldData sets up the preferences and the database handler, then runs an
 * AsyncTask. That task fetches the list, flattens it into AccounProfileFieldBean objects, and
 * hands them to insertAccountProfileFieldData together with the ids already stored. The saved pull
 * time is the moment the request started, and it is saved only after at least one row was
 * inserted. Nothing is reported back to the caller.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadAccountProfileFieldAsycTask {


    /**
     * Each call overwrites these fields, and the background task reads them later.
     */
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    public void getAllAccountsProfileFieldData(Context context, final String cookie, final String token) {
        sharedPreferences = context.getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);

        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String responseTxt = "";
                try {
                    // find out if to download all the data from beginning
                    String last_accounts_pull_time = sharedPreferences.getString("last_accounts_profile_field_pulled_time", "0");
                    // Captured before the request, so the next incremental request starts from
                    // when this one began rather than when it ended.
                    String pull_started_time = GarvezoUtil.getUnixTime();
                    responseTxt = WebServiceUtil.callWebServiceAccountProfileFieldList(cookie, token, last_accounts_pull_time);
                    // Reads the same static status field that every WebServiceUtil call sets; any
                    // code other than "200" ends the task with "".
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }

                    // A body of 50 characters or fewer counts as no data and leaves the pull time
                    // unchanged.
                    if (responseTxt.length() <= 50)
                        return "";

                    JSONArray jsonArrays = new JSONArray(responseTxt);
                    List<AccounProfileFieldBean> profileFieldBeanList = new ArrayList<>();
                    JSONArray jsonValuesArray;
                    // A field whose "is_options" is "1" yields one bean per entry in its "values"
                    // array, each carrying the field's id, att_name, is_options, status and
                    // weight. Any other field yields a single bean. Example: a field with three
                    // options becomes three beans, and a plain field becomes one.
                    for (int i = 0; i < jsonArrays.length(); i++) {

                        if (jsonArrays.getJSONObject(i).getString("is_options").equals("1")) {
                            jsonValuesArray = jsonArrays.getJSONObject(i).getJSONArray("values");

                            // An option field with an empty "values" array adds no bean, so that
                            // field is not stored.
                            for (int j = 0; j < jsonValuesArray.length(); j++) {
                                AccounProfileFieldBean accounProfileFieldBean = new AccounProfileFieldBean();
                                accounProfileFieldBean.setProfile_field_id(jsonArrays.getJSONObject(i).getString("id"));
                                accounProfileFieldBean.setProfile_field_name(jsonArrays.getJSONObject(i).getString("att_name"));
                                accounProfileFieldBean.setProfile_field_option(jsonArrays.getJSONObject(i).getString("is_options"));
                                accounProfileFieldBean.setProfile_status(jsonArrays.getJSONObject(i).getString("status"));
                                accounProfileFieldBean.setProfile_field_weight(jsonArrays.getJSONObject(i).getString("weight"));

                                accounProfileFieldBean.setProfile_value_id(jsonValuesArray.getJSONObject(j).getString("op_id"));
                                accounProfileFieldBean.setProfile_value(jsonValuesArray.getJSONObject(j).getString("op_value"));

                                profileFieldBeanList.add(accounProfileFieldBean);
                            }
                        } else {
                            AccounProfileFieldBean accounProfileFieldBean = new AccounProfileFieldBean();
                            accounProfileFieldBean.setProfile_field_id(jsonArrays.getJSONObject(i).getString("id"));
                            accounProfileFieldBean.setProfile_field_name(jsonArrays.getJSONObject(i).getString("att_name"));
                            accounProfileFieldBean.setProfile_field_option(jsonArrays.getJSONObject(i).getString("is_options"));
                            accounProfileFieldBean.setProfile_status(jsonArrays.getJSONObject(i).getString("status"));
                            accounProfileFieldBean.setProfile_field_weight(jsonArrays.getJSONObject(i).getString("weight"));

                            // A value id of "0" and an empty value mark a field that has no
                            // options.
                            accounProfileFieldBean.setProfile_value_id("0");
                            accounProfileFieldBean.setProfile_value("");
                            profileFieldBeanList.add(accounProfileFieldBean);
                        }
                    }
                    if (profileFieldBeanList.size() > 0) {
                        // The ids already stored are read only when there is something to insert,
                        // and are passed alongside the new beans.
                        List<Integer> alredyexits = garvezoDatabaseHandler.getAllAccountsProfileFieldsIds();
                        long inserted = garvezoDatabaseHandler.insertAccountProfileFieldData(profileFieldBeanList, alredyexits);
                        System.out.println("account profile fields inserted" + inserted);
                        // The length check guarantees responseTxt is non-empty, so inserted > 0
                        // alone decides whether the start time is saved.
                        if (!(responseTxt.equals("")) && inserted > 0) {
                            editSharedPreferences.putString("last_accounts_profile_field_pulled_time", pull_started_time).commit();
                        }
                    }
                } catch (Exception e) {
                    // org.json getString throws when a key is missing, so one incomplete object
                    // discards the whole batch. The stored time stays as it was, and the next run
                    // asks for the same window again.
                    e.printStackTrace();
                }
                return responseTxt;
            }

        };

        task.execute(null, null, null);
    }

}
