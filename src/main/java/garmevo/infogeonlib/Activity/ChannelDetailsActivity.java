/*
 * Shows one channel, picked by the "chid" intent extra: a header with its name, description, image
 * and pin state, and a list of its modules read from the local database. setUpLocalData reads the
 * modules and their document, viewed and rating counts on a background thread, then posts to the
 * main thread through the refresh Handler, which swaps the shared fields, builds
 * ChannelModuleListAdapter and updates the completion dashboard. The search box, the sub-channel
 * filter dialog and the adapter's CustomFilter narrow the rows by pointing filteredList at a
 * subset, while modulesList keeps every loaded module. Pull-to-refresh starts
 * DownloadContentService, and a success broadcast to ModuleRequestReceiver reloads the list;
 * onResume re-reads the counts.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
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
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.SwipeController;
import garmevo.infogeonlib.CustomFonts.SwipeControllerActions;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChannelDetailsActivity extends AppCompatActivity {
    /**
     * Filled by getAllChannelList for chid in onCreate; setTopChannelView reads only the first
     * entry.
     */
    List<ContentListDataBean> channels = new ArrayList<>();
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    CustomFontTextView channelName,channleDesc,channelModules, emptyText,modCompletion;
    /**
     * Bound to the main looper, so background threads post every view change through it.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    ImageView channelImae,pin_icon,search_icon,info_icon,im_back,filter_button;
    /**
     * Channel pins, loaded with type "0"; a key that is present means the channel is pinned, and
     * the stored value is the id itself.
     */
    LinkedHashMap<String, String> channlesPinInfo = new LinkedHashMap<>();
    /**
     * Every module of the channel, used as the source for search and the sub-channel filter. It
     * stays null until setUpLocalData posts its result.
     */
    ArrayList<ModulesDataBean> modulesList;
    EditText inputSearch;
    CoordinatorLayout overView;
    CardView cardSearchTop, modDashboardCard,channelCardView;
    AppBarLayout appBar;
    RecyclerViewEmptySupport recyclerview;
    ChannelModuleListAdapter channelAdapter;
    SwipeRefreshLayout swipeView;
    ModuleRequestReceiver moduleReceiver;
    /**
     * Keyed by module id, like the two maps below. Ratings are strings parsed as floats, document
     * counts are strings parsed with Integer.parseInt, and viewed counts are Integers.
     */
    LinkedHashMap<String, String> moduelsRatingCount = new LinkedHashMap<>();
    LinkedHashMap<String, String> moduelsDocCount = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> moduelsDocViewedCount = new LinkedHashMap<>();
    RelativeLayout emptyRelative;
    /**
     * Module pins, loaded with type "0"'s counterpart "1"; key presence means pinned. Being
     * static, it is shared by every instance of this activity.
     */
    public static LinkedHashMap<String, String> modulePinInfo = new LinkedHashMap<>();
    SwipeController swipeController = null;
    private String chid;
    /**
     * paramsSec1 gives the first card no top margin; paramsSec2 gives each later card a 3 px top
     * margin.
     */
    LinearLayout.LayoutParams paramsSec1, paramsSec2;
    /**
     * Sub-channel ids in the order first seen, plus an id-to-name map. Both are built in
     * setUpLocalData and back the rows of the filter dialog.
     */
    ArrayList<String> subChannelArrayList = new ArrayList<>();
    HashMap<String, String> subChannelHashMap = new HashMap<>();
    private Paint p = new Paint();
    LinearLayout parentLL;
    /**
     * Filter selection per sub-channel id. It is a field, so it survives between dialog openings;
     * an id with no entry counts as unchecked.
     */
    HashMap<String, Boolean> isChecked = new HashMap<>();
    /**
     * The list the adapter currently shows: all modules, a filter subset or a search result.
     */
    private ArrayList<ModulesDataBean> filteredList;
    /**
     * Stays false until the first onResume, so that resume skips re-reading counts that
     * setUpLocalData is already loading.
     */
    private boolean channelModList=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_details_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        paramsSec1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsSec1.setMargins(0, 0, 0, 0);
        paramsSec2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsSec2.setMargins(0, 3, 0, 0);

        overView  = findViewById(R.id.overview);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(ChannelDetailsActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Used as the key for channel pins and for the module and channel queries.
        chid = getIntent().getStringExtra("chid");

        channelName = findViewById(R.id.channelName);
        channleDesc = findViewById(R.id.channelDesc);
        channelModules = findViewById(R.id.channelModules);
        emptyRelative = findViewById(R.id.empty_view);
        emptyText = findViewById(android.R.id.empty);
        modCompletion = findViewById(R.id.modCompletion);
        swipeView = findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);
        // Read on the main thread, so the header can be filled by setTopChannelView at the end of
        // onCreate.
        channels = garvezoDatabaseHandler.getAllChannelList(chid,"");
        appBar = findViewById(R.id.appbar);
        cardSearchTop = findViewById(R.id.account_top_view);
        inputSearch = findViewById(R.id.ed_account_search);
        im_back = findViewById(R.id.im_back_button);
        pin_icon = findViewById(R.id.pin_button);
        search_icon = findViewById(R.id.search_button);
        info_icon = findViewById(R.id.info_button);
        filter_button = findViewById(R.id.filter_button);
        channelImae = findViewById(R.id.channelImage);
        // Type "1" holds module pins and type "0" channel pins.
        modulePinInfo = garvezoDatabaseHandler.getContentPinInfo("1");
        channelCardView = findViewById(R.id.channelCardView);
        modDashboardCard = findViewById(R.id.modDashboardCard);
        channlesPinInfo = garvezoDatabaseHandler.getContentPinInfo("0");

        if(channlesPinInfo.get(chid)!=null){
            pin_icon.setImageResource(R.drawable.ic_pin_blue_icon);
        }else{
            pin_icon.setImageResource(R.drawable.ic_unpin_grey_icon);
        }
        pin_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map and the database are updated together, so later taps decide from the map
                // without querying again.
                if(channlesPinInfo.get(chid)!=null){
                    channlesPinInfo.remove(chid);
                    garvezoDatabaseHandler.deleteMyPinsData(chid,"0");
                    pin_icon.setImageResource(R.drawable.ic_unpin_grey_icon);
                }else{
                    channlesPinInfo.put(chid,chid);
                    garvezoDatabaseHandler.insertMyPinsData(chid,"0");
                    pin_icon.setImageResource(R.drawable.ic_pin_blue_icon);
                }
            }
        });
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only after modules have loaded and there is at least one; before
                // setUpLocalData posts, modulesList is null.
                if(modulesList!=null && modulesList.size()>0){
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    openKeyBoard();
                }
            }
        });
        info_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChannelDetailsActivity.this, ChannelModuleInfoActivity.class);
                intent.putExtra("chid", chid);
                intent.putExtra("type",0);
                // The channel image is the shared element under the name "channelImageInfo". Type
                // 0 with the channel id here, compared with type 1 and a module id in initSwipe.
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(ChannelDetailsActivity.this, channelImae,"channelImageInfo");
                startActivity(intent,activityOptions.toBundle());
            }
        });
        filter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // A new full-screen dialog is built on each tap, with one checkbox row for
                    // each entry of subChannelArrayList.
                    final Dialog dialog = new Dialog(ChannelDetailsActivity.this, R.style.DialogFullScreenTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.setContentView(R.layout.channel_module_filter);
                    parentLL = (LinearLayout) dialog.findViewById(R.id.parentLL);
                    TextView cancelTv= dialog.findViewById(R.id.cancelTv);
                    TextView okTv = dialog.findViewById(R.id.okTv);
                    CheckBox checkBoxAll = dialog.findViewById(R.id.checkBoxAll);
                    TextView clearButton = dialog.findViewById(R.id.clearButton);
                    for (int i = 0;i<subChannelArrayList.size();i++) {
                        String subChannelId = subChannelArrayList.get(i);
                        // Each row shows the sub-channel name on its checkbox and keeps the id in
                        // idTv. The OK handler reads the id back from the row.
                        View checkboxLayout = getLayoutInflater().inflate(R.layout.checkbox_cell, null);
                        CheckBox checkBox = (CheckBox) checkboxLayout.findViewById(R.id.checkBox);
                        TextView idTv = (TextView) checkboxLayout.findViewById(R.id.idTv);
                        checkBox.setText(subChannelHashMap.get(subChannelId));
                        idTv.setText(subChannelId);
                        // A sub-channel with no stored choice starts unchecked, so on the first
                        // opening every box is clear.
                        boolean isWatched = isChecked.containsKey(subChannelId) ? isChecked.get(subChannelId) : false;
                        if (isWatched) {
                            checkBox.setChecked(true);
                        }
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }
                            }
                        });
                        parentLL.addView(checkboxLayout);
                    }
                    clearButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Assumes each child of parentLL is a RelativeLayout whose first child
                            // is a LinearLayout holding the CheckBox at index 0 and the id
                            // TextView at index 1; changing checkbox_cell means changing these
                            // casts here and in the two handlers below. Clearing only unticks the
                            // boxes; isChecked is untouched until OK, so Cancel keeps the earlier
                            // selection.
                            for (int i = 0; i < parentLL.getChildCount(); i++) {
                                RelativeLayout relativeLayout = (RelativeLayout) parentLL.getChildAt(i);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkboxIv = (CheckBox) linearLayout.getChildAt(0);
                                checkboxIv.setChecked(false);
                            }
                        }
                    });
                    okTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Every row's state overwrites its entry in isChecked, so the stored
                            // selection matches the dialog exactly.
                            for (int i = 0; i < parentLL.getChildCount(); i++) {
                                RelativeLayout relativeLayout = (RelativeLayout) parentLL.getChildAt(i);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkboxIv = (CheckBox) linearLayout.getChildAt(0);
                                TextView idTv = (TextView) linearLayout.getChildAt(1);
                                boolean isChecked1 = checkboxIv.isChecked();
                                isChecked.put(idTv.getText().toString(), isChecked1);
                            }
                            // Keeps modules whose sub-channel is checked. Sub-channel "0" never
                            // gets a row, so such modules drop out whenever at least one box is
                            // ticked. Example: with A ticked and B not, modules in A stay and
                            // those in B or "0" go.
                            ArrayList<ModulesDataBean> tempList = new ArrayList<>();
                            for (int i=0;i<modulesList.size();i++){
                                String sub_channel_id = modulesList.get(i).getSub_channel_id();
                                if(isChecked.containsKey(sub_channel_id) && isChecked.get(sub_channel_id)){
                                    tempList.add(modulesList.get(i));
                                }
                            }
                            // When nothing is ticked, the full list is shown rather than an empty
                            // one.
                            boolean zeroSelected = true;
                            for (int i = 0; i < subChannelArrayList.size(); i++) {
                                boolean isChecked1 = Boolean.TRUE.equals(isChecked.get(subChannelArrayList.get(i)));
                                if (isChecked1) {
                                    zeroSelected = false;
                                }
                            }
                            if(zeroSelected){
                                // A new adapter is built; its constructor points filteredList at
                                // the adapter's copy, and the dashboard is recomputed for exactly
                                // the list shown.
                                channelAdapter = new ChannelModuleListAdapter(ChannelDetailsActivity.this, R.layout.modules_details_single_layout, modulesList);
                                setModuleOverallCompletionPerc(modulesList);
                            }else {
                                channelAdapter = new ChannelModuleListAdapter(ChannelDetailsActivity.this, R.layout.modules_details_single_layout, tempList);
                                setModuleOverallCompletionPerc(tempList);
                            }
                            recyclerview.setAdapter(channelAdapter);
                            recyclerview.setEmptyView(emptyRelative);
                            dialog.dismiss();
                        }
                    });
                    cancelTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Only ticks the boxes; the choice is stored when OK is pressed.
                    checkBoxAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 0; i < parentLL.getChildCount(); i++) {
                                RelativeLayout relativeLayout = (RelativeLayout) parentLL.getChildAt(i);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                CheckBox checkboxIv = (CheckBox) linearLayout.getChildAt(0);
                                TextView idTv = (TextView) linearLayout.getChildAt(1);
                                checkboxIv.setChecked(true);
                            }
                        }
                    });
                    dialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setFocusable(false);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new WrapContentLinearLayoutManager(ChannelDetailsActivity.this, LinearLayoutManager.VERTICAL, false));
        // Registered here and unregistered in onDestroy, so broadcasts arrive for the whole life
        // of the activity.
        final IntentFilter filter = new IntentFilter(ModuleRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        moduleReceiver = new ModuleRequestReceiver();
        registerReceiver(moduleReceiver, filter);
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Emptying the text fires the TextWatcher, which filters with "" and brings
                    // back every module and the channel card.
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("Swipe", "Refreshing Number");
                // When offline, the spinner stops at once and a snackbar explains why. When
                // online, it keeps spinning until ModuleRequestReceiver receives the service's
                // broadcast.
                if (GarvezoUtil.isOnline(ChannelDetailsActivity.this)) {
                    Intent intent = new Intent(ChannelDetailsActivity.this, DownloadContentService.class);
                    intent.putExtra("module", true);
                    intent.putExtra("module_docs", true);
                    intent.putExtra("HTML", true);
                    startService(intent);
                } else {
                    swipeView.setRefreshing(false);
                    swipeView.setEnabled(true);
                    Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // The database reads for modules run off the main thread, and setUpLocalData posts its
        // result back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setUpLocalData();
            }
        }).start();

        setTopChannelView();
    }

    /**
     * Counts a module as complete when its completed_date is not "0", or when viewed*100/document
     * count is exactly 100 with integer division: 4 of 4 counts, 3 of 4 gives 75 and does not. The
     * percentage is completed*100/size, also truncated: 2 of 3 gives 66. It is called from the
     * main thread and from background threads, so every view update goes through refresh. Any
     * exception, such as a null list or a count that does not parse, is caught and leaves the
     * dashboard unchanged.
     */
    private void setModuleOverallCompletionPerc(ArrayList<ModulesDataBean> modulesList) {
        try {
            int completedModCount = 0;
            for (int i = 0; i < modulesList.size(); i++) {
                if (!modulesList.get(i).getCompleted_date().equals("0")) {
                    completedModCount++;
                } else {
                    if (moduelsDocViewedCount.get(modulesList.get(i).getMid()) != null) {
                        int docViewed = (moduelsDocViewedCount.get(modulesList.get(i).getMid()) * 100) / Integer.parseInt(moduelsDocCount.get(modulesList.get(i).getMid()));
                        if (docViewed == 100) {
                            completedModCount++;
                        }
                    }
                }
            }
            // An empty list hides the dashboard card and shows 0 modules and 0%.
            if(modulesList.size()>0){
                int modPerc = (completedModCount * 100) / modulesList.size();
                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        modDashboardCard.setVisibility(View.VISIBLE);
                        channelModules.setText(String.valueOf(modulesList.size()));
                        modCompletion.setText(String.valueOf(modPerc) + "%");
                    }
                });

            }else{
                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        modDashboardCard.setVisibility(View.GONE);
                        channelModules.setText("0");
                        modCompletion.setText("0%");
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    private void setTopChannelView() {
        // With no channel row the header keeps its layout defaults.
        if (channels.size() > 0) {
            channelName.setText(channels.get(0).getChannel_name());
            channleDesc.setText(channels.get(0).getChannel_desc());
            garvezoDatabaseHandler.getChannelsModulesCount();
            Glide.with(ChannelDetailsActivity.this)
                    .load(channels.get(0).getChannel_image())
                    .placeholder(R.drawable.channels_default_image)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(channelImae);
            // The image takes the full screen width and a 16:9 height: width 1080 gives 1080 /
            // 1.77777778 = 607 px.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int height = dm.heightPixels;
            int width = dm.widthPixels;
            double wid = width;
            channelImae.requestLayout();
            channelImae.getLayoutParams().width = width;
            channelImae.getLayoutParams().height = (int) (wid / 1.77777778);

        }
    }

    /**
     * Runs on a background thread. Results are gathered in locals and published only inside the
     * posted Runnable.
     */
    private void setUpLocalData() {
        final ArrayList<ModulesDataBean> loadedModules = garvezoDatabaseHandler.getAllModulesListByChid(chid);
        final ArrayList<String> loadedSubChannels = new ArrayList<>();
        final HashMap<String, String> loadedSubChannelNames = new HashMap<>();
        final LinkedHashMap<String, String> loadedDocCount = garvezoDatabaseHandler.getModulesDocumentsCount();
        final LinkedHashMap<String, Integer> loadedDocViewedCount = garvezoDatabaseHandler.getModulesDocumentsViewedCount();
        final LinkedHashMap<String, String> loadedRatingCount = garvezoDatabaseHandler.getModuleRatingValue();
        for (int i = 0; i < loadedModules.size(); i++) {
            ModulesDataBean item = loadedModules.get(i);
            // Each sub-channel id is added once, in the order first met. Id "0" is never added, so
            // it gets no filter row.
            if(!loadedSubChannels.contains(item.getSub_channel_id()) && !item.getSub_channel_id().equals("0")){
                loadedSubChannels.add(item.getSub_channel_id());
                loadedSubChannelNames.put(item.getSub_channel_id(),item.getSub_channel_name());
            }
            // No end date: mark the module as never expiring
            if(item.getModule_enddate().equalsIgnoreCase("0")){
                // Long.MAX_VALUE as text. onBindViewHolder compares against this same string to
                // hide the expiry line, and the bean is changed in place.
                item.setModule_enddate("9223372036854775807");
            }
        }
        refresh.post(new Runnable() {
            @Override
            public void run() {
                // The loaded data replaces the shared fields here, on the main thread that reads
                // them.
                modulesList = loadedModules;
                subChannelArrayList = loadedSubChannels;
                subChannelHashMap = loadedSubChannelNames;
                moduelsDocCount = loadedDocCount;
                moduelsDocViewedCount = loadedDocViewedCount;
                moduelsRatingCount = loadedRatingCount;
                // filteredList is set to modulesList first, then repointed to the new adapter's
                // copy by its constructor.
                filteredList = modulesList;
                setModuleOverallCompletionPerc(filteredList);
                // The filter button only appears when at least one sub-channel exists.
                if(subChannelArrayList.size()==0){
                    filter_button.setVisibility(View.GONE);
                }else{
                    filter_button.setVisibility(View.VISIBLE);
                }
                channelAdapter = new ChannelModuleListAdapter(ChannelDetailsActivity.this, R.layout.modules_details_single_layout, modulesList);
                recyclerview.setAdapter(channelAdapter);
                recyclerview.setEmptyView(emptyRelative);
                // Reloads triggered by ModuleRequestReceiver replace the data and the adapter. The
                // swipe helper and the TextWatcher are attached only on the first load, since each
                // further attach would add one more.
                boolean firstSetUp = swipeController == null;
                if (firstSetUp) {
                    initSwipe();
                }
                // Once modules exist, the empty view can only mean that a search found nothing, so
                // its text says so.
                if (modulesList.size() > 0) {
                    emptyText.setText("No match found.");
                }

                if (firstSetUp) {
                inputSearch.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // When user changed the Text
                        String text = s.toString();
                        // The channel header hides while a query is typed and returns when the box
                        // is empty.
                        if (text.isEmpty()) {
                            channelCardView.setVisibility(View.VISIBLE);
                        } else {
                            channelCardView.setVisibility(View.GONE);
                        }
                        // Goes through the channelAdapter field when the text changes, so after a
                        // reload the newest adapter filters.
                        channelAdapter.getFilter().filter(s.toString());

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                }
            }
        });
    }

    /**
     * Binds filteredList, not "items". The constructor makes filteredList point at this adapter's
     * own copy, and filtering points it at a new list of matches while modulesList keeps every
     * module.
     */
    public class ChannelModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        /**
         * Filled by the constructor with the given list's elements; the beans themselves are
         * shared, not copied.
         */
        private ArrayList<ModulesDataBean> items = new ArrayList<>();
        Context context;
        private CustomFilter mFilter;
        int resourceId;

        /**
         * Besides storing its own list, it repoints the activity's filteredList at that list, so
         * building an adapter also resets what is shown.
         */
        public ChannelModuleListAdapter(Context context, int resId, ArrayList<ModulesDataBean> list) {
            items.addAll(list);
            this.context = context;
            resourceId = resId;
            filteredList = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // One view type; every row is a ListHeaderViewHolder.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.modules_details_single_layout, null);
            return new ListHeaderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ListHeaderViewHolder mHolder = (ListHeaderViewHolder) holder;
            mHolder.channel_name.setText(filteredList.get(position).getModule_name());
            mHolder.channel_desc.setText(filteredList.get(position).getModule_desc());
            mHolder.moduleCompletion.setVisibility(View.VISIBLE);
            mHolder.moduleProgress.setMax(100);

            // The never-expiring sentinel hides the expiry line.
            if(filteredList.get(position).getModule_enddate().equalsIgnoreCase("9223372036854775807")){
                mHolder.module_expiry.setVisibility(View.GONE);
                mHolder.module_expiry.setText("To be completed");
            }else{
                mHolder.module_expiry.setVisibility(View.VISIBLE);
                // Unfinished modules get "Complete in/within" and finished ones "Expires
                // in/within". The end date is in seconds, hence the factor of 1000. toDays
                // truncates: 90,000 s ahead gives 1 day ("Complete in 1 day"), 5 hours ahead gives
                // 0 days and then "5 hours", and 40 minutes ahead gives "0 hour". A time already
                // past shows "Expired".
                if (filteredList.get(position).getCompleted_date().equalsIgnoreCase("0")) {
                    long expiry_date = 1000 * Long.parseLong(filteredList.get(position).getModule_enddate());
                    long millis = expiry_date - Calendar.getInstance().getTimeInMillis();
                    long noOfDays = TimeUnit.MILLISECONDS.toDays(millis);
                    if (millis < 0) {
                        mHolder.module_expiry.setText(Html.fromHtml("<font color=red>Expired</font>"));
                    } else if (noOfDays == 0) {
                        long noOfHours = TimeUnit.MILLISECONDS.toHours(millis);
                        if (noOfHours > 1) {
                            mHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + noOfHours + " hours</font>"));
                        } else if (noOfHours <= 1) {
                            mHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + noOfHours + " hour</font>"));
                        }
                    } else if (noOfDays == 1) {
                        mHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + noOfDays + " day</font>"));
                    } else {
                        mHolder.module_expiry.setText(Html.fromHtml("Complete within <font color=red>" + noOfDays + " days</font>"));
                    }
                } else {
                    long expiry_date = 1000 * Long.parseLong(filteredList.get(position).getModule_enddate());
                    long millis = expiry_date - Calendar.getInstance().getTimeInMillis();
                    long noOfDays = TimeUnit.MILLISECONDS.toDays(millis);
                    if (millis < 0) {
                        mHolder.module_expiry.setText(Html.fromHtml("<font color=red>Expired</font>"));
                    } else if (noOfDays == 0) {
                        long noOfHours = TimeUnit.MILLISECONDS.toHours(millis);
                        if (noOfHours > 1) {
                            mHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + noOfHours + " hours</font>"));
                        } else if (noOfHours <= 1) {
                            mHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + noOfHours + " hour</font>"));
                        }
                    } else if (noOfDays == 1) {
                        mHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + noOfDays + " day</font>"));
                    } else {
                        mHolder.module_expiry.setText(Html.fromHtml("Expires within <font color=red>" + noOfDays + " days</font>"));
                    }
                }
            }

            // A finished module shows 100. Otherwise the row shows viewed*100/document count,
            // truncated (2 of 3 gives 66), and 0 when either count is missing.
            if (moduelsDocCount.get(filteredList.get(position).getMid()) != null) {
                if (!filteredList.get(position).getCompleted_date().equals("0")) {
                    mHolder.moduleCompletion.setText("100 % Done");
                    mHolder.moduleProgress.setProgress(100);
                } else if (moduelsDocViewedCount.get(filteredList.get(position).getMid()) != null) {
                    int docViewed = (moduelsDocViewedCount.get(filteredList.get(position).getMid()) * 100) / Integer.parseInt(moduelsDocCount.get(filteredList.get(position).getMid()));
                    mHolder.moduleCompletion.setText(String.valueOf(docViewed) + " % Done");
                    mHolder.moduleProgress.setProgress(docViewed);
                } else {
                    mHolder.moduleCompletion.setText("0 % Done");
                    mHolder.moduleProgress.setProgress(0);
                }
            } else {
                mHolder.moduleCompletion.setText("0 % Done");
                mHolder.moduleProgress.setProgress(0);
            }
            mHolder.channel_modules.setText("Created on " + GarvezoUtil.getDate(filteredList.get(position).getCreated_date()));
            // The first letter is set even though the text view stays hidden.
            mHolder.acc_logo_text.setVisibility(View.GONE);
            try {
                mHolder.acc_logo_text.setText(filteredList.get(position).getModule_name().substring(0, 1).toUpperCase());
                if (filteredList.get(position).getModule_image() != null && !filteredList.get(position).getModule_image().equals("")) {
                    Glide.with(context)
                            .load(filteredList.get(position).getModule_image())
                            .placeholder(R.drawable.channels_default_image)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mHolder.accountLogo);
                    mHolder.accountLogo.setVisibility(View.VISIBLE);
                } else {
                    mHolder.accountLogo.setImageResource(R.drawable.channels_default_image);
                }
            } catch (Exception e) {

            }
            // The logo height is (width/3)/1.77777778 and the left column is width/3.2. width/3 is
            // integer division before widening: 1080 gives 360, then 202 px, and the column is 337
            // px.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            double wid = width / 3;
            double widInner = width;
            mHolder.accountLogo.getLayoutParams().height = (int) (wid / 1.77777778);
            mHolder.channelLeftView.requestLayout();
            mHolder.channelLeftView.getLayoutParams().width = (int) (widInner / 3.2);

            // Feedback "0" hides the rating bar. Otherwise it is hidden only when the stored
            // rating is -1; a missing rating still shows the bar at 0.
            if (filteredList.get(position).getModule_feedback().equals("0")) {
                mHolder.ratingBar.setVisibility(View.GONE);
            } else {
                if (moduelsRatingCount.get(filteredList.get(position).getMid()) == null) {
                    mHolder.ratingBar.setVisibility(View.VISIBLE);
                } else if (Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid())) == -1) {
                    mHolder.ratingBar.setVisibility(View.GONE);
                } else {
                    mHolder.ratingBar.setVisibility(View.VISIBLE);
                }
            }
            if (moduelsRatingCount.get(filteredList.get(position).getMid()) != null) {
                // "0.#" prints at most one decimal: 4.0 shows as "4" and 3.46 as "3.5".
                DecimalFormat format = new DecimalFormat("0.#");
                mHolder.channelRating.setText(format.format(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid()))));
                mHolder.ratingBar.setRating(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid())));
            } else {
                mHolder.ratingBar.setRating(0);
                mHolder.channelRating.setText("0");
            }
            if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                mHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                mHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }
            mHolder.pinIcon.setOnClickListener(new View.OnClickListener() {
                // Reads filteredList at the bound position when tapped; the map and the database
                // change together, as for channel pins.
                @Override
                public void onClick(View v) {
                    if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                        mHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        modulePinInfo.remove(filteredList.get(position).getMid());
                        garvezoDatabaseHandler.deleteMyPinsData(filteredList.get(position).getMid(), "1");
                    } else {
                        mHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                        garvezoDatabaseHandler.insertMyPinsData(filteredList.get(position).getMid(), "1");
                        modulePinInfo.put(filteredList.get(position).getMid(), filteredList.get(position).getMid());
                    }
                }
            });
            // Only the first card uses the margin-free params.
            if (position == 0) {
                mHolder.cardView.setLayoutParams(paramsSec1);
            } else {
                mHolder.cardView.setLayoutParams(paramsSec2);
            }
        }

        @Override
        public int getItemCount() {
            // Counts filteredList, so search and filter results decide the row count.
            return filteredList.size();
        }

        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_modules;
            TextView channel_name;
            TextView channel_desc, moduleCompletion;
            TextView module_expiry;
            ImageView accountLogo;
            ImageView pinIcon;
            RatingBar ratingBar;
            TextView acc_logo_text;
            CustomFontTextView channelRating;
            RelativeLayout channelLeftView;
            ProgressBar moduleProgress;
            CardView cardView;

            public ListHeaderViewHolder(View v) {
                super(v);
                channel_name = (TextView) v.findViewById(R.id.channelName);
                channel_desc = (TextView) v.findViewById(R.id.channelDesc);
                channel_modules = (TextView) v.findViewById(R.id.channelModules);
                accountLogo = (ImageView) v.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) v.findViewById(R.id.accountImageText);
                channelRating = (CustomFontTextView) v.findViewById(R.id.channelRatingIcon);
                moduleCompletion = (TextView) v.findViewById(R.id.module_completion);
                module_expiry = (TextView) v.findViewById(R.id.module_expiry);
                pinIcon = (ImageView) v.findViewById(R.id.channelPinIcon);
                moduleProgress = (ProgressBar) v.findViewById(R.id.moduleProgress);
                channelLeftView = (RelativeLayout) v.findViewById(R.id.accountLeft);
                cardView = (CardView) v.findViewById(R.id.card_view);
                ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Opens the module at this holder's position and passes its logo for the
                // shared-element transition.
                onRecycleItemClick(filteredList.get(getPosition()), accountLogo);
            }
        }

        @Override
        public Filter getFilter() {
            // Created once per adapter and reused for every query.
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }

        public class CustomFilter extends Filter {

            private ChannelModuleListAdapter mAdapter;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matches are gathered in a new list, so neither the shown list nor modulesList,
                // which is the source read below, is changed here.
                ArrayList<ModulesDataBean> matchedList = new ArrayList<>();
                FilterResults results = new FilterResults();
                // An empty query restores every module. Otherwise the query is lower-cased,
                // trimmed and split on single spaces, and every word must appear in the name or
                // the tags. Example: "fire safety" matches a module named "Fire drill" tagged
                // "safety". Two spaces in a row yield an empty word, which matches any module.
                if (constraint.length() == 0) {
                    matchedList.addAll(modulesList);
                } else {
                    matchedList.clear();
                    String[] conlist = constraint.toString().toLowerCase().trim().split(" ");
                    for (ModulesDataBean model : modulesList) {
                        boolean matchedCon = false;
                        for (int i = 0; i < conlist.length; i++) {
                            if (model.getModule_name().toLowerCase().contains(conlist[i]) || model.getModule_tags().toLowerCase().contains(conlist[i])) {
                                matchedCon = true;
                                continue;
                            } else {
                                matchedCon = false;
                                break;
                            }
                        }
                        if (matchedCon) {
                            matchedList.add(model);
                        }
                    }
                }
                results.values = matchedList;
                results.count = matchedList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. The shown list is replaced and redrawn, then the
                // dashboard is recomputed on a worker thread, which posts its view changes back.
                filteredList = (ArrayList<ModulesDataBean>) results.values;
                notifyDataSetChanged();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setModuleOverallCompletionPerc(filteredList);
                    }
                }).start();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume, right after onCreate, only sets the flag. Later resumes, such as a
        // return from a module's documents, re-read the document, viewed and rating counts and
        // rebind the rows. The dashboard is recomputed either way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(channelModList) {
                    moduelsDocCount = garvezoDatabaseHandler.getModulesDocumentsCount();
                    moduelsDocViewedCount = garvezoDatabaseHandler.getModulesDocumentsViewedCount();
                    moduelsRatingCount = garvezoDatabaseHandler.getModuleRatingValue();
                    refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            if (channelAdapter != null) {
                                channelAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                channelModList = true;
                setModuleOverallCompletionPerc(filteredList);
            }
        }).start();

    }


    /**
     * Passes the module's id, name, description and created date; the tapped logo is the shared
     * element "moduleImage".
     */
    private void onRecycleItemClick(ModulesDataBean data, ImageView imgView) {
        try {
            Intent intent = new Intent(ChannelDetailsActivity.this, ModuleDocumentsDetailsActivity.class);
            intent.putExtra("mid", data.getMid());
            intent.putExtra("doc_name", data.getModule_name());
            intent.putExtra("doc_desc", data.getModule_desc());
            intent.putExtra("created_on", data.getCreated_date());
            String transitionName = "moduleImage";
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(ChannelDetailsActivity.this, imgView, transitionName);
            startActivity(intent, activityOptions.toBundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.search_account) {
            if (modulesList.size() > 0) {
                inputSearch.requestFocus();
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
                openKeyBoard();
            }
            return true;
        } else if (item.getItemId() == R.id.pin_channel) {
            // The same pin toggle as pin_icon in onCreate, but it updates the menu item's icon.
            if (channlesPinInfo.get(chid) != null) {
                channlesPinInfo.remove(chid);
                garvezoDatabaseHandler.deleteMyPinsData(chid, "0");
                item.setIcon(R.drawable.pin_grey);
            } else {
                channlesPinInfo.put(chid, chid);
                garvezoDatabaseHandler.insertMyPinsData(chid, "0");
                item.setIcon(R.drawable.pin_blue);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private void openKeyBoard() {
        try {
            // The keyboard request runs 200 ms later on the view's queue, after the caller's focus
            // and visibility changes.
            inputSearch.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeKeyBoard() {
        try {
            // Hides the keyboard for the search box's window after the same 200 ms delay.
            inputSearch.postDelayed(new Runnable() {
                public void run() {

                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops a refresh spinner. The receiver stays registered until
        // onDestroy, so a later broadcast can still reload the data.
        swipeView.setEnabled(true);
        if (swipeView.isRefreshing()) {
            swipeView.setRefreshing(false);
        }
    }

    public class ModuleRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.garvezo.intent.action.DATA_PROCESS_MODULE_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and is handled like a failure; only 1 reloads the data.
            int resultCode = intent.getIntExtra("Success", 0);
            if (resultCode == 1) {
                // Clearing the search first means the reloaded list is not left filtered by an old
                // query. The header is rebuilt from channels as loaded in onCreate.
                inputSearch.setText("");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setUpLocalData();
                    }
                }).start();
                setTopChannelView();
            }
            // On success or failure, the spinner stops and pull-to-refresh stays usable.
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(moduleReceiver);
        super.onDestroy();
    }

    private void initSwipe() {
        // A right-hand tap opens info for the module at that position in filteredList, passing its
        // module id under "chid" with type 1 and using the channel image as the shared element.
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                ModulesDataBean data = filteredList.get(position);
                Intent intent = new Intent(ChannelDetailsActivity.this, ChannelModuleInfoActivity.class);
                intent.putExtra("chid", data.getMid());
                intent.putExtra("type",1);
                String transitionName = "channelImage";
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(ChannelDetailsActivity.this, channelImae, transitionName);
                startActivity(intent,activityOptions.toBundle());
            }
        });

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerview);

        // On every redraw of the list, drawing is handed to swipeController, which paints its
        // swipe content onto the canvas.
        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c,ChannelDetailsActivity.this);
            }
        });
    }
}
