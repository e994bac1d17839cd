package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Everything queued and not sent yet: form submissions (status "0"), content results, accounts,
 * leads and lead actions, each with what it is. "Send" starts the upload service; the list reloads
 * on the upload's outbox broadcast.
 */
public class OutBoxListActivity extends AppCompatActivity {

    private final BroadcastReceiver outboxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Outbox");
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("garmevo.garvezo.intent.action.DATA_PROCESS_OUTBOX_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(outboxReceiver, filter);
        load();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(outboxReceiver);
    }

    private void load() {
        GarvezoDatabaseHandler garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        List<HashMap<String, String>> rows = new ArrayList<>();
        for (WebformReportBean submission : garvezoDatabaseHandler.getSubmittedReportList("", "", "", "")) {
            if (submission.getStatus().equals("0")) {
                List<ReportListBean> forms = garvezoDatabaseHandler.getReportListFromNid(String.valueOf(submission.getNid()));
                add(rows, forms.isEmpty() ? "Form " + submission.getNid() : forms.get(0).getTitle(),
                        "Form submission, " + GarvezoUtil.getDateAndTime(submission.getSubmittedTime()));
            }
        }
        // content_pending_json types "0" to "4", as the upload service sends them
        String[] contents = {"Module feedback", "Module points", "Document metrics", "Quiz result", "SCORM data"};
        for (int type = 0; type < contents.length; type++) {
            for (ContentPendingJsonBean content : garvezoDatabaseHandler.getAllContentJsonByType(String.valueOf(type), "")) {
                add(rows, contents[type], "Content result");
            }
        }
        String[] kinds = {"Account", "Account address", "Account profile", "Account deletion", "Lead", "Lead action"};
        List<List<AccountPendingBean>> queued = Arrays.asList(garvezoDatabaseHandler.getAllPendingAccount(),
                garvezoDatabaseHandler.getAllPendingAccountAddress(), garvezoDatabaseHandler.getAllPendingAccountProfile(),
                garvezoDatabaseHandler.getAllPendingAccountDelete(), garvezoDatabaseHandler.getAllPendingLeads(),
                garvezoDatabaseHandler.getAllPendingActionLeads());
        for (int kind = 0; kind < kinds.length; kind++) {
            for (AccountPendingBean pending : queued.get(kind)) {
                add(rows, pending.getAcc_name(), kinds[kind] + ", " + GarvezoUtil.getDateAndTime(pending.getTime()));
            }
        }
        ListView list = findViewById(R.id.form_list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "what"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private static void add(List<HashMap<String, String>> rows, String title, String what) {
        HashMap<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("what", what);
        rows.add(row);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Send").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (GarvezoUtil.isOnline(this)) {
            startService(new Intent(this, ConnectionPushDataToSever.class));
            GarvezoUtil.showToast(this, "Sending…");
        } else {
            GarvezoUtil.showToast(this, "No internet connection");
        }
        return true;
    }
}
