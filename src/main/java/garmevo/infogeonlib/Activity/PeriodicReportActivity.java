/*
 * Hosts the report tabs inside HomePageActivity: a toolbar that opens the navigation drawer, a
 * two-page ViewPager (on-demand and periodic lists) tied to a TabLayout, and a search bar that
 * replaces the app bar. onCreateView wires these in a fixed order: toolbar and drawer first, then
 * the pager adapter and initial page, then the tab and search listeners. Typed search text is
 * passed to the periodic page through its showHello method. The same method gets an empty string
 * when that tab is selected. Private helpers count done, missed and to-do periodic reports from
 * GarvezoDatabaseHandler, and getTotal adds the three counts.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class PeriodicReportActivity extends Fragment {
    ActionBar actionBar;
    ImageView im_back, im_search;
    CardView cardSearchTop;
    EditText inputSearch;
    AppBarLayout appBar;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    ViewPagerAdapter adapter;
    SweetAlertDialog pDialog;
    Handler refresh = new Handler();
    int start = 0;
    /**
     * Chooses the initial page: true shows on-demand (0), false shows periodic (1).
     */
    boolean firstTab = true;

    public PeriodicReportActivity() {
    }

    /**
     * Lets a caller pick the starting tab; when the framework recreates the fragment it uses the
     * no-argument constructor, so firstTab falls back to true.
     */
    @SuppressLint("ValidFragment")
    public PeriodicReportActivity(boolean firstTab) {
        this.firstTab = firstTab;
    }

    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout.
        View res = inflater.inflate(R.layout.activity_periodic, container, false);
        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) res.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Reports");
        toolbar.setNavigationIcon(R.drawable.drawer_shadow);

        //search top view
        cardSearchTop = res.findViewById(R.id.account_top_view);
        inputSearch = res.findViewById(R.id.ed_account_search);
        im_back = res.findViewById(R.id.im_back_button);
        im_search = res.findViewById(R.id.search_button);
        appBar = res.findViewById(R.id.appbar);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The host must be an AppCompatActivity for the toolbar to become its action bar; the cast
        // fails otherwise.
        activity.setSupportActionBar(toolbar);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow);

        // Also requires the host to be HomePageActivity, and its layout supplies drawer_layout and
        // left_drawer for navigationDrawer, called with 0 as the last argument.
        HomePageActivity obj = (HomePageActivity) getActivity();
        DrawerLayout mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
        obj.navigationDrawer(mDrawerLayout, (ListView) getActivity().findViewById(R.id.left_drawer), 0);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findViewById returns null when the host layout has no drawer_layout, and tapping
                // the navigation icon then does nothing.
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        final ViewPager viewPager = (ViewPager) res.findViewById(R.id.tabanim_viewpager);
        // The adapter must be set before setCurrentItem, otherwise there is no page to select.
        setupViewPager(viewPager);
        if (firstTab)
            viewPager.setCurrentItem(0);
        else
            viewPager.setCurrentItem(1);


        final TabLayout tabLayout = (TabLayout) res.findViewById(R.id.tabanim_tabs);
        // setupWithViewPager builds the tabs from getPageTitle, so they read ON-DEMAND and
        // PERIODIC in adapter order.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Position 1 is a PeriodicToDoActivity because of the addFrag order in
                // setupViewPager. instantiateItem returns the fragment the FragmentManager already
                // holds for that page, which after recreation can differ from the instance in the
                // adapter list, so it is used instead of getItem.
                if (tab.getPosition() == 0) {
                    OnDemandReportListActivity item = (OnDemandReportListActivity) adapter.getItem(0);
                } else {
                    ((PeriodicToDoActivity) adapter.instantiateItem(viewPager, 1)).showHello("");
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clearing the text fires the TextWatcher, so on the periodic page showHello
                    // receives an empty string before the search bar is hidden.
                    inputSearch.setText("");
                    // The hide request runs 200 ms later, after the visibility changes below.
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {

                }
            }
        });

        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    inputSearch.requestFocus();
                    // Swaps the app bar and tabs for the search card; the back button reverses
                    // each of these changes.
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                    openKeyBoard();
                } catch (Exception ignored) {

                }
            }
        });


        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint is cleared on tap and is not restored when the back button closes the
                // search.
                inputSearch.setHint("");
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Only the periodic page receives the text; while the on-demand page is shown,
                    // nothing is forwarded. Exceptions while forwarding are ignored.
                    if (viewPager.getCurrentItem() == 0) {
                        OnDemandReportListActivity item = (OnDemandReportListActivity) adapter.getItem(0);
                    } else {
                        ((PeriodicToDoActivity) adapter.instantiateItem(viewPager, 1)).showHello(s.toString());
                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return res;
    }

    private void setupViewPager(ViewPager viewPager) {

        // getChildFragmentManager makes the pages children of this fragment rather than of the
        // host activity.
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        // The order of these calls fixes the page positions that the tab and search listeners cast
        // to.
        adapter.addFrag(new OnDemandReportListActivity(), "ON-DEMAND");
        adapter.addFrag(new PeriodicToDoActivity(), "PERIODIC");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFrag appends to together, so index
     * i in one list matches index i in the other.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter calls this only when its
            // FragmentManager has no fragment for the position yet.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The page count equals the number of addFrag calls, two here.
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed; any other item goes to the default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * For each periodic report row, reads its submissions with the extra "1" argument. If any
     * exist, it counts report-list rows for that rid and the first submission's rdid; otherwise it
     * counts rows for the rid alone. Each row of the outer list adds its own count.
     */
    private int periodicToDoReportCount() {
        int count = 0;
        List<ReportListBean> reportLists = garvezoDatabaseHandler.getReportList("1", "", "", "");
        for (ReportListBean bean : reportLists) {
            int rid = bean.getRid();
            List<WebformReportBean> submittedReportList = garvezoDatabaseHandler.getSubmittedReportList(String.valueOf(bean.getRid()), "1", "1", "");
            if (!submittedReportList.isEmpty()) {
                List<ReportListBean> periodicMissedReportList = garvezoDatabaseHandler.getReportList("1", String.valueOf(rid), "", String.valueOf(submittedReportList.get(0).getRdid()));
                if (!periodicMissedReportList.isEmpty()) count += periodicMissedReportList.size();
            } else {
                List<ReportListBean> periodicMissedReportList = garvezoDatabaseHandler.getReportList("1", String.valueOf(rid), "", "");
                if (!periodicMissedReportList.isEmpty()) count += periodicMissedReportList.size();
            }

        }
        return count;
    }

    /**
     * Sums the missed entries for each report row by passing getMissedPeriodicReportList every
     * rdid already submitted for that rid.
     */
    private int periodicMissedReportCount() {
        int count = 0;
        List<ReportListBean> reportLists = garvezoDatabaseHandler.getReportList("1", "", "", "");

        for (ReportListBean reportListBean : reportLists) {

            int rid = reportListBean.getRid();
            List<WebformReportBean> submittedReportList = garvezoDatabaseHandler.getSubmittedReportList(String.valueOf(reportListBean.getRid()), "1", "", "");
            if (!submittedReportList.isEmpty()) {
                // Example: submissions with rdid 3 and 8 give r = {"3", "8"}; with no submissions,
                // the else branch passes an empty array instead.
                String[] r = new String[submittedReportList.size()];
                for (int i = 0; i < submittedReportList.size(); i++) {
                    r[i] = String.valueOf(submittedReportList.get(i).getRdid());
                }
                List<ReportListBean> periodicMissedReportList = garvezoDatabaseHandler.getMissedPeriodicReportList("1", String.valueOf(rid), r);
                count += periodicMissedReportList.size();
            } else {
                List<ReportListBean> periodicMissedReportList = garvezoDatabaseHandler.getMissedPeriodicReportList("1", String.valueOf(rid), new String[]{});
                if (!periodicMissedReportList.isEmpty()) count += periodicMissedReportList.size();
            }

        }
        return count ;
    }

    /**
     * Counts submitted periodic entries with the same rid-change grouping as
     * PeriodicDoneReportActivity, adding each report's full submission count once. Example: rows
     * with rids 5, 5, 7 query rid 5 and rid 7 once each. No title lookup is made, so reports the
     * done screen skips are still counted.
     */
    private int periodicDoneReportCount() {
        List<WebformReportBean> periodicReportList = garvezoDatabaseHandler.getSubmittedReportList("", "1", "", "");
        int group_pos = 0;
        int pre = 0;
        for (WebformReportBean reportListBean : periodicReportList) {
            if (pre != reportListBean.getRid()) {
                pre = reportListBean.getRid();
                List<WebformReportBean> listData2 = garvezoDatabaseHandler.getSubmittedReportList(String.valueOf(pre), "1", "", "");
                group_pos += listData2.size();
            }
        }
        return group_pos;
    }

    private int getTotal() {
        // Each of the three counts runs its own database queries, so every call repeats all of
        // them.
        return periodicDoneReportCount() + periodicMissedReportCount() + periodicToDoReportCount();
    }

    private void openKeyBoard() {
        try {
            // The try only guards posting the task. An exception inside run() is not caught
            // here. The task runs 200 ms
            // later, after the visibility changes made in the same click.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) inputSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like openKeyBoard, the hide runs 200 ms later, and only posting the task is inside the try.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) inputSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The window token ties the hide request to the window that holds the search
                    // field.
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
