/*
 * Lists every account name from the guid-to-name map. Tapping one opens the form for the intent's
 * nid, passing the account guid and name, and closes this picker so that going back skips it.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Picks the account a customer form (extra nid) is filled in for, then opens the form. */
public class AccountSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Select an account");
        final GarvezoDatabaseHandler garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        final String nid = getIntent().getStringExtra("nid");
        LinkedHashMap<String, String> accounts = garvezoDatabaseHandler.getAllAccountsGuidsNames();
        // Guids and names are copied from the same LinkedHashMap, whose iteration order keeps them
        // aligned, so one list position indexes both.
        final List<String> guids = new ArrayList<>(accounts.keySet());
        final List<String> names = new ArrayList<>(accounts.values());
        ListView list = findViewById(R.id.form_list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The form is built from the first entry of getReportListFromNid for the nid. The
            // picker finishes after starting it, so going back from the form does not return here.
            startActivity(OnDemandFromActivity.formIntent(this, garvezoDatabaseHandler.getReportListFromNid(nid).get(0), guids.get(position))
                    .putExtra("account_name", names.get(position)));
            finish();
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
