/*
 * Shows the submitted responses of one form in a RecyclerView, with each row giving the submission
 * date and time, optional points and an optional due date. The constructor or the fragment
 * arguments supply nid, rid, reportName, cust_guid and type. onCreateView builds the views, the
 * database handler and the analytics tracker, and works out the points total in pointsTot before
 * it calls onDemandToDoListData. That method queries the submissions and a sid-to-points map, then
 * attaches OnDemandToDoListAdapter or shows an empty message. Tapping a row opens
 * ReportDetailsActivity for that row's sid. onDemandDoneListData groups all submitted reports by
 * rid into header rows that carry child rows for an expandable adapter.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FormRespondsAllReportFragment extends Fragment {
    List<ReportListBean> onDemandList;
    List<WebformReportBean> periodicReportList;
    /**
     * Holds the rows bound by OnDemandToDoListAdapter; onRecycleItemClick indexes this list by
     * adapter position, so it must stay the same list that the adapter was given.
     */
    List<WebformReportBean> dueDatesList;
    /**
     * list view
     */
    RecyclerView onDemandListView;
    /**
     * empty relative layout
     */
    RelativeLayout emptyRelative;
    /**
     * No data found message
     */
    CustomFontTextView emptyView;

    /**
     * The map is filled by onDemandDoneListData under a running group index; a header bean here
     * and its child list in originalListDataChild share the same key.
     */
    LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
    /**
     * shared preferences
     */
    private SharedPreferences sharedPreferences;
    private boolean do_flag = true;
    /**
     * shared preferences editor
     */
    SharedPreferences.Editor editSharedPreferences;
    Tracker tracker;
    /**
     * expandable list view
     */
    ExpandableListView expListView;
    /**
     * expandable list view adapter
     */
    ExpandableListDoneReportAdapter listAdapter;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * Used as the denominator of the points text, and the value "0" hides the points views in
     * every row, so the value must be final before the adapter binds.
     */
    String pointsTot = "0";
    /**
     * These static fields are shared by every instance and are overwritten from
     * GarvezoUtil.getCookieToken each time onCreateView runs.
     */
    private static String cookie;
    private static String token;
    private static int openGropuId = -1;
    private String cust_guid;
    private String type;
    private int nid;
    private int rid;
    private String reportName;

    /**
     * The system recreates fragments through this public no-arg constructor; the fields then come
     * back from the arguments in onCreateView.
     */
    public FormRespondsAllReportFragment() {
    }


    /**
     * nid, rid, reportName, cust_guid and type are kept in the arguments as well, so a fragment
     * that the system recreates through the no-arg constructor reads them back in onCreateView.
     */
    public FormRespondsAllReportFragment(int nid, int rid, String reportName, String cust_guid, String type) {
        this.nid = nid;
        this.rid = rid;
        this.reportName = reportName;
        this.cust_guid = cust_guid;
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putInt("nid", nid);
        arguments.putInt("rid", rid);
        arguments.putString("reportName", reportName);
        arguments.putString("cust_guid", cust_guid);
        arguments.putString("type", type);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_all_reports_layout, container, false);
        // Arguments take precedence over the constructor fields. Without arguments, the fields
        // keep their defaults, and type must not be null by the time rows bind, because
        // onBindViewHolder calls type.equals.
        if (getArguments() != null) {
            nid = getArguments().getInt("nid");
            rid = getArguments().getInt("rid");
            reportName = getArguments().getString("reportName");
            cust_guid = getArguments().getString("cust_guid");
            type = getArguments().getString("type");
        }
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());
        onDemandListView = (RecyclerView) view.findViewById(R.id.lvExp);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        onDemandListView.setLayoutManager(mLayoutManager);
        onDemandListView.setItemAnimator(new DefaultItemAnimator());
        onDemandListView.addItemDecoration(new DividerItemDecoration(5));
        emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_view);
        emptyView = (CustomFontTextView) view.findViewById(android.R.id.empty);
        // The tracker is set up before any loading, so the catch blocks below can report to it.
        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(
                GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        sharedPreferences = getActivity().getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        // The local map shadows the static field token, which is why the field is assigned through
        // this.token on the next line but one.
        HashMap<String, String> token = GarvezoUtil.getCookieToken(getActivity());
        cookie = token.get("Cookie");
        this.token = token.get("token");

        // fall back to the form's total points when the node has none stored
        pointsTot = garvezoDatabaseHandler.getPointsFromNid(String.valueOf(nid));
        // For example, if getPointsFromNid gives "0" and the form total is 12.0, then pointsTot
        // becomes "12.0" through String.valueOf(double); a total of 0 or less leaves "0", and the
        // points are hidden.
        if (pointsTot.equals("0")) {

            double totalPoints = garvezoDatabaseHandler.getFormTotalPointsFromNid(String.valueOf(nid), "");
            if (totalPoints > 0) {
                pointsTot = String.valueOf(totalPoints);
            }
        }

        // This call must come after the views and pointsTot are set, because the adapter it
        // attaches reads both.
        onDemandToDoListData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * load the submitted reports of this form into the list
     */
    private void onDemandToDoListData() {
        try {
            // Each branch below sets the final visibility; this first call only matters when an
            // exception skips both branches, which leaves the list shown.
            onDemandListView.setVisibility(View.VISIBLE);
            // The map is keyed by sid, and each row looks up its own sid in it to build its points
            // text.
            HashMap<Integer, String> sidPoints = garvezoDatabaseHandler.getSubmittedPointsResponseHashMap(String.valueOf(nid));
            dueDatesList = garvezoDatabaseHandler.getSubmittedReportList(String.valueOf(rid), type, "", cust_guid);

            if (dueDatesList.size() == 0) {
                emptyView.setText("No reports to submit");
                emptyView.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.VISIBLE);
            } else {
                // The adapter receives dueDatesList itself, which keeps the click positions in
                // line with this field.
                onDemandListView.setAdapter(new OnDemandToDoListAdapter(getActivity(), R.layout.form_submitted_date_points_single_layout, dueDatesList, sidPoints));
                onDemandListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            // Failures are logged and sent as a non-fatal exception hit, with a description that
            // StandardExceptionParser builds from the thread name and the exception.
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), ex))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Binds each WebformReportBean as one row of a single view type, and keeps the given list and
     * map rather than copies of them.
     */
    public class OnDemandToDoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<WebformReportBean> items;
        private HashMap<Integer, String> pointsData = new HashMap<>();
        Context context;
        int resourceId;

        public OnDemandToDoListAdapter(Context context, int resourceId, List<WebformReportBean> objects, HashMap<Integer, String> pointsData) {
            this.items = objects;
            this.context = context;
            this.resourceId = resourceId;
            this.pointsData = pointsData;
        }

        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView name, description, time, pointsLabel, dueDate;

            public ListHeaderViewHolder(View v) {
                super(v);
                name = (TextView) v.findViewById(R.id.name);
                description = (TextView) v.findViewById(R.id.description);
                time = (TextView) v.findViewById(R.id.timeText);
                pointsLabel = (TextView) v.findViewById(R.id.pointsLabel);
                dueDate = (TextView) v.findViewById(R.id.dueDate);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position at click time goes to the outer fragment, which uses it to pick the
                // sid from dueDatesList.
                onRecycleItemClick(getPosition());
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_submitted_date_points_single_layout, null);
            ListHeaderViewHolder holder = new ListHeaderViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            final ListHeaderViewHolder holder = (ListHeaderViewHolder) holder1;

            // The trailing ", " joins the date here with the time in the next view, so a row reads
            // as "date, time".
            holder.name.setText(GarvezoUtil.getDate(items.get(position).getSubmittedTime()) + ", ");
            holder.time.setText(GarvezoUtil.getTimeFromTimestamp(items.get(position).getSubmittedTime()));
            if (pointsTot.equals("0")) {
                holder.description.setVisibility(View.GONE);
                holder.pointsLabel.setVisibility(View.GONE);
            } else {
                holder.pointsLabel.setVisibility(View.VISIBLE);
                holder.description.setVisibility(View.VISIBLE);
                // For example, a row with sid 42 that maps to "7", with pointsTot "10", shows
                // "7/10"; a sid that is missing from the map shows "0/10".
                if (pointsData.get(items.get(position).getSid()) != null) {
                    String textPoints = pointsData.get(items.get(position).getSid()) + "/" + pointsTot;
                    holder.description.setText(textPoints);
                } else {
                    holder.description.setText("0/" + pointsTot);
                }
            }

            // The due date appears only when type is "1".
            if (type.equals("1")) {
                holder.dueDate.setVisibility(View.VISIBLE);
                holder.dueDate.setText("Due Date: " + GarvezoUtil.getDate(items.get(position).getDueDateTime()));
            } else {
                holder.dueDate.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Every extra is a String, and "type" is always sent as "0" whatever this fragment's own type
     * is.
     */
    private void onRecycleItemClick(int position) {
        try {
            Intent intent = new Intent(getActivity(), ReportDetailsActivity.class);
            // A position outside dueDatesList throws here; the exception is caught below and
            // reported like any other failure.
            intent.putExtra("sid", String.valueOf(dueDatesList.get(position).getSid()));
            intent.putExtra("nid", String.valueOf(nid));
            intent.putExtra("type", "0");
            intent.putExtra("name", reportName);
            getActivity().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
    }


    /*Get the group Name*/
    String getGroupName(Integer deptId) {
        // Returns the group name of the first matching entry, or an empty string when deptId has
        // no group data.
        List<UserGroupBean> userGroupBean = garvezoDatabaseHandler.getUserGroupData(deptId);
        if (userGroupBean.size() > 0) {
            return userGroupBean.get(0).getGroupName();
        } else {
            return "";
        }
    }


    /**
     * Builds one header item per run of rows that share a rid, each with its submissions as child
     * items, and shows them or an empty message.
     */
    private void onDemandDoneListData() {
        try {
            // Grouping depends on rows with the same rid being adjacent, because a group opens
            // only when rid differs from the previous row. For example, rids 5, 5, 8, 5 give three
            // groups: 5, 8, 5.
            periodicReportList = garvezoDatabaseHandler.getSubmittedReportList("", "0", "0", "");

            originalListDataChild = new LinkedHashMap<Integer, List<WebformReportBean>>();
            _newListDataHeader = new LinkedHashMap<Integer, WebformReportBean>();

            List<ExpandableRecyclerOnDemandListAdapter.Item> items = new ArrayList<>();

            // This local rid shadows the field. Because it starts at 0, a row whose rid is 0 never
            // opens a group.
            int key = 0, rid = 0;
            for (WebformReportBean reportListBean : periodicReportList) {
                if (rid != reportListBean.getRid()) {

                    try {
                        // rid is updated before the lookups, so a failed or empty lookup still
                        // skips the following rows that share this rid.
                        rid = reportListBean.getRid();
                        List<ReportListBean> bean = garvezoDatabaseHandler.getReportListFromSubmitted("0", String.valueOf(rid), "1", "");

                        // When no report list entry exists, no header is added and key is not
                        // advanced, so the keys stay contiguous across both maps.
                        if (bean.size() > 0) {
                            ReportListBean beann = bean.get(0);
                            reportListBean.setReportName(beann.getTitle());
                            reportListBean.setPeriodicType(beann.getPeriodicType());
                            reportListBean.setGid(beann.getGid());


                            // The children are fetched again by rid, and their count is stored on
                            // the header bean, which is the first row of the run and is changed in
                            // place.
                            List<WebformReportBean> groedReportList = garvezoDatabaseHandler.getSubmittedReportList("", "0", String.valueOf(rid), "");
                            reportListBean.setNoReports(groedReportList.size());


                            // type 0 is a header row, type 1 a child row
                            ExpandableRecyclerOnDemandListAdapter.Item item = new ExpandableRecyclerOnDemandListAdapter.Item(0, reportListBean);
                            _newListDataHeader.put(key, reportListBean);
                            item.invisibleChildren = new ArrayList<>();
                            for (int j = 0; j < groedReportList.size(); j++) {
                                // Each child takes the header's report name, which came from the
                                // report list title just above.
                                groedReportList.get(j).setReportName(reportListBean.getReportName());
                                ExpandableRecyclerOnDemandListAdapter.Item childitem = new ExpandableRecyclerOnDemandListAdapter.Item(1, groedReportList.get(j));
                                item.invisibleChildren.add(childitem);
                            }
                            items.add(item);
                            // This is the same key as the header in _newListDataHeader, and it
                            // advances only after both maps are filled.
                            originalListDataChild.put(key, groedReportList);
                            key++;
                        }
                    } catch (Exception exx) {

                    }
                }
            }
            // The list is shown only when at least one group was built; otherwise the empty layout
            // shows its message.
            if (items.size() > 0) {
                onDemandListView.setAdapter(new ExpandableRecyclerOnDemandListAdapter(getActivity(), items));
                emptyView.setVisibility(View.GONE);
                onDemandListView.setVisibility(View.VISIBLE);
                emptyRelative.setVisibility(View.GONE);
            } else {
                emptyView.setText("No reports have been submitted");
                emptyRelative.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
    }
}
