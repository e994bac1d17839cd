package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ON-DEMAND page of the Reports tab (a Fragment despite its name): the user's on-demand forms,
 * each with its submissions, latest first, folded under it; reloaded on the home refresh the form
 * download sends.
 */
public class OnDemandReportListActivity extends Fragment {
    private RecyclerView list;
    private View empty;
    private final BroadcastReceiver homeRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.form_recycler, container, false);
        list = view.findViewById(R.id.form_recycler);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        empty = view.findViewById(android.R.id.empty);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(LandingHomeFragmentRedesign.HomeRefreshRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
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
        List<ExpandableRecyclerOnDemandListAdapter.Item> items = new ArrayList<>();
        for (ReportListBean form : garvezoDatabaseHandler.getReportList("0", "", "", "")) {
            List<WebformReportBean> submitted = garvezoDatabaseHandler.getSubmittedReportList(String.valueOf(form.getRid()), "0", "1", "");
            WebformReportBean header = new WebformReportBean();
            header.setNid(form.getNid());
            header.setRid(form.getRid());
            header.setReportName(form.getTitle());
            header.setNoReports(submitted.size());
            ExpandableRecyclerOnDemandListAdapter.Item item = new ExpandableRecyclerOnDemandListAdapter.Item(0, header);
            item.invisibleChildren = new ArrayList<>();
            for (WebformReportBean submission : submitted) {
                submission.setReportName(form.getTitle());
                item.invisibleChildren.add(new ExpandableRecyclerOnDemandListAdapter.Item(1, submission));
            }
            items.add(item);
        }
        list.setAdapter(new ExpandableRecyclerOnDemandListAdapter(getActivity(), items));
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
