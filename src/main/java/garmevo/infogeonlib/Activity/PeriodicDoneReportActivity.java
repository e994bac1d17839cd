/*
 * Shows submitted periodic reports as an expandable list, with one group per report and that
 * report's submissions as its children. periodicDoneListData reads the submissions through
 * GarvezoDatabaseHandler and builds two maps that share the same contiguous group keys. It hands
 * both maps to ExpandableListDoneReportAdapter. The child-click listener later reads the child map
 * by list position, so it depends on those maps having been built in onCreate. Tapping a child
 * opens ReportDetailsActivity, and the expand listener keeps a single group open.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.LinkedHashMap;
import java.util.List;

public class PeriodicDoneReportActivity extends AppCompatActivity {


    /**
     * Group headers keyed 0..n-1; each header is the first submission row of its report's run,
     * with report name and periodic type filled in.
     */
    LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    /**
     * Children for the header with the same key; both maps are filled in the same step, so their
     * keys always match.
     */
    LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
    ExpandableListView expListView;
    ExpandableListDoneReportAdapter listAdapter;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    List<WebformReportBean> periodicReportList;
    /**
     * Position of the last expanded group, or -1 before any expansion; being static, it keeps its
     * value beyond one instance of the activity.
     */
    private static int openGropuId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodic_report_done);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        //list view
        expListView = findViewById(R.id.lvExp);


        periodicDoneListData();

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        // Listview Group expanded listener: keep only one group open at a time
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 0 open, expanding group 2 collapses 0 and stores 2;
                // re-expanding the stored group collapses nothing.
                if (openGropuId != groupPosition && openGropuId != -1) {
                    expListView.collapseGroup(openGropuId);
                }
                openGropuId = groupPosition;
            }
        });

        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent i = new Intent(PeriodicDoneReportActivity.this, ReportDetailsActivity.class);
                // groupPosition is used directly as the map key, which matches because keys were
                // assigned 0, 1, 2 in the order groups were added; sid and nid are sent as strings
                // and type is fixed at "1".
                i.putExtra("sid", String.valueOf(originalListDataChild.get(groupPosition).get(childPosition).getSid()));
                i.putExtra("nid", String.valueOf(originalListDataChild.get(groupPosition).get(childPosition).getNid()));
                i.putExtra("type", "1");
                startActivity(i);
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }


        // Every item is reported as handled, whether or not it is the home button.
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so it sets the exit animation; 0 means no enter animation.
        overridePendingTransition(0, R.anim.right_out_left_in_details);
    }

    private void periodicDoneListData() {
        periodicReportList = garvezoDatabaseHandler.getSubmittedReportList("", "1", "", "");
        originalListDataChild = new LinkedHashMap<Integer, List<WebformReportBean>>();
        _newListDataHeader = new LinkedHashMap<>();
        int group_pos = 0;
        // rid of the previous row; a group starts only when rid changes, so rows of one report
        // must be adjacent, and a row with rid 0 never starts a group.
        int pre = 0;
        for (WebformReportBean reportListBean : periodicReportList) {
            if (pre != reportListBean.getRid()) {
                // Any exception from the lookups drops this report silently; pre is already
                // updated, so the report's remaining rows are skipped too.
                try {
                    pre = reportListBean.getRid();

                    // When no report entry is found for this rid, the report gets no group and
                    // group_pos does not advance, which keeps keys contiguous. Example: rids 5, 5,
                    // 7 with entries for both give groups 0 and 1.
                    List<ReportListBean> listData = garvezoDatabaseHandler.getReportListFromSubmitted("1", String.valueOf(pre), "1", "");
                    if (listData.size() > 0) {
                        reportListBean.setReportName(listData.get(0).getTitle());
                        reportListBean.setPeriodicType(listData.get(0).getPeriodicType());
                        _newListDataHeader.put(group_pos, reportListBean);
                        // The children are the full submission list queried for this rid, not only
                        // the rows seen in the outer loop.
                        List<WebformReportBean> listData2 = garvezoDatabaseHandler.getSubmittedReportList(String.valueOf(pre), "1", "", "");
                        originalListDataChild.put(group_pos, listData2);
                        group_pos++;
                    }

                } catch (Exception ex) {

                }

            }
        }
        listAdapter = new ExpandableListDoneReportAdapter(PeriodicDoneReportActivity.this, originalListDataChild, _newListDataHeader);
        // setting list adapter
        expListView.setAdapter(listAdapter);
        // The empty view is shown when the adapter has no groups.
        expListView.setEmptyView(findViewById(android.R.id.empty));
    }
}
