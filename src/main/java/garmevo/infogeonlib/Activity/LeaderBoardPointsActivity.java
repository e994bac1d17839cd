/*
 * Builds the points list once in onCreate from the completed modules the database handler returns.
 * Each module becomes a two-line row, and its points are added to the total in the same loop.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * How the user's points were earned: each completed module with the points it gave and the day it
 * was completed, and their total.
 */
public class LeaderBoardPointsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_points);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Points");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView pointsList = (ListView) findViewById(R.id.pointsList);
        // With no completed modules the list has no rows, and the noPointsTv view is shown in its
        // place.
        pointsList.setEmptyView(findViewById(R.id.noPointsTv));

        List<HashMap<String, String>> rows = new ArrayList<>();
        float total = 0;
        for (ModulesDataBean module : new GarvezoDatabaseHandler(this).getAllCompletedModulesList(true)) {
            // A null or empty points value counts as "0", so the row still shows a number and
            // parseFloat below gets a numeric string.
            String points = module.getUser_points() == null || module.getUser_points().equals("") ? "0" : module.getUser_points();
            // The keys "name" and "points" must match the from-array given to the SimpleAdapter,
            // which places them in text1 and text2.
            HashMap<String, String> row = new HashMap<>();
            row.put("name", module.getModule_name());
            row.put("points", "Points: " + points + ", completed " + GarvezoUtil.getDate(module.getCompleted_date()));
            rows.add(row);
            total += Float.parseFloat(points);
        }
        pointsList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "points"}, new int[]{android.R.id.text1, android.R.id.text2}));
        ((CustomFontTextView) findViewById(R.id.totalPointsTv)).setText("Total points: " + (int) total);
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
