/*
 * Lists saved form drafts from the local database, each labelled with its form's title and saved
 * time, and reopens a tapped draft in the form screen. The list is rebuilt in onResume, so drafts
 * saved or removed in the form screen show up on return.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Saved form drafts, newest first; a tap reopens the form with the draft's answers. */
public class DraftFormListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Drafts");
    }

    @Override
    protected void onResume() {
        super.onResume();
        final GarvezoDatabaseHandler garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        final List<HashMap<String, String>> drafts = new ArrayList<>();
        for (HashMap<String, String> draft : garvezoDatabaseHandler.getFormDrafts()) {
            List<ReportListBean> forms = garvezoDatabaseHandler.getReportListFromNid(draft.get("nid"));
            // Drafts whose nid no longer matches any form are dropped. Positions in drafts
            // therefore line up with the adapter's rows, and the click handler can index it
            // directly.
            if (!forms.isEmpty()) {
                draft.put("title", forms.get(0).getTitle());
                draft.put("saved", "Saved " + GarvezoUtil.getDateAndTime(draft.get("saved_time")));
                drafts.add(draft);
            }
        }
        ListView list = findViewById(R.id.form_list);
        // The platform empty view is shown when no draft survives the filter above.
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(new SimpleAdapter(this, drafts, android.R.layout.simple_list_item_2,
                new String[]{"title", "saved"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener((parent, view, position, id) -> {
            HashMap<String, String> draft = drafts.get(position);
            // Passes the draft's id, parsed as a long, and its JSON so the form screen receives
            // the draft and its saved answers. Long.parseLong throws if the id is missing or not
            // numeric.
            startActivity(OnDemandFromActivity.formIntent(this, garvezoDatabaseHandler.getReportListFromNid(draft.get("nid")).get(0),
                    draft.get("cust_guid")).putExtra("draft_id", Long.parseLong(draft.get("id"))).putExtra("draft", draft.get("json")));
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
