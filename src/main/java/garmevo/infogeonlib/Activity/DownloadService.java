/*
 * onHandleIntent loads the cookie, token, preferences and database handler into fields. When
 * online, it runs three steps in order: the report list, the rewards and the server app version.
 * The report step stores the reports changed since last_report_pulled_time. For each form id in
 * those reports that is not stored yet, it fetches the web form and stores its fields and select
 * options. Each step catches its own exceptions, so a failure in one does not stop the next.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Pulls the forms and reports (the report list changed since the last pull, and the web-form
 * fields of each form not stored yet) and the rewards, then tells the Home tab it may reload.
 */
public class DownloadService extends IntentService {

    /**
     * Set at the start of each intent and read by every web service call made for that intent.
     */
    private String cookie, token;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    GarvezoDatabaseHandler garvezoDatabaseHandler;

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferences = getSharedPreferences("garvezo", MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        HashMap<String, String> cookieToken = GarvezoUtil.getCookieToken(this);
        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");

        if (GarvezoUtil.isOnline(this)) {
            getReportList();
            getRewardsList();
            getServerAppVersion();
        }
        // Sent in every case: it stops the Home tab's refresh spinner.
        notification("DATA_PROCESS_HOME_REFRESH_RESPONSE", 1);
    }

    private void getReportList() {
        try {
            String reportListPulledTime = sharedPreferences.getString("last_report_pulled_time", "0");
            String strResult = WebServiceUtil.callWebServiceReportList(cookie, token, reportListPulledTime);
            // The status comes from the shared static WebServiceUtil.responseMessageCode right
            // after the call. A body of 50 characters or fewer means no reports, and the pull time
            // stays where it was.
            if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") || strResult.length() <= 50) {
                return;
            }
            List<ReportListBean> reportList = JSONUtil.parseJSONResponseReportList(strResult);
            // The pull time that was sent to the server is also passed to insertReportList.
            long insertReportList = garvezoDatabaseHandler.insertReportList(reportList, reportListPulledTime);

            // The fields of a form are fetched once, the first time one of its reports arrives.
            TreeSet<Integer> lookup = new TreeSet<>();
            // lookup skips a form id already seen in this reply, and existingWebFormNidList skips
            // forms stored earlier. For example, with nids 7, 7 and 9 where 9 is already stored,
            // only form 7 is fetched, and only once.
            List<Integer> existingWebFormNidList = garvezoDatabaseHandler.getExistingWebFormNid();
            for (ReportListBean rdBean : reportList) {
                // An exception from getWebFormFromServer reaches the outer catch, which skips the
                // remaining forms and leaves the pull time unchanged.
                if (lookup.add(rdBean.getNid()) && !existingWebFormNidList.contains(rdBean.getNid())) {
                    getWebFormFromServer(rdBean.getNid());
                }
            }

            // The pull time moves only when the insert wrote rows and the parsed list was not
            // empty.
            if (insertReportList > 0 && reportList.size() > 0) {
                editSharedPreferences.putString("last_report_pulled_time", GarvezoUtil.getUnixTime()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is parsed only on status 200 and only when it has more than 10 characters after
     * trimming.
     */
    private void getWebFormFromServer(Integer nid) {
        String response = WebServiceUtil.callWebServicesGetWebForm(cookie, token, nid);
        if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.trim().length() > 10) {
            getFieldsConfig(response, nid);
        }
    }

    /** Stores a form's fields, and the "key|value" items of its select fields as options. */
    private void getFieldsConfig(String response, Integer nid) {
        try {
            List<WebformBean> webFormBeanList = new ArrayList<>();
            List<WebformKeyValueBean> webformsKeyValueBeanList = new ArrayList<>();
            // The body must hold webform.components, an object keyed by numeric field ids.
            // Anything missing or malformed throws, and the catch drops the whole form with
            // nothing stored for it.
            JSONObject fieldsConfig = new JSONObject(response).getJSONObject("webform").getJSONObject("components");
            Iterator<String> keys = fieldsConfig.keys();
            while (keys.hasNext()) {
                String fieldId = keys.next();
                JSONObject fieldConfig = fieldsConfig.getJSONObject(fieldId);
                JSONObject fieldConfigExtra = fieldConfig.getJSONObject("extra");

                WebformBean webformBean = new WebformBean();
                webformBean.setNodeId(nid);
                webformBean.setFieldId(Integer.parseInt(fieldId));
                webformBean.setFieldName(fieldConfig.getString("name"));
                webformBean.setFieldType(fieldConfig.getString("type"));
                webformBean.setDefaultValue(fieldConfig.getString("value"));
                // "required" and "weight" arrive as strings and are parsed to int; for example,
                // "1" gives 1.
                webformBean.setIsMandatory(Integer.parseInt(fieldConfig.getString("required")));
                webformBean.setWeight(Integer.parseInt(fieldConfig.getString("weight")));
                if (fieldConfig.getString("type").equalsIgnoreCase("select")) {
                    webformBean.setIsMultipleSelect(Boolean.valueOf(fieldConfigExtra.getString("multiple")));
                    webformBean.setAsList(Boolean.valueOf(fieldConfigExtra.getString("aslist")));
                    // Each line of "items" is one option. "m|Male" gives key "m" and value "Male",
                    // "a|b|c" keeps only "a" and "b", and a line with no "|" is skipped.
                    for (String item : fieldConfigExtra.getString("items").trim().split("\n")) {
                        String[] keyValue = item.split("\\|");
                        if (keyValue.length < 2) {
                            continue;
                        }
                        WebformKeyValueBean webformKeyValueBean = new WebformKeyValueBean();
                        webformKeyValueBean.setNid(nid);
                        webformKeyValueBean.setFieldId(Integer.parseInt(fieldId));
                        webformKeyValueBean.setKey(keyValue[0]);
                        webformKeyValueBean.setValue(keyValue[1]);
                        webformsKeyValueBeanList.add(webformKeyValueBean);
                    }
                } else {
                    // Fields other than select are stored with multiple-select and as-list both
                    // true.
                    webformBean.setIsMultipleSelect(true);
                    webformBean.setAsList(true);
                }
                // Photo fields take their camera type from the int in the extra "private"; every
                // other field gets 0.
                webformBean.setCameraType(fieldConfig.getString("type").equalsIgnoreCase("photo")
                        ? fieldConfigExtra.getInt("private") : 0);
                webFormBeanList.add(webformBean);
            }
            // Fields and then options are written only after every field has parsed.
            garvezoDatabaseHandler.insertWebfromFields(webFormBeanList);
            garvezoDatabaseHandler.insertWebfromFieldskeyValueOptions(webformsKeyValueBeanList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getRewardsList() {
        try {
            String response = WebServiceUtil.callWebServiceRewardsList(cookie, token,
                    sharedPreferences.getString("last_rewards_pulled_time", "0"));
            if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") || response.length() <= 50) {
                return;
            }
            List<RewardsDataBean> rewards = JSONUtil.parseJSONRewardsList(response);
            // An empty parsed list counts as 0 rows, so the pull time stays and no reward
            // broadcast is sent.
            long inserted = rewards.isEmpty() ? 0 : garvezoDatabaseHandler.insertRewardsData(rewards);
            if (inserted > 0) {
                editSharedPreferences.putString("last_rewards_pulled_time", GarvezoUtil.getUnixTime()).commit();
                notification("DATA_PROCESS_REWARD_LIST", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The server's app version (AppUpdatesCheckActivity's call), stored for the Amazon build's update prompt on the home screen. */
    private void getServerAppVersion() {
        try {
            // Sends the installed versionCode. On status 200, it stores the reply's "version_code"
            // as server_app_ver; a reply without that key throws into the catch, and nothing is
            // stored or broadcast.
            String response = WebServiceUtil.callWebServicesToCheckAppUpdaes(cookie, token,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                editSharedPreferences.putInt("server_app_ver", new JSONObject(response).getInt("version_code")).commit();
                notification("APP_UPDATE_RESPONSE", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes the action, so "DATA_PROCESS_REWARD_LIST" becomes
     * "garmevo.garvezo.intent.action.DATA_PROCESS_REWARD_LIST", and sends Success with the default
     * category.
     */
    private void notification(String action, int success) {
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action." + action);
        intent.putExtra("Success", success);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
