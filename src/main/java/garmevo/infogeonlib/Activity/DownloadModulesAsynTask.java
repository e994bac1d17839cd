/*
 * getAllModulessData saves its arguments into fields and starts an AsyncTask. Its background step
 * calls the modules web service with the stored pull time, parses the reply with JSONUtil and
 * writes the rows. When rows were written, it moves last_modules_pulled_time and calls
 * moduleNotificationAction, which broadcasts through the saved context. Failures and empty replies
 * end without any broadcast.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.List;

/**
 * Downloads the modules changed since the last pull, stores them and notifies listeners with a
 * broadcast.
 */
public class DownloadModulesAsynTask {

    /**
     * Set by getAllModulessData on every call, then read from the background thread by the task
     * and by moduleNotificationAction.
     */
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    public void getAllModulessData(Context context, final String cookie, final String token) {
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
                    String last_modules_pull_time = sharedPreferences.getString("last_modules_pulled_time", "0");
                    responseTxt = WebServiceUtil.callWebServiceModulesList(cookie, token, last_modules_pull_time);
                    // A non-200 status ends the task before parsing, leaving the pull time
                    // unchanged and sending no broadcast.
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }

                    // Bodies of 50 characters or fewer count as no modules.
                    if (responseTxt.length() <= 50)
                        return "";

                    List<ModulesDataBean> modulesList = JSONUtil.parseJSONModulesList(responseTxt);
                    if (modulesList.size() > 0) {
                        long inserted = garvezoDatabaseHandler.insertModulesData(modulesList);
                        System.out.println("module list inserted" + inserted);
                        // Only a positive insert count moves the pull time and sends the
                        // broadcast; with 0, the next call asks again from the same pull time.
                        if (inserted > 0) {
                            editSharedPreferences.putString("last_modules_pulled_time", GarvezoUtil.getUnixTime()).commit();
                            moduleNotificationAction(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseTxt;
            }

        };

        // execute starts the task and returns at once, before anything is downloaded; as with any
        // AsyncTask, it has to be called on the UI thread.
        task.execute(null, null, null);
    }

    /**
     * It runs on the background thread and needs context, so getAllModulessData must have run
     * first on this instance. type becomes the Success extra, which this class only ever sets to
     * 1.
     */
    public void moduleNotificationAction(int type) {
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_MODULE_RESPONSE");
        intent.putExtra("Success", type);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.sendBroadcast(intent);
    }

}
