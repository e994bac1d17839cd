/*
 * Lists leads from the local database according to the "filter" extra. onCreate sets the title and
 * the view references, and onResume runs the matching query and installs a new LeadsAdapter each
 * time. "newleads" and "hotleads" have their own query and title; any other value shows all leads.
 * The shared layout's search box is hidden, and the empty view shows when the query returns
 * nothing.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;

import java.util.List;

/**
 * The leads behind a Home tab figure, by the "filter" extra: "totalleads", "newleads" or "hotleads".
 */
public class MoreLeadsActivity extends AppCompatActivity {

    RecyclerView leadsRecyclerView;
    TextView emptyView;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    String filter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leads_list_layout);
        // The extra is required: without it filter is null and the equals calls below throw.
        filter = getIntent().getStringExtra("filter");

        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        if (filter.equals("newleads")) {
            toolbar.setTitle("New leads");
        } else if (filter.equals("hotleads")) {
            toolbar.setTitle("Hot leads");
        } else {
            toolbar.setTitle("Total leads");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.ed_lead_search).setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        leadsRecyclerView = findViewById(R.id.leads_recView);
        leadsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on return, so a lead changed on its details screen moves in or out of the list.
        List<LeadsBean> leads;
        if (filter.equals("newleads")) {
            leads = garvezoDatabaseHandler.getNewLeads();
        } else if (filter.equals("hotleads")) {
            // The second argument is the DFW lead count read just before this call, passed as
            // text.
            leads = garvezoDatabaseHandler.getFilteredDFWLeads("0", String.valueOf(garvezoDatabaseHandler.getDFWLeadsCount()), "");
        } else {
            leads = garvezoDatabaseHandler.getAllLeads("");
        }
        // A new adapter is built on every resume instead of updating the old one, so the list
        // always matches the query just run.
        leadsRecyclerView.setAdapter(new LeadsAdapter(leads, this));
        emptyView.setVisibility(leads.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // True is returned for every item, so no menu item reaches the superclass handler.
        return true;
    }
}
