/*
 * Pulls form field point records from a web service and stores them in the local database, asking
 * each time only for what changed since the last successful pull. getAllFormFieldPoints opens the
 * "garvezo" preferences and a database handler, then starts an AsyncTask whose background step
 * reads the stored pull time, calls the service with the cookie and token, and turns the JSON
 * array into FormFieldPointsBean objects. It inserts them in one call and, when that call returns
 * a positive value, stores the current Unix time as the new pull time. The anonymous task
 * overrides only doInBackground, so results and errors show up only as console output.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.FormFieldPointsBean;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadFormFIeldPointsAsycTask {
    /**
     * Assigned on each call to getAllFormFieldPoints and then read from the background thread, so
     * the task uses the preferences and handler of the latest call.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    GarvezoDatabaseHandler garvezoDatabaseHandler;

    /**
     * Returns at once; the network call, parsing and insert all run later on the AsyncTask's
     * background thread.
     */
    public void getAllFormFieldPoints(Context context, final String cookie, final String token) {
        sharedPreferences = context.getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);

        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    // The default "0" is sent when no pull time has been stored yet, which is the
                    // case on first use.
                    String lastpulledon = sharedPreferences.getString("field_points_pulled_time", "0");
                    response = WebServiceUtil.callWebServiceFormFieldPoints(cookie, token, lastpulledon);
                    System.out.println("points pulled time" + lastpulledon);
                    System.out.println("points res" + response);

                    // WebServiceUtil.responseMessageCode is a static field read after the call; on
                    // any code other than 200 the method returns "" and leaves the stored pull
                    // time as it was, so the next run asks from the same point.
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }


                    // A body of 50 characters or fewer is not parsed and the method returns "";
                    // for example an empty array "[]" (length 2) inserts nothing and does not
                    // advance the pull time.
                    if (response.length() > 50) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            List<FormFieldPointsBean> form_field_points_list = new ArrayList<>();
                            for(int i=0; i<jsonArray.length(); i++) {
                                FormFieldPointsBean form_field_points_bean = new FormFieldPointsBean();
                                // Each required key is read with getInt or getString, which throw
                                // when the key is missing, so one bad element ends the loop and
                                // nothing from this batch is inserted.
                                form_field_points_bean.setPid(jsonArray.getJSONObject(i).getInt("ptsid"));
                                form_field_points_bean.setRid(jsonArray.getJSONObject(i).getInt("rid"));
                                form_field_points_bean.setNid(jsonArray.getJSONObject(i).getInt("nid"));
                                form_field_points_bean.setCid(jsonArray.getJSONObject(i).getInt("cid"));

                                form_field_points_bean.setForm_type(jsonArray.getJSONObject(i).getString("type"));
                                form_field_points_bean.setOption_id(jsonArray.getJSONObject(i).getInt("option_id"));
                                form_field_points_bean.setRules_id(jsonArray.getJSONObject(i).getInt("rules_id"));
                                form_field_points_bean.setRules_operator(jsonArray.getJSONObject(i).getString("rules_operator"));
                                form_field_points_bean.setRules_info(jsonArray.getJSONObject(i).getString("rules_info"));
                                form_field_points_bean.setRange_from(jsonArray.getJSONObject(i).getString("range_from"));
                                form_field_points_bean.setRange_to(jsonArray.getJSONObject(i).getString("range_to"));

                                // An empty "points" string is stored as 0; otherwise it is parsed
                                // as a float, so "2.5" becomes 2.5f, and a non-numeric value
                                // throws into the catch below.
                                if (jsonArray.getJSONObject(i).getString("points").equals("")){
                                    form_field_points_bean.setPoints(0);
                                }else {
                                    form_field_points_bean.setPoints(Float.parseFloat(jsonArray.getJSONObject(i).getString("points")));
                                }
                                form_field_points_list.add(form_field_points_bean);
                            }

                            if (form_field_points_list.size() > 0) {
                                long returnValue = garvezoDatabaseHandler.insertFormFieldPoints(form_field_points_list);
                                System.out.println("form points inserted" + returnValue);
                                // The pull time moves forward only after a positive insert result;
                                // it is read after the download finishes, not before the request.
                                if (returnValue > 0) {
                                    editSharedPreferences.putString("field_points_pulled_time", GarvezoUtil.getUnixTime()).commit();
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("points crash" + e.getMessage());
                        }
                        // The raw response is returned whether or not parsing and inserting
                        // succeeded.
                        return response;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    System.out.println("points crash" + e.getMessage());
                }
                return "";
            }
        }.execute((Void) null, (Void) null, (Void) null);
    }
}
