/*
 * Downloads content entries changed since the stored "last_contents_pulled_time" and bulk-inserts
 * them. When at least one row is inserted, it saves the current time and broadcasts a
 * channel-response intent whose "Success" extra is 1. getAllChannelsData stores the context,
 * preferences and database handler in fields. The background task and channelNotificationAction
 * both read those fields, so getAllChannelsData must run before channelNotificationAction.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.List;

import org.json.JSONArray;

public class DownloadChannelsAsyncTask {

    GarvezoDatabaseHandler garvezoDatabaseHandler;
    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    public void getAllChannelsData(Context context, final String cookie, final String token) {
        sharedPreferences = context.getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);
        // The parameter shadows the field, so the explicit assignment is what lets
        // channelNotificationAction reach a context.
        this.context = context;

        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String responseTxt = "";
                try {
                    // find out if to download all the data from beginning
                    String last_contents_pull_time = sharedPreferences.getString("last_contents_pulled_time", "0");
                    responseTxt = WebServiceUtil.callWebServiceContentList(cookie, token, last_contents_pull_time);
                    // The status comes from the static field that the preceding call set; anything
                    // but "200" ends the task without a broadcast.
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }

                    // A body of 50 characters or fewer counts as no data and sends no broadcast.
                    if (responseTxt.length() <= 50)
                        return "";

                    // validates that the response is a JSON array
                    JSONArray jsonArrays = new JSONArray(responseTxt);
                    // JSONUtil turns the same text into content beans for the bulk insert.
                    List<ContentListDataBean> contentdataList = JSONUtil.parseJSONContentList(responseTxt);
                    if (contentdataList.size() > 0) {
                        long inserted = garvezoDatabaseHandler.insertContentsBulkData(contentdataList);
                        System.out.println("content list inserted" + inserted);

                        // The broadcast is sent only after a successful insert. No broadcast is
                        // sent when nothing was inserted or an exception occurred.
                        if (!(responseTxt.equals("")) && inserted > 0) {
                            editSharedPreferences.putString("last_contents_pulled_time", GarvezoUtil.getUnixTime()).commit();
                            channelNotificationAction(1);
                        }
                    }
                    // The pull time is read back here only for logging.
                    String last_contents_pulls = sharedPreferences.getString("last_contents_pulled_time", "0");
                    System.out.println("home last pulled channel download channel>>>>" + last_contents_pulls);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseTxt;
            }

        };

        task.execute(null, null, null);
    }


    /**
     * type goes out as the "Success" extra. The only call here passes 1.
     */
    public void channelNotificationAction(int type) {
        System.out.println("all channel data downsss>>>");
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_CHANNEL_RESPONSE");
        intent.putExtra("Success", type);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.sendBroadcast(intent);
    }

}
