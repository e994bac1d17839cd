/*
 * Shows a scrollable list of learning modules read from the local database, each row with its
 * progress, deadline text, star rating and a pin toggle, and lets the user search the list.
 * onCreate wires the views, a two-tab pager holding completed and incomplete module fragments, and
 * the search bar, then starts a background load. That load keeps only modules whose channel has a
 * module count and posts the result to the main thread, where the RecyclerView adapter is built.
 * Each search keystroke goes to the fragment of the selected tab and, once the adapter exists, to
 * the adapter's filter. The adapter's filter rebuilds the shared filteredList from modulesList.
 * onResume reloads document counts and ratings and redraws the rows.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The intent extra "completed" decides whether completed modules or all modules are loaded, and
 * changes the toolbar title to match.
 */
public class ModuleAllListActivity extends AppCompatActivity {

    ProgressDialog pdLoading;
    RecyclerView recyclerview;
    /**
     * Rows currently on screen. The adapter constructor points this at the adapter's own list, and
     * publishResults refills that same list in place. Item count, binding, pin clicks and row taps
     * all index into it, so all of them see the same filtered order.
     */
    private ArrayList<ModulesDataBean> filteredList;
    ChannelModuleListAdapter my_pins_adapter;
    CoordinatorLayout overView;
    /**
     * paramsSec1 has no margin and is used for the first row only; paramsSec2 adds a 3 px top
     * margin for every later row.
     */
    LinearLayout.LayoutParams paramsSec1, paramsSec2;
    HashMap<String, ModulesDataBean> myChatModulesList = new HashMap<>();
    /**
     * Full set of loaded modules, filled once by the background load and never changed by the
     * filter. An empty search restores every row from it, and its size decides whether the search
     * menu item does anything.
     */
    ArrayList<ModulesDataBean> modulesList = new ArrayList<>();
    /**
     * Bound to the main looper so the background thread can hand view changes back to the UI
     * thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    GarvezoDatabaseHandler garvezoDatabaseHandler;

    /**
     * Document count per module id, stored as text and parsed to an int when the progress
     * percentage is computed.
     */
    LinkedHashMap<String, String> moduelsDocCount = new LinkedHashMap<>();
    /**
     * Number of viewed documents per module id. A missing key means 0 % progress for a module that
     * is not completed.
     */
    LinkedHashMap<String, Integer> moduelsDocViewedCount = new LinkedHashMap<>();
    HashMap<String, Integer> chatAllValues = new HashMap<>();
    /**
     * Module ids that are pinned. Only the presence of a key matters. Pin clicks change this map
     * and the database together, so the icon stays correct when the row is bound again.
     */
    LinkedHashMap<String, String> modulePinInfo = new LinkedHashMap<>();
    /**
     * Rating text per module id. The value "-1" hides the rating bar, and a missing key shows a
     * rating of 0.
     */
    LinkedHashMap<String, String> moduelsRatingCount = new LinkedHashMap<>();
    ImageView im_back, im_search;
    CardView cardSearchTop;
    boolean completedFlag = false;
    EditText inputSearch;
    AppBarLayout appBar;
    ViewPagerAdapter mViewPagerAdapter;
    private int clickedId = -1;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_pins_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);

        toolbar.setTitle("Modules");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));

        setSupportActionBar(toolbar);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(ModuleAllListActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pdLoading = new ProgressDialog(this);
        pdLoading.setMessage("Loading....");

        // Pin info and ratings are read here on the main thread before any row can be bound,
        // because onBindViewHolder reads both maps directly.
        modulePinInfo = garvezoDatabaseHandler.getContentPinInfo("1");
        moduelsRatingCount = garvezoDatabaseHandler.getModuleRatingValue();
        paramsSec1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsSec1.setMargins(0, 0, 0, 0);
        paramsSec2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsSec2.setMargins(0, 3, 0, 0);

        // This must be read before setUpLocalMyPinsData runs at the end of onCreate, because the
        // background load picks its query from this flag.
        completedFlag = getIntent().getBooleanExtra("completed", false);
        if (completedFlag) {
            toolbar.setTitle("Completed Modules");
        }

        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        im_search = (ImageView) findViewById(R.id.search_button);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        overView = (CoordinatorLayout) findViewById(R.id.account_overview);
        ViewPager viewPager = findViewById(R.id.viewpager);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.addItemDecoration(new DividerItemDecoration(5));
        recyclerview.setNestedScrollingEnabled(false);

        // Tab position 0 holds the completed fragment and position 1 the incomplete one. The text
        // watcher below casts the fragment by this position, so reordering these calls also
        // requires changing that switch.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPagerAdapter.addFragment(CompletedModulesFragment.newInstance(), "Completed");
        mViewPagerAdapter.addFragment(IncompletedModulesFragment.newInstance(), "Incomplete");
        viewPager.setAdapter(mViewPagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabNumber = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabLayout.requestDisallowInterceptTouchEvent(false);

        // Clearing the text fires every text watcher with an empty string, which gives the
        // fragments and the adapter their full lists back. The keyboard is then hidden and the
        // toolbar and tabs are shown again.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                }
            }
        });

        // Switches to search mode: the app bar and tabs are hidden, the search card is shown, and
        // the keyboard is requested after focus moves to the input.
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                    openKeyBoard();

                } catch (Exception e) {

                }
            }
        });

        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputSearch.setHint("");
            }
        });

        // Forwards every text change to the fragment shown in the selected tab. A null fragment is
        // skipped, and a position other than 0 or 1 matches no case.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    int tabPosition = tabLayout.getSelectedTabPosition();
                    Fragment fm = mViewPagerAdapter.getFragment(tabLayout.getSelectedTabPosition());
                    if (fm != null) {
                        switch (tabPosition) {
                            case 0:
                                CompletedModulesFragment cm = (CompletedModulesFragment) fm;
                                cm.showHello(s.toString());
                                break;
                            case 1:
                                IncompletedModulesFragment cm1 = (IncompletedModulesFragment) fm;
                                cm1.showHello(s.toString());
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Started last so that every view field used later by the posted UI work is already
        // assigned.
        setUpLocalMyPinsData();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Counts and ratings are reloaded on every resume so the progress bars and stars reflect
        // changes made while another screen was open. On the first resume the adapter may still be
        // null, and the redraw is skipped until the background load creates it.
        try {
            moduelsDocCount = garvezoDatabaseHandler.getModulesDocumentsCount();
            moduelsDocViewedCount = garvezoDatabaseHandler.getModulesDocumentsViewedCount();
            moduelsRatingCount = garvezoDatabaseHandler.getModuleRatingValue();
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (my_pins_adapter != null) {
                        my_pins_adapter.notifyDataSetChanged();
                    }
                }
            });


        } catch (Exception e) {

        }
    }

    /**
     * Shows the loading dialog, then reads counts and unread chat values on a new thread and
     * continues the load on that same thread. The dialog is dismissed by the runnable posted at
     * the end of getOfflinePendingChatModuleData.
     */
    private void setUpLocalMyPinsData() {
        try {
            if (pdLoading != null) {
                pdLoading.show();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    moduelsDocCount = garvezoDatabaseHandler.getModulesDocumentsCount();
                    moduelsDocViewedCount = garvezoDatabaseHandler.getModulesDocumentsViewedCount();
                    chatAllValues = garvezoDatabaseHandler.getModuleChatUnreadCount("");
                    getOfflinePendingChatModuleData();
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the background thread. It keeps a channel id only when getChannelsModulesCount has
     * an entry for it, then keeps only the modules of those channels. Example: channels A, B and C
     * with counts for A and C give the ids [A, C], and a module of channel B is dropped.
     */
    private void getOfflinePendingChatModuleData() {
        try {
            ArrayList<ContentListDataBean> channelsList = garvezoDatabaseHandler.getAllChannelList("", "");
            LinkedHashMap<String, String> chatModulesList = garvezoDatabaseHandler.getChannelsModulesCount();

            ArrayList<String> channelIdsList = new ArrayList<>();

            for (int i = 0; i < channelsList.size(); i++) {
                if (chatModulesList.get(channelsList.get(i).getChid()) != null) {
                    channelIdsList.add(channelsList.get(i).getChid());
                }
            }

            ArrayList<ModulesDataBean> modules;

            if (!completedFlag) {
                modules = garvezoDatabaseHandler.getAllModulesListByChid("");
            } else {
                modules = garvezoDatabaseHandler.getAllCompletedModulesListByChid("");
            }
            // Matching modules are appended to modulesList in database order. The list is not
            // cleared first, and this method runs once per onCreate.
            for (int i = 0; i < modules.size(); i++) {
                if (channelIdsList.contains(modules.get(i).getChid())) {
                    modulesList.add(modules.get(i));
                }
            }

            // Views may only be touched on the main thread, so the adapter is built there once
            // modulesList is complete. The adapter copies the list into its own items list at
            // construction.
            refresh.post(new Runnable() {
                @Override
                public void run() {

                    if (pdLoading != null) {
                        pdLoading.dismiss();
                    }
                    if (modulesList != null) {
                        recyclerview.setHasFixedSize(true);
                        final LinearLayoutManager layoutManager1 = new LinearLayoutManager(ModuleAllListActivity.this);
                        recyclerview.setLayoutManager(layoutManager1);
                        my_pins_adapter = new ChannelModuleListAdapter(ModuleAllListActivity.this, R.layout.channel_list_overview_single_layout, modulesList);
                        recyclerview.setAdapter(my_pins_adapter);
                    }

                    // The filter watcher is added only after the adapter exists, so a keystroke
                    // never reaches a null adapter. From then on each change drives both the
                    // fragment watcher and this one.
                    inputSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            my_pins_adapter.getFilter().filter(s.toString());

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the details screen for the tapped module, passing its id, name, description and
     * creation date as extras under these keys.
     */
    private void onRecycleItemClick(ModulesDataBean summaryCount) {
        try {
            Intent documentDetails = new Intent(ModuleAllListActivity.this, ModuleDocumentsDetailsActivity.class);
            documentDetails.putExtra("mid", summaryCount.getMid());
            documentDetails.putExtra("doc_name", summaryCount.getModule_name());
            documentDetails.putExtra("doc_desc", summaryCount.getModule_desc());
            documentDetails.putExtra("created_on", summaryCount.getCreated_date());
            startActivity(documentDetails);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_accounts_overview, menu);
        return true;
    }

    /**
     * The home arrow behaves like Back. The search item opens the search card only when at least
     * one module was loaded, and unlike the search button it leaves the tab layout visible.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.search_account) {
            if (modulesList.size() > 0) {
                inputSearch.requestFocus();
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
                openKeyBoard();
            }
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The keyboard request is queued on the input view and runs 200 ms later on the main thread,
     * after the focus and visibility changes made by the caller.
     */
    private void openKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) ModuleAllListActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard by the input's window token after the same 200 ms delay used when opening
     * it.
     */
    private void closeKeyBoard() {

        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) ModuleAllListActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the slide-out animation after the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    /**
     * Binds modules from filteredList into cards and provides the search filter. Its items list
     * starts as a copy of the passed list, and filteredList is then pointed at that copy.
     */
    public class ChannelModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        int resourceId;
        Context context;
        private CustomFilter mFilter;
        private ArrayList<ModulesDataBean> items = new ArrayList<>();

        public ChannelModuleListAdapter(final Context context, int resourceId, final ArrayList<ModulesDataBean> objects) {
            super();
            items.addAll(objects);
            this.context = context;
            this.resourceId = resourceId;
            filteredList = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row view is inflated without a parent, so it gets no layout parameters from one;
            // onBindViewHolder sets the card's parameters for every row.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.modules_details_single_layout, null);
            return new ListHeaderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

            final ListHeaderViewHolder holder = (ListHeaderViewHolder) holder1;
            holder.channel_name.setText(filteredList.get(position).getModule_name());
            holder.channel_desc.setText(filteredList.get(position).getModule_desc());
            holder.moduleCompletion.setVisibility(View.VISIBLE);
            holder.moduleProgress.setMax(100);
            // An end date of "0" means there is no deadline, and the expiry text is hidden. Any
            // other value is read as seconds and multiplied by 1000 to compare with the current
            // time in milliseconds.
            if (filteredList.get(position).getModule_enddate().equalsIgnoreCase("0")) {
                holder.module_expiry.setVisibility(View.GONE);
                holder.module_expiry.setText("To be completed");
            } else {
                holder.module_expiry.setVisibility(View.VISIBLE);
                // A completed date of "0" means the module is not completed, and the text uses
                // "Complete in" wording; completed modules get "Expires in" wording from the same
                // arithmetic.
                if (filteredList.get(position).getCompleted_date().equalsIgnoreCase("0")) {
                    long diff = (Long.parseLong(filteredList.get(position).getModule_enddate()) * 1000) - Calendar.getInstance().getTimeInMillis();
                    // toDays truncates toward zero. A diff of 90,000,000 ms (25 h) gives 1 day,
                    // and 23 h gives 0, which falls through to the hours text. A past end date
                    // shows "Expired".
                    long days = TimeUnit.MILLISECONDS.toDays(diff);
                    if (diff < 0) {
                        holder.module_expiry.setText(Html.fromHtml("<font color=red>Expired</font>"));
                    } else if (days == 0) {
                        // Hours also truncate. A diff of 5.5 h shows "5 hours", 1.5 h shows "1
                        // hour", and 40 min gives 0, which shows "0 hour".
                        long hours = TimeUnit.MILLISECONDS.toHours(diff);
                        if (hours > 1) {
                            holder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + hours + " hours</font>"));
                        } else if (hours <= 1) {
                            holder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + hours + " hour</font>"));
                        }
                    } else if (days == 1) {
                        holder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + days + " day</font>"));
                    } else {
                        holder.module_expiry.setText(Html.fromHtml("Complete within <font color=red>" + days + " days</font>"));
                    }
                } else {
                    // Same countdown as the branch above, only with "Expires" wording for a module
                    // that has a completed date.
                    long diff = (Long.parseLong(filteredList.get(position).getModule_enddate()) * 1000) - Calendar.getInstance().getTimeInMillis();
                    long days = TimeUnit.MILLISECONDS.toDays(diff);
                    if (diff < 0) {
                        holder.module_expiry.setText(Html.fromHtml("<font color=red>Expired</font>"));
                    } else if (days == 0) {
                        long hours = TimeUnit.MILLISECONDS.toHours(diff);
                        if (hours > 1) {
                            holder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + hours + " hours</font>"));
                        } else if (hours <= 1) {
                            holder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + hours + " hour</font>"));
                        }
                    } else if (days == 1) {
                        holder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + days + " day</font>"));
                    } else {
                        holder.module_expiry.setText(Html.fromHtml("Expires within <font color=red>" + days + " days</font>"));
                    }
                }
            }

            // A module with a completed date always shows 100 %. Otherwise the progress is
            // viewed*100/total with integer division, so 3 viewed of 8 documents gives 300/8 = 37
            // %. Without a document count the progress is 0 %.
            if (moduelsDocCount.get(filteredList.get(position).getMid()) != null) {
                if (!filteredList.get(position).getCompleted_date().equals("0")) {
                    holder.moduleCompletion.setText("100 % Done");
                    holder.moduleProgress.setProgress(100);
                } else {
                    if (moduelsDocViewedCount.get(filteredList.get(position).getMid()) != null) {

                        int percentage = (moduelsDocViewedCount.get(filteredList.get(position).getMid()) * 100) / Integer.parseInt(moduelsDocCount.get(filteredList.get(position).getMid()));
                        holder.moduleCompletion.setText(String.valueOf(percentage) + " % Done");
                        holder.moduleProgress.setProgress(percentage);
                    } else {
                        holder.moduleCompletion.setText("0 % Done");
                        holder.moduleProgress.setProgress(0);
                    }
                }

            } else {
                holder.moduleCompletion.setText("0 % Done");
                holder.moduleProgress.setProgress(0);
            }

            holder.channel_modules.setText("Created on " + GarvezoUtil.getDate(filteredList.get(position).getCreated_date()));

            // The initial-letter view starts hidden, and the image loader is given it together
            // with the logo view. An empty module name makes substring throw, and the catch then
            // skips the image step too.
            holder.acc_logo_text.setVisibility(View.GONE);
            try {
                holder.acc_logo_text.setText(filteredList.get(position).getModule_name().substring(0, 1).toUpperCase());

                // A non-empty image path is loaded into the logo view; a null or empty path shows
                // the default channel image instead.
                if (filteredList.get(position).getModule_image() != null && !filteredList.get(position).getModule_image().equals("")) {
                    ImageLoader imgLoader = new ImageLoader(context, true);
                    imgLoader.DisplayContentImage(filteredList.get(position).getModule_image(), holder.accountLogo, 200, holder.acc_logo_text);
                    holder.accountLogo.setVisibility(View.VISIBLE);
                } else {
                    holder.accountLogo.setImageResource(R.drawable.channels_default_image);
                }
            } catch (Exception e) {
            }

            // Sizes are derived from the screen width. At 1080 px, width/3 is 360 (integer
            // division), so the logo height is 360/1.77777778 = 202 px, a 16:9 box. The left panel
            // width is 1080/3.2 = 337 px.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            holder.accountLogo.getLayoutParams().height = (int) ((double) (width / 3) / 1.77777778);
            holder.channelLeftView.requestLayout();
            holder.channelLeftView.getLayoutParams().width = (int) ((double) width / 3.2);

            holder.channelRating.setVisibility(View.GONE);
            // The rating bar is shown only when the module's feedback value is not "0" and its
            // rating is either missing or not -1. Example: feedback "1" with rating "-1" hides the
            // bar, and feedback "1" with no rating shows it at 0.
            if (!filteredList.get(position).getModule_feedback().equals("0") &&
                    (moduelsRatingCount.get(filteredList.get(position).getMid()) == null ||
                            Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid())) != -1)) {
                holder.ratingBar.setVisibility(View.VISIBLE);
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }

            // The "0.#" pattern keeps at most one decimal, so a rating of 4.0 shows "4" and 3.46
            // shows "3.5".
            if (moduelsRatingCount.get(filteredList.get(position).getMid()) != null) {
                DecimalFormat df = new DecimalFormat("0.#");
                holder.ratingBar.setRating(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid())));
                holder.channelRating.setText(df.format(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid()))));
            } else {
                holder.channelRating.setText("0");
                holder.ratingBar.setRating(0);
            }

            if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }

            // Tapping the pin flips its state in the map, in the database and in the icon, using
            // the row's position at bind time.
            holder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                        holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        modulePinInfo.remove(filteredList.get(position).getMid());
                        garvezoDatabaseHandler.deleteMyPinsData(filteredList.get(position).getMid(), "1");
                    } else {
                        holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                        garvezoDatabaseHandler.insertMyPinsData(filteredList.get(position).getMid(), "1");
                        modulePinInfo.put(filteredList.get(position).getMid(), filteredList.get(position).getMid());
                    }
                }
            });

            // Only the first row gets the margin-free parameters, so the 3 px gap appears between
            // cards and not above the list.
            if (position == 0) {
                holder.cardView.setLayoutParams(paramsSec1);
            } else {
                holder.cardView.setLayoutParams(paramsSec2);
            }
        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }

        /**
         * A single filter is created the first time it is needed and then reused for every later
         * query.
         */
        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }

        /**
         * Holds the row's views so binding does not repeat findViewById, and handles taps on the
         * whole row.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules, acc_logo_text, channelRating, moduleCompletion, module_expiry;
            ImageView accountLogo;
            ImageView pinIcon;
            RelativeLayout channelLeftView;
            CardView cardView;
            RatingBar ratingBar;
            ProgressBar moduleProgress;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                channelRating = (TextView) itemView.findViewById(R.id.channelRatingIcon);
                moduleCompletion = (TextView) itemView.findViewById(R.id.module_completion);
                module_expiry = (TextView) itemView.findViewById(R.id.module_expiry);
                pinIcon = (ImageView) itemView.findViewById(R.id.channelPinIcon);
                moduleProgress = (ProgressBar) itemView.findViewById(R.id.moduleProgress);
                channelLeftView = (RelativeLayout) itemView.findViewById(R.id.accountLeft);
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Opens the details for whatever module now sits at this holder's position in
                // filteredList.
                onRecycleItemClick(filteredList.get(getPosition()));
            }
        }

        public class CustomFilter extends Filter {
            private ChannelModuleListAdapter mAdapter;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matches are collected into a new list here. They are taken only from
                // modulesList, which the filter never changes, so an empty search always brings
                // back every module.
                final ArrayList<ModulesDataBean> matches = new ArrayList<>();

                final FilterResults results = new FilterResults();

                // An empty query brings back all of modulesList in its original order.
                if (constraint.length() == 0) {
                    matches.addAll(modulesList);
                } else {
                    // The query is lowercased, trimmed and split on single spaces, and every term
                    // must appear in the module name or tags. Example: "fire safety" matches a
                    // module named "Fire Safety Basics". Two spaces in a row yield an empty term,
                    // which contains() always matches.
                    String filterPattern = constraint.toString().toLowerCase().trim();
                    String[] filterPatternArr = filterPattern.split(" ");
                    boolean flag;

                    for (ModulesDataBean mc : modulesList) {

                        flag = false;
                        for (String my_val : filterPatternArr) {
                            // A term that matches keeps the flag set and moves on to the next
                            // term. The first term that misses clears the flag and stops the loop,
                            // so a module is added only when every term matches.
                            if (mc.getModule_name().toLowerCase().contains(my_val) || mc.getModule_tags().toLowerCase().contains(my_val)) {
                                flag = true;
                                continue;
                            }
                            flag = false;
                            break;
                        }

                        if (flag == true) {
                            matches.add(mc);
                        }
                    }
                }
                // The result count is set together with the list, though publishResults reads only
                // the list.
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Publishing runs on the UI thread, refills filteredList in place from the
                // results and then redraws.
                filteredList.clear();
                filteredList.addAll((ArrayList<ModulesDataBean>) results.values);
                ChannelModuleListAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
