/*
 * Sets up the host activity's toolbar and navigation drawer from this fragment's view, then shows
 * leads from the database in a RecyclerView. setUpLeads is the single reload path: it runs on
 * every search keystroke, on each resume and on each refresh broadcast, and it replaces the
 * adapter each time. The broadcast receiver is registered in onResume and removed in onPause, so
 * refreshes are taken only while the tab is in the foreground.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;

import java.util.List;

/**
 * The Leads bottom tab (a page of HomePageActivity's pager): the user's leads, filtered by name as
 * the search text changes; reloaded on the home refresh the lead download sends.
 */
public class LeadsActivity extends Fragment {

    RecyclerView leadsRecyclerView;
    EditText searchLead;
    TextView emptyView;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * Kept in one final field so onPause unregisters the same instance onResume registered;
     * Android throws if asked to unregister a receiver that is not registered.
     */
    private final BroadcastReceiver homeRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUpLeads();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leads_list_layout, container, false);

        Toolbar toolbar = view.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Leads");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The host must be an AppCompatActivity, and below a HomePageActivity, or these casts
        // throw ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);

        final DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        ((HomePageActivity) getActivity()).navigationDrawer(mDrawerLayout, (ListView) getActivity().findViewById(R.id.left_drawer), 0);
        // The navigation icon, set as the drawer graphic above, opens the drawer instead of going
        // up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is looked up in the host's layout and may be absent, hence the null
                // check.
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());
        emptyView = view.findViewById(R.id.empty_view);
        leadsRecyclerView = view.findViewById(R.id.leads_recView);
        leadsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchLead = view.findViewById(R.id.ed_lead_search);
        searchLead.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every character, so each keystroke runs a new database query with the
                // trimmed text; clearing the field queries with an empty string.
                setUpLeads();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the same action the home refresh receiver uses, with the default category
        // added to the filter.
        IntentFilter filter = new IntentFilter(LandingHomeFragmentRedesign.HomeRefreshRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(homeRefreshReceiver, filter);
        // Reloaded on return, so leads edited on their details screen show their new values.
        setUpLeads();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(homeRefreshReceiver);
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, and toggles the empty
     * view by the list's size, so an empty search result shows it as well.
     */
    private void setUpLeads() {
        List<LeadsBean> leads = garvezoDatabaseHandler.getAllLeads(searchLead.getText().toString().trim());
        leadsRecyclerView.setAdapter(new LeadsAdapter(leads, getActivity()));
        emptyView.setVisibility(leads.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
