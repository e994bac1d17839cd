/*
 * Renders the home screen: a media carousel or a single banner, a channel strip with completion
 * percentages, the latest three modules, recent forms, hot leads and pinned items. All of it is
 * read from the local database and gated by the "content", "reporting" and "leads" preference
 * flags. onCreateView binds the views, registers broadcast receivers and calls
 * initialHomePageData, whose loaders read on worker threads and post view changes through the
 * main-looper Handler refresh. Typing in the search box swaps the dashboard for a result list
 * built by getOfflineHomeSearchData. Shared maps such as channlesModCount and moduleActiveList are
 * filled by getChannelData before the pins and search filters read them.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.Channels;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.io.File;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by HomePageActivity, because onCreateView casts getActivity() to it and to
 * AppCompatActivity and installs its own toolbar as the support action bar. Most fields are view
 * references bound once per view creation. The rest are data caches that worker threads write and
 * posted runnables read, so a field may still hold the previous load's data while a new load runs.
 */
public class LandingHomeFragmentRedesign extends Fragment {

    ImageView homeImageView;
    RelativeLayout overView;
    ImageView im_back, im_search, notification_icon, notification_countinfo;
    CardView homeImageCardview, newMsgCardview,
            noti_cardview, chat_cardview, rewards_cardview;
    RelativeLayout noti_count_rl;
    TextView notification_count;
    Tracker tracker;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    CustomFontTextView welcomeMsg;
    Toolbar toolbar;
    ActionBar actionBar;
    CustomFontTextView home_clear;
    /**
     * Static, so every instance shares the cookie and token read from GarvezoUtil.getCookieToken
     * in onCreateView. The swipe-refresh download tasks receive them.
     */
    private static String token, cookie;
    CustomFontTextView newMsgClear, unreadComm_count;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    public String gName = "All";
    EditText inputSearch;
    AppBarLayout appBar;
    NestedScrollView home_overallView;
    RecyclerViewEmptySupport home_list_view;
    RelativeLayout emptyRelative;
    SwipeRefreshLayout swipeView;
    /**
     * Feature flags read from preferences. "0" hides the matching sections and "1" lets matching
     * pins and search rows through. Any other value, such as the "" default, does neither:
     * sections stay visible, yet pins of that kind are dropped from the list without being
     * deleted.
     */
    String content = "";
    String form = "";
    String leads = "";
    String isFitbit;
    String strPosition;
    /**
     * channelsGlobal collects every channel getChannelData builds. channelsList, which the strip's
     * adapter shows, gets only channels that have a module count entry. The strip section is shown
     * when channelsGlobal is non-empty, so it can appear with an empty channelsList.
     */
    List<Channels> channelsGlobal = new ArrayList<>();
    List<Modules> modulesGlobal = new ArrayList<>();
    /**
     * Bound to the main looper, so worker threads use it to post view changes. onDestroyView
     * clears its queue, which also cancels the delayed receiver registration when the view is
     * destroyed within 1.5 s of creation.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    CustomFontTextView rewards_count;
    CustomFontTextView newModuleText;

    HashMap<String, Integer> unreadCommentValue = new HashMap<>();
    HashMap<String, ModulesDataBean> myChatModulesList = new HashMap<>();

    LinearLayout discussionLL, leaderboardLL, channel_count_linear, channel_dashboardLL,
            module_count_linear, module_completion_linear, forms_linearLayout, hotLeads_linearLayout,
            myPins_linearLayout, carousalLL,
            latestMod_linearLayout, channels_linearLayout, instant_alertLL, dataLL;
    private LinearLayout leads_more_lin_layout;

    /**
     * Maps a channel id to its module count as a decimal string, refreshed by getChannelData and
     * by channel pin rows. A channel with no entry counts as having no modules: its channel pins
     * reach the delete branch of getOfflineMyPinsData, and its modules stay out of
     * moduleActiveList.
     */
    LinkedHashMap<String, String> channlesModCount = new LinkedHashMap<>();
    /**
     * Maps a module id to its document count (a string) and to its viewed-document count.
     * getTopModules on a worker thread is the only code that fills them. Module pin rows divide
     * the second by the first to size their progress bar.
     */
    LinkedHashMap<String, String> modulesDocumentCount = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> ModulesViewedDocumentCount = new LinkedHashMap<>();

    /**
     * Filtered pins shown by my_pins_adapter. The adapter keeps this very list as its
     * filteredData, so swipe removals also shrink it.
     */
    List<MyPinsDataBean> myPins = new ArrayList<>();

    ArrayList<String> modules_data = new ArrayList<>();
    List<ReportListBean> reportListDB = new ArrayList<>();

    HomePageActivity homePageActivity = null;

    HomeImageRequestReceiver homeImageReceiver;

    HomeRefreshRequestReceiver homeRefreshRequestReceiver;

    RewardListReceiver reward_receiver;

    MyHomeSearchAdapter homeSearchAdapter = null;
    /**
     * Set by getOfflineMyPinsData. accountsGuids maps an account pin's id to the guid passed to
     * the account screen. accountsNames maps an account guid to its name, which decides whether
     * account-bound form pins and search rows are kept and how they are labelled.
     */
    LinkedHashMap<String, String> accountsGuids = new LinkedHashMap<>();
    LinkedHashMap<String, String> accountsNames = new LinkedHashMap<>();
    int comPerc = 0;

    CustomFontTextView moduleCount, moduleCompletion, channelCount;
    RelativeLayout latest_mod_more, latest_form_more;
    TextView latestModMore, latestFormMore;
    View seperation1, seperation2, seperation3;

    /**
     * Number of channels that have at least one module; recomputed by setActiveModules and
     * getOfflineHomeSearchData.
     */
    int channelCountValue = 0;

    /**
     * Ids of active modules within channels that have modules, from getAllActvieModulesList.
     * Module pins are kept only when their id is in this list, and the search query receives it as
     * well.
     */
    ArrayList<String> moduleActiveList = new ArrayList<>();


    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * The same host object as homePageActivity, typed as AppCompatActivity for
     * setSupportActionBar.
     */
    AppCompatActivity activity;

    LinearLayout formsub_parent_lin_layout;

    CardView cardSearchTop, channel_cardView, form_cardView, pin_cardView;

    /**
     * Static, so the current search text survives view recreation. setHomeImage and
     * setMenuVisibility reopen the search bar with it, and the back button clears it.
     */
    public static String homeSearchStr = "";

    /**
     * channelIsFromHome is set to true when openFormFromNid routes a customer form to
     * AccountSelectActivity.
     */
    static boolean accountClicked, channelIsFromHome;

    CardView leaderboard_cardview, discussion_cardview;

    CustomFontTextView rank_position;
    private Channels channel;

    private LeadsAdapter leadsAdapter;
    private ChannelsAdapter channelsAdapter;
    private ModulesAdapter modulesAdapter;
    private FormsAdapter formsAdapter;
    MyPinsListAdapter my_pins_adapter;
    TextView leadsSeeMore, position_count;
    /**
     * Set by parseJSON from the stored leaderboard; userRank drives the badge or text shown by
     * setUserRank.
     */
    String userScore, userRank;
    ImageView userRankIV, drawer_icon;
    CustomFontTextView userRankTv;
    CarouselView carouselView;
    private RecyclerView channelRecyclerView;
    private RecyclerView modulesRecyclerView;
    private RecyclerView formListRecyclerView;
    private RecyclerView leadsRecyclerView;

    RecyclerViewEmptySupport mypins_listview;
    CustomFontTextView pins_see_more, forms_see_more, channels_see_more;

    private FormsList formsListData;
    private LeadsBean leadsBean;

    private List<Channels> channelsList = new ArrayList<Channels>();
    private List<Modules> modulesList = new ArrayList<Modules>();
    private List<ReportListBean> formsList = new ArrayList<>();
    private List<LeadsBean> leadsBeans = new ArrayList<>();
    /**
     * getFormListCount holds the total form count from getFormsList. Its posted runnable reads it
     * to build the "+N More" label.
     */
    int outboxCount = 0, getFormListCount;

    /**
     * Parsed from the "home_images" preference by setHomeImage. The carousel page builder reads
     * each element for "filemime", "fid" and "entity_id".
     */
    JSONArray homeImagesArray = null;

    /**
     * The carousel video that lifecycle callbacks pause or rewind. It is set when a video page is
     * built and when a video page is selected, so it holds whichever happened last.
     */
    VideoView currentVideoView = null;

    /**
     * Reused by the swipe drawing on every frame, which only changes its color.
     */
    private Paint paint = new Paint();

    /**
     * Carousel pages by position, filled by setViewForPosition. Slots not yet built hold null.
     */
    ArrayList<View> caroselView = new ArrayList<>();

    /**
     * caroselPosition is the page whose video onPageSelected pauses on the next change.
     * caroselLastPosition stops a repeated selection of the same page from being handled twice.
     * Both start at 0, the first page.
     */
    private int caroselPosition = 0;
    private int caroselLastPosition = 0;

    /**
     * Binds every view and wires the toolbar to the activity's drawer. It loads the token and
     * cookie, then sets up search, section clicks, receivers and pull-to-refresh. Finally it fills
     * the page through initialHomePageData. It runs on each view creation, so listeners and
     * receivers are set up anew each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.landing_home_fragment_layout_redesign, container, false);
        drawer_icon = view.findViewById(R.id.drawer_icon);

        toolbar = view.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Home");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        actionBar = ((HomePageActivity) getActivity()).getSupportActionBar();
        homePageActivity = (HomePageActivity) getActivity();
        activity = (AppCompatActivity) getActivity();

        activity.setSupportActionBar(toolbar);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);

        // These four boundaries are computed only here, so they stay fixed until the view is
        // recreated. setHomeMessageView and setWelcomeMessage compare them against
        // GarvezoUtil.getLongUnixTime(), so both must be on the same time scale.
        morningStart = GarvezoUtil.getMorningStartUnixTime();
        moringEnd = GarvezoUtil.getMorningUnixTime();
        afternoonEnd = GarvezoUtil.getAfternoonUnixTime();
        nextDayMorningStart = GarvezoUtil.getMorningNextDayStartUnixTime();
        leaderboardLL = (LinearLayout) view.findViewById(R.id.leaderboardLL);
        discussionLL = (LinearLayout) view.findViewById(R.id.discussionLL);
        channel_count_linear = (LinearLayout) view.findViewById(R.id.channel_count_linear);
        channel_dashboardLL = (LinearLayout) view.findViewById(R.id.channel_dashboardLL);
        module_count_linear = (LinearLayout) view.findViewById(R.id.module_count_linear);
        module_completion_linear = (LinearLayout) view.findViewById(R.id.module_completion_linear);
        homeImageCardview = (CardView) view.findViewById(R.id.home_image_cardview);
        newMsgCardview = (CardView) view.findViewById(R.id.new_mod_cardview);
        discussion_cardview = (CardView) view.findViewById(R.id.discussion_cardview);
        leaderboard_cardview = (CardView) view.findViewById(R.id.leaderboard_cardview);
        homeImageView = (ImageView) view.findViewById(R.id.home_image);
        userRankIV = (ImageView) view.findViewById(R.id.userRankIV);
        userRankTv = (CustomFontTextView) view.findViewById(R.id.userRankTv);
        rewards_count = (CustomFontTextView) view.findViewById(R.id.rewards_count);
        noti_cardview = (CardView) view.findViewById(R.id.noti_cardview);
        chat_cardview = (CardView) view.findViewById(R.id.chat_cardview);
        rewards_cardview = (CardView) view.findViewById(R.id.rewards_cardview);
        inputSearch = (EditText) view.findViewById(R.id.ed_account_search);
        im_back = (ImageView) view.findViewById(R.id.im_back_button);
        im_search = (ImageView) view.findViewById(R.id.search_button);
        notification_icon = (ImageView) view.findViewById(R.id.notification_icon);
        notification_countinfo = (ImageView) view.findViewById(R.id.notification_countinfo);
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        home_overallView = (NestedScrollView) view.findViewById(R.id.home_overallView);
        home_list_view = (RecyclerViewEmptySupport) view.findViewById(R.id.home_list_view);
        formsub_parent_lin_layout = (LinearLayout) view.findViewById(R.id.formsub_parent_lin_layout);
        emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_view);
        carouselView = (CarouselView) view.findViewById(R.id.carouselHomeView);
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue,
                R.color.red,
                R.color.lightgreen);
        home_list_view.setEmptyView(emptyRelative);
        home_list_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The drawer and its list belong to the host activity's layout, not this fragment's.
        // navigationDrawer configures them with HomePageActivity.bottom_pos, and the navigation
        // icon opens the drawer from the start edge.
        final DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        ListView mDrawerList = (ListView)getActivity().findViewById(R.id.left_drawer);
        homePageActivity.navigationDrawer(mDrawerLayout,mDrawerList,HomePageActivity.bottom_pos);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null)
                    mDrawerLayout.openDrawer(Gravity.START);
            }
        });


        latest_mod_more = (RelativeLayout) view.findViewById(R.id.latest_mod_more);
        latest_form_more = (RelativeLayout) view.findViewById(R.id.latest_form_more);

        latestModMore = (TextView) view.findViewById(R.id.latestModMore);
        latestFormMore = (TextView) view.findViewById(R.id.latestFormMore);

        channels_linearLayout = (LinearLayout) view.findViewById(R.id.channels_linearLayout);
        latestMod_linearLayout = (LinearLayout) view.findViewById(R.id.latestMod_linearLayout);
        forms_linearLayout = (LinearLayout) view.findViewById(R.id.forms_linearLayout);
        hotLeads_linearLayout = (LinearLayout) view.findViewById(R.id.hotLeads_linearLayout);
        leads_more_lin_layout = (LinearLayout) view.findViewById(R.id.leads_more_lin_layout);
        leadsSeeMore = (TextView) view.findViewById(R.id.leadsSeeMore);
        myPins_linearLayout = (LinearLayout) view.findViewById(R.id.myPins_linearLayout);
        carousalLL = (LinearLayout) view.findViewById(R.id.carousalLL);

        channel_cardView = (CardView) view.findViewById(R.id.channles_cardview);


        modulesRecyclerView = (RecyclerView) view.findViewById(R.id.modules_recView);

        channelRecyclerView = (RecyclerView) view.findViewById(R.id.channels_recView);

        formListRecyclerView = (RecyclerView) view.findViewById(R.id.forms_recView);

        leadsRecyclerView = (RecyclerView) view.findViewById(R.id.leads_recView);


        home_clear = (CustomFontTextView) view.findViewById(R.id.msg_clear);
        unreadComm_count = (CustomFontTextView) view.findViewById(R.id.unreadComm_count);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());
        // Names used by module pin rows and module search rows, keyed by the id those rows carry
        // in chid. setMenuVisibility reloads it each time the page becomes current.
        channelModTitels = garvezoDatabaseHandler.getAllChannelModuleName(1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null)
                    mDrawerLayout.openDrawer(Gravity.START);
            }
        });
        welcomeMsg = (CustomFontTextView) view.findViewById(R.id.welcome_msg);
        // Analytics tracker from the application class. The cast requires the app's Application to
        // be GoogleAnalyticsApplication.
        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // The private "garvezo" preferences hold values read or written across this class: the
        // feature flags, the home image data, the clear timestamps, the rewards and notification
        // timestamps, the first name and the uid.
        sharedPreferences = getActivity().getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        HashMap<String, String> tokenCookie = GarvezoUtil.getCookieToken(getActivity());
        // Both values come from the map under the keys "Cookie" and "token" and are passed to
        // every download task started by a pull to refresh.
        cookie = tokenCookie.get("Cookie");
        token = tokenCookie.get("token");
        cardSearchTop = (CardView) view.findViewById(R.id.account_top_view);

        pin_cardView = (CardView) view.findViewById(R.id.pins_cardview);
        instant_alertLL = (LinearLayout) view.findViewById(R.id.instant_alertLL);
        dataLL = (LinearLayout) view.findViewById(R.id.dataLL);
        mypins_listview = (RecyclerViewEmptySupport) view.findViewById(R.id.mypins_listview);
        // The pins list sits inside the nested scroll view, so its own nested scrolling is off and
        // the outer view scrolls it.
        mypins_listview.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mypins_listview.setNestedScrollingEnabled(false);
        // initSwipe attaches the swipe-to-delete helper to mypins_listview, so it has to run after
        // that list is bound above.
        initSwipe();
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        seperation1 = (View) view.findViewById(R.id.seperation1);
        seperation2 = (View) view.findViewById(R.id.seperation2);
        seperation3 = (View) view.findViewById(R.id.seperation3);

        content = sharedPreferences.getString("content", "");
        form = sharedPreferences.getString("reporting", "");
        leads = sharedPreferences.getString("leads", "");

        carouselView.setStrokeColor(new Color().parseColor("#FFFFFF"));
        carouselView.setPageColor(new Color().parseColor("#00000000"));
        carouselView.setFillColor(new Color().parseColor("#FFFFFF"));
        // The carousel advances automatically every 6000 ms. Video pages pause and resume that
        // cycle through pauseCarousel and playCarousel.
        carouselView.setSlideInterval(6000);
        // Clearing the banner stores the current Unix time. setHomeMessageView keeps the card
        // hidden until the time slot in which it was cleared has ended.
        home_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSharedPreferences.putLong("home_image_clear_timestamp", GarvezoUtil.getLongUnixTime()).commit();
                homeImageCardview.setVisibility(View.GONE);
                homeImageView.setVisibility(View.GONE);
            }
        });
        // Leaving search clears homeSearchStr first, so later setHomeImage or setMenuVisibility
        // calls do not reopen the search bar. Clearing the text also fires the watcher, which
        // shows the dashboard again.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    homeSearchStr = "";
                    home_overallView.setVisibility(View.VISIBLE);
                    home_list_view.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.GONE);
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opening search hides the app bar, shows the search card and asks for the keyboard. The
        // focus request comes first so the keyboard targets inputSearch.
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    openKeyBoard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each edit saves the text in homeSearchStr. Non-empty text starts a new search thread on
        // every keystroke. getOfflineHomeSearchData discards results whose key no longer matches
        // the box, so only the latest search is shown.
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    homeSearchStr = s.toString();
                    if (s.toString().isEmpty()) {
                        home_overallView.setVisibility(View.VISIBLE);
                        home_list_view.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.GONE);
                    } else if (s.length() >= 1) {
                        setUpLocalHomeSearchData();
                        home_overallView.setVisibility(View.GONE);
                        home_list_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Repeats the visibility switch after every edit. The dashboard and result list are
            // therefore set even when onTextChanged threw, since its exception is swallowed there.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    home_overallView.setVisibility(View.VISIBLE);
                    home_list_view.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.GONE);

                } else {
                    home_overallView.setVisibility(View.GONE);
                    home_list_view.setVisibility(View.VISIBLE);
                }
            }
        });
        // The pager and its dot tabs are filled by setupViewPager and tabLayout.setupWithViewPager
        // in initialHomePageData.
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        tabLayout = (TabLayout) view.findViewById(R.id.tabDots);
        // The leaderboard row and the rewards card both open ProfileActivityTab; only the rewards
        // card adds "fromHome" as true.
        leaderboardLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ProfileActivityTab.class);
                startActivity(i);
            }
        });
        discussionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), PendingChatModuleListActivity.class);
                startActivity(i);
            }
        });
        instant_alertLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), InstantAlertsActivity.class);
                getActivity().startActivity(i);
            }
        });
        dataLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), GarmevoAnalyticsActivity.class);
                getActivity().startActivity(i);
            }
        });

        rewards_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ProfileActivityTab.class);
                i.putExtra("fromHome",true);
                startActivity(i);
            }
        });

        // The home refresh receiver is registered at once, so a download that ends as the tab is
        // made still reloads it. The three others are registered 1.5 s after the view is created,
        // so broadcasts sent before then are not received by them. onDestroyView unregisters each
        // one only if its field was set.
        homeRefreshRequestReceiver = new HomeRefreshRequestReceiver();
        IntentFilter mStatusIntentFilter3 = new IntentFilter(
                HomeRefreshRequestReceiver.PROCESS_RESPONSE);
        // The channel, module and module-document download broadcasts of other screens are added
        // to the same filter, so finishing any of those downloads also reloads the home page.
        mStatusIntentFilter3.addAction(ChannelListFragment.ChannelRequestReceiver.PROCESS_RESPONSE);
        mStatusIntentFilter3.addAction(ChannelDetailsActivity.ModuleRequestReceiver.PROCESS_RESPONSE);
        mStatusIntentFilter3.addAction(ModuleDocumentsDetailsActivity.ModuleRequestReceiver.PROCESS_RESPONSE);
        mStatusIntentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(homeRefreshRequestReceiver, mStatusIntentFilter3);
        // The three receiver fields are assigned only inside this runnable, so they stay null if
        // the view is destroyed first. In that case onDestroyView's removeCallbacksAndMessages
        // cancels the runnable before it runs.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                receiver = new LeaderboardRequestReceiver();
                IntentFilter mStatusIntentFilter = new IntentFilter(
                        LeaderboardRequestReceiver.PROCESS_RESPONSE);
                mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                getActivity().registerReceiver(receiver, mStatusIntentFilter);
                homeImageReceiver = new HomeImageRequestReceiver();
                IntentFilter mStatusIntentFilter1 = new IntentFilter(
                        HomeImageRequestReceiver.PROCESS_RESPONSE);
                mStatusIntentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
                getActivity().registerReceiver(homeImageReceiver, mStatusIntentFilter1);
                reward_receiver = new RewardListReceiver();
                IntentFilter mStatusIntentFilter2 = new IntentFilter(
                        RewardListReceiver.PROCESS_RESPONSE);
                mStatusIntentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
                getActivity().registerReceiver(reward_receiver, mStatusIntentFilter2);
            }
        }, 1500);

        // Online, a pull starts the push and download services and the account, profile field,
        // code search and taxonomy tasks. HomeRefreshRequestReceiver stops the spinner later, when
        // a matching broadcast arrives. Offline, the spinner stops at once and a toast asks for a
        // connection.
        swipeView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.d("Swipe", "Refreshing Number");
                        if (GarvezoUtil.isOnline(getActivity())) {
                            Intent startPushData = new Intent(getActivity(), ConnectionPushDataToSever.class);
                            getActivity().startService(startPushData);
                            Intent services = new Intent(getActivity(), DownloadService.class);
                            getActivity().startService(services);
                            Intent i = new Intent(getActivity(), DownloadContentService.class);
                            i.putExtra("channel", true);
                            i.putExtra("module", true);
                            i.putExtra("module_docs", true);
                            i.putExtra("HTML", true);
                            getActivity().startService(i);
                            Intent serviceLeads = new Intent(getActivity(), DownloadLeadService.class);
                            getActivity().startService(serviceLeads);
                            DownloadAccountListAsycTask downloadAccountListAsycTask = new DownloadAccountListAsycTask();
                            downloadAccountListAsycTask.getAllAccountsData(getActivity(), cookie, token);
                            DownloadAccountProfileFieldAsycTask downloadAccountProfileFieldAsycTask = new DownloadAccountProfileFieldAsycTask();
                            downloadAccountProfileFieldAsycTask.getAllAccountsProfileFieldData(getActivity(), cookie, token);
                            DownloadAccountProfileFieldDataAsycTask downloadAccountProfileFieldDataAsycTask = new DownloadAccountProfileFieldDataAsycTask();
                            downloadAccountProfileFieldDataAsycTask.getAllAccountsProfileFieldUserData(getActivity(), cookie, token, null);
                            DownloadCodeSearchAsyncTask downloadCodeSearchAsyncTask = new DownloadCodeSearchAsyncTask();
                            downloadCodeSearchAsyncTask.getCodeSearchData(getActivity(), cookie, token, null, null, null);
                            DownloadTaxonomyTermAsyncTask downloadUserGroupAsycTask = new DownloadTaxonomyTermAsyncTask();
                            downloadUserGroupAsycTask.getAllTaxonomyTerms(getActivity(), cookie, token);

                        } else {
                            swipeView.setRefreshing(false);
                            swipeView.setEnabled(true);
                            GarvezoUtil.showToast(getActivity(), "Please turn on your Wi-Fi or Mobile Data for continue.");
                        }

                    }
                });
        // Called last, after every view, the preferences and the database handler are set, since
        // its loaders touch all of them.
        initialHomePageData();

        return view;
    }


    /**
     * Reloads every section. It re-reads the three flags so a refresh broadcast picks up flag
     * changes. The channel strip, pager and leaderboard load on the calling thread, the pins on
     * their own thread, and notifications, latest modules, forms and leads on one shared worker
     * thread. HomeRefreshRequestReceiver calls it again later, and each loader then builds a fresh
     * adapter.
     */
    private void initialHomePageData() {
        content = sharedPreferences.getString("content", "");
        form = sharedPreferences.getString("reporting", "");
        leads = sharedPreferences.getString("leads", "");
        // Posted rather than called, so the banner or carousel is built on the main thread after
        // this method's remaining work.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                setHomeImage();
            }
        });
        // The flags decide the whole block only when all three agree. Mixed flags, such as content
        // "1", reporting "0" and leads "1", match neither branch, and the loaders below set each
        // section's visibility themselves.
        if ((content.equals("0")) && (form.equals("0")) && (leads.equals("0"))) {
            carousalLL.setVisibility(View.GONE);
            channels_linearLayout.setVisibility(View.GONE);
            latestMod_linearLayout.setVisibility(View.GONE);
            forms_linearLayout.setVisibility(View.GONE);
            hotLeads_linearLayout.setVisibility(View.GONE);
        } else if ((!(content.equals("0"))) && (!(form.equals("0"))) && (!(leads.equals("0")))) {
            carousalLL.setVisibility(View.VISIBLE);
            channels_linearLayout.setVisibility(View.VISIBLE);
            latestMod_linearLayout.setVisibility(View.VISIBLE);
            forms_linearLayout.setVisibility(View.VISIBLE);
            hotLeads_linearLayout.setVisibility(View.VISIBLE);
        }

        // The pager needs its adapter before setupWithViewPager, so the dot tabs are made from its
        // pages.
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);

        // Runs on the calling thread and must precede the pins load: it refreshes channlesModCount
        // and moduleActiveList, which getOfflineMyPinsData filters with.
        getChannelData();
        // These four loaders run one after another on a single worker thread. Each reads the
        // database there and posts its own view changes through refresh.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                setUpNotificationView();
                getTopModules();
                getFormsList();
                getLeads();
            }
        });
        thread.start();
        setUpLocalMyPinsData();
        parseJSON();
        // With content off, the leaderboard and discussion rows and their separators are hidden.
        if (content.equals("0")) {
            leaderboardLL.setVisibility(View.GONE);
            seperation1.setVisibility(View.GONE);
            discussionLL.setVisibility(View.GONE);
            seperation2.setVisibility(View.GONE);
        } else {
            leaderboardLL.setVisibility(View.VISIBLE);
            seperation1.setVisibility(View.VISIBLE);
            discussionLL.setVisibility(View.VISIBLE);
            seperation2.setVisibility(View.VISIBLE);
        }
        // Insights row is shown only when the int flag "garmevo_insights" is exactly 1.
        if (sharedPreferences.getInt("garmevo_insights", 0) == 1) {
            dataLL.setVisibility(View.VISIBLE);
            seperation3.setVisibility(View.VISIBLE);
        } else {
            dataLL.setVisibility(View.GONE);
            seperation3.setVisibility(View.GONE);
        }
        // seperation3 is shared with the insights row and set again here, so the alert count
        // decides it last. For example, insights on with no instant alerts gives a visible
        // insights row with no separator.
        if (garvezoDatabaseHandler.getAllInstantAlerts("").size() == 0) {
            instant_alertLL.setVisibility(View.GONE);
            seperation3.setVisibility(View.GONE);
        } else {
            instant_alertLL.setVisibility(View.VISIBLE);
            seperation3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from worker threads by onResume and RewardListReceiver. The database reads run on the
     * calling thread and the view changes are posted. It counts rewards newer than
     * "rewards_last_seen_time", which is 0 (counting every reward) when never set. Exactly one
     * reward hides the card and opens a dialog. More than one shows the card with the count, and
     * none hides the card.
     */
    public void showRewardsData() {
        try {
            long lastTime = sharedPreferences.getLong("rewards_last_seen_time", 0l);
            final int rewardCount = garvezoDatabaseHandler.getRewardsCount(String.valueOf(lastTime));
            final ArrayList<RewardsDataBean> rewardsarrayList = garvezoDatabaseHandler.getRewardsDataList("");
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (rewardCount == 1) {
                        rewards_cardview.setVisibility(View.GONE);
                        final Dialog dialog = new Dialog(getActivity());
                        final RewardsDataBean rewardsDataBean = rewardsarrayList.get(0);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.homepage_reward_dialog);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setCancelable(true);
                        dialog.show();
                        // Only the dialog's action button resets dialogIsShown. Closing it another
                        // way leaves the flag true, so RewardListReceiver stops starting this
                        // method, while onResume still calls it.
                        dialogIsShown = true;
                        ImageView cancel = (ImageView) dialog.findViewById(R.id.finishButton);
                        ImageView rewards_back = (ImageView) dialog.findViewById(R.id.insideRewardbackImg);
                        CustomFontTextView action_buttonTv = (CustomFontTextView) dialog.findViewById(R.id.unbox_giftTV);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        action_buttonTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), ProfileActivityTab.class);
                                intent.putExtra("fromHome",true);
                                startActivity(intent);
                                dialog.dismiss();
                                dialogIsShown = false;
                            }
                        });
                    } else if (rewardCount == 0) {
                        rewards_cardview.setVisibility(View.GONE);
                    } else if (rewardCount > 1) {
                        rewards_cardview.setVisibility(View.VISIBLE);
                        rewards_count.setText(String.valueOf(rewardCount));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread and builds the channel strip. For each channel it takes the module
     * count from channlesModCount and the completed count from the database, then computes a
     * whole-number percentage. For example, 7 of 20 modules gives 35 and 2 of 3 gives 66.
     * channelsAdapter wraps channelsList itself, which is cleared and refilled below before the
     * adapter is attached at the end.
     */
    private void getChannelData() {
        channelsAdapter = new ChannelsAdapter(channelsList, getActivity());
        channelRecyclerView.setHasFixedSize(true);
        channlesModCount = garvezoDatabaseHandler.getChannelsModulesCount();
        int unreadComm_count_status = garvezoDatabaseHandler.getModuleChatUnreadOverallCount();
        unreadComm_count.setText(String.valueOf(unreadComm_count_status));
        if (unreadComm_count_status == 0) {
            unreadComm_count.setVisibility(View.GONE);
        }
        // Also refreshes channelCountValue and moduleActiveList, which the pins filter reads
        // afterwards.
        setActiveModules();
        List<ContentListDataBean> cList = garvezoDatabaseHandler.getAllChannelList("", "");
        channelsGlobal.clear();
        channelsList.clear();
        if (content.equals("0")) {
            channels_linearLayout.setVisibility(View.GONE);
        } else {
            channels_linearLayout.setVisibility(View.VISIBLE);
        }
        if (!content.equals("0")) {
            for (int i = 0; i < cList.size(); i++) {
                Channels channels = new Channels();
                ContentListDataBean contentListDataBean = cList.get(i);
                channels.setChannel_image(contentListDataBean.getChannel_image());
                channels.setChannel_name(contentListDataBean.getChannel_name());
                channels.setChid(contentListDataBean.getChid());
                channels.setCh_desc(contentListDataBean.getChannel_desc());
                String moduleCount = channlesModCount.get(contentListDataBean.getChid());
                if (moduleCount != null) {
                    int modulecompletionCount = garvezoDatabaseHandler.getChannelCompletedModulesCount(contentListDataBean.getChid());
                    int comPerc = (modulecompletionCount * 100) / Integer.parseInt(moduleCount);
                    channels.setChannel_modules(moduleCount);
                    channels.setChannel_percent(String.valueOf(comPerc));
                    channelsList.add(channels);
                }
                channelsGlobal.add(channels);
            }
        }
        // The section shows whenever some channel exists and content is on, even if no channel has
        // modules and the strip stays empty.
        if ((channelsGlobal.size() == 0) || (content.equals("0"))) {
            channels_linearLayout.setVisibility(View.GONE);
        } else {
            channels_linearLayout.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        channelRecyclerView.setLayoutManager(linearLayoutManager);
        channelRecyclerView.setItemAnimator(new DefaultItemAnimator());
        channelRecyclerView.setAdapter(channelsAdapter);

    }

    /**
     * Counts the channels that have an entry in the database's module counts and passes their ids
     * to getAllActvieModulesList. moduleActiveList therefore covers only modules under such
     * channels.
     */
    private void setActiveModules() {
        ArrayList<String> channelList = new ArrayList<>();
        ArrayList<ContentListDataBean> channelListDB = garvezoDatabaseHandler.getAllChannelList("", "");
        LinkedHashMap<String, String> channelModMap = garvezoDatabaseHandler.getChannelsModulesCount();
        channelCountValue = 0;
        for (int i = 0; i < channelListDB.size(); i++) {
            if (channelModMap.get(channelListDB.get(i).getChid()) != null) {
                channelCountValue = channelCountValue + 1;
                channelList.add(channelListDB.get(i).getChid());
            }
        }
        moduleActiveList = garvezoDatabaseHandler.getAllActvieModulesList("", channelList);
    }

    /**
     * Runs on a worker thread. It takes the first three rows of getLast60DaysModulesData, in the
     * order the database returns them. Each row's completion is viewed documents times 100 over
     * its document count, or 100 once its completed date is not "0"; for example, 3 viewed of 8
     * gives 37. The list swap and the new adapter happen in the posted runnable, on the main
     * thread.
     */
    private void getTopModules() {
        ArrayList<Modules> mList = garvezoDatabaseHandler.getLast60DaysModulesData();
        System.out.println("asfsa" + mList.size());
        modulesDocumentCount = garvezoDatabaseHandler.getModulesDocumentsCount();
        ModulesViewedDocumentCount = garvezoDatabaseHandler.getModulesDocumentsViewedCount();

        final ArrayList<Modules> topModules = new ArrayList<>();
        int listCount = mList.size();
        if (listCount > 3) {
            listCount = 3;
        }
        for (int a = 0; a < listCount; a++) {
            Modules contentListDataBean = mList.get(a);
            String mid = contentListDataBean.getMid();
            String docCount = "";
            if (modulesDocumentCount.containsKey(mid)) {
                docCount = modulesDocumentCount.get(mid);
            }
            int docViewedCount = 0;
            if (ModulesViewedDocumentCount.containsKey(mid)) {
                docViewedCount = ModulesViewedDocumentCount.get(mid);
            }
            int perCom = 0;
            // A missing or "0" document count gives 0 instead of a division. A parse failure or a
            // null completed date lands in the catch and keeps the percentage reached so far.
            try {
                if (docCount.equals("0") || docCount.equals("")) {
                    perCom = 0;
                } else {
                    perCom = (docViewedCount * 100) / Integer.parseInt(docCount);
                }
                if (contentListDataBean.getCompleted_date().equals("0")) {

                } else {
                    perCom = 100;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            contentListDataBean.setPercent_completed(String.valueOf(perCom));
            topModules.add(contentListDataBean);

        }
        final ArrayList<Modules> modulesData = mList;
        refresh.post(new Runnable() {
            @Override
            public void run() {
                modulesGlobal.clear();
                modulesGlobal.addAll(topModules);
                modulesList.clear();
                modulesList.addAll(topModules);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                modulesRecyclerView.setLayoutManager(linearLayoutManager);
                modulesAdapter = new ModulesAdapter(modulesList, getActivity());
                modulesRecyclerView.setHasFixedSize(true);
                modulesRecyclerView.setItemAnimator(new DefaultItemAnimator());
                modulesRecyclerView.setAdapter(modulesAdapter);
                // The "More" link counts every recent module past the three shown. Five recent
                // modules give "+2 More", and three or fewer hide the link.
                int cListCount = modulesData.size();
                if (cListCount <= 3) {
                    latest_mod_more.setVisibility(View.GONE);
                } else {
                    String pendCount = "+" + String.valueOf(cListCount - 3) + " More";
                    latestModMore.setText(pendCount);
                }
                latest_mod_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), ModuleTopListActivity.class);
                        startActivity(i);
                    }
                });
                // The section hides when content is off or no recent module exists.
                if ((content.equals("0")) || (cListCount == 0)) {
                    latestMod_linearLayout.setVisibility(View.GONE);
                } else {
                    latestMod_linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs on a worker thread from initialHomePageData and setUserVisibleHint. The total count
     * sizes the "+N More" link: 7 forms give "+4 More". The rows come from
     * getRecentThreeReportList. formsList is reassigned here and read by the posted runnable.
     */
    private void getFormsList() {
        getFormListCount = garvezoDatabaseHandler.getReportListCount("0", "", "", "");
        formsList = garvezoDatabaseHandler.getRecentThreeReportList();
        refresh.post(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                formListRecyclerView.setLayoutManager(linearLayoutManager);
                formsAdapter = new FormsAdapter(formsList, getActivity());
                formListRecyclerView.setHasFixedSize(true);
                formListRecyclerView.setItemAnimator(new DefaultItemAnimator());
                formListRecyclerView.setAdapter(formsAdapter);
                if (getFormListCount <= 3) {
                    latest_form_more.setVisibility(View.GONE);
                } else {
                    int totCount = getFormListCount - 3;
                    String pendCount = "+" + String.valueOf(totCount) + " More";
                    latestFormMore.setText(pendCount);
                }
                latest_form_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), FormFullListActivity.class);
                        startActivity(i);
                    }
                });
                // Forms hide when reporting is off or no recent form exists, even if the total
                // count is positive.
                if (form.equals("0")) {
                    forms_linearLayout.setVisibility(View.GONE);
                } else if (formsList.size() == 0) {
                    forms_linearLayout.setVisibility(View.GONE);
                } else {
                    forms_linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Reads the hot lead rows on a worker thread with getFilteredDFWLeads("0", "3", "").
     * getDFWLeadsCount runs inside the posted runnable, on the main thread.
     */
    private void getLeads() {
        leadsBeans = garvezoDatabaseHandler.getFilteredDFWLeads("0", "3", "");
        refresh.post(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                leadsRecyclerView.setLayoutManager(linearLayoutManager);
                leadsAdapter = new LeadsAdapter(leadsBeans, getActivity());
                leadsRecyclerView.setHasFixedSize(true);
                leadsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                leadsRecyclerView.setAdapter(leadsAdapter);
                if (leads.equals("0")) {
                    hotLeads_linearLayout.setVisibility(View.GONE);
                } else {
                    hotLeads_linearLayout.setVisibility(View.VISIBLE);
                    // With leads on, the total count decides both the section and the link: 0
                    // hides the section, and 10 shows "+7 more".
                    int leadsCount = garvezoDatabaseHandler.getDFWLeadsCount();
                    if ((leadsCount == 0) || (leads.equals("0"))) {
                        hotLeads_linearLayout.setVisibility(View.GONE);
                    } else {
                        hotLeads_linearLayout.setVisibility(View.VISIBLE);
                        if (leadsCount > 3) {
                            int totCount = leadsCount - 3;
                            String pendCount = "+" + String.valueOf(totCount) + " more";
                            leadsSeeMore.setText(pendCount);
                            leads_more_lin_layout.setVisibility(View.VISIBLE);
                        } else {
                            leads_more_lin_layout.setVisibility(View.GONE);
                        }
                    }
                    // The link's listener is set only when leads are on; it opens
                    // MoreLeadsActivity filtered to "hotleads".
                    leads_more_lin_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity(), MoreLeadsActivity.class);
                            i.putExtra("filter", "hotleads");
                            startActivity(i);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs getOfflineMyPinsData on its own thread, which keeps the filtering and any deletes it
     * does off the main thread.
     */
    private void setUpLocalMyPinsData() {
        Thread myPinsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineMyPinsData();
            }
        });
        myPinsThread.start();
    }

    /**
     * Filters every stored pin by type and flags, reloads the two account maps, and posts the
     * survivors to a new adapter. It reads channlesModCount and moduleActiveList, so
     * getChannelData must have run first. A pin whose kind matches but whose flag is off stays in
     * the database. Pins that reach the last two branches are deleted.
     */
    private void getOfflineMyPinsData() {
        try {
            final List<MyPinsDataBean> pinList = garvezoDatabaseHandler.getAllPinData("");

            garvezoDatabaseHandler.getAllPinDataCount();
            System.out.println("my pins Count>>>" + pinList.size());
            accountsGuids = garvezoDatabaseHandler.getAllAccountsIDsGuids();
            accountsNames = garvezoDatabaseHandler.getAllAccountsGuidsNames();
            final List<MyPinsDataBean> pins = new ArrayList<>();
            for (int i = 0; i < pinList.size(); i++) {
                // Type "0" is a channel pin, kept with content "1" only while its channel has
                // modules. Type "1" is a module pin, kept while active. A channel pin whose
                // channel lost its modules falls through every branch to the delete at the end.
                if ((pinList.get(i).getPin_type().equals("0")) && (channlesModCount.get(pinList.get(i).getChid()) != null)) {
                    if (content.equals("1")) {
                        pins.add(pinList.get(i));
                    }
                } else if ((pinList.get(i).getPin_type().equals("1")) && (moduleActiveList.contains(pinList.get(i).getChid()))) {
                    if (content.equals("1")) {
                        pins.add(pinList.get(i));
                    }
                } else if (pinList.get(i).getPin_type().equals("2")) {
                    // Account pins (type "2") are kept when either reporting or leads is on.
                    if (form.equals("1") || leads.equals("1")) {
                        pins.add(pinList.get(i));
                    }
                } else if (pinList.get(i).getPin_type().equals("3")) {
                    // Form pins (type "3") need reporting on. An account-bound one, with a guid
                    // other than "0", also needs its account in accountsNames.
                    if (form.equals("1")) {
                        if (pinList.get(i).getForm_guid().equals("0")) {
                            pins.add(pinList.get(i));
                        } else if (accountsNames.get(pinList.get(i).getForm_guid()) != null) {
                            pins.add(pinList.get(i));
                        }
                    }
                } else if (pinList.get(i).getPin_type().equals("4")) {
                    if (leads.equals("1")) {
                        pins.add(pinList.get(i));
                    }
                } else if (pinList.get(i).getForm_guid().equals("0")) {
                    // Any pin that matched no kept case goes to the delete calls: by id and type
                    // when its guid is "0", otherwise also by guid. For example, a type "1" pin of
                    // an inactive module ends here.
                    garvezoDatabaseHandler.deleteMyPinsData(pinList.get(i).getChid(), pinList.get(i).getPin_type());
                } else {
                    garvezoDatabaseHandler.deleteMyPinsAccountFormData(pinList.get(i).getChid(), pinList.get(i).getPin_type(), pinList.get(i).getForm_guid());
                }

            }
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The section follows the unfiltered pin list and the card the filtered one.
                    // Two stored pins that are both filtered out leave the section shown and the
                    // card hidden.
                    if (pinList.size() == 0) {
                        myPins_linearLayout.setVisibility(View.GONE);
                    } else {
                        myPins_linearLayout.setVisibility(View.VISIBLE);
                    }
                    myPins.clear();
                    myPins.addAll(pins);
                    if ((myPins != null) && (getActivity() != null)) {
                        my_pins_adapter = new MyPinsListAdapter(getActivity(), R.layout.channel_list_overview_single_layout, myPins);
                        mypins_listview.setAdapter(my_pins_adapter);
                        my_pins_adapter.notifyDataSetChanged();
                    }
                    if ((myPins.size() > 0)) {
                        pin_cardView.setVisibility(View.VISIBLE);
                    } else {
                        pin_cardView.setVisibility(View.GONE);
                    }


                    if (my_pins_adapter != null) {
                        int count = my_pins_adapter.getItemCount();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Pin rows of five kinds. Channels and modules show an image and a progress bar; accounts and
     * forms show an initials circle; leads show contact and due details. Bar sizes are measured
     * once, from the first channel row and the first module row laid out, and cached in the
     * adapter's width and height fields for all later rows.
     */
    public class MyPinsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        String channelModules;
        int percentCompletedMod = 0;
        int percentCompletedchn = 0;
        int heightCHPercent = 0;
        int widthChPercent = 0;
        int heightModPercent = 0;
        int widthModPercent = 0;
        /**
         * items is a copy made in the constructor, and filteredData is the caller's list itself.
         * removeItem removes the same position from both, so the two must stay aligned.
         */
        private List<MyPinsDataBean> items = new ArrayList<>();
        private List<MyPinsDataBean> filteredData;
        Context context;
        int resourceId;
        /**
         * Read from preferences by each holder constructor and compared with a lead's creator.
         */
        private String uid = "";

        public MyPinsListAdapter(Context context, int layoutResourceId,
                                 List<MyPinsDataBean> list) {
            items.addAll(list);
            filteredData = list;
            this.context = context;
            this.resourceId = layoutResourceId;
        }


        @Override
        public int getItemCount() {
            return filteredData.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_home_list_single_layout, null);
            return new ListHeaderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;
            final MyPinsDataBean myPinsDataBean = filteredData.get(position);
            if (position == filteredData.size() - 1) {
                listHeaderViewHolder.pinsoutlineView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                listHeaderViewHolder.pinsoutlineView.setBackground(listHeaderViewHolder.outlineDefault == null ? null : listHeaderViewHolder.outlineDefault.newDrawable());
            }
            listHeaderViewHolder.pins_name_initial.setTextColor(listHeaderViewHolder.initialDefault);
            listHeaderViewHolder.module_per_view.setVisibility(listHeaderViewHolder.perViewDefault);
            listHeaderViewHolder.pin_mod_category.setVisibility(listHeaderViewHolder.modCategoryDefault);

            String channel_name = myPinsDataBean.getChannel_name();

            listHeaderViewHolder.myPinName.setText(channel_name);
            try {

                // Initial colors cycle by position. Positions 0, 3, 6 keep the default, 1, 4, 7
                // take testColor, and 2, 5, 8 take the fixed red.
                if (position % 3 == 1) {
                    listHeaderViewHolder.pins_name_initial.setTextColor(getResources().getColor(R.color.testColor));
                }
                if (position % 3 == 2) {
                    listHeaderViewHolder.pins_name_initial.setTextColor(Color.parseColor("#EE4035"));
                }

                // Initials come from the first two words: "Sales Team West" gives "ST", and
                // "Sales" gives " S" with a leading space. An empty name makes substring throw,
                // and the catch leaves the text the holder already had.
                String name[] = myPinsDataBean.getChannel_name().split(" ");

                if (name.length == 1) {
                    listHeaderViewHolder.pins_name_initial.setText(" " + name[0].substring(0, 1).toUpperCase());
                } else
                    listHeaderViewHolder.pins_name_initial.setText(name[0].substring(0, 1).toUpperCase() + "" + name[1].substring(0, 1).toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Labels follow the type. A form pin (type "3") falls to the last branches and reads
            // "Form", or "Form - " plus its account name when accountsNames knows the guid.
            if (myPinsDataBean.getPin_type().equals("0")) {
                listHeaderViewHolder.pinDetails.setText("Channel");
                listHeaderViewHolder.module_per_view.setVisibility(View.VISIBLE);
            } else if (myPinsDataBean.getPin_type().equals("2")) {
                listHeaderViewHolder.pinDetails.setText("Account");

            } else if (myPinsDataBean.getPin_type().equals("1")) {
                listHeaderViewHolder.pinDetails.setText("Module");
                listHeaderViewHolder.module_per_view.setVisibility(View.VISIBLE);
            } else if (myPinsDataBean.getPin_type().equals("4")) {
                listHeaderViewHolder.pinDetails.setText("Lead");
            } else if (myPinsDataBean.getForm_guid().equals("0")) {
                listHeaderViewHolder.pinDetails.setText("Form");
            } else {
                if (accountsNames.get(myPinsDataBean.getForm_guid()) != null) {
                    listHeaderViewHolder.pinDetails.setText("Form - " + accountsNames.get(myPinsDataBean.getForm_guid()));
                } else {
                    listHeaderViewHolder.pinDetails.setText("Form");
                }
            }

            final String chid = myPinsDataBean.getChid();
            // Account, form and lead pins use the initials circle. Channel and module pins take
            // the image branch below.
            if (!myPinsDataBean.getPin_type().equals("0") && !myPinsDataBean.getPin_type().equals("1")) {
                if (myPinsDataBean.getPin_type().equals("3")) {  //form


                    listHeaderViewHolder.pins_account_image.setVisibility(View.GONE);
                    listHeaderViewHolder.pins_name_initial.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.pins_circle_view.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.due_workRL.setVisibility(View.GONE);
                } else if (myPinsDataBean.getPin_type().equals("2")) {  //account


                    listHeaderViewHolder.pins_account_image.setVisibility(View.GONE);
                    listHeaderViewHolder.pins_name_initial.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.pins_circle_view.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.due_workRL.setVisibility(View.GONE);
                } else if (myPinsDataBean.getPin_type().equals("4")) {  //Leads
                    listHeaderViewHolder.pins_name_initial.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.pins_circle_view.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.leadAssignLL.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.due_workRL.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.leadDetails.setVisibility(View.VISIBLE);
                    // Contact line: an email and a mobile give "email, mobile", either alone gives
                    // that value, and neither hides the line.
                    String mail = "", mobile = "";
                    if (!myPinsDataBean.getLeadEmail().equals("")) {
                        mail = myPinsDataBean.getLeadEmail();
                        if (!myPinsDataBean.getLeadMobile().equals("")) {
                            mobile = mail + ", " + myPinsDataBean.getLeadMobile();
                            mail = mobile;
                        }
                    } else if (!myPinsDataBean.getLeadMobile().equals("")) {
                        mail = myPinsDataBean.getLeadMobile();
                    }
                    listHeaderViewHolder.leadDetails.setText(mail);
                    if (mail.equals("")) {
                        listHeaderViewHolder.leadDetails.setVisibility(View.GONE);
                    }
                    // The due date is in Unix seconds. Null or the string "null" counts as 0,
                    // which is already past. A past date hides the badge, and a date less than
                    // 86400 s (one day) ahead turns it orange with "Due for the Day". Later dates
                    // leave the badge shown as set above.
                    String leads_expiry = myPinsDataBean.getLead_edc();
                    if (leads_expiry == null || leads_expiry.equals("null")) {
                        leads_expiry = "0";
                    }

                    long currtime = System.currentTimeMillis() / 1000;
                    if (Long.parseLong(leads_expiry) < currtime) {
                        listHeaderViewHolder.due_workRL.setVisibility(View.GONE);
                    } else if (Long.parseLong(leads_expiry) - currtime < 86400) {
                        listHeaderViewHolder.due_workRL.setBackground(context.getResources().getDrawable(R.drawable.round_corners_orange));
                        listHeaderViewHolder.due_work.setText("Due for the Day");
                    }
                    // A lead created by the current uid reads "Myself". Otherwise the manager's
                    // name goes into the separate assignedby view.
                    if (myPinsDataBean.getLeadCreatedBy().equals(uid)) {
                        listHeaderViewHolder.leadAssignedBy.setText("Myself");
                    } else {
                        listHeaderViewHolder.assignedby.setText(myPinsDataBean.getLeadManager());
                    }

                }
            } else { /* channels and modules */

                // The image is a third of the screen width at 16:9: a 1080 px wide screen gives
                // 360 × 202.
                DisplayMetrics displayMetrics = new DisplayMetrics(); // Create an instance of DisplayMetrics class
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // For Display matrics value
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels / 3;

                double videoheightVal = width;
                videoheightVal = videoheightVal / 1.77777778;
                listHeaderViewHolder.pins_account_image.requestLayout();
                listHeaderViewHolder.pins_account_image.getLayoutParams().width = width;
                listHeaderViewHolder.pins_account_image.getLayoutParams().height = (int) videoheightVal;

                listHeaderViewHolder.pins_account_image.setVisibility(View.VISIBLE);
                Glide.with(context).load(myPinsDataBean.getChannel_image())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(listHeaderViewHolder.pins_account_image);

                if (myPinsDataBean.getPin_type().equals("0")) {
                    listHeaderViewHolder.module_partial_View.setVisibility(View.VISIBLE);
                    channlesModCount = garvezoDatabaseHandler.getChannelsModulesCount();
                    channelModules = channlesModCount.get(myPinsDataBean.getChid());
                    // Posted to the bar so it runs after layout, when module_full_View has a
                    // measured size. It re-reads the channel counts into the shared field and
                    // turns a missing count into "0", which gives 0%. It then sets the partial bar
                    // to that fraction of the full one: 35% of a 600 px bar is 210 px.
                    listHeaderViewHolder.module_partial_View.post(new Runnable() {
                        @Override
                        public void run() {
                            channlesModCount = garvezoDatabaseHandler.getChannelsModulesCount();
                            channelModules = channlesModCount.get(myPinsDataBean.getChid());
                            if (heightCHPercent == 0) {
                                widthChPercent = listHeaderViewHolder.module_full_View.getMeasuredWidth();
                                heightCHPercent = listHeaderViewHolder.module_full_View.getMeasuredHeight();

                            }
                            if (channelModules == null){
                                channelModules = "0";
                            }
                            if (channelModules != null) {
                                int modulecompletionCount = garvezoDatabaseHandler.getChannelCompletedModulesCount(myPinsDataBean.getChid());
                                percentCompletedchn = channelModules.equals("0") ? 0 : (modulecompletionCount * 100) / Integer.parseInt(channelModules);
                                listHeaderViewHolder.percent_completed.setText(String.valueOf(percentCompletedchn) + " % Done");

                            }
                            int newWidthchPayload = (widthChPercent * percentCompletedchn) / 100;
                            final RelativeLayout.LayoutParams params;
                            params = new RelativeLayout.LayoutParams(newWidthchPayload, heightCHPercent);
                            listHeaderViewHolder.module_partial_View.setLayoutParams(params);
                        }

                    });
                }
                // Module progress is viewed documents over total documents, from the maps
                // getTopModules filled. For example, 3 of 8 gives 37%, and a missing or "0" count
                // gives 0.
                if (myPinsDataBean.getPin_type().equals("1")) {
                    listHeaderViewHolder.pin_mod_category.setVisibility(View.VISIBLE);
                    String moduleName = channelModTitels.get(chid);
                    listHeaderViewHolder.channel_name.setText(moduleName);
                    String docCount = "0";
                    if (modulesDocumentCount.containsKey(chid)) {
                        docCount = modulesDocumentCount.get(chid);
                    }
                    int docViewedCount = 0;
                    if (ModulesViewedDocumentCount.containsKey(chid)) {
                        docViewedCount = ModulesViewedDocumentCount.get(chid);
                    }

                    if (docCount.equals("0")) {
                        percentCompletedMod = 0;

                    } else {
                        percentCompletedMod = (docViewedCount * 100) / Integer.parseInt(docCount);
                    }

                    listHeaderViewHolder.percent_completed.setText(String.valueOf(percentCompletedMod) + " % Done");
                    // Copied to a final local because percentCompletedMod is shared by the whole
                    // adapter, and later binds change it before this posted runnable runs.
                    final int rowPercentMod = percentCompletedMod;
                    listHeaderViewHolder.module_partial_View.post(new Runnable() {
                        @Override
                        public void run() {
                            if (heightModPercent == 0) {
                                widthModPercent = listHeaderViewHolder.module_full_View.getMeasuredWidth();
                                heightModPercent = listHeaderViewHolder.module_full_View.getMeasuredHeight();

                            }
                            int newWidthchPayload = (widthModPercent * rowPercentMod) / 100;
                            final RelativeLayout.LayoutParams params;
                            params = new RelativeLayout.LayoutParams(newWidthchPayload, heightModPercent);
                            listHeaderViewHolder.module_partial_View.setLayoutParams(params);

                        }
                    });

                }
            }
        }

        /**
         * Called by the swipe helper. The database row goes first, then both lists.
         * notifyItemRangeChanged rebinds the later rows because their last-row background and
         * initial colors depend on position. An empty list hides the pins card.
         */
        public void removeItem(int position) {
            deleteMyPinsDataFromDB(filteredData.get(position));
            filteredData.remove(position);
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, filteredData.size());
            if (filteredData.size() == 0) {
                pin_cardView.setVisibility(View.GONE);
            }
        }


        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Captures the outline drawable state, the initial's text colors and two visibilities as
         * first laid out, so onBindViewHolder can restore them on reuse. Taps open the pin at the
         * holder's current position through OnRecycleClickMyPins.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            CustomFontTextView myPinName, pinDetails, assignedby, leadDetails, due_work, leadAssignedBy, percent_completed, channel_name;
            ImageView pins_circle_view, pins_account_image;
            CustomFontTextView pins_name_initial;
            View pinsoutlineView, module_partial_View, module_full_View;
            RelativeLayout due_workRL;
            LinearLayout leadAssignLL, module_per_view, pins_parent_lin_layout;
            RelativeLayout pins_rel_layout, pin_mod_category;
            Drawable.ConstantState outlineDefault;
            ColorStateList initialDefault;
            int perViewDefault, modCategoryDefault;

            public ListHeaderViewHolder(View v) {
                super(v);
                myPinName = (CustomFontTextView) v.findViewById(R.id.myPinName);
                pinDetails = (CustomFontTextView) v.findViewById(R.id.pinDetails);
                assignedby = (CustomFontTextView) v.findViewById(R.id.assignedby);
                leadDetails = (CustomFontTextView) v.findViewById(R.id.leadDetails);
                due_work = (CustomFontTextView) v.findViewById(R.id.due_work);
                leadAssignedBy = (CustomFontTextView) v.findViewById(R.id.leadAssignedBy);
                percent_completed = (CustomFontTextView) v.findViewById(R.id.percent_completed);
                channel_name = (CustomFontTextView) v.findViewById(R.id.channel_name);
                pins_circle_view = (ImageView) v.findViewById(R.id.pins_circle_view);
                pins_account_image = (ImageView) v.findViewById(R.id.pins_accounts_image);
                pins_name_initial = (CustomFontTextView) v.findViewById(R.id.pins_name_initial);
                pinsoutlineView = v.findViewById(R.id.pinsoutlineView);
                module_partial_View = v.findViewById(R.id.module_partial_View);
                module_full_View = v.findViewById(R.id.module_full_View);
                due_workRL = (RelativeLayout) v.findViewById(R.id.due_workRL);
                leadAssignLL = (LinearLayout) v.findViewById(R.id.leadAssignLL);
                module_per_view = (LinearLayout) v.findViewById(R.id.module_per_view);
                pins_parent_lin_layout = (LinearLayout) v.findViewById(R.id.pins_parent_lin_layout);
                pins_rel_layout = (RelativeLayout) v.findViewById(R.id.pins_rel_layout);
                pin_mod_category = (RelativeLayout) v.findViewById(R.id.pin_mod_category);
                Drawable outlineBackground = pinsoutlineView.getBackground();
                outlineDefault = outlineBackground == null ? null : outlineBackground.getConstantState();
                initialDefault = pins_name_initial.getTextColors();
                perViewDefault = module_per_view.getVisibility();
                modCategoryDefault = pin_mod_category.getVisibility();
                uid = sharedPreferences.getString("uid", "");
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                OnRecycleClickMyPins(filteredData.get(getPosition()));
            }
        }
    }


    /**
     * An account-bound form pin is deleted by id, type and guid, and any other pin by id and type.
     * For a channel pin, it also drops the entry from ChannelListFragment.channlesPinInfo and sets
     * homeChannelsPinRemoved, so that screen can learn of the removal. Exceptions are swallowed.
     */
    private void deleteMyPinsDataFromDB(MyPinsDataBean myPinsDataBean) {
        try {
            if (myPinsDataBean.getPin_type().equals("3")) {
                if (!myPinsDataBean.getForm_guid().equals("0")) {
                    garvezoDatabaseHandler.deleteMyPinsAccountFormData(myPinsDataBean.getChid(), myPinsDataBean.getPin_type(), myPinsDataBean.getForm_guid());
                } else {
                    garvezoDatabaseHandler.deleteMyPinsData(myPinsDataBean.getChid(), myPinsDataBean.getPin_type());
                }
            } else {
                garvezoDatabaseHandler.deleteMyPinsData(myPinsDataBean.getChid(), myPinsDataBean.getPin_type());
            }
            if ((myPinsDataBean.getPin_type().equals("0"))) {
                if ((ChannelListFragment.channlesPinInfo.get(myPinsDataBean.getChid())) != null) {
                    ChannelListFragment.homeChannelsPinRemoved = true;
                    ChannelListFragment.channlesPinInfo.remove(myPinsDataBean.getChid());
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Opens the screen for a pin by type: channel, module, account (only when its guid is known),
     * form or lead.
     */
    private void OnRecycleClickMyPins(MyPinsDataBean myPinsDataBean) {

        if (myPinsDataBean.getPin_type().equals("0")) {
            Intent i = new Intent(getActivity(), ChannelDetailsActivity.class);
            i.putExtra("chid", myPinsDataBean.getChid());
            startActivity(i);
        } else if (myPinsDataBean.getPin_type().equals("1")) {
            Intent i = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            i.putExtra("mid", myPinsDataBean.getChid());
            startActivity(i);
        } else if (myPinsDataBean.getPin_type().equals("2")) {
            if (accountsGuids.get(myPinsDataBean.getChid()) != null) {
                Intent i = new Intent(getActivity(), AccountDetailsActivityParallaxView.class);
                i.putExtra("guid", accountsGuids.get(myPinsDataBean.getChid()));
                startActivity(i);
            }
        } else if (myPinsDataBean.getPin_type().equals("3")) {
            // Counts this form's submissions between GarvezoUtil.getUnixTimeFromDate("0") and the
            // last time for today's dd-MM-yyyy date. When getPointsandSubmissionValue returns 1,
            // an earlier submission shows a dialog with only a cancel button. Without one, a
            // confirm dialog appears whose select button opens the form with guid "0". Any other
            // value opens the form directly with the pin's own guid.
            Calendar calendar = Calendar.getInstance();
            final Date today = calendar.getTime();
            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            final String todaydate = sdf.format(today);
            final String startTimestamp = String.valueOf(GarvezoUtil.getUnixTimeFromDate("0"));
            final String endTimestamp = String.valueOf(GarvezoUtil.getLastUnixTimeFromDate(todaydate));
            int submittedReportSubmittedCount = garvezoDatabaseHandler.getSubmittedReportSubmittedTimeByDatesCount("0", myPinsDataBean.getChid(), startTimestamp, endTimestamp, 0);
            int deletePinForms = garvezoDatabaseHandler.getPointsandSubmissionValue(Integer.parseInt(myPinsDataBean.getChid()), true);
            if (deletePinForms == 1) {
                if (submittedReportSubmittedCount > 0) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.form_submission_dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setCancelable(true);
                    dialog.show();
                    final TextView cancel = (TextView) dialog.findViewById(R.id.cancelTv);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.form_alert_dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setCancelable(true);
                    dialog.show();

                    final TextView select = (TextView) dialog.findViewById(R.id.selectTv);
                    final TextView cancel = (TextView) dialog.findViewById(R.id.cancelTv);

                    select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            openFormFromNid(String.valueOf(myPinsDataBean.getChid()), "0", false);
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }

            } else {
                openFormFromNid(myPinsDataBean.getChid(), myPinsDataBean.getForm_guid(), true);
            }
        } else if (myPinsDataBean.getPin_type().equals("4")) {
            Intent intent = new Intent(getActivity(), LeadDetailsActivity.class);
            intent.putExtra("leadId", "" + myPinsDataBean.getChid());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Chooses between the carousel and the single banner. A non-empty "home_images" JSON array
     * builds the carousel through viewListenerHome. An empty, missing or unparsable value falls
     * back to the "home_image" path loaded into homeImageView. It also reopens the search bar when
     * homeSearchStr is set.
     */
    private void setHomeImage() {
        try {
            int newImage = 0;
            if (!homeSearchStr.equals("")) {
                inputSearch.setText(homeSearchStr);
                inputSearch.requestFocus();
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
            }
            String imagepath = sharedPreferences.getString("home_image", "");
            String imagesDetails = sharedPreferences.getString("home_images", "");

            // getString has a "" default here, so imagesDetails is non-null. An empty string fails
            // to parse, and the empty catch leaves newImage at 0.
            if (imagesDetails != null) {
                JSONArray images = null;
                try {
                    images = new JSONArray(imagesDetails);
                    homeImagesArray = images;
                    if (images.length() > 0) {

                        newImage = 1;
                    }
                } catch (Exception e1) {

                }
            }
            if (newImage != 0) {
                if (homeImagesArray.length() > 0) {
                    caroselView.clear();
                    homeImageView.setVisibility(View.GONE);
                    carouselView.setVisibility(View.VISIBLE);
                    carouselView.setViewListener(viewListenerHome);
                    // The page count matches the array, so setViewForPosition receives positions 0
                    // to length − 1.
                    carouselView.setPageCount(homeImagesArray.length());
                    carouselView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        // Pauses the video on the previously selected page and shows its play
                        // button. Then it records the new page's video as currentVideoView, which
                        // onStop, onResume and setUserVisibleHint act on. caroselView is indexed
                        // by page position, which relies on setViewForPosition storing each page
                        // at its position.
                        @Override
                        public void onPageSelected(int position) {
                            if (caroselLastPosition != position) {
                                caroselLastPosition = position;
                                try {
                                    if (homeImagesArray.getJSONObject(caroselPosition).getString("filemime").contains("video")) {
                                        final View videoView = caroselView.get(caroselPosition);
                                        final ImageButton homePlayView = (ImageButton) videoView.findViewById(R.id.homePlayView);
                                        final VideoView homeVideoView = (VideoView) videoView.findViewById(R.id.homeVideoView);
                                        homePlayView.setVisibility(View.VISIBLE);
                                        homeVideoView.pause();
                                    }
                                    if (homeImagesArray.getJSONObject(position).getString("filemime").contains("video")) {
                                        final View videoView = caroselView.get(position);
                                        final ImageButton homePlayView = (ImageButton) videoView.findViewById(R.id.homePlayView);
                                        final VideoView homeVideoView = (VideoView) videoView.findViewById(R.id.homeVideoView);
                                        homePlayView.setVisibility(View.VISIBLE);
                                        currentVideoView = homeVideoView;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (caroselPosition != position) {
                                    caroselPosition = position;
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                } else {
                    homeImageView.setVisibility(View.VISIBLE);
                    carouselView.setVisibility(View.GONE);
                }
            } else {
                homeImageView.setVisibility(View.VISIBLE);
                carouselView.setVisibility(View.GONE);
                System.out.println("home image>>>" + String.valueOf(imagepath.hashCode()));
                System.out.println("home image hash>>>" + imagepath.hashCode());
                if (!imagepath.equals("")) {
                    Glide.with(getActivity()).load(imagepath)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(homeImageView);
                }
                // The banner's height is the screen width at 16:9: 1080 px gives 607 px.
                DisplayMetrics displayMetrics = new DisplayMetrics(); // Create an instance of DisplayMetrics class
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // For Display matrics value
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                double videoheightVal = width;

                videoheightVal = videoheightVal / 1.77777778;
                homeImageView.requestLayout();
                homeImageView.getLayoutParams().height = (int) videoheightVal;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decides whether the banner card and the new-message card show. Each card's clear timestamp
     * (0 means never cleared) is matched to the slot it fell in: morning, afternoon, or evening up
     * to next morning. The card returns once that slot's end has passed. The comparisons are
     * strict, so a clear exactly on a boundary matches no slot and the card stays hidden.
     */
    private void setHomeMessageView() {
        setWelcomeMessage();
        long homeImageLastTime = sharedPreferences.getLong("home_image_clear_timestamp", 0);
        long newMsgLastTime = sharedPreferences.getLong("new_message_clear_timestamp", 0);
        System.out.println("home clear>>>" + homeImageLastTime);
        System.out.println("new mod clear>>>" + newMsgLastTime);
        Date newDate = new Date();
        int hour = newDate.getHours();

        if (homeImageLastTime == 0) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else if ((morningStart < homeImageLastTime) && (moringEnd > homeImageLastTime) && (moringEnd < GarvezoUtil.getLongUnixTime())) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else if ((moringEnd < homeImageLastTime) && (afternoonEnd > homeImageLastTime) && (afternoonEnd < GarvezoUtil.getLongUnixTime())) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else if ((afternoonEnd < homeImageLastTime) && (nextDayMorningStart > homeImageLastTime) && (nextDayMorningStart < GarvezoUtil.getLongUnixTime())) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else if ((morningStart > homeImageLastTime) && (hour > 5)) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else {
            homeImageCardview.setVisibility(View.GONE);
            homeImageView.setVisibility(View.GONE);
        }

        // The new-message card follows the same slot rule with its own timestamp.
        if (newMsgLastTime == 0) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else if ((morningStart < newMsgLastTime) && (moringEnd > newMsgLastTime) && (moringEnd < GarvezoUtil.getLongUnixTime())) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else if ((moringEnd < newMsgLastTime) && (afternoonEnd > newMsgLastTime) && (afternoonEnd < GarvezoUtil.getLongUnixTime())) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else if ((afternoonEnd < newMsgLastTime) && (nextDayMorningStart > newMsgLastTime) && (nextDayMorningStart < GarvezoUtil.getLongUnixTime())) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else if ((morningStart > newMsgLastTime) && (hour > 5)) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else {
            newMsgCardview.setVisibility(View.GONE);
        }
    }

    /**
     * The first call ever shows the first-visit greeting and commits "app_installed_view" as
     * false. Later calls pick a greeting by the current time: between morningStart and moringEnd,
     * between moringEnd and afternoonEnd, or otherwise, which includes times exactly on a
     * boundary.
     */
    private void setWelcomeMessage() {
        System.out.println("morning start>>>" + morningStart);
        System.out.println("morning end>>>" + moringEnd);
        System.out.println("afternoon end>>>" + afternoonEnd);
        if (sharedPreferences.getBoolean("app_installed_view", true)) {
            welcomeMsg.setText("Hi " + sharedPreferences.getString("first_name", "") + ", glad you're here.");
            editSharedPreferences.putBoolean("app_installed_view", false).commit();
        } else {
            if ((morningStart < GarvezoUtil.getLongUnixTime()) && (moringEnd > GarvezoUtil.getLongUnixTime())) {
                welcomeMsg.setText("Hello " + sharedPreferences.getString("first_name", "") + ", let's get things done.");
            } else if ((moringEnd < GarvezoUtil.getLongUnixTime()) && (afternoonEnd > GarvezoUtil.getLongUnixTime())) {
                welcomeMsg.setText("Hi " + sharedPreferences.getString("first_name", "") + ", what's next?");
            } else {
                welcomeMsg.setText("Hello " + sharedPreferences.getString("first_name", "") + ", glad you're back.");
            }
        }
    }

    HashMap<Integer, String> userGroupDB;



    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            System.out.println("on menu visibilty called");
            try {
                if (!homeSearchStr.equals("")) {
                    inputSearch.setText(homeSearchStr);
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                }
                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        if (homeSearchStr.equals("")) {
                            setHomeMessageView();
                            setHomeImage();
                        }

                    }
                });
                channelModTitels = garvezoDatabaseHandler.getAllChannelModuleName(1);
                Thread submitthread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                submitthread.start();


            } catch (Exception e) {

            }
        }
    }

    private void openKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                /**
                 * To open keyboard in delay of 200 milliseconds
                 */
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard after 200 ms, using the search field's window token. It is called when
     * leaving search and when opening a search result.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                /**
                 * To close keyboard
                 */
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one new thread per call, so several can run at once. The posted check in
     * getOfflineHomeSearchData keeps only the results for the current text.
     */
    private void setUpLocalHomeSearchData() {
        Thread cloudThread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineHomeSearchData();
            }
        });
        cloudThread1.start();
    }

    /**
     * channelModTitels is keyed by module id for module rows. channelModDocTitels, reloaded by
     * each search, is keyed by the id a document row carries in its guid field.
     */
    HashMap<String, String> channelModTitels, channelModDocTitels;


    /**
     * Runs on a worker thread. It refreshes moduleActiveList from channlesModCount, then queries
     * the database with the first word of the search text and filters those rows by type and
     * flags. Each further word narrows the list in memory. The result is posted only if the box
     * still holds the text that was searched.
     */
    private void getOfflineHomeSearchData() {
        try {
            ArrayList<ContentListDataBean> channlesList = garvezoDatabaseHandler.getAllChannelList("", "");
            channelModDocTitels = garvezoDatabaseHandler.getAllChannelModuleName(2);
            ArrayList<String> channlesPinList = new ArrayList<>();
            channelCountValue = 0;
            for (int i = 0; i < channlesList.size(); i++) {
                if (channlesModCount.get(channlesList.get(i).getChid()) != null) {
                    channelCountValue = channelCountValue + 1;
                    channlesPinList.add(channlesList.get(i).getChid());
                }
            }
            moduleActiveList = garvezoDatabaseHandler.getAllActvieModulesList("", channlesPinList);
            final String searchKey = inputSearch.getText().toString().trim();

            // Words are split on single spaces. "sales west" queries "sales", then keeps rows
            // whose names contain "west", ignoring case. A double space yields an empty word,
            // which every name contains.
            String[] keywords = searchKey.split(" ");
            ArrayList<MyPinsDataBean> filtereData = new ArrayList<>();
            ArrayList<MyPinsDataBean> myHomeSearch = null;
            for (int i = 0; i < keywords.length; i++) {
                if (i == 0) {
                    myHomeSearch = garvezoDatabaseHandler.getAllContentSearch(keywords[i], channlesModCount, moduleActiveList);
                    for (int a = 0; a < myHomeSearch.size(); a++) {
                        String search = myHomeSearch.get(a).getPin_type();
                        // Rows with no type are kept as they are. Channel, module and document
                        // rows ("0", "1", "5") need content "1", and lead rows ("4") need leads
                        // "1". Form rows ("3") need reporting "1" and, when account-bound, a known
                        // account. Account rows ("2") are always kept.
                        if (search == null) {
                            filtereData.add(myHomeSearch.get(a));
                        } else if (search.equals("0") || search.equals("1") || search.equals("5")) {
                            if (content.equals("1")) {
                                filtereData.add(myHomeSearch.get(a));
                            }
                        } else if (search.equals("4")) {
                            if (leads.equals("1")) {
                                filtereData.add(myHomeSearch.get(a));
                            }
                        } else if (search.equals("3")) {
                            if (form.equals("1")) {
                                if (myHomeSearch.get(a).getForm_guid().equals("0")) {
                                    filtereData.add(myHomeSearch.get(a));
                                } else if (accountsNames.get(myHomeSearch.get(a).getForm_guid()) != null) {
                                    filtereData.add(myHomeSearch.get(a));
                                }
                            }

                        } else if (search.equals("2")) {
                            filtereData.add(myHomeSearch.get(a));
                        }

                    }
                } else {
                    // The first query's list is emptied and reused as scratch space. filtereData
                    // is then replaced by a copy, so the two lists never share storage.
                    myHomeSearch.clear();
                    int jValue = filtereData.size();
                    // A group's heading (chid "0") stays when a row of its group still matches.
                    MyPinsDataBean heading = null;
                    for (int j = 0; j < jValue; j++) {
                        if (filtereData.get(j).getChid().equals("0")) {
                            heading = filtereData.get(j);
                        } else if (filtereData.get(j).getChannel_name().toLowerCase().contains(keywords[i].toLowerCase())) {
                            if (heading != null) {
                                myHomeSearch.add(heading);
                                heading = null;
                            }
                            myHomeSearch.add(filtereData.get(j));
                        }
                    }
                    filtereData = new ArrayList<>(myHomeSearch);
                }

            }
            // A copy goes to the posted runnable, so the adapter gets a list that no other code
            // changes.
            final ArrayList<MyPinsDataBean> filData = (ArrayList<MyPinsDataBean>) filtereData.clone();
            refresh.post(new Runnable() {
                @Override
                public void run() {

                    String search_key = inputSearch.getText().toString();
                    // Drops stale results: a search for "sal" is discarded once the box reads
                    // "sale", because that later edit started its own search. An emptied box shows
                    // the dashboard instead.
                    if (!search_key.equals("") && !search_key.trim().equals(searchKey)) {
                        return;
                    }
                    if (!search_key.equals("")) {
                        home_overallView.setVisibility(View.GONE);
                        home_list_view.setVisibility(View.VISIBLE);
                        homeSearchAdapter = new MyHomeSearchAdapter(getActivity(), R.layout.channel_list_overview_single_layout, filData);
                        home_list_view.setAdapter(homeSearchAdapter);
                        homeSearchAdapter.notifyDataSetChanged();
                    } else {
                        home_overallView.setVisibility(View.VISIBLE);
                        home_list_view.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Search result rows. A row whose chid is "0" is a group heading that shows only its name.
     * Other rows show the name with matched words highlighted, a type label, a subtitle for
     * modules and documents, and an image, a document icon or an initial letter.
     */
    public class MyHomeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MyPinsDataBean> items = new ArrayList<>();
        private List<MyPinsDataBean> filteredData;
        Context context;
        int resourceId;

        public MyHomeSearchAdapter(Context context, int layoutResourceId,
                                   List<MyPinsDataBean> list) {
            items.addAll(list);
            filteredData = list;
            this.context = context;
            this.resourceId = layoutResourceId;
        }


        @Override
        public int getItemCount() {
            return filteredData.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.search_home_list_single_layout, null);
            return new ListHeaderViewHolder(v);
        }

        public MyPinsDataBean getSelectedItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;
            final int pos = position;

            if (filteredData.get(position).getChid().equals("0")) {
                listHeaderViewHolder.overAllRelative.setVisibility(View.GONE);
                listHeaderViewHolder.bottomView.setVisibility(View.GONE);
                listHeaderViewHolder.homeHeader.setVisibility(View.VISIBLE);
                listHeaderViewHolder.homeHeader.setText(filteredData.get(pos).getChannel_name());
            } else {
                listHeaderViewHolder.overAllRelative.setVisibility(View.VISIBLE);
                listHeaderViewHolder.bottomView.setVisibility(View.VISIBLE);
                listHeaderViewHolder.homeHeader.setVisibility(View.GONE);
                // highlight splits the trimmed box text again, so every typed word is marked in
                // the name.
                String search_key = inputSearch.getText().toString().trim();
                String full_name = filteredData.get(pos).getChannel_name();
                CharSequence text = highlight(search_key, full_name);


                listHeaderViewHolder.channel_name.setText(text);

                if (filteredData.get(pos).getPin_type().equals("0")) {
                    listHeaderViewHolder.channel_desc.setText("Channel");
                } else if (filteredData.get(pos).getPin_type().equals("2")) {
                    listHeaderViewHolder.channel_desc.setText("Account");
                }else if (filteredData.get(pos).getPin_type().equals("5")) {
                    listHeaderViewHolder.channel_desc.setText("Document");
                } else if (filteredData.get(pos).getPin_type().equals("1")) {
                    listHeaderViewHolder.channel_desc.setText("Module");
                } else if (filteredData.get(pos).getPin_type().equals("4")) {
                    listHeaderViewHolder.channel_desc.setText("Leads");
                } else if (filteredData.get(pos).getIsCustomerForm().equals("0")) {
                    listHeaderViewHolder.channel_desc.setText("Form");
                } else {
                    listHeaderViewHolder.channel_desc.setText("Account - Form");
                }
                if (filteredData.get(pos).getPin_type().equals("1") || filteredData.get(pos).getPin_type().equals("5")) {
                    listHeaderViewHolder.channel_modules.setVisibility(View.VISIBLE);
                } else {
                    listHeaderViewHolder.channel_modules.setVisibility(View.GONE);
                }
                // Module rows take their subtitle from channelModTitels by chid, and document rows
                // from channelModDocTitels by the guid field. A missing name leaves the subtitle
                // empty.
                if (filteredData.get(pos).getPin_type().equals("1")) {
                    if ((channelModTitels.get(filteredData.get(pos).getChid())) != null) {
                        listHeaderViewHolder.channel_modules.setText(channelModTitels.get(filteredData.get(pos).getChid()));
                    } else {
                        listHeaderViewHolder.channel_modules.setText("");
                    }
                } else {
                    if ((channelModDocTitels.get(filteredData.get(pos).getForm_guid())) != null) {
                        listHeaderViewHolder.channel_modules.setText(channelModDocTitels.get(filteredData.get(pos).getForm_guid()));
                    } else {
                        listHeaderViewHolder.channel_modules.setText("");
                    }
                }

                if (filteredData.get(pos).getPin_type().equals("5")) {
                    listHeaderViewHolder.accountLogo.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.acc_logo_text.setVisibility(View.GONE);
                    // Document icons follow doc_type. mp3, mp4, word, powerpoint, link, pdf and
                    // html5 have their own icons, and any other value gets the quiz icon.
                    if (filteredData.get(pos).getDoc_type().equals("mp3")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_audio_icon);
                    } else if (items.get(pos).getDoc_type().equals("mp4")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_video_icon);
                    } else if (items.get(pos).getDoc_type().equals("word")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_word_icon);
                    } else if (items.get(pos).getDoc_type().equals("powerpoint")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_ppt_icon);
                    } else if (items.get(pos).getDoc_type().equals("link")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_link_icon);
                    }else if (items.get(pos).getDoc_type().equals("pdf")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_pdf_icon);
                    } else if (items.get(pos).getDoc_type().equals("html5")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_html_icon);
                    } else {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_quiz_icon);
                    }

                    DisplayMetrics displayMetrics = new DisplayMetrics(); // Create an instance of DisplayMetrics class
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // For Display matrics value
                    int height = displayMetrics.heightPixels;
                    // Document icons are the screen width divided by 4.2, at 16:9: 1080 px gives
                    // 257 × 144. Channel and module images below use a third of the width instead.
                    int width = (int) (displayMetrics.widthPixels / 4.2);

                    double videoheightVal = width;
                    videoheightVal = videoheightVal / 1.77777778;
                    listHeaderViewHolder.accountLogo.requestLayout();
                    listHeaderViewHolder.accountLogo.getLayoutParams().width = width;

                    listHeaderViewHolder.accountLogo.getLayoutParams().height = (int) videoheightVal;
                } else if ((filteredData.get(pos).getPin_type().equals("0")) || (filteredData.get(pos).getPin_type().equals("1"))) {
                    DisplayMetrics displayMetrics = new DisplayMetrics(); // Create an instance of DisplayMetrics class
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // For Display matrics value
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels / 3;

                    double videoheightVal = width;
                    videoheightVal = videoheightVal / 1.77777778;
                    listHeaderViewHolder.accountLogo.requestLayout();
                    listHeaderViewHolder.accountLogo.getLayoutParams().width = width;
                    listHeaderViewHolder.accountLogo.getLayoutParams().height = (int) videoheightVal;
                    listHeaderViewHolder.accountLogo.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.acc_logo_text.setVisibility(View.GONE);

                    Glide.with(context).load(filteredData.get(pos).getChannel_image())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(listHeaderViewHolder.accountLogo);
                } else if (filteredData.get(pos).getPin_type().equals("2")) {
                    listHeaderViewHolder.accountLogo.setVisibility(View.GONE);
                    listHeaderViewHolder.acc_logo_text.setVisibility(View.VISIBLE);
                    // Account and lead rows show the upper-cased first letter of the name in place
                    // of an image. Other types, such as forms, hide both.
                    listHeaderViewHolder.acc_logo_text.setText((filteredData.get(pos).getChannel_name()).substring(0, 1).toUpperCase());
                } else if (filteredData.get(pos).getPin_type().equals("4")) {
                    listHeaderViewHolder.accountLogo.setVisibility(View.GONE);
                    listHeaderViewHolder.acc_logo_text.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.acc_logo_text.setText((filteredData.get(pos).getChannel_name()).substring(0, 1).toUpperCase());
                } else {
                    listHeaderViewHolder.accountLogo.setVisibility(View.GONE);
                    listHeaderViewHolder.acc_logo_text.setVisibility(View.GONE);
                    listHeaderViewHolder.acc_logo_text.setText((filteredData.get(pos).getChannel_name()).substring(0, 1).toUpperCase());
                }
            }
        }

        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int position) {
            return true;
        }

        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules, acc_logo_text, homeHeader;
            ImageView accountLogo;
            View bottomView;
            RelativeLayout overAllRelative;

            public ListHeaderViewHolder(View v) {
                super(v);
                channel_name = (TextView) v.findViewById(R.id.channelName);
                channel_desc = (TextView) v.findViewById(R.id.channelDesc);
                channel_modules = (TextView) v.findViewById(R.id.channelModules);
                accountLogo = (ImageView) v.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) v.findViewById(R.id.accountImageText);
                homeHeader = (TextView) v.findViewById(R.id.homeHeaderText);
                overAllRelative = (RelativeLayout) v.findViewById(R.id.overAllRelative);

                bottomView = (View) v.findViewById(R.id.bottomView);
                v.setOnClickListener(this);
            }


            /**
             * Heading rows ignore taps. Other rows open through OnRecycleClickMyHome with their
             * current position.
             */
            @Override
            public void onClick(View view) {
                if (filteredData.get(getPosition()).getChid().equals("0")) {

                } else {
                    OnRecycleClickMyHome(filteredData.get(getPosition()), getPosition());
                }
            }
        }

    }

    /**
     * Routes a search result like OnRecycleClickMyPins, with three differences. The keyboard is
     * closed first. A form outside the dialog rule opens with guid "0". A document row (type "5")
     * opens ModuleDocumentsDetailsActivity with its chid as "docFile" and its guid field as "mid".
     */
    private void OnRecycleClickMyHome(MyPinsDataBean myPinsDataBean, int position) {
        closeKeyBoard();
        if (myPinsDataBean.getPin_type().equals("0")) {
            Intent i = new Intent(getActivity(), ChannelDetailsActivity.class);
            i.putExtra("chid", myPinsDataBean.getChid());
            startActivity(i);
        } else if (myPinsDataBean.getPin_type().equals("1")) {
            Intent i = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            i.putExtra("mid", myPinsDataBean.getChid());
            startActivity(i);
        } else if (myPinsDataBean.getPin_type().equals("2")) {
            if (accountsGuids.get(myPinsDataBean.getChid()) != null) {
                Intent i = new Intent(getActivity(), AccountDetailsActivityParallaxView.class);
                i.putExtra("guid", accountsGuids.get(myPinsDataBean.getChid()));
                startActivity(i);
            }
        } else if (myPinsDataBean.getPin_type().equals("3")) {
            Calendar calendar = Calendar.getInstance();
            final Date today = calendar.getTime();
            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            final String todaydate = sdf.format(today);
            final String startTimestamp = String.valueOf(GarvezoUtil.getUnixTimeFromDate("0"));
            final String endTimestamp = String.valueOf(GarvezoUtil.getLastUnixTimeFromDate(todaydate));
            int submittedReportSubmittedCount = garvezoDatabaseHandler.getSubmittedReportSubmittedTimeByDatesCount("0", myPinsDataBean.getChid(), startTimestamp, endTimestamp, 0);
            int deletePinForms = garvezoDatabaseHandler.getPointsandSubmissionValue(Integer.parseInt(myPinsDataBean.getChid()), true);
            if (deletePinForms == 1) {
                if (submittedReportSubmittedCount > 0) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.form_submission_dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setCancelable(true);
                    dialog.show();
                    final TextView cancel = (TextView) dialog.findViewById(R.id.cancelTv);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.form_alert_dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setCancelable(true);
                    dialog.show();

                    final TextView select = (TextView) dialog.findViewById(R.id.selectTv);
                    final TextView cancel = (TextView) dialog.findViewById(R.id.cancelTv);

                    select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            openFormFromNid(String.valueOf(myPinsDataBean.getChid()), "0", false);
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }

            } else {
                openFormFromNid(myPinsDataBean.getChid(), "0", false);
            }
        } else if (myPinsDataBean.getPin_type().equals("4")) {
            Intent intent = new Intent(getActivity(), LeadDetailsActivity.class);
            intent.putExtra("leadId", myPinsDataBean.getChid());
            startActivity(intent);
        } else if (myPinsDataBean.getPin_type().equals("5")) {
            Intent i = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            i.putExtra("docFile", myPinsDataBean.getChid());
            i.putExtra("mid", myPinsDataBean.getForm_guid());
            startActivity(i);
        }
    }

    /**
     * Pauses the current carousel video when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (currentVideoView != null) {
            currentVideoView.pause();
        }
    }

    /**
     * Lets pins be swiped left to delete, with no dragging. onSwiped passes the row's position to
     * my_pins_adapter.removeItem, which deletes the pin from the database and from the list.
     */
    private void initSwipe() {
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A swipe before any pins load finds my_pins_adapter null and changes nothing.
                final int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {
                    if (my_pins_adapter != null)
                        my_pins_adapter.removeItem(position);

                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                Bitmap icon;

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    int position = viewHolder.getAdapterPosition();
                    // h is a third of the row height. The delete icon is an h × h square, one h in
                    // from the right edge and centered vertically; for a 150 px row, h is 50 and
                    // the icon sits 50 to 100 px from the right.
                    float height = ((float) itemView.getBottom() - (float) itemView.getTop()) / 3;
                    System.out.println("dx>>>" + dX);
                    // Only leftward drags, with negative dX, paint the red strip, which grows from
                    // the right edge by the drag distance.
                    if (dX == 0.0 || dX > 0) {
                    } else {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * height, (float) itemView.getTop() + height, (float) itemView.getRight() - height, (float) itemView.getBottom() - height);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    }

                }
                // The default drawing runs after the background, so the row is drawn translated
                // over it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mypins_listview);
    }

    /**
     * Slot boundaries in Unix time from GarvezoUtil, set in onCreateView and compared by
     * setHomeMessageView and setWelcomeMessage.
     */
    long morningStart, moringEnd, afternoonEnd, nextDayMorningStart;


    /**
     * Called from worker threads. Any notification newer than the "noti_timestamp" preference
     * shows the dot on the bell, a change posted to the main thread. The bell opens
     * NotificationListActivity, and errors are swallowed.
     */
    private void setUpNotificationView() {
        try {
            long noti_timestamp = sharedPreferences.getLong("noti_timestamp", 0);
            final ArrayList<?> notiCountValue = garvezoDatabaseHandler.getAllNotificationByTimestamp(noti_timestamp);
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (notiCountValue.size() > 0) {
                        notification_countinfo.setVisibility(View.VISIBLE);
                    } else {
                        notification_countinfo.setVisibility(View.GONE);
                    }
                }
            });
            notification_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), NotificationListActivity.class);
                    startActivity(i);
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * "NA" shows as text, ranks 1 to 3 show a badge image, and any other number shows as text. A
     * value that is neither "NA" nor an integer throws NumberFormatException to the caller, and
     * parseJSON catches it.
     */
    public void setUserRank(String userRank) {

        if (userRank.equals("NA")) {
            userRankTv.setVisibility(View.VISIBLE);
            userRankTv.setText("NA");
            userRankIV.setVisibility(View.GONE);
        } else if (Integer.parseInt(userRank) == 1) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(getResources().getDrawable(R.drawable.badge_first));
        } else if (Integer.parseInt(userRank) == 2) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(getResources().getDrawable(R.drawable.badge_second));
        } else if (Integer.parseInt(userRank) == 3) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(getResources().getDrawable(R.drawable.badge_third));
        } else {
            userRankTv.setVisibility(View.VISIBLE);
            userRankTv.setText(userRank);
            userRankIV.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the gid of the user group named "All", ignoring case; with several such groups the
     * last one wins, and with none the id is "". It reads that group's stored leaderboard and
     * unwraps its "leaderboard" and then "1" entries through JSONUtil. The "rank" value is shown
     * and "score" is kept in userScore. Any failure leaves the rank views as they were.
     */
    public void parseJSON() {


        try {

            List<UserGroupBean> userGroupBeans = garvezoDatabaseHandler.getUserGroupData(-1);
            String serverRespose = "";
            String id = "";

            for (int a = 0; a < userGroupBeans.size(); a++) {
                if (userGroupBeans.get(a).getGroupName().equalsIgnoreCase("All")) {
                    id = "" + userGroupBeans.get(a).getGid();
                }
            }

            serverRespose = garvezoDatabaseHandler.getLeaderboardData(id);

            serverRespose = JSONUtil.parseJSONResponse(serverRespose, "leaderboard");

            serverRespose = JSONUtil.parseJSONResponse(serverRespose, "1");
            JSONObject jsonObject = new JSONObject(serverRespose);
            userScore = String.valueOf(jsonObject.get("score"));

            userRank = String.valueOf(jsonObject.get("rank"));
            setUserRank(userRank);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rewards check and the bell's dot touch the database, so they run on their own thread.
     * Both post their view changes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Rewinds the current carousel video to 1 ms when the fragment resumes.
        if (currentVideoView != null) {
            currentVideoView.seekTo(1);
        }
        Thread pushThread = new Thread(new Runnable() {
            @Override
            public void run() {
                showRewardsData();
                setUpNotificationView();
            }
        });
        pushThread.start();


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (garvezoDatabaseHandler != null) {
                setUpLocalMyPinsData();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getFormsList();

                    }
                });
                thread.start();

                setHomeImage();
            }
        } else {
            if (currentVideoView != null) {
                currentVideoView.pause();
            }

        }
    }

    /**
     * Opens the form for the first report row of nid. A customer form with guid "0" goes to
     * AccountSelectActivity and sets channelIsFromHome. Otherwise, code "0" picks
     * OnDemandFromBranchActivity when the rules contain "branching" and OnDemandFromActivity when
     * they do not. Code "1" with branching picks SalesCaptureBranchFormActivity, and every other
     * case SalesCaptureFormActivity. The numeric extras are parsed from the row's strings, so a
     * parse failure lands in the empty catch and nothing opens.
     */
    private void openFormFromNid(String nid, String guid, boolean fromMypins) {
        try {
            List<ReportListBean> filteredDB = garvezoDatabaseHandler.getReportListFromNid(nid);

            if (filteredDB.size() > 0) {

                ReportListBean reportListBeanData = filteredDB.get(0);
                Intent intent = null;
                if (reportListBeanData.getIs_customer_form().equals("1") && guid.equals("0")) {
                    channelIsFromHome = true;
                    intent = new Intent(getActivity(), AccountSelectActivity.class);
                    intent.putExtra("nid", nid);
                    getActivity().startActivity(intent);
                } else {
                    if (reportListBeanData.getCode().equals("0") && reportListBeanData.getRules().contains("branching")) {
                        intent = new Intent(getActivity(), OnDemandFromBranchActivity.class);
                    } else if (reportListBeanData.getCode().equals("0")) {
                        intent = new Intent(getActivity(), OnDemandFromActivity.class);
                    } else if (reportListBeanData.getCode().equals("1") && reportListBeanData.getRules().contains("branching")) {
                        intent = new Intent(getActivity(), SalesCaptureBranchFormActivity.class);
                    } else {
                        intent = new Intent(getActivity(), SalesCaptureFormActivity.class);
                    }
                    intent.putExtra("nid", String.valueOf(reportListBeanData.getNid()));
                    intent.putExtra("rid", String.valueOf(reportListBeanData.getRid()));
                    intent.putExtra("rdid", String.valueOf(reportListBeanData.getRdid()));
                    intent.putExtra("title", String.valueOf(reportListBeanData.getTitle()));
                    intent.putExtra("gps", String.valueOf(reportListBeanData.getGps()));
                    intent.putExtra("duedate", GarvezoUtil.getUnixTime());
                    intent.putExtra("cust_guid", guid);
                    intent.putExtra("code", Integer.parseInt(reportListBeanData.getCode()));
                    intent.putExtra("volume", Float.parseFloat(reportListBeanData.getVolume()));
                    intent.putExtra("revenue", Integer.parseInt(reportListBeanData.getRevenue()));
                    intent.putExtra("comment", Integer.parseInt(reportListBeanData.getComment()));
                    intent.putExtra("discount", Float.parseFloat(reportListBeanData.getDiscount()));
                    intent.putExtra("occurrence_type", 1);
                    intent.putExtra("account_name", "");
                    intent.putExtra("barcode", Integer.parseInt(reportListBeanData.getBarcode()));
                    startActivity(intent);
                }
            }


        } catch (Exception e) {
        }
    }

    /**
     * Colors every match of each search word black in the name. Matching runs on an
     * accent-stripped lowercase copy, and the spans use the same offsets in the original, clamped
     * by Math.min to its length. For example, "sa" in "Salsa Sauce" matches at 0, 3 and 6, giving
     * spans 0–2, 3–5 and 6–8, since each search resumes at the previous span's end.
     */
    public CharSequence highlight(String search, String originalText) {
        CharSequence text = originalText;
        // ignore case and accents
        // the same thing should have been done for the search text
        String normalizedText = Normalizer
                .normalize(originalText, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        String[] keywords = search.split(" ");
        try {
            // highlight ALL matches
            for (int i = 0; i < keywords.length; i++) {
                String keyword = keywords[i];
                if (keyword.isEmpty()) continue;
                int start = normalizedText.indexOf(keyword
                        .toLowerCase());
                if (start < 0) {
                    // not found, fall back to the original text
                    text = originalText;
                } else {
                    // highlight each appearance in the original text
                    // while searching in normalized text
                    Spannable highlighted = new SpannableString(text);
                    while (start >= 0) {
                        int spanStart = Math.min(start, text.length());
                        int spanEnd = Math.min(start + keyword.length(),
                                text.length());

                        StyleSpan span = new StyleSpan(Typeface.BOLD);
                        // set color etc.
                        highlighted
                                .setSpan(
                                        new ForegroundColorSpan(getResources()
                                                .getColor(R.color.black)),
                                        spanStart, spanEnd,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = normalizedText.indexOf(keyword.toLowerCase(), spanEnd);
                    }
                    text = highlighted;
                }
            }
        } catch (Exception e) {
        }

        return text;
    }

    /**
     * Adds one child page per flag set to "1", in the order content, reports, leads. It uses the
     * child fragment manager because the pages are nested in this fragment. With exactly one page
     * the dot tabs are hidden; with two or three they show.
     */
    private void setupViewPager() {
        LandingHomeFragmentRedesign.ViewPagerAdapter adapter = new LandingHomeFragmentRedesign.ViewPagerAdapter(getChildFragmentManager());
        int count = 0;
        if (content.equals("1")) {
            count++;
            adapter.addFragment(new ContentFragment(), "");
        }
        if (form.equals("1")) {
            count++;
            adapter.addFragment(new ReportsFragment(), "");
        }
        if (leads.equals("1")) {
            count++;
            adapter.addFragment(new LeadsFragment(), "");
        }
        if (count == 1) {
            tabLayout.setVisibility(View.GONE);

        }
        viewPager.setAdapter(adapter);

    }

    /**
     * Keeps the pages and their titles in parallel lists indexed by position. Every title passed
     * in here is "".
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Pages and titles are appended together, so their positions always match.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Set together with the other two delayed receivers in onCreateView's posted runnable.
     */
    LeaderboardRequestReceiver receiver;

    /**
     * Unregisters the receivers registered in onCreateView. The three of its delayed runnable are
     * created together, so they are either all set or all null. That is why checking
     * reward_receiver only inside the homeImageReceiver branch still covers it. Exceptions from
     * unregistering are swallowed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending post, including the delayed receiver registration, so none of them
        // runs against a destroyed view.
        refresh.removeCallbacksAndMessages(null);
        try {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
            if (homeImageReceiver != null) {
                getActivity().unregisterReceiver(homeImageReceiver);
                if (reward_receiver != null) {
                    getActivity().unregisterReceiver(reward_receiver);
                }
            }
            if (homeRefreshRequestReceiver != null) {
                getActivity().unregisterReceiver(homeRefreshRequestReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set when the single-reward dialog opens and cleared by its action button. RewardListReceiver
     * skips showRewardsData while it is true.
     */
    boolean dialogIsShown = false;

    /**
     * Reparses the leaderboard on the main thread when the broadcast's "Success" extra is 1. Any
     * other value, or a missing extra, is ignored.
     */
    public class LeaderboardRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.garvezo.intent.action.DATA_PROCESS_LEADERBBOARD_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("Success", 0) == 1) {
                parseJSON();
            }
        }
    }

    /**
     * Rebuilds the banner or carousel on any such broadcast, with no status check.
     */
    public class HomeImageRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.garvezo.intent.action.DATA_PROCESS_HOME_IMAGE_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("new file reached");
            setHomeImage();
        }
    }

    /**
     * Reloads every section and ends the pull-to-refresh spinner, on the home refresh and on the
     * content downloads' channel, module and document broadcasts.
     */
    public class HomeRefreshRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.garvezo.intent.action.DATA_PROCESS_HOME_REFRESH_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("new file reached");
            // Runs on the main thread, so the reads in initialHomePageData that have no thread of
            // their own run here as well.
            initialHomePageData();
            if (swipeView != null) {
                swipeView.setRefreshing(false);
                swipeView.setEnabled(true);
            }
        }
    }

    /**
     * Starts showRewardsData on a new thread after a successful reward download, unless a reward
     * dialog is already up.
     */
    public class RewardListReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.garvezo.intent.action.DATA_PROCESS_REWARD_LIST";

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("Success", 0);
            if (status == 1) {
                if (!dialogIsShown) {
                    Thread pushThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showRewardsData();
                        }
                    });
                    pushThread.start();
                }
            }
        }
    }

    /**
     * Builds one carousel page per entry in homeImagesArray. "filemime" containing "video" loads
     * <fid>.mp4, "gif" loads <fid>.gif, and anything else loads <fid>.png, all from the app's
     * external "Garmevo/Files" directory. An entity_id of "0" means taps open nothing.
     */
    ViewListener viewListenerHome = new ViewListener() {

        @Override
        public View setViewForPosition(int position) {
            View customView = null;
            // Without an attached activity no page is built, and null is stored at this position.
            if (getActivity() != null) {
                customView = getActivity().getLayoutInflater().inflate(R.layout.cardview_home_top_layout, null);
                try {
                    ImageView homeImageView = (ImageView) customView.findViewById(R.id.homeImageView);
                    ImageView homeGifImageView = (ImageView) customView.findViewById(R.id.homeGifImageView);
                    VideoView homeVideoView = (VideoView) customView.findViewById(R.id.homeVideoView);
                    final ImageButton homePlayView = (ImageButton) customView.findViewById(R.id.homePlayView);
                    final ImageButton fullScreenButton = (ImageButton) customView.findViewById(R.id.homeFullScreenView);
                    RelativeLayout nonvideo_frame = (RelativeLayout) customView.findViewById(R.id.nonvideo_frame);
                    FrameLayout video_frame = (FrameLayout) customView.findViewById(R.id.video_frame);
                    // Each page's file is looked up by the entry's "fid" plus a fixed extension in
                    // this directory. A missing video or GIF leaves the page without content or
                    // tap handling. A missing PNG falls back to a default image.
                    final File myImageDirectory = new File(getActivity().getExternalFilesDir("Garmevo/") + "/Files/");
                    final String mid = homeImagesArray.getJSONObject(position).getString("entity_id");
                    if (homeImagesArray.getJSONObject(position).getString("filemime").contains("video")) {
                        homeImageView.setVisibility(View.GONE);
                        homeGifImageView.setVisibility(View.GONE);
                        homeVideoView.setVisibility(View.VISIBLE);
                        homePlayView.setVisibility(View.VISIBLE);
                        fullScreenButton.setVisibility(View.VISIBLE);
                        nonvideo_frame.setVisibility(View.GONE);
                        video_frame.setVisibility(View.VISIBLE);
                        final String fileName = homeImagesArray.getJSONObject(position).getString("fid") + ".mp4";
                        final File imgFile = new File(myImageDirectory, fileName);
                        // The size is taken in whole kilobytes, so a file under 1024 bytes counts
                        // as 0 and is treated like a missing one.
                        int file_size = Integer.parseInt(String.valueOf(imgFile.length() / 1024));
                        if (imgFile.exists() && file_size > 0) {
                            homeVideoView.setVideoPath(imgFile.getPath());
                            // Each video page built becomes currentVideoView, so the last one
                            // built wins until a page is selected.
                            currentVideoView = homeVideoView;
                            homeVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {


                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    homePlayView.setVisibility(View.VISIBLE);
                                    carouselView.playCarousel();
                                }
                            });
                            // Returning true marks the error as handled, so VideoView shows no
                            // error dialog.
                            homeVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    Log.d("video", "setOnErrorListener ");
                                    return true;
                                }
                            });
                            // Taps open the module whose id is the entry's "entity_id", with its
                            // name, description and creation date. An id of "0" opens nothing, and
                            // so does an id the database does not return.
                            video_frame.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    System.out.println("file mid>>>>>>>" + mid);
                                    if (!mid.equals("0")) {
                                        ArrayList<ModulesDataBean> modulesDataBeans = garvezoDatabaseHandler.getAllModulesListByMid(mid);
                                        if (modulesDataBeans.size() > 0) {
                                            Intent i = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
                                            i.putExtra("mid", modulesDataBeans.get(0).getMid());
                                            i.putExtra("doc_name", modulesDataBeans.get(0).getModule_name());
                                            i.putExtra("doc_desc", modulesDataBeans.get(0).getModule_desc());
                                            i.putExtra("created_on", modulesDataBeans.get(0).getCreated_date());
                                            startActivity(i);
                                        }
                                    }
                                }
                            });
                            homeVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {

                                }
                            });
                            // Seeks to 1 ms before any playback starts.
                            homeVideoView.seekTo(1);
                            homePlayView.setOnClickListener(new View.OnClickListener() {


                                @Override
                                public void onClick(View v) {
                                    // Playing stops the carousel's auto-advance. Completion or the
                                    // full-screen button restarts it.
                                    carouselView.pauseCarousel();
                                    homeVideoView.start();
                                    homePlayView.setVisibility(View.GONE);
                                }
                            });
                            fullScreenButton.setOnClickListener(new View.OnClickListener() {


                                @Override
                                public void onClick(View v) {
                                    carouselView.playCarousel();
                                    homePlayView.setVisibility(View.VISIBLE);
                                    Intent mainIndent = new Intent(getActivity(), VideoPlayerActivity.class);
                                    mainIndent.putExtra("form_flag", true);
                                    mainIndent.putExtra("path", imgFile.getPath());
                                    startActivity(mainIndent);
                                }
                            });
                        }
                    } else if (homeImagesArray.getJSONObject(position).getString("filemime").contains("gif")) {
                        homeImageView.setVisibility(View.GONE);
                        homeGifImageView.setVisibility(View.VISIBLE);
                        homeVideoView.setVisibility(View.GONE);
                        nonvideo_frame.setVisibility(View.VISIBLE);
                        video_frame.setVisibility(View.GONE);
                        final String fileName = homeImagesArray.getJSONObject(position).getString("fid") + ".gif";
                        final File imgFile = new File(myImageDirectory, fileName);
                        if (imgFile.exists()) {
                            // GIFs are cached on disk only as decoded resources.
                            Glide.with(getActivity()).load(Uri.fromFile(imgFile))
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .into(homeGifImageView);

                            homeGifImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!mid.equals("0")) {
                                        ArrayList<ModulesDataBean> modulesDataBeans = garvezoDatabaseHandler.getAllModulesListByMid(mid);
                                        if (modulesDataBeans.size() > 0) {
                                            Intent i = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
                                            i.putExtra("mid", modulesDataBeans.get(0).getMid());
                                            i.putExtra("doc_name", modulesDataBeans.get(0).getModule_name());
                                            i.putExtra("doc_desc", modulesDataBeans.get(0).getModule_desc());
                                            i.putExtra("created_on", modulesDataBeans.get(0).getCreated_date());
                                            startActivity(i);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        nonvideo_frame.setVisibility(View.VISIBLE);
                        video_frame.setVisibility(View.GONE);
                        homeImageView.setVisibility(View.VISIBLE);
                        homeGifImageView.setVisibility(View.GONE);
                        homeVideoView.setVisibility(View.GONE);

                        final String fileName = homeImagesArray.getJSONObject(position).getString("fid") + ".png";
                        File imgFile = new File(myImageDirectory, fileName);
                        if (imgFile.exists()) {
                            Glide.with(getActivity()).load(Uri.fromFile(imgFile))
                                    .into(homeImageView);

                        } else {
                            Glide.with(getActivity()).load(R.drawable.channels_default_image)
                                    .into(homeImageView);
                        }
                        DisplayMetrics displayMetrics = new DisplayMetrics(); // Create an instance of DisplayMetrics class
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // For Display matrics value
                        int height = displayMetrics.heightPixels;
                        int width = displayMetrics.widthPixels;
                        double videoheightVal = width;

                        // The image height is the screen width divided by 1.77777778, that is
                        // 16:9.
                        videoheightVal = videoheightVal / 1.77777778;
                        homeImageView.requestLayout();
                        homeImageView.getLayoutParams().height = (int) videoheightVal;

                        homeImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!mid.equals("0")) {
                                    ArrayList<ModulesDataBean> modulesDataBeans = garvezoDatabaseHandler.getAllModulesListByMid(mid);
                                    if (modulesDataBeans.size() > 0) {
                                        Intent i = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
                                        i.putExtra("mid", modulesDataBeans.get(0).getMid());
                                        i.putExtra("doc_name", modulesDataBeans.get(0).getModule_name());
                                        i.putExtra("doc_desc", modulesDataBeans.get(0).getModule_desc());
                                        i.putExtra("created_on", modulesDataBeans.get(0).getCreated_date());
                                        startActivity(i);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
            // Stored at its page position. onPageSelected looks pages up by position in this list.
            while (caroselView.size() <= position) {
                caroselView.add(null);
            }
            caroselView.set(position, customView);
            return customView;
        }

    };
}
