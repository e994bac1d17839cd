/*
 * Makes one leaderboard call for the "gid" group. On status 200 it stores the reply body unparsed
 * under that gid and broadcasts Success 1; on any other status nothing is stored or broadcast.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.HashMap;

/**
 * Fetches the leaderboard of the group in the "gid" extra, keeps the whole reply in the database
 * and tells the leaderboard screen to show it again.
 */
public class DownloadLeaderBoardService extends IntentService {

    public DownloadLeaderBoardService() {
        super(DownloadLeaderBoardService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Offline intents end here without a broadcast.
        if (!GarvezoUtil.isOnline(this)) {
            return;
        }
        try {
            String gid = intent.getStringExtra("gid");
            HashMap<String, String> cookieToken = GarvezoUtil.getCookieToken(this);
            String response = WebServiceUtil.callWebServiceLeaderBoard(cookieToken.get("Cookie"), cookieToken.get("token"), gid);
            // Any 200 reply is stored whatever its length, while the list pulls require more than
            // 50 characters. No pull time is sent, so each run fetches the whole board.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                new GarvezoDatabaseHandler(this).insertLeaderboardData(gid, response);

                Intent done = new Intent();
                done.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_LEADERBBOARD_RESPONSE");
                done.putExtra("Success", 1);
                done.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(done);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
