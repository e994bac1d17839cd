/*
 * Lists missed periodic reports in an expandable view, with one group per report and its missed
 * entries as children. periodicMissedListData first deletes stored reports whose group is not
 * among the user's groups, then reloads the periodic report list. For each report it passes the
 * rdid of every submission to getMissedPeriodicReportList and keeps only reports with at least one
 * result. The header and child maps share keys 0..n-1 and go to ExpandableListAdapter. The expand
 * listener keeps one group open, and tapping a child does nothing.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

public class PeriodicReportMissedActivity extends AppCompatActivity {


    /**
     * Header per group key, taken from the first report-list row of each rid.
     */
    LinkedHashMap<Integer, ReportListBean> _newListDataHeader;
    LinkedHashMap<Integer, List<ReportListBean>> originalListDataChild;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    List<ReportListBean> periodicReportList;
    /**
     * Last expanded group, or -1; this static field is separate from the one in
     * PeriodicDoneReportActivity and outlives one activity instance.
     */
    private static int openGropuId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodic_report_missed_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        //list view
        expListView = findViewById(R.id.lvExp);


        periodicMissedListData();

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
                // Returning false leaves the tap unhandled, and no screen is opened.
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.right_out_left_in_details);
    }

    private void periodicMissedListData() {

        periodicReportList = garvezoDatabaseHandler.getReportList("1", "", "", "");
        // This reads periodicReportList, so the first load must come before it; the list is then
        // reloaded so deleted reports are not listed.
        deleteReportsOfOtherGroups();
        periodicReportList = garvezoDatabaseHandler.getReportList("1", "", "", "");
        originalListDataChild = new LinkedHashMap<Integer, List<ReportListBean>>();
        _newListDataHeader = new LinkedHashMap<>();
        int j = 0;
        int pre = 0;
        for (ReportListBean reportListBean : periodicReportList) {

            int rid = reportListBean.getRid();
            // The list has a row per window of a report, in rid order: one group per report.
            if (rid == pre) continue;
            pre = rid;
            List<WebformReportBean> submittedReportList = garvezoDatabaseHandler.getSubmittedReportList(String.valueOf(reportListBean.getRid()), "1", "", "");
            if (!submittedReportList.isEmpty()) {
                String[] r = new String[submittedReportList.size()];
                for (int i = 0; i < submittedReportList.size(); i++) {
                    r[i] = String.valueOf(submittedReportList.get(i).getRdid());
                }
                // Reports with no result get no group, and j advances only on a put, keeping keys
                // contiguous. Example: rids 4 and 9 where only 9 has missed entries give one
                // group, at key 0.
                List<ReportListBean> periodicMissedReportList = garvezoDatabaseHandler.getMissedPeriodicReportList("1", String.valueOf(rid), r);
                if (!periodicMissedReportList.isEmpty()) {
                    _newListDataHeader.put(j, reportListBean);
                    originalListDataChild.put(j, periodicMissedReportList);
                    j++;
                }
            } else {
                // With no submissions, an empty rdid array is passed, so the result depends on the
                // rid alone.
                List<ReportListBean> periodicMissedReportList = garvezoDatabaseHandler.getMissedPeriodicReportList("1", String.valueOf(rid), new String[]{});
                if (!periodicMissedReportList.isEmpty()) {
                    _newListDataHeader.put(j, reportListBean);
                    originalListDataChild.put(j, periodicMissedReportList);
                    j++;
                }
            }

        }

        listAdapter = new ExpandableListAdapter(PeriodicReportMissedActivity.this, originalListDataChild, _newListDataHeader);
        // setting list adapter
        expListView.setAdapter(listAdapter);
        expListView.setEmptyView(findViewById(android.R.id.empty));
    }

    void deleteReportsOfOtherGroups() {

        // Group ids as strings, read with getUserGroupData(-1).
        List<String> grpIds = new ArrayList<>();
        // nids to delete; the TreeSet drops duplicates and keeps them in ascending order.
        TreeSet<Integer> dg = new TreeSet<Integer>();
        List<UserGroupBean> usergroupsIds = garvezoDatabaseHandler.getUserGroupData(-1);
        for (UserGroupBean u : usergroupsIds) {
            grpIds.add(String.valueOf(u.getGid()));
            System.out.println("user group id>>+" + u.getGid());
        }
        for (ReportListBean bean : periodicReportList) {
            // Each row whose gid is not in grpIds marks its nid for deletion; the System.out lines
            // only log ids.
            if (!grpIds.contains(bean.getGid())) {
                dg.add(bean.getNid());
                System.out.println("items to delete>>+" + bean.getGid());
            }
        }
        // deleteReports is called only when at least one nid was collected.
        if (!dg.isEmpty()) {
            garvezoDatabaseHandler.deleteReports(dg);
            System.out.println("there is some items to delete");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added, so the menu has no entries.
        return true;
    }
}
