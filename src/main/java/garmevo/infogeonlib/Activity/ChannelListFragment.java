/*
 * Shows the locally stored channels as a paged carousel of up to three cards above a searchable,
 * pinnable list, and reloads them when a download broadcast arrives. onCreateView wires the
 * toolbar, drawer, search bar, pull-to-refresh and a ChannelRequestReceiver, then calls
 * setUpLocalData. That method reads the database on a new thread and posts the view rebuild to the
 * main looper through refresh. The adapter shares the fragment's channels list as its filtered
 * view, so search results, the carousel and the swipe actions all read the same list. The receiver
 * registered in onCreateView is unregistered in onDestroyView, and pin state lives in the static
 * channlesPinInfo map and in the database.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.SwipeController;
import garmevo.infogeonlib.CustomFonts.SwipeControllerActions;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ChannelListFragment extends Fragment {

    public static int clickedPosition;
    static boolean accountClicked;
    /**
     * Holds the channels shown on screen. It is cleared and refilled only inside the runnable
     * posted to the main looper. ChannelListAdapter keeps this same list as its filtered view, so
     * a search replaces its contents with the matches.
     */
    List<ContentListDataBean> channels = new ArrayList<>();
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    ChannelListAdapter acc_adapter;
    EditText inputSearch;
    TextWatcher searchWatcher;
    ImageView im_back, im_search;

    RecyclerViewEmptySupport channels_listview;
    SharedPreferences.Editor editSharedPreferences;
    RelativeLayout emptyRelative;
    CardView cardSearchTop;
    AppBarLayout appBar;
    Toolbar toolbar;
    /**
     * Bound to the main looper so the loader thread in setUpLocalData can hand list and view
     * changes back to the UI thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    SwipeController swipeController;
    RelativeLayout overView;
    SwipeRefreshLayout swipeView;
    /**
     * Maps a channel id to its module count as text. A channel is loaded only when it has an entry
     * here, and the adapter prints the value as the module label.
     */
    LinkedHashMap<String, String> channlesModCount = new LinkedHashMap<>();
    /**
     * The first card gets no margin from paramsSec1; every later card gets paramsSec2 with a 3
     * pixel top margin.
     */
    LinearLayout.LayoutParams paramsSec1;
    LinearLayout.LayoutParams paramsSec2;
    private static String cookie, token;
    private SharedPreferences sharedPreferences;
    ActionBar actionBar;
    CustomFontTextView emptyText;
    CarouselView carouselView;
    /**
     * Static set of pinned channel ids, keyed and valued by chid. It is refilled from the database
     * in onCreateView, and each pin tap updates both this map and the database.
     */
    public static LinkedHashMap<String, String> channlesPinInfo = new LinkedHashMap<>();
    /**
     * Public and static, so it can be set outside this fragment; setMenuVisibility clears it and
     * rebinds every row.
     */
    public static boolean homeChannelsPinRemoved = false;
    ProgressBar progressBar;

    /**
     * A value of -1 means no row is waiting; onRecycleItemClick stores the tapped row so onResume
     * can rebind it.
     */
    private static int lastClickedPos = -1;

    /**
     * Valid only for carousel positions 0 to 2, since setImageForPosition indexes this
     * three-element array directly.
     */
    int[] sampleImages = {R.drawable.user_camera, R.drawable.user_default, R.drawable.user_gallery};
    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            imageView.setImageResource(sampleImages[position]);
        }
    };
    /**
     * Builds one carousel page from channels at the same index. It returns null when the fragment
     * is detached or the list is empty. The page count is capped at min(3, channels.size()), so
     * position stays inside the list.
     */
    ViewListener viewListener = new ViewListener() {

        @Override
        public View setViewForPosition(final int position) {
            View customView=null;
            if(getActivity()!=null) {
                if(channels.size()>0) {

                    customView = getActivity().getLayoutInflater().inflate(R.layout.cardview_channel_top_layout, null);

                    ImageView channelImage = (ImageView) customView.findViewById(R.id.channelImage);
                    CustomFontTextView channelName = (CustomFontTextView) customView.findViewById(R.id.channelName);
                    CustomFontTextView channelDesc = (CustomFontTextView) customView.findViewById(R.id.channelDesc);
                    CustomFontTextView channelModules = (CustomFontTextView) customView.findViewById(R.id.channelModules);

                    Glide.with(getActivity())
                            .load(channels.get(position).getChannel_image())
                            .placeholder(R.drawable.channels_default_image)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(channelImage);

                    channelName.setText(channels.get(position).getChannel_name());
                    channelDesc.setText(channels.get(position).getChannel_desc());
                    // Gives a page label such as "2/3" for position 1 of three pages.
                    channelModules.setText(String.valueOf(position+1)+"/"+String.valueOf(carouselView.getPageCount()));

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    int dwidth = displaymetrics.widthPixels;
                    // Gives a 16:9 image height from the screen width; 1080 pixels wide becomes
                    // 1080 / 1.77777778 = 607.49..., truncated to 607.
                    int dheight = (int) (dwidth / 1.77777778);
                    // The layout pass requested here runs later, so it picks up the height set on
                    // the next line.
                    channelImage.requestLayout();
                    channelImage.getLayoutParams().height = dheight;

                    channelImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intentDetails = new Intent(getActivity(), ChannelDetailsActivity.class);
                            // ChannelDetailsActivity receives the same three extras as a tap on a
                            // list row.
                            intentDetails.putExtra("chid", channels.get(position).getChid());
                            intentDetails.putExtra("channel_name", channels.get(position).getChannel_name());
                            intentDetails.putExtra("channel_desc", channels.get(position).getChannel_desc());


                            // Shares the tapped image with the next screen under the transition
                            // name "channelImage".
                            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                    channelImage,
                                    "channelImage");
                            startActivity(intentDetails, activityOptionsCompat.toBundle());

                        }
                    });

                }
            }
            return customView;
        }
    };
    private boolean channelSwipe = false;
    //Tracker instance used to work with GoogleAnalytics
    Tracker tracker;
    AppCompatActivity activity;
    ChannelRequestReceiver channelReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.channel_list_overview_fragment_layout, container, false);

        toolbar = rootView.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Channels");
        toolbar.setNavigationIcon(R.drawable.drawer_shadow_new);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        // Casts the host to HomePageActivity, so this fragment must be hosted by that activity or
        // a ClassCastException follows.
        actionBar = ((HomePageActivity) getActivity()).getSupportActionBar();
        toolbar.setNavigationIcon(R.drawable.drawer_shadow_new);


        emptyRelative = rootView.findViewById(R.id.empty_view);
        paramsSec1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        paramsSec1.setMargins(0, 0, 0, 0);

        paramsSec2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins are in pixels, so the 3 pixel gap between cards does not scale with screen
        // density.
        paramsSec2.setMargins(0, 3, 0, 0);

        HomePageActivity homePageActivity = (HomePageActivity) getActivity();

        activity = (AppCompatActivity) getActivity();
        // Makes this fragment's toolbar the activity's action bar and shows the drawer icon as the
        // up indicator.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);

        DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        homePageActivity.navigationDrawer(mDrawerLayout, (ListView) getActivity().findViewById(R.id.left_drawer), 0);
        // A tap on the navigation icon opens the drawer from the start edge.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());


        // Loads pins stored with type "0", the same value passed when a pin is inserted or deleted
        // in the adapter.
        channlesPinInfo = garvezoDatabaseHandler.getContentPinInfo("0");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        emptyRelative = rootView.findViewById(R.id.empty_view);



        emptyText = (CustomFontTextView) rootView.findViewById(android.R.id.empty);

        overView = (RelativeLayout) rootView.findViewById(R.id.account_overview);

        // Obtain the shared Tracker instance.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        //For Preferences
        sharedPreferences = getActivity().getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();

        // to get cookie and token
        HashMap<String, String> data = GarvezoUtil.getCookieToken(getActivity());

        // Kept in static fields, so every instance of this fragment shares the last values read.
        cookie = data.get("Cookie");
        token = data.get("token");


        swipeView = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);
        cardSearchTop = rootView.findViewById(R.id.account_top_view);
        channels_listview = rootView.findViewById(R.id.accounts_list_view);
        channels_listview.setItemAnimator(new DefaultItemAnimator());
        channels_listview.setNestedScrollingEnabled(false);
        channels_listview.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        channels_listview.setFocusable(false);
        // Must run after channels_listview is found, because the swipe helper and its drawing
        // decoration attach to that view.
        initSwipe();

        inputSearch = rootView.findViewById(R.id.ed_account_search);
        im_back = (ImageView) rootView.findViewById(R.id.im_back_button);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);


        im_search = (ImageView) rootView.findViewById(R.id.search_button);
        appBar = rootView.findViewById(R.id.appbar);

        carouselView = (CarouselView) rootView.findViewById(R.id.carouselView);

        Color color = new Color();
        // A fully transparent stroke, page and fill color hides the carousel's page indicator.
        carouselView.setStrokeColor(color.parseColor("#00000000"));
        carouselView.setPageColor(color.parseColor("#00000000"));
        carouselView.setFillColor(color.parseColor("#00000000"));
        // The carousel advances every 6000 milliseconds.
        carouselView.setSlideInterval(6000);

        // Each onCreateView registers a new receiver for this action; onDestroyView unregisters
        // it.
        IntentFilter filter = new IntentFilter(ChannelRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        channelReceiver = new ChannelRequestReceiver();
        getActivity().registerReceiver(channelReceiver, filter);



        // Clearing the text fires the search watcher with an empty query, which restores every
        // channel and the carousel before the search card is swapped back for the app bar.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        });

        // The search card opens only when at least one channel is loaded.
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (channels.size() > 0) {
                        inputSearch.requestFocus();
                        appBar.setVisibility(View.GONE);
                        cardSearchTop.setVisibility(View.VISIBLE);
                        openKeyBoard();
                    }
                } catch (Exception e) {

                }
            }
        });


        // Called after every view is looked up, because the posted rebuild touches the carousel,
        // list, search field and progress bar.
        setUpLocalData();


        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputSearch.setHint("");
            }
        });


        //handle pull down for refresh
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.d("Swipe", "Refreshing Number");
                // When offline, the spinner is stopped at once and a snackbar is shown instead of
                // starting a download.
                boolean status = GarvezoUtil.isOnline(getActivity());
                if (status) {
                    // Tells ChannelRequestReceiver that this refresh came from a pull, so it stops
                    // the spinner once the reload broadcast arrives.
                    channelSwipe = true;

                    // Starts DownloadContentService with the four content flags set; the list
                    // reloads only when the PROCESS_RESPONSE broadcast reaches
                    // ChannelRequestReceiver.
                    Intent downloadIntent = new Intent(getActivity(), DownloadContentService.class);
                    downloadIntent.putExtra("channel", true);
                    downloadIntent.putExtra("module", true);
                    downloadIntent.putExtra("module_docs", true);
                    downloadIntent.putExtra("HTML", true);
                    getActivity().startService(downloadIntent);

                } else {
                    swipeView.setEnabled(true);
                    swipeView.setRefreshing(false);
                    Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
                }

            }
        });


        return rootView;
    }

    /**
     * Each call starts its own thread, and each thread posts a full rebuild, so the last post to
     * run decides what is shown.
     */
    private void setUpLocalData() {
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineAccountsData();
            }
        });
        thread.start();
    }

    /**
     * Runs on the thread started by setUpLocalData, so only database reads happen here. Every list
     * and view change goes through refresh, which posts to the main looper.
     */
    private void getOfflineAccountsData() {
        try {

            // Read first because the loop below uses these counts to decide which channels to
            // keep.
            channlesModCount = garvezoDatabaseHandler.getChannelsModulesCount();
            List<ContentListDataBean> channelList = garvezoDatabaseHandler.getAllChannelList("", "");
            System.out.println("Count>>>" + channelList.size());
            final List<ContentListDataBean> loaded = new ArrayList<>();
            // Keeps only channels that have a module count entry; with channels A, B and C and
            // counts only for A and C, loaded holds A and C.
            for (int i = 0; i < channelList.size(); i++) {
                if (channlesModCount.get(channelList.get(i).getChid()) != null) {
                    loaded.add(channelList.get(i));
                }
            }
            System.out.println("Count channel new>>>" + loaded.size());

            refresh.post(new Runnable() {
                @Override
                public void run() {

                    // Skips the rebuild when the fragment has been detached before the post runs,
                    // since the activity and window are then unavailable.
                    if (getActivity() != null) {
                        channels.clear();
                        channels.addAll(loaded);
                        if (channels.size() > 0) {
                            // Once channels exist, the empty view's text reads as a search with no
                            // result.
                            emptyText.setText("No match found.");
                        }
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int height = displaymetrics.heightPixels;
                        int dwidth = displaymetrics.widthPixels;
                        int dheight = (int) (dwidth / 1.77777778);
                        carouselView.requestLayout();
                        carouselView.getLayoutParams().height = dheight;
                        carouselView.setViewListener(viewListener);

                        // Caps the carousel at three pages: five channels give 3 pages, two give
                        // 2, none gives 0.
                        if(channels.size()>2){
                            carouselView.setPageCount(3);
                        }else
                            carouselView.setPageCount(channels.size());

                        // Each load builds a new adapter. Its constructor copies channels as the
                        // unfiltered set and keeps channels itself as the filtered list.
                        channels_listview.setAdapter(null);
                        if (channels != null && getActivity() != null) {
                            acc_adapter = new ChannelListAdapter(getActivity(), R.layout.channel_list_overview_single_layout, channels);
                            channels_listview.setAdapter(acc_adapter);
                            acc_adapter.notifyDataSetChanged();

                        }
                        channels_listview.setEmptyView(emptyRelative);
                        if (channels.size() > 0) {
                            emptyRelative.setVisibility(View.GONE);
                            carouselView.setVisibility(View.VISIBLE);
                        } else {
                            emptyRelative.setVisibility(View.VISIBLE);
                            carouselView.setVisibility(View.GONE);
                        }

                        // Removes the previous watcher so repeated loads do not stack watchers
                        // that filter old adapters.
                        if (searchWatcher != null) {
                            inputSearch.removeTextChangedListener(searchWatcher);
                        }
                        searchWatcher = new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                                try {
                                    // The carousel is shown only while the query is empty.
                                    if(cs.toString().isEmpty())
                                        carouselView.setVisibility(View.VISIBLE);
                                    else
                                        carouselView.setVisibility(View.GONE);
                                    acc_adapter.getFilter().filter(cs);
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


                            }

                            @Override
                            public void afterTextChanged(Editable arg0) {
                            }
                        };
                        inputSearch.addTextChangedListener(searchWatcher);

                        // The search field is hidden when no channel was loaded.
                        if (channels.size() == 0) {
                            inputSearch.setVisibility(View.GONE);
                        } else {
                            inputSearch.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Stores the tapped position so onResume rebinds that row after the details screen closes.
     */
    private void onRecycleItemClick(ContentListDataBean dataBean, int position, ImageView accountLogo) {
        try {
            lastClickedPos = position;

            Intent intent = new Intent(getActivity(), ChannelDetailsActivity.class);
            intent.putExtra("chid", dataBean.getChid());
            intent.putExtra("channel_name", dataBean.getChannel_name());
            intent.putExtra("channel_desc", dataBean.getChannel_desc());

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openKeyBoard() {
        try {
            // Runs 200 milliseconds later on the field's handler, and getActivity() is called only
            // when the runnable runs.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void closeKeyBoard() {
        try {

            // Hides the keyboard using the search field's window token, also after 200
            // milliseconds.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        try {
            // Stops a running pull-to-refresh spinner when the fragment stops; channelSwipe stays
            // set, so a later broadcast still resets the spinner.
            if (swipeView.isRefreshing()) {
                swipeView.setEnabled(true);
                swipeView.setRefreshing(false);
            }

        } catch (Exception e) {

        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Rebinds only the row tapped last, then resets the marker to -1 so it happens once.
        if (acc_adapter != null) {
            if (lastClickedPos != -1) {
                acc_adapter.notifyItemChanged(lastClickedPos);
                lastClickedPos = -1;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(channelReceiver);
    }

    /**
     * Keeps two lists: items is a copy of the full set taken at construction, and filteredData is
     * the caller's list itself. Filtering rewrites filteredData in place, and binding, item count
     * and clicks all read it.
     */
    public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        private ItemFilter mFilter;
        private List<ContentListDataBean> items = new ArrayList<ContentListDataBean>();
        private List<ContentListDataBean> filteredData;
        Context context;
        int resourceId;
        /**
         * When false, onBindViewHolder skips the logo letter, image loading and image sizing.
         */
        private boolean imageflag = true;

        public ChannelListAdapter(Context context, int resourceId, List<ContentListDataBean> items) {
            this.items.addAll(items);
            this.filteredData = items;
            this.context = context;
            this.resourceId = resourceId;
        }

        public void setImageFlag(boolean imageflag) {
            this.imageflag = imageflag;
        }

        /**
         * Indexes the filtered view, so a position here matches what is on screen.
         */
        public ContentListDataBean getSelectedItem(int position) {
            return filteredData.get(position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_overview_single_layout, null);

            ListHeaderViewHolder mh = new ListHeaderViewHolder(view);

            return mh;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
            final ListHeaderViewHolder holder = (ListHeaderViewHolder) holder1;
            holder.channel_name.setText(filteredData.get(position).getChannel_name());
            holder.channel_desc.setText(filteredData.get(position).getChannel_desc());
            // Shows the stored count text, such as "4 Modules" for "4", or "0 Modules" when the
            // channel has no entry.
            if (channlesModCount.get(filteredData.get(position).getChid()) != null)
                holder.channel_modules.setText(channlesModCount.get(filteredData.get(position).getChid()) + " Modules");
            else
                holder.channel_modules.setText("0 Modules");

            // Cycles four backgrounds by position: 0 orange, 1 purple, 2 pink, 3 yellow, and 6 % 4
            // = 2 gives pink. Positions are counted in the filtered list, so colors shift while a
            // search is active.
            int count = position % 4;
            if (count == 0) {
                holder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_orange_bg);
            } else if (count == 1) {
                holder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_purple_bg);
            } else if (count == 2) {
                holder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_pink_bg);
            } else {
                holder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_yellow_bg);
            }

            try {

                if (imageflag) {
                    holder.acc_logo_text.setVisibility(View.GONE);

                    // An empty channel name leaves the letter blank. The catch keeps the pin icon
                    // and card margins set below from being skipped.
                    String logoName = filteredData.get(position).getChannel_name();
                    holder.acc_logo_text.setText(logoName.isEmpty() ? "" : logoName.substring(0, 1).toUpperCase());
                    // A null or empty image URL falls back to the default drawable, without
                    // touching the image view's visibility.
                    if (filteredData.get(position).getChannel_image() != null && !filteredData.get(position).getChannel_image().equals("")) {

                        Glide.with(context)
                                .load(filteredData.get(position).getChannel_image())
                                .placeholder(R.drawable.channels_default_image)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.accountLogo);
                        holder.accountLogo.setVisibility(View.VISIBLE);

                    } else {
                        holder.accountLogo.setImageResource(R.drawable.channels_default_image);
                    }

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    int width = displaymetrics.widthPixels;
                    // The thumbnail is 40% of the screen width at 16:9; 1080 pixels gives 432 wide
                    // and 432 / 1.77777778 = 242.99..., truncated to 242 high.
                    int item_width = (int) (width / 2.5);
                    int item_height = (int) (item_width / 1.77777778);
                    holder.accountLogo.requestLayout();
                    holder.accountLogo.getLayoutParams().width = item_width;
                    holder.accountLogo.getLayoutParams().height = item_height;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Paints the pin state from the static map each time a row is bound.
            if (channlesPinInfo.get(filteredData.get(position).getChid()) != null) {
                holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }
            // The listener reads filteredData at the bound position when tapped. It removes the
            // pin from the map and the database, or inserts it into both, then swaps the icon
            // without a rebind.
            holder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (channlesPinInfo.get(filteredData.get(position).getChid()) != null) {
                        channlesPinInfo.remove(filteredData.get(position).getChid());
                        garvezoDatabaseHandler.deleteMyPinsData(filteredData.get(position).getChid(), "0");
                        holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                    } else {
                        garvezoDatabaseHandler.insertMyPinsData(filteredData.get(position).getChid(), "0");
                        channlesPinInfo.put(filteredData.get(position).getChid(), filteredData.get(position).getChid());
                        holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                    }

                }
            });
            // The same two LayoutParams objects are shared by every card.
            if (position == 0) {
                holder.cardView.setLayoutParams(paramsSec1);
            } else {
                holder.cardView.setLayoutParams(paramsSec2);
            }
        }

        @Override
        public int getItemCount() {
            return filteredData.size();
        }

        @Override
        public Filter getFilter() {
            // The filter is created once per adapter and reused for every query.
            if (mFilter == null) {
                mFilter = new ItemFilter();
            }
            return mFilter;
        }


        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // performFiltering runs on the Filter's worker thread and publishResults on the UI
                // thread. Matches are collected into a new list here, and publishResults copies
                // them into the shared list and asks for a rebind.
                final List<ContentListDataBean> matched = new ArrayList<ContentListDataBean>();
                final FilterResults results = new FilterResults();

                // An empty query restores the full copied set.
                if (constraint.length() == 0) {
                    matched.addAll(items);
                } else {

                    // every word of the query must appear in the channel name or tags
                    final String[] filterPattern = constraint.toString().toLowerCase().trim().split(" ");
                    for (final ContentListDataBean bean : items) {
                        boolean isStringMatched = false;
                        for (int i = 0; i < filterPattern.length; i++) {

                            if ((bean.getChannel_name().toLowerCase().contains(filterPattern[i])) || (bean.getChannel_tags().toLowerCase().contains(filterPattern[i]))) {

                                isStringMatched = true;
                            } else {
                                isStringMatched = false;
                                break;
                            }

                        }

                        if (isStringMatched) {
                            matched.add(bean);
                        }

                    }
                }

                results.values = matched;
                results.count = matched.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. Because filteredData is the fragment's channels list, the
                // carousel and swipe actions also see only the matches afterwards.
                filteredData.clear();
                filteredData.addAll((List<ContentListDataBean>) results.values);
                notifyDataSetChanged();
            }

        }


        /**
         * The whole row is clickable and forwards its current position in the filtered list.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules;
            ImageView accountLogo, pinIcon;
            TextView acc_logo_text;
            CardView cardView;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                pinIcon = (ImageView) itemView.findViewById(R.id.channelPinIcon);
                cardView = (CardView) itemView.findViewById(R.id.card_view);

                itemView.setOnClickListener(this);
            }


            @Override
            public void onClick(View v) {

                onRecycleItemClick(filteredData.get(getPosition()), getPosition(), accountLogo);
            }
        }

    }


    /**
     * Filters the current adapter on each text change; when no adapter exists yet, the exception
     * is caught and nothing happens. Returning false leaves the SearchView's default handling in
     * place.
     */
    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            try {

                acc_adapter.getFilter().filter(newText);
            } catch (Exception e) {

            }
            return false;
        }
    };


    /**
     * Swipe positions index channels, which holds the filtered matches after a search, so they
     * line up with the rows on screen.
     */
    private void initSwipe() {
        swipeController = new SwipeController(new SwipeControllerActions() {

            @Override
            public void onRightClicked(int position) {
                ContentListDataBean dataBean = channels.get(position);

                Intent intent = new Intent(getActivity(), ChannelModuleInfoActivity.class);
                intent.putExtra("chid", dataBean.getChid());
                // Type 0 marks the request as being for a channel.
                intent.putExtra("type", 0); //Channel
                startActivity(intent);
            }
        });
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(channels_listview);

        // Lets the swipe controller draw its buttons on every list redraw.
        channels_listview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c, getActivity());
            }
        });


    }

    /**
     * When the fragment's menu becomes visible and homeChannelsPinRemoved is set, the flag is
     * cleared and every row is rebound so pin icons match channlesPinInfo again.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            try {
                if (acc_adapter != null) {
                    if (homeChannelsPinRemoved) {
                        homeChannelsPinRemoved = false;
                        acc_adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Inner class, so it reloads this fragment's own data. The spinner is stopped only for a
     * refresh started by a pull, and the flag is reset on every broadcast.
     */
    public class ChannelRequestReceiver extends BroadcastReceiver {
        /**
         * Must match the action of the broadcast the download sends for the reload to happen.
         */
        public static final String PROCESS_RESPONSE = "garmevo.garvezo.intent.action.DATA_PROCESS_CHANNEL_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {

            setUpLocalData();

            if (channelSwipe) {
                swipeView.setRefreshing(false);
                swipeView.setEnabled(true);
            }
            channelSwipe = false;
        }
    }
}
