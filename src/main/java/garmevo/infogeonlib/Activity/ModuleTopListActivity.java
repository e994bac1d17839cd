/*
 * Builds the "Latest Modules" list once, in onCreate. It loads the modules of the last 60 days
 * with per-module document counts and viewed counts from the local database, computes each
 * module's percentage and stores it on the Modules object. The list is then handed to
 * ModulesAdapter in a vertical RecyclerView and is not reloaded when the user returns.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Every module of the last 60 days, the full list behind the Home tab's latest-modules card, with
 * the same "% Done" (documents viewed, or 100 once completed). A tap opens the module.
 */
public class ModuleTopListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_top_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Latest Modules");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        GarvezoDatabaseHandler garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        ArrayList<Modules> modulesList = garvezoDatabaseHandler.getLast60DaysModulesData();
        LinkedHashMap<String, String> docCount = garvezoDatabaseHandler.getModulesDocumentsCount();
        LinkedHashMap<String, Integer> viewedCount = garvezoDatabaseHandler.getModulesDocumentsViewedCount();
        for (Modules module : modulesList) {
            int percent = 0;
            // A completed_date other than "0" gives 100. Otherwise the percentage is viewed * 100
            // / total in integer arithmetic, so 2 of 3 documents give 66. A module missing from
            // either map stays at 0.
            if (!module.getCompleted_date().equals("0")) {
                percent = 100;
            } else if (docCount.get(module.getMid()) != null && viewedCount.get(module.getMid()) != null) {
                percent = viewedCount.get(module.getMid()) * 100 / Integer.parseInt(docCount.get(module.getMid()));
            }
            module.setPercent_completed(String.valueOf(percent));
        }
        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(new ModulesAdapter(modulesList, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
