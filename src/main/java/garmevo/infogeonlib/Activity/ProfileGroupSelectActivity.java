/*
 * Shows the user's groups as a single-choice list with the group matching ProfileActivityTab.gid
 * checked; tapping a group writes its gid and name into ProfileActivityTab's static fields and
 * closes the screen.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the group whose leaderboard the profile shows: the choice goes to ProfileActivityTab.gid
 * and gName, and the leaderboard tab loads it when the profile resumes.
 */
public class ProfileGroupSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_group_select);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Select Group");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final List<UserGroupBean> groups = new GarvezoDatabaseHandler(this).getUserGroupData(-1);
        List<String> names = new ArrayList<>();
        for (UserGroupBean group : groups) {
            names.add(group.getGroupName());
        }
        ListView groupList = (ListView) findViewById(R.id.groupList);
        // Row positions match indexes in groups, which both the check loop and the click handler
        // rely on.
        groupList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < groups.size(); i++) {
            // gid is a number and ProfileActivityTab.gid is a string, so they are compared as
            // text; when nothing matches, no row is checked.
            if ((groups.get(i).getGid() + "").equals(ProfileActivityTab.gid)) {
                groupList.setItemChecked(i, true);
            }
        }
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Written before finish, so the values are already in place when the profile
                // screen resumes.
                ProfileActivityTab.gid = groups.get(position).getGid() + "";
                ProfileActivityTab.gName = groups.get(position).getGroupName();
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button and leaves the selection unchanged.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
