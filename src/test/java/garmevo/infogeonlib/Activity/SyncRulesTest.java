package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

// The rules the pulls rest on: pull times, deletes of rows gone from the server, the feature flags choosing the tabs.
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest extends SyncTestBase {

    private int channelResults(int success) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += "garmevo.garvezo.intent.action.DATA_PROCESS_CHANNEL_RESPONSE".equals(intent.getAction())
                    && intent.getIntExtra("Success", -1) == success ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aPullBringsOnlyRowsChangedSinceTheLastOneAndMovesItsTimeOnlyWhenItWrote() throws Exception {
        signIn();
        laterStart();
        waitFor(() -> channelResults(1) == 1);
        // a local change to a row the server has not changed since survives the next pull
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("garvezo.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE channels SET channel_name='Onboarding (seen)' WHERE chid='11'");
        db.close();
        String first = prefs.getString("last_contents_pulled_time", "0");
        changeOnServer("last_contents_pulled_time", "content_list", null, "{\"chid\": \"13\", \"channel_name\": \"Safety\", \"status\": \"1\"}");
        laterStart();
        waitFor(() -> channelResults(1) == 2);
        assertEquals(1, count("SELECT COUNT(*) FROM channels WHERE chid='13'"));
        assertEquals(1, count("SELECT COUNT(*) FROM channels WHERE channel_name='Onboarding (seen)'"));
        String second = prefs.getString("last_contents_pulled_time", "0");
        assertNotEquals(first, second);
        // nothing changed: the reply is empty, the screens are told, and the time stays for the next try
        laterStart();
        waitFor(() -> channelResults(0) == 1);
        assertEquals(second, prefs.getString("last_contents_pulled_time", "0"));
        assertEquals(3, count("SELECT COUNT(*) FROM channels"));
    }

    @Test
    public void accountsGoneFromTheServerAreDeletedButAnEmptyListDeletesNone() throws Exception {
        signIn();
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM accounts") == 2);
        afterPull("last_accounts_pulled_time");
        backend.removeRows("accounts", "guid", "acc-0002");
        laterStart();
        waitFor(() -> count("SELECT COUNT(*) FROM accounts") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM accounts WHERE guid='acc-0001'"));
        String pulled = prefs.getString("last_accounts_pulled_time", "0");
        // with every account gone the server's list is empty: the local one stays
        backend.removeRows("accounts", "guid", "acc-0001");
        changeOnServer("last_taxonomy_pulled_time", "taxonomy_terms", null, "{\"vid\": \"3\", \"voc_name\": \"Region\", \"tid\": \"33\", \"item_name\": \"East\"}");
        laterStart();
        // the taxonomy pull runs after the accounts pull
        waitFor(() -> count("SELECT COUNT(*) FROM taxonomy_terms WHERE tid='33'") == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM accounts WHERE guid='acc-0001'"));
        assertEquals(pulled, prefs.getString("last_accounts_pulled_time", "0"));
    }

    /** Asha's profile on the server with the given content, reporting and leads flags. */
    private void flags(String content, String reporting, String leads) throws Exception {
        JSONObject asha = user(0);
        asha.getJSONObject("profile").getJSONObject("user_attributes").put("content", content).put("reporting", reporting).put("leads", leads);
        backend.putRow("users", null, asha);
    }

    @Test
    public void theFeatureFlagsOfTheProfileChooseTheTabsOfTheNextStart() throws Exception {
        signIn();
        flags("0", "1", "1");
        laterStart();
        waitFor(() -> prefs.getString("values", "").equals("011"));
        HomePageActivity home = laterStart();
        assertEquals(3, tabs(home));
        LeadsTestBase.page(home, OnDemandReportListActivity.class);
        LeadsTestBase.page(home, LeadsActivity.class);

        flags("1", "0", "0");
        laterStart();
        waitFor(() -> prefs.getString("values", "").equals("100"));
        home = laterStart();
        assertEquals(2, tabs(home));
        LeadsTestBase.page(home, ChannelListFragment.class);

        flags("0", "0", "0");
        laterStart();
        waitFor(() -> prefs.getString("values", "").equals("000"));
        assertEquals(1, tabs(laterStart()));
    }
}
