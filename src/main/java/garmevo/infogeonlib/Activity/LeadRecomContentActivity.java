/*
 * Shows search results drawn from the local database for the text passed in the "search_data"
 * extra, and opens the document behind a tapped result. onCreate reads the extra and, when it is
 * non-empty, starts a worker thread. The worker queries GarvezoDatabaseHandler, filters the rows
 * by the remaining words and prunes empty section headers. It then posts a copy of the list
 * through the main-looper handler, where a new MyHomeSearchAdapter is attached. The adapter draws
 * rows with chid "0" as section headers and all other rows as results, with a highlighted name, a
 * description from channelModDocTitels and an icon or image chosen by pin type. Tapping a result
 * passes its chid to processDocumentStreamRequest, which picks a viewer from the doc type, whether
 * a local copy exists and connectivity.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fields such as channlesModCount, channelModDocTitels and myHomeSearch are written on the worker
 * thread and read later on the main thread, after the worker's post. homeSearchStr is set in
 * onCreate before the worker starts, and the adapter reads it again on every bind.
 */
public class LeadRecomContentActivity extends AppCompatActivity {

    EditText inputSearch;
    CustomFontTextView channelCount, moduleCount, moduleCompletion;
    ImageView im_back, im_search;
    RecyclerViewEmptySupport home_list_view;
    AppBarLayout appBar;
    /**
     * Stays null until the worker's first query. The first word's result is cloned into it, later
     * words refill it in place, and pruning then shrinks it. The adapter receives a separate
     * ArrayList copied from it, so later changes to this field do not alter the displayed rows.
     */
    ArrayList<MyPinsDataBean> myHomeSearch = null;

    int comPerc = 0;
    /**
     * Maps a row's form guid to the description text shown under its name. It is loaded on the
     * worker with the argument 2, and a guid with no entry gets an empty description.
     */
    HashMap<String, String> channelModDocTitels;
    GarvezoDatabaseHandler garvezoDatabaseHandler;

    RelativeLayout emptyRelative;
    /**
     * Counts the channels in the full channel list that have an entry in channlesModCount, and is
     * reset to 0 each time the worker runs.
     */
    int channelCountValue = 0;

    /**
     * Insertion-ordered map keyed by channel id. A channel missing from it is left out of
     * channelIds and so out of the active-module query. The same map is also passed to the search
     * query.
     */
    LinkedHashMap<String, String> channlesModCount = new LinkedHashMap<>();
    /**
     * Active modules for the counted channels only. It is passed with the first search word to
     * getAllRecommendedContentSearch.
     */
    ArrayList<String> moduleActiveList = new ArrayList<>();

    /**
     * Bound to the main looper so the worker thread can hand its view changes to the UI thread,
     * the only thread allowed to touch views.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    /**
     * A new adapter is built for each successful search; the previous one is dropped when
     * setAdapter replaces it.
     */
    MyHomeSearchAdapter homeSearchAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_layout);

        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Recommended Content");
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here and the up arrow can be enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        inputSearch = findViewById(R.id.ed_account_search);
        im_back = findViewById(R.id.im_back_button);
        im_search = findViewById(R.id.search_button);

        appBar = findViewById(R.id.appbar);

        home_list_view = findViewById(R.id.recommend_list_view);
        emptyRelative = findViewById(R.id.empty_view);
        home_list_view.setEmptyView(emptyRelative);
        // The list shows one vertical column and is not reversed.
        home_list_view.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Overwrites the field's "" initializer with the intent extra, which is null when the
        // caller sent no "search_data".
        homeSearchStr = getIntent().getStringExtra("search_data");

        System.out.println("search>>>" + homeSearchStr);
        try {
            // Null or empty text shows only the empty view and never starts the worker. A single
            // space is not empty, so it still goes to the search.
            if (homeSearchStr == null || homeSearchStr.toString().isEmpty()) {
                home_list_view.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.VISIBLE);
            } else {
                // The text is non-empty in this branch, so this test is true. The list is made
                // visible before any results exist, and the worker's post fills it later.
                if (homeSearchStr.length() >= 1) {
                    setUpLocalHomeSearchData();
                }
                home_list_view.setVisibility(View.VISIBLE);
                emptyRelative.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Read on the worker thread for splitting into words, and on the main thread for highlighting
     * names during binding.
     */
    private String homeSearchStr = "";

    /**
     * Each call starts a new thread, so the database queries and filtering never run on the UI
     * thread.
     */
    private void setUpLocalHomeSearchData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineHomeSearchData();
            }
        }).start();
    }

    /**
     * Runs on the worker thread: it loads the channel and module data, runs the search, prunes
     * headers, then posts the outcome. Any exception posts the empty view instead.
     */
    private void getOfflineHomeSearchData() {
        try {

            channlesModCount = garvezoDatabaseHandler.getChannelsModulesCount();
            ArrayList<ContentListDataBean> channelList = garvezoDatabaseHandler.getAllChannelList("", "");
            // Must be loaded before the adapter is created, because onBindViewHolder reads it for
            // every result row.
            channelModDocTitels = garvezoDatabaseHandler.getAllChannelModuleNameNewLine(2);
            ArrayList<String> channelIds = new ArrayList<>();

            channelCountValue = 0;

            // For example, if the channel list holds A, B and C, and only A and C are keys in
            // channlesModCount, the count becomes 2 and channelIds becomes [A, C].
            for (int i = 0; i < channelList.size(); i++) {

                if (channlesModCount.get(channelList.get(i).getChid()) != null) {
                    channelCountValue++;
                    channelIds.add(channelList.get(i).getChid());
                }

            }

            moduleActiveList = garvezoDatabaseHandler.getAllActvieModulesList("", channelIds);

            // the first word queries the database, every further word narrows that result
            String[] temp = homeSearchStr.toLowerCase().split(" ");

            ArrayList<MyPinsDataBean> tempmyHomeSearch = null;
            for (int j = 0; j < temp.length; j++) {
                if (j == 0) {
                    tempmyHomeSearch = garvezoDatabaseHandler.getAllRecommendedContentSearch(temp[j], channlesModCount, moduleActiveList);
                    // The clone lets later words clear and refill myHomeSearch while
                    // tempmyHomeSearch keeps the first word's full result.
                    myHomeSearch = (ArrayList<MyPinsDataBean>) tempmyHomeSearch.clone();
                } else {
                    // Each later word refills the list from tempmyHomeSearch, the first word's
                    // full result, not from the previous word's output. With three words the list
                    // ends up as the headers plus the rows whose lowercased name or description
                    // contains the third word.
                    myHomeSearch.clear();
                    for (int k = 0; k < tempmyHomeSearch.size(); k++) {
                        // Header rows (chid "0") always pass so that the pruning below can decide
                        // which headers to keep.
                        if (tempmyHomeSearch.get(k).getChid().equals("0") || tempmyHomeSearch.get(k).getChannel_name().toLowerCase().contains(temp[j]) ||
                                tempmyHomeSearch.get(k).getChannel_desc().toLowerCase().contains(temp[j])) {
                            myHomeSearch.add(tempmyHomeSearch.get(k));
                        }
                    }

                }
            }

            // drop section headers (chid "0") that have no entries below them
            try {
                // Removes section headers (chid "0") that have nothing under them. When two
                // headers are adjacent, the first one is removed, and a header in the last
                // position is removed too. k steps back after a removal so none is skipped, and any
                // exception stops the pruning with the list only partly cleaned.
                for (int k = 1; k < myHomeSearch.size(); k++) {
                    if (myHomeSearch.get(k).getChid().equals("0")) {
                        // Example: [H1, H2, x, H3]. At k=1 H2 follows H1, so H1 is removed and the
                        // list becomes [H2, x, H3]. At k=2, H3 is last, so it is removed and the
                        // list ends as [H2, x]. Index 0 is only ever checked as the previous row.
                        if (myHomeSearch.get(k).getChid().equals(myHomeSearch.get(k - 1).getChid())) {
                            myHomeSearch.remove(k - 1);
                            k--;
                        }
                    }

                    if (k == myHomeSearch.size()-1&& myHomeSearch.get(k).getChid().equals("0"))
                        myHomeSearch.remove(k);
                }
            }catch (Exception e){

            }

            try{
                // Any list left with exactly one row is emptied, whether that row is a header or a
                // result. A one-row list also skips the pruning loop, because that loop starts at
                // k=1.
                if (myHomeSearch.size()==1)
                    myHomeSearch.clear();
            }catch (Exception e){

            }

            System.out.println("my search list size>>>"+myHomeSearch.size());

            // The posted runnable gets its own ArrayList object, so the adapter does not share the
            // list that this field refers to.
            final ArrayList<MyPinsDataBean> temp2 = (ArrayList<MyPinsDataBean>) myHomeSearch.clone();
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The worker is only started when the text is non-empty, so the first branch
                    // is the one taken after a search from onCreate.
                    if (!homeSearchStr.equals("")) {
                        home_list_view.setVisibility(View.VISIBLE);

                        homeSearchAdapter = new MyHomeSearchAdapter(LeadRecomContentActivity.this, R.layout.channel_list_overview_single_layout, temp2);
                        home_list_view.setAdapter(homeSearchAdapter);
                        emptyRelative.setVisibility(View.GONE);
                    } else {
                        home_list_view.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure anywhere above, including a null result from the first query, leaves the
            // list hidden and the empty view shown.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    home_list_view.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Returns the original text with each space-separated search word colored wherever it occurs,
     * matching without regard to case or accents. For example, search "cafe" in "Café Menu"
     * normalizes to "cafe menu", finds index 0, and colors characters 0 to 4, which is "Café" in
     * the original.
     */
    public CharSequence highlight(String search, String originalText) {


        // ignore case and accents
        String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

        String[] temp = search.split(" ");

        // Holds the result built so far. Each word that is found wraps it in a new spannable, so
        // the spans accumulate from word to word.
        CharSequence highlighted = originalText;
        for (int i = 0; i < temp.length; i++) {

            // an empty word would match at the same index forever
            if (temp[i].isEmpty()) {
                continue;
            }

            int start = normalizedText.indexOf(temp[i].toLowerCase());
            if (start < 0) {
                // not found, fall back to the plain text
                highlighted = originalText;
            } else {
                // SpannableString copies the spans of a Spanned source, so the highlights from
                // earlier words carry into this copy.
                Spannable spannable = new SpannableString(highlighted);
                // highlight each appearance in the original text
                // while searching in normalized text
                while (start >= 0) {
                    // Both ends are clamped to the text's length so setSpan is never given an
                    // index past its end, even when the normalized copy and the original differ in
                    // length.
                    int spanStart = Math.min(start, highlighted.length());
                    int spanEnd = Math.min(start + temp[i].length(), highlighted.length());

                    StyleSpan bold = new StyleSpan(Typeface.BOLD);
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The next search starts after the end of the current match, so overlapping
                    // matches are skipped: "aa" in "aaa" is colored only at index 0.
                    start = normalizedText.indexOf(temp[i].toLowerCase(), start + temp[i].length());
                }
                highlighted = spannable;
            }
        }


        return highlighted;
    }


    /**
     * Binds search rows to the views. items is filled with the same rows, in the same order, as
     * the list passed in, while filteredData refers to that passed list itself. The row count and
     * most binding read filteredData, and the doc-type icon chain reads items.
     */
    public class MyHomeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MyPinsDataBean> items = new ArrayList<>();
        private List<MyPinsDataBean> filteredData;

        Context context;
        int resourceId;

        public MyHomeSearchAdapter(Context context, int textResourceId, List<MyPinsDataBean> pins) {
            items.addAll(pins);
            this.filteredData = pins;
            this.context = context;
            this.resourceId = textResourceId;

        }

        @Override
        public int getItemCount() {
            // The row count comes from filteredData, the list object handed in by the worker's
            // post.
            return filteredData.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One row layout serves both headers and results; binding toggles which of its parts
            // are visible. Inflating with a null parent means the row root's layout params are not
            // resolved against the RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_home_list_single_layout, null);
            return new LeadRecomContentActivity.MyHomeSearchAdapter.ListHeaderViewHolder(v);

        }

        public MyPinsDataBean getSelectedItem(int position) {
            // List.get throws for a position outside the list.
            MyPinsDataBean data = filteredData.get(position);
            return data;
        }


        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            LeadRecomContentActivity.MyHomeSearchAdapter.ListHeaderViewHolder header = (LeadRecomContentActivity.MyHomeSearchAdapter.ListHeaderViewHolder) holder;

            // Header rows show only the white header text on the section background, filled with
            // the row's channel name.
            if (filteredData.get(position).getChid().equals("0")) {
                header.overAllRelative.setVisibility(View.GONE);
                header.bottomView.setVisibility(View.GONE);
                header.homeHeader.setVisibility(View.VISIBLE);
                header.homeHeader.setText(filteredData.get(position).getChannel_name());
                header.homeHeader.setTextColor(Color.WHITE);
                header.homeHeader.setBackgroundResource(R.color.section_bg);
            } else {
                header.overAllRelative.setVisibility(View.VISIBLE);
                header.bottomView.setVisibility(View.VISIBLE);
                header.homeHeader.setVisibility(View.GONE);

                // The name is highlighted with the whole search string, so every word typed is
                // colored, not just the word used by the filter.
                CharSequence timeStr = highlight(homeSearchStr, filteredData.get(position).getChannel_name());
                header.channel_name.setText(timeStr);

                if (filteredData.get(position).getPin_type().equals("1") || filteredData.get(position).getPin_type().equals("4")) {
                    header.channel_modules.setVisibility(View.GONE);
                } else {
                    header.channel_modules.setVisibility(View.GONE);
                }

                // The description is capped at two lines whatever its length.
                header.channel_desc.setMaxLines(2);

                if (channelModDocTitels.get(filteredData.get(position).getForm_guid()) != null) {
                    header.channel_desc.setText(channelModDocTitels.get(filteredData.get(position).getForm_guid()));
                } else {
                    header.channel_desc.setText("");
                }


                // Document rows (pin type "4") get an icon chosen by doc type, with the quiz icon
                // for any type not listed. The logo is sized from the screen width. For example,
                // 1080 px gives (int)(1080 / 4.2) = 257 wide and 257 / 1.77777778 = 144 high,
                // about 16:9.
                if (filteredData.get(position).getPin_type().equals("4")) {
                    header.accountLogo.setVisibility(View.VISIBLE);
                    header.acc_logo_text.setVisibility(View.GONE);

                    if (filteredData.get(position).getDoc_type().equals("mp3")) {
                        header.accountLogo.setImageResource(R.drawable.ic_doc_audio_icon);
                    } else if (items.get(position).getDoc_type().equals("mp4")) {
                        header.accountLogo.setImageResource(R.drawable.ic_doc_video_icon);
                    } else if (items.get(position).getDoc_type().equals("word")) {
                        header.accountLogo.setImageResource(R.drawable.ic_doc_word_icon);
                    } else if (items.get(position).getDoc_type().equals("powerpoint")) {
                        header.accountLogo.setImageResource(R.drawable.ic_doc_ppt_icon);
                    } else if (items.get(position).getDoc_type().equals("link")) {
                        header.accountLogo.setImageResource(R.drawable.ic_doc_link_icon);
                    } else if (items.get(position).getDoc_type().equals("pdf")) {
                        header.accountLogo.setImageResource(R.drawable.ic_doc_pdf_icon);
                    } else if (items.get(position).getDoc_type().equals("html5")) {
                        header.accountLogo.setImageResource(R.drawable.ic_doc_html_icon);
                    } else {
                        header.accountLogo.setImageResource(R.drawable.ic_doc_quiz_icon);
                    }

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    LeadRecomContentActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                    int screenHeight = displaymetrics.heightPixels;
                    int screenWidth = displaymetrics.widthPixels;

                    double logo_width = (int) (screenWidth / 4.2);
                    double logo_height = logo_width / 1.77777778;


                    header.accountLogo.requestLayout();
                    // The new size is written into the view's existing layout params object.
                    header.accountLogo.getLayoutParams().width = (int) logo_width;
                    header.accountLogo.getLayoutParams().height = (int) logo_height;
                } else if (filteredData.get(position).getPin_type().equals("0") || filteredData.get(position).getPin_type().equals("1")) {

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    LeadRecomContentActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                    int screenHeight = displaymetrics.heightPixels;
                    int screenWidth = displaymetrics.widthPixels;

                    double logo_width = (screenWidth / 3);
                    double logo_height = logo_width / 1.77777778;


                    header.accountLogo.requestLayout();
                    header.accountLogo.getLayoutParams().width = (int) logo_width;
                    header.accountLogo.getLayoutParams().height = (int) logo_height;

                    header.accountLogo.setVisibility(View.VISIBLE);
                    header.acc_logo_text.setVisibility(View.GONE);
                    ImageLoader imageLoader = new ImageLoader(context, true);
                    imageLoader.DisplayContentImage(filteredData.get(position).getChannel_image(), header.accountLogo, 200, header.acc_logo_text);
                } else if (filteredData.get(position).getPin_type().equals("2")) {
                    header.accountLogo.setVisibility(View.GONE);
                    header.acc_logo_text.setVisibility(View.VISIBLE);
                    header.acc_logo_text.setText(filteredData.get(position).getChannel_name().substring(0, 1).toUpperCase());
                } else {
                    header.accountLogo.setVisibility(View.GONE);
                    header.acc_logo_text.setVisibility(View.GONE);
                    header.acc_logo_text.setText(filteredData.get(position).getChannel_name().substring(0, 1).toUpperCase());
                }
            }
        }


        /**
         * Caches the row's views once per holder and listens for taps on the whole row.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name;
            TextView channel_desc;
            TextView channel_modules;
            ImageView accountLogo;
            TextView acc_logo_text;
            TextView homeHeader;
            RelativeLayout overAllRelative;
            View bottomView;

            public ListHeaderViewHolder(View childView) {
                super(childView);

                channel_name = (TextView) childView.findViewById(R.id.channelName);
                channel_desc = (TextView) childView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) childView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) childView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) childView.findViewById(R.id.accountImageText);
                homeHeader = (TextView) childView.findViewById(R.id.homeHeaderText);
                overAllRelative = (RelativeLayout) childView.findViewById(R.id.overAllRelative);
                bottomView = (View) childView.findViewById(R.id.bottomView);

                childView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                // The row is looked up from the holder's current position at tap time. Header rows
                // ignore taps.
                if (filteredData.get(getPosition()).getChid().equals("0")) {

                } else {
                    OnRecycleClickMyHome(filteredData.get(getPosition()));
                }
            }
        }


    }

    /**
     * The result's chid is passed on and used as the mdid key for the module-documents lookup.
     */
    private void OnRecycleClickMyHome(MyPinsDataBean pins) {

        processDocumentStreamRequest(pins.getChid());

    }

    private void closeKeyBoard() {
        // The keyboard is hidden 200 ms later, through a post on inputSearch, which also supplies
        // the window token.
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the first document record found for the id and does nothing when there is none. Links
     * open in a web view only when online, and quiz entities are not handled here. Other documents
     * open from a local copy by type, or stream from their URI when the copy is missing and the
     * device is online.
     */
    private void processDocumentStreamRequest(String chid) {
        ArrayList<ModuleDocumentsDataBean> moduleDocsList = garvezoDatabaseHandler.getAllModulesDocumentsInfoByMdid(chid);

        if (moduleDocsList.size() > 0) {
            ModuleDocumentsDataBean moduleDocsDataBean = moduleDocsList.get(0);

            // The link check comes first, so a link opens as a URL even when its entity type is
            // quiz.
            if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase("link")) {
                if (GarvezoUtil.isOnline(this)) {
                    Intent channelActivity = new Intent(LeadRecomContentActivity.this, UrlLinkWebviewActivity.class);
                    channelActivity.putExtra("url", moduleDocsDataBean.getDoc_link());
                    channelActivity.putExtra("type", moduleDocsDataBean.getDoc_type());
                    channelActivity.putExtra("file_fid", moduleDocsDataBean.getDocid());
                    channelActivity.putExtra("mid", moduleDocsDataBean.getMid());
                    channelActivity.putExtra("viewingTime", "");
                    channelActivity.putExtra("mdid", moduleDocsDataBean.getMdid());
                    channelActivity.putExtra("position", 0);
                    channelActivity.putExtra("is_completed", moduleDocsDataBean.getDoc_completed());
                    startActivity(channelActivity);
                } else {
                    GarvezoUtil.showToast(LeadRecomContentActivity.this, "Please connect to internet and try.");
                }
            } else if (!moduleDocsDataBean.getEntity_type().equalsIgnoreCase("quiz")) {
                // html5 gets only a toast. A doc_file that already has an entry in
                // ProcessFileDownloadService.downloadId is left alone, and everything else is
                // opened below.
                if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase(("html5"))) {
                    GarvezoUtil.showToast(this, "Please download the file and try again.");
                } else if (ProcessFileDownloadService.downloadId.get(moduleDocsDataBean.getDoc_file()) != null) {
                } else {
                    // The extension stays "" for any other type, or for a powerpoint whose file
                    // name has neither ".pptx" nor ".ppt". In that case the path ends in a bare
                    // dot, such as "123.".
                    String fileExtn = "";
                    if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase("pdf") || moduleDocsDataBean.getDoc_type().equalsIgnoreCase("mp3") || moduleDocsDataBean.getDoc_type().equalsIgnoreCase("mp4")) {
                        fileExtn = moduleDocsDataBean.getDoc_type();
                    } else if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase("word")) {
                        fileExtn = "docx";
                    } else if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase("powerpoint") && moduleDocsDataBean.getFilename().contains(".pptx")) {
                        fileExtn = "pptx";
                    } else if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase("powerpoint") && moduleDocsDataBean.getFilename().contains(".ppt")) {
                        fileExtn = "ppt";
                    }

                    // The local copy is looked up by file name. For example, doc_file "123" of
                    // type pdf gives <external files>/Garmevo/Files/123.pdf, and type word gives
                    // 123.docx.
                    File file = new File(this.getExternalFilesDir("Garmevo/") + "/Files/" + moduleDocsDataBean.getDoc_file() + "." + fileExtn);
                    if (file.exists()) {
                        // Audio and video both go to the same player activity, which receives the
                        // local path along with the document and module ids.
                        if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase("mp3") || moduleDocsDataBean.getDoc_type().equalsIgnoreCase("mp4")) {
                            Intent videoPlayActivity = new Intent(LeadRecomContentActivity.this, VideoPlayerActivity.class);
                            videoPlayActivity.putExtra("path", file.getPath());
                            videoPlayActivity.putExtra("viewingTime", "");
                            videoPlayActivity.putExtra("mdid", moduleDocsDataBean.getMdid());
                            videoPlayActivity.putExtra("mid", moduleDocsDataBean.getMid());
                            videoPlayActivity.putExtra("position", 0);
                            videoPlayActivity.putExtra("type", moduleDocsDataBean.getDoc_type());
                            videoPlayActivity.putExtra("file_fid", moduleDocsDataBean.getDocid());
                            videoPlayActivity.putExtra("is_completed", moduleDocsDataBean.getDoc_completed());
                            startActivity(videoPlayActivity);
                        } else if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase("pdf")) {
                            Intent pdfActivity = new Intent(LeadRecomContentActivity.this, PDFWebviewActivity.class);
                            pdfActivity.putExtra("url", file.getPath());
                            pdfActivity.putExtra("type", moduleDocsDataBean.getDoc_type());
                            pdfActivity.putExtra("file_fid", moduleDocsDataBean.getDocid());
                            pdfActivity.putExtra("mid", moduleDocsDataBean.getMid());
                            pdfActivity.putExtra("viewingTime", "");
                            pdfActivity.putExtra("mdid", moduleDocsDataBean.getMdid());
                            pdfActivity.putExtra("position", 0);
                            pdfActivity.putExtra("is_completed", moduleDocsDataBean.getDoc_completed());
                            startActivity(pdfActivity);
                        } else if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase("powerpoint")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The file is shared as a content URI from the FileProvider whose
                            // authority is the package name plus ".provider". The read-grant flag
                            // lets the receiving app open it. The MIME type is the legacy
                            // PowerPoint type, even for ".pptx" files.
                            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", file), "application/vnd.ms-powerpoint");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } else if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase("word")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", file), "application/msword");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            if (extension.equalsIgnoreCase("") || mimetype == null) {
                                intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", file), "text/*");
                            } else {
                                intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", file), mimetype);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }
                    } else {
                        // Without a local copy the document is streamed from its URI. Audio and
                        // video go to the player, and every other type goes to the web view
                        // activity. Offline, only a toast is shown.
                        if (GarvezoUtil.isOnline(this)) {
                            final String urlVal = moduleDocsDataBean.getUri();
                            final String doc_fid = moduleDocsDataBean.getDoc_name();
                            if (moduleDocsDataBean.getDoc_type().equalsIgnoreCase("mp3") || moduleDocsDataBean.getDoc_type().equalsIgnoreCase("mp4")) {
                                Intent videoPlayActivity = new Intent(LeadRecomContentActivity.this, VideoPlayerActivity.class);
                                videoPlayActivity.putExtra("path", moduleDocsDataBean.getUri());
                                videoPlayActivity.putExtra("viewingTime", "");
                                videoPlayActivity.putExtra("mdid", moduleDocsDataBean.getMdid());
                                videoPlayActivity.putExtra("position", 0);
                                videoPlayActivity.putExtra("type", moduleDocsDataBean.getDoc_type());
                                videoPlayActivity.putExtra("file_fid", moduleDocsDataBean.getDocid());
                                videoPlayActivity.putExtra("mid", moduleDocsDataBean.getMid());
                                videoPlayActivity.putExtra("is_completed", moduleDocsDataBean.getDoc_completed());
                                startActivity(videoPlayActivity);
                            } else {
                                Intent url_link_intent = new Intent(LeadRecomContentActivity.this, UrlWebviewActivity.class);
                                url_link_intent.putExtra("url", moduleDocsDataBean.getUri());
                                url_link_intent.putExtra("type", moduleDocsDataBean.getDoc_type());
                                url_link_intent.putExtra("file_fid", moduleDocsDataBean.getDocid());
                                url_link_intent.putExtra("mid", moduleDocsDataBean.getMid());
                                url_link_intent.putExtra("viewingTime", "");
                                url_link_intent.putExtra("mdid", moduleDocsDataBean.getMdid());
                                url_link_intent.putExtra("position", 0);
                                url_link_intent.putExtra("is_completed", moduleDocsDataBean.getDoc_completed());
                                startActivity(url_link_intent);
                            }
                        } else {
                            GarvezoUtil.showToast(LeadRecomContentActivity.this, "Please connect to internet and try.");
                        }
                    }
                }
            }
        }
    }


}
