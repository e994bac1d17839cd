/*
 * Runs three pulls inside one try block, in this order: lead configuration, leads, lead actions.
 * Each pull sends its own stored pull time and is kept only on status 200 with a body over 50
 * characters. Its rows are written through GarvezoDatabaseHandler before its pull time moves. An
 * exception in any pull skips the pulls after it. The home refresh broadcast follows the try
 * whenever the device was online.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.HashMap;

/**
 * Pulls the leads, the lead configuration (products, programs, deal stages) and the lead actions
 * changed since their own pull times and stores them, then sends the home refresh, on which the
 * Home tab, the Leads tile and the Leads tab reload.
 */
public class DownloadLeadService extends IntentService {

    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    GarvezoDatabaseHandler garvezoDatabaseHandler;

    public DownloadLeadService() {
        super(DownloadLeadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Offline, the service returns before the broadcast, so the home screens get no refresh
        // for this intent.
        if (!GarvezoUtil.isOnline(this)) {
            return;
        }
        sharedPreferences = getSharedPreferences("garvezo", MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        HashMap<String, String> cookieToken = GarvezoUtil.getCookieToken(this);
        String cookie = cookieToken.get("Cookie");
        String token = cookieToken.get("token");

        try {
            String response = WebServiceUtil.callWebServiceLeadConfigList(cookie, token,
                    sharedPreferences.getString("last_lead_config_pulled_time", "0"));
            // The status is read from the shared static WebServiceUtil.responseMessageCode right
            // after each call, so it reflects that call. A body of 50 characters or fewer counts
            // as nothing to store.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.length() > 50) {
                // The insert count goes straight to advance, so 0 rows leave
                // last_lead_config_pulled_time where it was.
                advance("last_lead_config_pulled_time", garvezoDatabaseHandler.insertLeadConfigData(JSONUtil.parseJSONLeadConfigList(response)));
            }

            response = WebServiceUtil.callWebServiceLeadsList(cookie, token,
                    sharedPreferences.getString("last_leads_pulled_time", "0"));
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.length() > 50) {
                advance("last_leads_pulled_time", garvezoDatabaseHandler.insertLeadsData(JSONUtil.parseJSONLeadsList(response)));
            }

            response = WebServiceUtil.callWebServiceLeadActionsList(cookie, token,
                    sharedPreferences.getString("last_lead_actions_pulled_time", "0"));
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.length() > 50) {
                advance("last_lead_actions_pulled_time", garvezoDatabaseHandler.insertLeadActionData(JSONUtil.parseJSONLeadActionList(response)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is always 1 here, whether any of the three pulls stored rows, stored none or
        // threw.
        sendBroadcast(new Intent(LandingHomeFragmentRedesign.HomeRefreshRequestReceiver.PROCESS_RESPONSE)
                .putExtra("Success", 1).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /** Moves the pull time only when rows were written, so an empty pull is retried from the same point. */
    private void advance(String pulledTimeKey, long inserted) {
        if (inserted > 0) {
            editSharedPreferences.putString(pulledTimeKey, GarvezoUtil.getUnixTime()).commit();
        }
    }
}
