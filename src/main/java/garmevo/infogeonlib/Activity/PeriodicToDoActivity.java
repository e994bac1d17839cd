/*
 * Lists the periodic report windows that are still open and lets the user open one as a form. load
 * gathers every distinct report id from the type-"1" report list. It then asks the database for
 * each report's windows and keeps those with no due date or not yet past due in due. showHello
 * filters due by title into shown and rebuilds the adapter, while the two header rows lead to the
 * submitted and missed report screens. The home refresh receiver is live only between onResume and
 * onPause, and each onResume reloads the list.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.Notification.LocalService;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The PERIODIC page of the Reports tab (a Fragment despite its name): the periodic windows due
 * after each report's latest submission and not yet past due, filtered by the search text, under
 * two entries for the submitted and the missed reports. It also starts the pending-report
 * reminder and the daily 09:00 alarm. Reloaded on the home refresh the form download sends.
 */
public class PeriodicToDoActivity extends Fragment {
    /**
     * Every open window from the last load, before the title filter is applied.
     */
    private final List<ReportListBean> due = new ArrayList<>();
    /**
     * The filtered windows in list order; the row tapped at position p is shown.get(p - 2),
     * because the two header rows take positions 0 and 1.
     */
    private final List<ReportListBean> shown = new ArrayList<>();
    private ListView list;
    /**
     * Kept so that a reload reapplies the search text the user last typed.
     */
    private String filterText = "";
    private final BroadcastReceiver homeRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.form_list, container, false);
        list = view.findViewById(R.id.form_list);
        // Two header rows come first, so report rows start at list position 2.
        for (String entry : new String[]{"Submitted reports", "Missed reports"}) {
            TextView header = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
            header.setText(entry);
            list.addHeaderView(header);
        }
        // The list always has its header rows, so the empty view is hidden instead of being wired
        // with setEmptyView.
        view.findViewById(android.R.id.empty).setVisibility(View.GONE);
        list.setOnItemClickListener((parent, row, position, id) -> {
            if (position < 2) {
                startActivity(new Intent(getActivity(), position == 0 ? PeriodicDoneReportActivity.class : PeriodicReportMissedActivity.class));
            } else {
                startActivity(OnDemandFromActivity.formIntent(getActivity(), shown.get(position - 2), "0"));
            }
        });
        // setRepeatingAlarm marks the day in alarm_timestamp, LocalService's once-a-day key: the alarm is set,
        // then the key goes back to its last day, so that LocalService still sees the day's first opening.
        String lastDay = getActivity().getSharedPreferences("garvezo", 0).getString("alarm_timestamp", "");
        ((HomePageActivity) getActivity()).setRepeatingAlarm();
        getActivity().getSharedPreferences("garvezo", 0).edit().putString("alarm_timestamp", lastDay).commit();
        getActivity().startService(new Intent(getActivity(), LocalService.class));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(LandingHomeFragmentRedesign.HomeRefreshRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered here and removed in onPause, so a refresh that arrives while the page is off
        // screen does not reload it.
        getActivity().registerReceiver(homeRefreshReceiver, filter);
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(homeRefreshReceiver);
    }

    private void load() {
        GarvezoDatabaseHandler garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());
        LinkedHashSet<Integer> rids = new LinkedHashSet<>();
        // First pass: the LinkedHashSet drops repeated report ids and keeps the order in which
        // they first appear.
        for (ReportListBean window : garvezoDatabaseHandler.getReportList("1", "", "", "")) {
            rids.add(window.getRid());
        }
        long now = GarvezoUtil.getLongUnixTime();
        due.clear();
        for (Integer rid : rids) {
            List<WebformReportBean> submitted = garvezoDatabaseHandler.getSubmittedReportList(String.valueOf(rid), "1", "1", "");
            // With no submission the fourth argument is empty; otherwise it is the rdid of the
            // first row getSubmittedReportList returns.
            for (ReportListBean window : garvezoDatabaseHandler.getReportList("1", String.valueOf(rid), "",
                    submitted.isEmpty() ? "" : submitted.get(0).getRdid())) {
                // A due date of "0" means none, and such a window is always kept; otherwise the
                // window stays while its due time is at or after now, e.g. due 1700 with now 1800
                // is dropped.
                if (window.getDueDate().equals("0") || Long.parseLong(window.getDueDate()) >= now) {
                    due.add(window);
                }
            }
        }
        showHello(filterText);
    }

    /** Shows the due windows whose title contains filterText. */
    public void showHello(String filterText) {
        // Stored before the null check, so text set before the view exists is applied when load
        // runs.
        this.filterText = filterText;
        if (list == null) {
            return;
        }
        shown.clear();
        List<HashMap<String, String>> rows = new ArrayList<>();
        for (ReportListBean window : due) {
            // Matching ignores case, and an empty filter matches every title.
            if (window.getTitle().toLowerCase().contains(filterText.toLowerCase())) {
                shown.add(window);
                HashMap<String, String> row = new HashMap<>();
                row.put("title", window.getTitle());
                // A window without a due date shows an empty second line.
                row.put("due", window.getDueDate().equals("0") ? "" : "Due " + GarvezoUtil.getDate(window.getDueDate()));
                rows.add(row);
            }
        }
        list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "due"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
