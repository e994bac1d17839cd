/*
 * Downloads the account list in the background, reconciles it with the accounts stored locally,
 * and announces the result with a broadcast. getAllAccountsData saves the context, preferences and
 * database handler into fields, then starts an AsyncTask. That task fetches the accounts changed
 * since the stored "last_accounts_pulled_time" (default "0"), deletes local accounts whose guid
 * the server did not return, inserts the parsed accounts and then calls accountNotificationAction.
 * The pull time moves forward only after a delete or insert that affected at least one row.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadAccountListAsycTask {

    /**
     * Each getAllAccountsData call overwrites these fields, and the background task reads them
     * later.
     */
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    Context ctx;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    public void getAllAccountsData(Context context, final String cookie, final String token) {
        // Mode 0 is Context.MODE_PRIVATE. The other download tasks use the same "garvezo" file,
        // each under its own pull-time key.
        sharedPreferences = context.getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();
        ctx = context;
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);

        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String responseTxt = "";
                try {
                    List<String> missingAccountId = new ArrayList<>();
                    List<String> serverAccountId = new ArrayList<>();

                    // Every local guid is read before the download. The list is both the set of
                    // candidates for deletion and the existing-id list passed to
                    // insertAccountsData.
                    List<String> accountToBeDeleted = garvezoDatabaseHandler.getAllAccountsGuids();
                    // check if we need to sync all the accounts from the start
                    String last_accounts_pull_time = sharedPreferences.getString("last_accounts_pulled_time", "0");
                    responseTxt = WebServiceUtil.callWebServiceAccountList(cookie, token, last_accounts_pull_time);
                    // responseMessageCode is a static field on WebServiceUtil that the call sets,
                    // so it is read straight after the call.
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return "";
                    }
                    // A body of 50 characters or fewer, such as "[]", counts as no data: the
                    // method returns "" and leaves the database and the pull time unchanged.
                    if (responseTxt.length() <= 50)
                        return "";

                    // The body is parsed twice: here to collect guids, and by JSONUtil into
                    // account records. A malformed body throws, and the catch then returns the raw
                    // text.
                    JSONArray jsonArrays = new JSONArray(responseTxt);
                    List accountData = JSONUtil.parseJSONAccountList(responseTxt);

                    for (int i = 0; i < jsonArrays.length(); i++) {
                        serverAccountId.add(jsonArrays.getJSONObject(i).getString("guid"));
                    }

                    // Deletion runs only when the server returned at least one guid, so an empty
                    // list never clears local accounts. Example: local {A, B, C} and server {A, C}
                    // give missingAccountId {B}.
                    if (serverAccountId.size() > 0) {
                        for (int j = 0; j < accountToBeDeleted.size(); j++) {
                            if (!serverAccountId.contains(accountToBeDeleted.get(j))) {
                                missingAccountId.add(accountToBeDeleted.get(j));
                            }
                        }
                    /*to delete account that are deleted or absent in server*/
                        long deleted = garvezoDatabaseHandler.deleteAccountByGuids(missingAccountId);
                        System.out.println("account list deleted" + deleted);
                        // The length check has already made responseTxt non-empty, so only deleted
                        // > 0 decides. The time is taken after processing, not when the request
                        // began.
                        if (!(responseTxt.equals("")) && (deleted > 0)) {
                            editSharedPreferences.putString("last_accounts_pulled_time", GarvezoUtil.getUnixTime()).commit();
                        }
                    }

                    if (accountData.size() > 0) {
                        long inserted = garvezoDatabaseHandler.insertAccountsData(accountData, accountToBeDeleted);
                        System.out.println("account list inserted" + inserted);
                        if (!(responseTxt.equals("")) && inserted > 0) {
                            editSharedPreferences.putString("last_accounts_pulled_time", GarvezoUtil.getUnixTime()).commit();
                        }
                    }
                    System.out.println("account list size" + accountData.size());
                    System.out.println("server guids  size" + serverAccountId.size());
                    // The broadcast goes out whenever the response held guids or parsed accounts,
                    // even when no row changed.
                    if ((serverAccountId.size() > 0) || (accountData.size() > 0)) {
                        accountNotificationAction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseTxt;
            }

        };

        task.execute(null, null, null);
    }

    /**
     * Sends an implicit broadcast with a fixed action and CATEGORY_DEFAULT. It needs ctx, which is
     * null until getAllAccountsData has run.
     */
    public void accountNotificationAction() {
        System.out.println("all account data downsss>>>");
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_ACCOUNT_DATA_RESPONSE_VALUE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ctx.sendBroadcast(intent);
    }

}
