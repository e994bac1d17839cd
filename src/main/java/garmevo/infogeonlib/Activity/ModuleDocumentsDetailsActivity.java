/*
 * Shows one module from the local database: its header, points, completion and certificate state,
 * above a list of its sections, documents and quizzes. Each document can be opened, streamed,
 * downloaded or deleted from its row. onCreate reads the module header synchronously, loads the
 * document rows on a worker thread and posts the adapter back through the main-looper Handler
 * refresh; most background work here follows that pattern. Before a row opens,
 * validateBeforeOpeiningDoc and checkForTheSectionLock walk the rows above it, keeping later
 * sections locked until earlier documents are completed and restricted quizzes or HTML5 items
 * reach their pass percentage. Receivers registered in onCreate feed download progress and new
 * scores into the list, and onResume recomputes pass status and points and records time spent in
 * external viewer apps; likes, viewing metrics, feedback and module results are queued as pending
 * JSON rows for ConnectionPushDataToSever.
 */
package garmevo.infogeonlib.Activity;

import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.SwipeController;
import garmevo.infogeonlib.CustomFonts.SwipeControllerActions;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.Util.StopWatch;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class ModuleDocumentsDetailsActivity extends AppCompatActivity {
    /**
     * Rows of the open module in list order, mixing section, doc and quiz entries. The field is
     * static, so it outlives this instance; onCreate resets it to null until setUpLocalData fills
     * it. The adapter is built over this same list, so flag changes made through it show on the
     * next rebind.
     */
    public static ArrayList<ModuleDocumentsDataBean> modulesDocList;
    SharedPreferences sharedPreferences;
    CustomFontTextView modulePointsText, moduleName, moduleDesc, moduleDate, certificate_text, modFilesCount, modCompletion, submitFeedback;
    CustomFontEditTextView feedbackComment;
    NestedScrollView feedbackView;
    RatingBar ratingBar_experience;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    SharedPreferences.Editor editSharedPreferences;
    RecyclerView recyclerview;
    Toolbar toolbar;
    ModuleDocumentsListAdapter moduleDocsAdapter;
    CardView certificate_cardview, feedback_cardView, chat_cardview;
    ProgressDialog progressBar;
    NestedScrollView nestedScrollViewTop;
    LinearLayout modulePointsLinear;
    View modulePoinsView;
    ArrayList<ModulesDataBean> modulesList;
    IntentFilter progressfilter, html5progressfilter, html5TrainingScorefilter, progressQuizfilter;
    FileDownloadProcessReceiver progressreceiver;
    HTML5FileDownloadProcessReceiver html5progressreceiver;
    HTML5TrainingScoreReceivedProcessReceiver html5TrainingScoreReceiver;
    QuizDownloadProcessReceiver progressQuizreceiver;
    SwipeController swipeController;
    TextView chatCount;
    /**
     * Document count per module id, stored as a string; the entry for mid is shown in
     * modFilesCount and is the denominator of the completion percentage.
     */
    LinkedHashMap<String, String> moduelsDocCount = new LinkedHashMap<>();
    /**
     * paramsSec1 gives the first section header no top margin; paramsSec2 gives every later header
     * a 20-pixel top margin.
     */
    LinearLayout.LayoutParams paramsSec1, paramsSec2;
    private String guid, mid, chid;
    ImageView feedbackImage, feedbackClose, moduleImage, pin_icon, info_icon, info_blackIcon, im_back;
    AppBarLayout appBar;
    CardView cardSearchTop;
    EditText inputSearch;
    /**
     * startTime holds epoch seconds while a document opened from onRecycleItemClick is being timed
     * and "0" otherwise; onResume uses that sentinel to decide whether a session needs closing.
     * lockSectionName carries the message for the first failing quiz found by the lock checks;
     * empty means the generic "complete the previous section" message.
     */
    String mdid, startTime = "0", endFilTtime, nodeType, month, year, week, file_fid, filetype, lockSectionName = "";
    /**
     * Maps a quiz entity_id, or a doc_file for other rows, to the adapter position it was last
     * bound at, so progress broadcasts that carry only those ids can find their row. Rows never
     * bound have no entry.
     */
    HashMap<String, Integer> filesPosition = new HashMap<>();
    AlertDialog adModuleDocs, adDocEnd;
    /**
     * minTime is the formatted minimum viewing time of the document opened in another app;
     * minimunTime is the raw min_doc_time value, with 0 meaning no minimum is enforced.
     */
    String minTime = "";
    StopWatch sw;
    long minimunTime = 0;
    /**
     * Main-thread handler; worker threads post through it before touching any view or the adapter.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * docPos is the row to scroll to when the screen was opened for one document; docPosition is
     * the row of the document last opened from a tap, -1 when none is tracked.
     */
    int docPos, docPosition = -1;
    /**
     * True while the last opened document went to an external viewer app; onResume then records
     * the time spent directly and may mark the document completed.
     */
    boolean otherApp = false;
    /**
     * Restriction value per quiz id; a value of 1 makes the lock checks require that quiz's stored
     * score to reach its pass percentage.
     */
    HashMap<Integer, Float> allQuizRestrictions;

    BroadcastReceiver onComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
        }
    };
    /**
     * Like and view totals are keyed by docid and comment totals by a document's chat id.
     * onBindViewHolder reads them, and the like handler also raises the like total in memory.
     */
    HashMap<String, Integer> docLikesCount = new HashMap<>(), docViewsCount = new HashMap<>(), docCommentsCount = new HashMap<>();
    /**
     * Path of the entry file found by listf or scorm_listf; callers clear it first because those
     * methods only write it on a match.
     */
    private String haveIndex = "";
    private long mLastClickTime = 0;
    private String jsonCertificatesResCode = "";
    private long lastDownload = -1L;
    private DownloadManager downloadManager;
    /**
     * Session values read once in onCreate and passed to every score request in
     * FetchPointsFromServer.
     */
    private static String cookie, token;
    private String homeDocFile = "";
    /**
     * Rebuilt from zero by setModuleOverallPoints under the activity's lock, because several
     * worker threads call that method.
     */
    private float totalModulePoints = 0;
    public static String module_mid = "";
    /**
     * "1" when setUpPassingModuleStatus finds the module passed and "2" otherwise; the certificate
     * click handlers open the certificate only on "1".
     */
    private String modulePassed = "2";
    /**
     * isFirstModulePage lets checkUserPassedModule open the feedback form by itself once, when
     * feedback becomes available after an earlier call found none. feed_flag records that the
     * feedback card has been shown. isPointsEarned keeps the points row visible once any score has
     * been found.
     */
    private boolean isFirstModulePage = false, isPointsEarned = false, feed_flag = false;
    String cmid = "0";
    /**
     * Set when a document's comment chat is opened, so onResume reloads the comment counts once on
     * return.
     */
    private boolean docCommentsClicked = false;
    /**
     * Cached score values from getQuizMaxAvgValueInfo, keyed by quiz id string or HTML5 docid, and
     * pass percentages keyed by quiz id. validateBeforeOpeiningDoc reads these caches;
     * setUpLocalData and the score receiver refresh them.
     */
    HashMap<String, Float> allQuizPoints = new HashMap<>();
    HashMap<Integer, Float> passPercentage = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modules_details_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same preferences hold the last-pulled times that FetchPointsFromServer reads and
        // advances.
        sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(ModuleDocumentsDetailsActivity.this);
        paramsSec1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsSec1.setMargins(0, 0, 0, 0);
        paramsSec2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsSec2.setMargins(0, 20, 0, 0);
        sw = new StopWatch();
        cmid = sharedPreferences.getString("cmid","");
        // The static pin map is reloaded from the database before the pin icon below reads it;
        // type "1" is the pin type this screen uses for modules.
        ChannelDetailsActivity.modulePinInfo = garvezoDatabaseHandler.getContentPinInfo("1");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        chat_cardview = (CardView) findViewById(R.id.chat_cardview);
        chatCount = (TextView) findViewById(R.id.chat_count);
        moduleName = (CustomFontTextView) findViewById(R.id.moduleName);
        moduleDesc = (CustomFontTextView) findViewById(R.id.moduleDesc);
        moduleDate = (CustomFontTextView) findViewById(R.id.moduleDate);
        certificate_text = (CustomFontTextView) findViewById(R.id.certificate_text);
        nestedScrollViewTop = findViewById(R.id.nestedScrollView);
        modulePointsLinear = (LinearLayout) findViewById(R.id.modPointsLinear);
        modulePoinsView = (View) findViewById(R.id.modPointsView);
        modulePointsText = (CustomFontTextView) findViewById(R.id.modPoints);
        modFilesCount = (CustomFontTextView) findViewById(R.id.modFilesCount);
        modCompletion = (CustomFontTextView) findViewById(R.id.modCompletion);
        certificate_cardview = (CardView) findViewById(R.id.certificate_cardview);
        feedback_cardView = (CardView) findViewById(R.id.feedback_cardview);
        feedbackImage = (ImageView) findViewById(R.id.feedBackImage);
        feedbackImage.setImageResource(R.drawable.ic_module_complete_icon);
        appBar = findViewById(R.id.appbar);
        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        moduleImage = (ImageView) findViewById(R.id.moduleImage);
        pin_icon = (ImageView) findViewById(R.id.pin_button);
        // Cookie and token are read once here and kept in static fields for the score requests.
        HashMap<String, String> sessionDetails = GarvezoUtil.getCookieToken(ModuleDocumentsDetailsActivity.this);
        cookie = sessionDetails.get("Cookie");
        token = sessionDetails.get("token");
        feedbackView = (NestedScrollView) findViewById(R.id.feedbackView);
        ratingBar_experience = (RatingBar) findViewById(R.id.ratingBar);
        feedbackComment = (CustomFontEditTextView) findViewById(R.id.feedbackComment);
        submitFeedback = (CustomFontTextView) findViewById(R.id.submitFeedback);
        feedbackClose = (ImageView) findViewById(R.id.feedbackClose);
        info_icon = (ImageView) findViewById(R.id.info_button);
        info_blackIcon = (ImageView) findViewById(R.id.info_blackIcon);
        // The rating bar's progress drawable is a layer list; layers 1 and 2 are its
        // secondary-progress and progress layers, so tinting both gives every filled part of a
        // star the same colour.
        LayerDrawable stars = (LayerDrawable) ratingBar_experience.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#FBB040"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#FBB040"), PorterDuff.Mode.SRC_ATOP);
        // Any rating change enables the submit button; uploadFeedbackDataToServer still ignores a
        // rating of 0.
        ratingBar_experience.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                submitFeedback.setEnabled(true);
            }
        });

        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Device GUID, later written into the feedback JSON as device_key.
        guid = GarvezoUtil.getGUID();
        // The docFile extra is kept twice. chid drives the one-time scroll to the document whose
        // mdid equals it and is cleared after that scroll, while homeDocFile keeps the value.
        mid = getIntent().getStringExtra("mid");
        chid = getIntent().getStringExtra("docFile");
        System.out.println("module mid>>"+mid);
        homeDocFile = getIntent().getStringExtra("docFile");
        // Restriction and count maps are read synchronously, before the list exists, so the first
        // bind already has them; comment totals are read with no module filter.
        allQuizRestrictions = garvezoDatabaseHandler.getQuizRestrictionDetailsByMid(mid);
        module_mid = mid;
        docLikesCount = garvezoDatabaseHandler.getDocSumLikesCount(module_mid);
        docViewsCount = garvezoDatabaseHandler.getDocSumViewsCount(mid);
        docCommentsCount = garvezoDatabaseHandler.getModuleChatOverallCount();
        // Opening the feedback form hides the list and removes the certificate click handler;
        // feedbackClose and a successful submit attach a handler again.
        feedback_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackView.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
                certificate_cardview.setOnClickListener(null);
            }
        });
        // Each receiver listens for its own action plus the default category; these three and
        // onComplete are unregistered in onDestroy.
        progressfilter = new IntentFilter(FileDownloadProcessReceiver.PROCESS_PROGRESS_RESPONSE);
        progressfilter.addCategory(Intent.CATEGORY_DEFAULT);
        progressreceiver = new FileDownloadProcessReceiver();
        registerReceiver(progressreceiver, progressfilter);
        html5progressfilter = new IntentFilter(HTML5FileDownloadProcessReceiver.PROCESS_PROGRESS_RESPONSE);
        html5progressfilter.addCategory(Intent.CATEGORY_DEFAULT);
        html5progressreceiver = new HTML5FileDownloadProcessReceiver();
        registerReceiver(html5progressreceiver, html5progressfilter);
        html5TrainingScorefilter = new IntentFilter(HTML5TrainingScoreReceivedProcessReceiver.PROCESS_PROGRESS_RESPONSE);
        html5TrainingScorefilter.addCategory(Intent.CATEGORY_DEFAULT);
        html5TrainingScoreReceiver = new HTML5TrainingScoreReceivedProcessReceiver();
        registerReceiver(html5TrainingScoreReceiver, html5TrainingScorefilter);
        // The pin icon shows whether mid is a key in the static pin map.
        if (ChannelDetailsActivity.modulePinInfo.get(mid) != null) {
            pin_icon.setImageResource(R.drawable.ic_pin_blue_icon);
        } else pin_icon.setImageResource(R.drawable.ic_unpin_grey_icon);
        // Toggling keeps the static map and the database in step: both entries are removed, or
        // both are added, with type "1".
        pin_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChannelDetailsActivity.modulePinInfo.get(mid) != null) {
                    ChannelDetailsActivity.modulePinInfo.remove(mid);
                    garvezoDatabaseHandler.deleteMyPinsData(mid, "1");
                    pin_icon.setImageResource(R.drawable.ic_unpin_grey_icon);
                } else {
                    ChannelDetailsActivity.modulePinInfo.put(mid, mid);
                    garvezoDatabaseHandler.insertMyPinsData(mid, "1");
                    pin_icon.setImageResource(R.drawable.ic_pin_blue_icon);
                }
            }
        });
        info_blackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 tells the info screen that chid carries a module id; document rows send
                // type 2 with an mdid.
                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ChannelModuleInfoActivity.class);
                intent.putExtra("chid", mid);
                intent.putExtra("type", 1);
                // The module image is the shared element of the transition, matched by the name
                // "channelImageInfo".
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(ModuleDocumentsDetailsActivity.this, moduleImage, "channelImageInfo");
                startActivity(intent, activityOptions.toBundle());
            }
        });
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // Nested scrolling is turned off so the outer NestedScrollView scrolls the rows.
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setFocusable(false);
        recyclerview.addItemDecoration(new DividerItemDecoration(10));
        // On every layout pass where chid still names a document, the listener waits 500 ms for
        // the rows to settle and then animates the outer scroll view so that row's bottom edge
        // meets the toolbar's bottom edge. chid is cleared after the first successful scroll, so
        // later layouts do not jump. If the target row has no view yet, the attempt simply repeats
        // on the next layout.
        recyclerview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                nestedScrollViewTop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (chid != null && !chid.isEmpty()) {
                            View viewByPosition = recyclerview.getLayoutManager().findViewByPosition(docPos);
                            if (viewByPosition == null) return;
                            // Example: a row bottom of 900, a list top of 400 and a toolbar bottom
                            // of 150 give scrollY 1150.
                            int position = viewByPosition.getBottom() + recyclerview.getTop() - toolbar.getBottom();
                            ObjectAnimator anim = ObjectAnimator.ofInt(nestedScrollViewTop, "scrollY", position);
                            anim.setDuration(1000).start();
                            chid = "";
                        }
                    }
                }, 500);
            }
        });
        // Leaving search clears the query, hides the keyboard and swaps the search card back for
        // the app bar; any exception is ignored.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        });

        submitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // Example: a click at elapsed time 5000 ms is stored here; a second click at 5600
                // ms comes 600 ms later and is dropped, while one at 6100 ms goes through.
                mLastClickTime = SystemClock.elapsedRealtime();
                uploadFeedbackDataToServer();
            }
        });
        // Closing the form shows the list again and re-attaches the certificate handler. That
        // handler opens the certificate only for a certifying module the user has passed, and only
        // when the device is online.
        feedbackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackView.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
                certificate_cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (modulesList.get(0).getCertification().equals("1") && modulePassed.equals("1")) {
                            if (GarvezoUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, CertificateViewPageActivity.class);
                                intent.putExtra("mid", mid);
                                startActivity(intent);
                            } else {
                                GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                            }
                        }
                    }
                });
            }
        });
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new WrapContentLinearLayoutManager(ModuleDocumentsDetailsActivity.this, RecyclerView.VERTICAL, false));
        // setTpoModuleView must run before the size check below, because it fills modulesList; the
        // document rows still load later on the worker thread.
        initSwipe();
        setTpoModuleView();
        // Document rows load off the main thread and the adapter is created only once they are
        // ready, so code touching moduleDocsAdapter checks it for null.
        // Rows left by a module opened earlier must not be read before this module's rows load.
        modulesDocList = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                setUpLocalData();
            }
        }).start();

        // With no module row for mid there is nothing to show, so the screen toasts and finishes;
        // the loader thread started above still runs.
        if (modulesList.size() > 0) {
            if (modulesList.get(0).getChatStatus().equals("1")) {
                chat_cardview.setVisibility(View.VISIBLE);
            } else {
                chat_cardview.setVisibility(View.GONE);
            }
        } else {
            GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Not able get the module information. Please refresh and try again.");
            finish();
        }

        // Chat Click Event

        chat_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat status is read again at click time from modulesList, which
                // uploadModulePointsDataToServer can reload.
                if (modulesList.get(0).getChatStatus().equals("1")) {
                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ModuleChatRoomActivity.class);
                    intent.putExtra("firebaseId", modulesList.get(0).getFirebaseId());
                    intent.putExtra("chat_type", "channels");
                    intent.putExtra("chid",modulesList.get(0).getChid());
                    intent.putExtra("chatName",modulesList.get(0).getChatName());
                    intent.putExtra("mid",mid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reloads the module row for mid into modulesList and, when one exists, fills the header with
     * the name, description, created date and the image or a default picture; an empty result
     * leaves the header as it was. onCreate calls it before the list loads, and
     * ModuleRequestReceiver calls it again.
     */
    private void setTpoModuleView() {
        modulesList = garvezoDatabaseHandler.getAllModulesListByMid(mid);
        if (modulesList.size() > 0) {
            moduleName.setText(modulesList.get(0).getModule_name());
            moduleDesc.setText(modulesList.get(0).getModule_desc());
            moduleDate.setText(GarvezoUtil.getDate(modulesList.get(0).getCreated_date()));
            if (!modulesList.get(0).getModule_image().equals("")) {
                new ImageLoader(ModuleDocumentsDetailsActivity.this, true).DisplayContentTopImage(modulesList.get(0).getModule_image(), moduleImage, 200, null);
            } else {
                moduleImage.setImageResource(R.drawable.channels_default_image);
            }
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            // Example for the height set just below: a 1080-pixel-wide screen gives 1080 /
            // 1.77777778 = 607.49..., truncated to 607 pixels.
            moduleImage.requestLayout();
            // 16:9 image height
            moduleImage.getLayoutParams().height = (int) ((double) width / 1.77777778);
        }
    }

    /**
     * Loads the module's rows, marks quizzes, HTML5 and SCORM items completed from stored results,
     * caches the score and pass maps and document counts, then posts to the main thread to build a
     * new adapter over modulesDocList and show the file count. The adapter is created only after
     * the completion pass, so the first bind already sees the updated flags. It runs on a worker
     * thread from onCreate and on the receiving thread from ModuleRequestReceiver.
     */
    private void setUpLocalData() {
        modulesDocList = garvezoDatabaseHandler.getAllModulesDocumentsListByChid(mid);
        checkQuizHtmlModuleCompletion();
        allQuizPoints = garvezoDatabaseHandler.getQuizMaxAvgValueInfo(mid);
        passPercentage = garvezoDatabaseHandler.getQuizPassPercentageDetailsByMid(mid);
        moduelsDocCount = garvezoDatabaseHandler.getModulesDocumentsCount();
        refresh.post(new Runnable() {
            @Override
            public void run() {
                moduleDocsAdapter = new ModuleDocumentsListAdapter(ModuleDocumentsDetailsActivity.this, R.layout.channel_list_overview_single_layout, modulesDocList);
                recyclerview.setAdapter(moduleDocsAdapter);
                // A module missing from the count map shows 0 files.
                if (moduelsDocCount.get(mid) != null) {
                    modFilesCount.setText(moduelsDocCount.get(mid));
                } else modFilesCount.setText("0");
            }
        });

    }


    /**
     * Handles a tap on a doc or quiz row. A row that fails validateBeforeOpeiningDoc only shows
     * lockSectionName, or the generic message when that is empty. Otherwise quizzes open their
     * overview and links open in a web view when online. Other documents stream when download is
     * not allowed ("0") or not yet fully on disk, and open from local storage when it is allowed
     * ("1") and present. Local PDF and media files use in-app screens, while word, powerpoint and
     * other types go to an external app, with their start time kept for onResume. Any other
     * allow_download_flag value does nothing.
     */
    private void onRecycleItemClick(ModuleDocumentsDataBean docBean, int position, ImageView downImageView) {
        // Cleared on every tap; only the external-app branches below set it again.
        otherApp = false;
        String downLoadValue = docBean.getAllow_download_flag();
        boolean isValidate = validateBeforeOpeiningDoc(docBean, position);
        if (!isValidate) {
            if (lockSectionName.isEmpty()) {
                GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please complete the previous section.");
            } else GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, lockSectionName);
        } else if (docBean.getEntity_type().equalsIgnoreCase("quiz")) {
            // validate quiz validation
            boolean isValidateSection = validateBeforeOpeiningDoc(docBean, position);
            if (isValidateSection) {
                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, QuizStartOverviewActivity.class);
                intent.putExtra("mid", mid);
                intent.putExtra("quiz_id", docBean.getEntity_id());
                intent.putExtra("docid", docBean.getMdid());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        } else if (docBean.getDoc_type().equalsIgnoreCase("link")) {
            if (GarvezoUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, UrlLinkWebviewActivity.class);
                intent.putExtra("url", docBean.getDoc_link());
                intent.putExtra("type", docBean.getDoc_type());
                intent.putExtra("file_fid", docBean.getDocid());
                intent.putExtra("mid", mid);
                intent.putExtra("viewingTime",docBean.getMin_doc_time());
                intent.putExtra("mdid",docBean.getMdid());
                intent.putExtra("position",position);
                intent.putExtra("is_completed", modulesDocList.get(position).getDoc_completed());
                startActivity(intent);
                // The viewed flag is set as soon as the viewer starts; completion is decided
                // separately.
                updateDocumentViewedStatus(docBean.getMdid(), position);
            }
            else {
                GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
            }
        } else if (downLoadValue.equals("0")) {
            processDocumentStreamRequest(position, downImageView);
        } else if (downLoadValue.equals("1")) {
            // A file whose download is still registered counts as absent, so it is streamed rather
            // than opened while partly written.
            if (!isDocumentFileExists(position)) {
                processDocumentStreamRequest(position, downImageView);
            } else {
                if(docBean.getDoc_type().equalsIgnoreCase("html5") || docBean.getDoc_type().equalsIgnoreCase("scorm")) {
                    //HTML5 Training Screen
                    if (docBean.getDoc_type().equalsIgnoreCase("html5")) {
                        Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, HTML5TrainingOfflineActivity.class);
                        intent.putExtra("fileid", docBean.getDoc_file());
                        intent.putExtra("docid", docBean.getDocid());
                        intent.putExtra("mid", mid);
                        intent.putExtra("userId", "");
                        startActivity(intent);
                        updateDocumentViewedStatus(docBean.getMdid(), position);
                    } else if (docBean.getDoc_type().equalsIgnoreCase("scorm")) {
                        // Scorm Screen
                        Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ScormOfflineActivity.class);
                        intent.putExtra("fileid", docBean.getDoc_file());
                        intent.putExtra("docid", docBean.getDocid());
                        intent.putExtra("mid", mid);
                        intent.putExtra("userId", "");
                        intent.putExtra("html_s3_url", docBean.getHtml_s3_url());
                        intent.putExtra("mdid", docBean.getMdid());
                        intent.putExtra("position", position);
                        startActivity(intent);
                        updateDocumentViewedStatus(docBean.getMdid(), position);
                    }
                } else {
                    File file;
                    String docType = "";
                    // Maps doc_type to the stored file's extension: pdf, mp3 and mp4 unchanged,
                    // word to docx, and powerpoint to pptx or ppt by the original filename. The
                    // .pptx test must come first, because a name containing .pptx also contains
                    // .ppt; for example, deck.pptx gives pptx and deck.ppt gives ppt.
                    if (docBean.getDoc_type().equalsIgnoreCase("pdf") || docBean.getDoc_type().equalsIgnoreCase("mp3") || docBean.getDoc_type().equalsIgnoreCase("mp4")) {
                        docType = docBean.getDoc_type();
                    } else if (docBean.getDoc_type().equalsIgnoreCase("word")) {
                        docType = "docx";
                    } else if (docBean.getDoc_type().equalsIgnoreCase("powerpoint") && docBean.getFilename().contains(".pptx")) {
                        docType = "pptx";
                    } else if (docBean.getDoc_type().equalsIgnoreCase("powerpoint") && docBean.getFilename().contains(".ppt")) {
                        docType = "ppt";
                    }
                    // Example: doc_file "42" of type "word" opens Garmevo/Files/42.docx under the
                    // app's external files folder. A type with no mapping gives a name ending in a
                    // bare ".".
                    file = new File(getExternalFilesDir("Garmevo/") + "/Files/" + docBean.getDoc_file() + "." + docType);

                    try {
                        System.out.println("doc>>" + file.getPath());
                        System.out.println("doc type>>" + docBean.getDoc_type());
                        if (docBean.getDoc_type().equalsIgnoreCase("mp3") || docBean.getDoc_type().equalsIgnoreCase("mp4")) {
                            Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, VideoPlayerActivity.class);
                            intent.putExtra("path", file.getPath());
                            intent.putExtra("viewingTime",docBean.getMin_doc_time());
                            intent.putExtra("mdid",docBean.getMdid());
                            intent.putExtra("mid",mid);
                            intent.putExtra("position",position);
                            intent.putExtra("type",docBean.getDoc_type());
                            intent.putExtra("file_fid",docBean.getDocid());
                            intent.putExtra("is_completed", modulesDocList.get(position).getDoc_completed());
                            startActivity(intent);
                        } else if (docBean.getDoc_type().equalsIgnoreCase("pdf")) {
                            Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, PDFWebviewActivity.class);
                            intent.putExtra("url", file.getPath());
                            intent.putExtra("type", docBean.getDoc_type());
                            intent.putExtra("file_fid", docBean.getDocid());
                            intent.putExtra("mid",mid);
                            intent.putExtra("viewingTime",docBean.getMin_doc_time());
                            intent.putExtra("mdid",docBean.getMdid());
                            intent.putExtra("position",position);
                            intent.putExtra("is_completed", modulesDocList.get(position).getDoc_completed());
                            startActivity(intent);
                        } else if (docBean.getDoc_type().equalsIgnoreCase("powerpoint")) {
                            // otherApp, startTime in epoch seconds, filetype and file_fid are what
                            // uploadDocumentMetricsDataToServer reads on return; sw is started
                            // here too, and isDocCompleted compares its time difference against
                            // minimunTime.
                            otherApp = true;
                            startTime = String.valueOf((System.currentTimeMillis() / 1000));
                            filetype = docBean.getDoc_type();
                            file_fid = docBean.getDocid();
                            sw.start();
                            System.out.println("ppt statrted");
                            System.out.println("ppt diff time"+sw.getTimeDifference());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else if (docBean.getDoc_type().equalsIgnoreCase("word")) {
                            otherApp = true;
                            startTime = String.valueOf((System.currentTimeMillis() / 1000));
                            filetype = docBean.getDoc_type();
                            file_fid = docBean.getDocid();
                            sw.start();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/msword");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            otherApp = true;
                            startTime = String.valueOf((System.currentTimeMillis() / 1000));
                            filetype = docBean.getDoc_type();
                            file_fid = docBean.getDocid();
                            Intent share = new Intent(Intent.ACTION_VIEW);
                            String url = Uri.fromFile(file).toString();
                            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                            if (!ext.equalsIgnoreCase("") && type != null) {
                                share.setDataAndType(Uri.fromFile(file), type);
                            } else {
                                share.setDataAndType(Uri.fromFile(file), "text/*");
                            }
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(share);
                        }
                        // Reached only when no exception was thrown above, so mdid and docPosition
                        // mark the document actually opened; a missing viewer makes startActivity
                        // throw ActivityNotFoundException, which lands in the catch and shows a
                        // toast.
                        updateDocumentViewedStatus(docBean.getMdid(), position);
                        mdid = docBean.getMdid();
                        docPosition = position;
                        // Only an external-app view of a document not yet completed, with a
                        // min_doc_time that is neither empty nor "0", arms the minimum:
                        // minimunTime is set and a long toast warns the user. For example,
                        // min_doc_time "0" leaves minimunTime at 0, so isDocCompleted accepts any
                        // time spent. min_doc_time must parse as a long.
                        if(otherApp && modulesDocList.get(position).getDoc_completed() != 1) {
                            if(!docBean.getMin_doc_time().isEmpty() && !docBean.getMin_doc_time().equals("0")) {
                                minTime = GarvezoUtil.getDocumentViewingTime(Long.parseLong(docBean.getMin_doc_time()));
                                String alertMsg = "This document requires a minimum viewing time of " + minTime + "." + " Make sure you have uninterpreted viewing time.";
                                if(!minTime.equals("")) {
                                    minimunTime = Long.parseLong(docBean.getMin_doc_time());
                                    GarvezoUtil.showCustomLongToast(ModuleDocumentsDetailsActivity.this, alertMsg, "Viewing Time");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "No apps can perform this action.");
                    }
                }

            }
        }

    }

    /**
     * Reports whether a row's content is fully on disk and not being downloaded. An HTML5 or SCORM
     * item counts as present when HTML5TrainingZipDownloadService.downloadId has no entry for its
     * doc_file, its <doc_file>_unZipped folder under HTML5/ exists, and a recursive search finds
     * its entry file (index.html or story.html for HTML5, imsmanifest.xml for SCORM). Any other
     * document is the single file Files/<doc_file>.<ext>, present only when it exists and
     * ProcessFileDownloadService.downloadId has no entry for it. onBindViewHolder calls this for
     * every doc and quiz row.
     */
    private boolean isDocumentFileExists(final int position) {
        ModuleDocumentsDataBean docBean = modulesDocList.get(position);
        if (docBean.getDoc_type().equalsIgnoreCase("scorm") && HTML5TrainingZipDownloadService.downloadId.get(docBean.getDoc_file())==null) {
            haveIndex = ""; // initialise

            File scormFile = new File(getExternalFilesDir("Garmevo/") + "/HTML5/" + docBean.getDoc_file()+"_unZipped/");
            scorm_listf(scormFile.getPath());
            if (scormFile.exists() && !haveIndex.isEmpty()) {
                return true;
            }
            else
                return false;
        } else if (docBean.getDoc_type().equalsIgnoreCase("html5") && HTML5TrainingZipDownloadService.downloadId.get(docBean.getDoc_file()) == null) {
            haveIndex = ""; // initialise

            File html5File = new File(getExternalFilesDir("Garmevo/") + "/HTML5/" + docBean.getDoc_file()+"_unZipped/");
            listf(html5File.getPath());
            if (html5File.exists() && !haveIndex.isEmpty()) {
                return true;
            }
            else
                return false;
        }
        else {
            // An HTML5 or SCORM item with a registered zip download also arrives here; its docType
            // stays empty, so it is looked up as Files/<doc_file> followed by a bare dot.
            String docType = "";
            if (docBean.getDoc_type().equalsIgnoreCase("pdf") || docBean.getDoc_type().equalsIgnoreCase("mp3") || docBean.getDoc_type().equalsIgnoreCase("mp4")) {
                docType = docBean.getDoc_type();
            } else if (docBean.getDoc_type().equalsIgnoreCase("word")) {
                docType = "docx";
            } else if (docBean.getDoc_type().equalsIgnoreCase("powerpoint") && docBean.getFilename().contains(".pptx")) {
                docType = "pptx";
            } else if (docBean.getDoc_type().equalsIgnoreCase("powerpoint") && docBean.getFilename().contains(".ppt")) {
                docType = "ppt";
            }

            File file = new File(getExternalFilesDir("Garmevo/") + "/Files/" + docBean.getDoc_file() + "." + docType);
            if (!file.exists()) {
                return false;
            } else if (ProcessFileDownloadService.downloadId.get(modulesDocList.get(position).getDoc_file()) == null && file.exists()) {
                return true;
            } else if (ProcessFileDownloadService.downloadId.get(modulesDocList.get(position).getDoc_file()) != null) {
                return false;
            }
        }
        return false;
    }

    /**
     * Handles a row's download/delete button. Quizzes and links repeat the lock check and open
     * directly, because they have no download. For HTML5, SCORM and other documents the button
     * toggles: a present copy asks for delete confirmation, and an absent one starts the matching
     * download service when online. When a download is already registered for doc_file, the tap
     * does nothing. The row position goes to each service as a string.
     */
    private void processDocumentDownloadRequest(final int position, ImageView downImageView) {
        final ModuleDocumentsDataBean docBean = modulesDocList.get(position);
        if (docBean.getEntity_type().equalsIgnoreCase("quiz")) {
            boolean isQuizValidate = validateBeforeOpeiningDoc(docBean, position);
            if (isQuizValidate) {
                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, QuizStartOverviewActivity.class);
                intent.putExtra("mid", mid);
                intent.putExtra("quiz_id", docBean.getEntity_id());
                intent.putExtra("docid", docBean.getMdid());
                intent.putExtra("position", position);
                startActivity(intent);
            }
            else {
                if (lockSectionName.isEmpty()) {
                    GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please complete the previous section.");
                } else GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, lockSectionName);
            }
        } else if (docBean.getDoc_type().equalsIgnoreCase("link")) {
            boolean isValidate = validateBeforeOpeiningDoc(docBean, position);
            if(isValidate) {
                if (GarvezoUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, UrlWebviewActivity.class);
                    intent.putExtra("url", docBean.getDoc_link());
                    intent.putExtra("type", docBean.getDoc_type());
                    intent.putExtra("file_fid", docBean.getDocid());
                    intent.putExtra("mid",mid);
                    intent.putExtra("viewingTime",docBean.getMin_doc_time());
                    intent.putExtra("mdid",docBean.getMdid());
                    intent.putExtra("position",position);
                    intent.putExtra("is_completed", modulesDocList.get(position).getDoc_completed());
                    startActivity(intent);
                    updateDocumentViewedStatus(docBean.getMdid(), position);
                }
                else {
                    GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
                }
            }
            else {
                if (lockSectionName.isEmpty()) {
                    GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please complete the previous section.");
                } else GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, lockSectionName);
            }
        }
        else if (docBean.getDoc_type().equalsIgnoreCase("html5")) {
            if (isDocumentFileExists(position)) {
                showConfirmDeletePopup(docBean, downImageView);
            } else if (HTML5TrainingZipDownloadService.downloadId.get(docBean.getDoc_file()) == null) {
                if (GarvezoUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                    // The zip service receives doc_file as its docid; doc_file is also the key
                    // that isDocumentFileExists looks up in the service's downloadId map.
                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, HTML5TrainingZipDownloadService.class);
                    intent.putExtra("docid", docBean.getDoc_file());
                    intent.putExtra("filename", docBean.getDoc_name());
                    intent.putExtra("url", docBean.getUri());
                    intent.putExtra("position", String.valueOf(position));
                    startService(intent);
                } else {
                    GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
                }
            }
        } else if (docBean.getDoc_type().equalsIgnoreCase("scorm")) {
            if (isDocumentFileExists(position)) {
                showConfirmDeletePopup(docBean, downImageView);
            }
            else if (HTML5TrainingZipDownloadService.downloadId.get(docBean.getDoc_file()) == null) {
                if (GarvezoUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, HTML5TrainingZipDownloadService.class);
                    intent.putExtra("docid", docBean.getDoc_file());
                    intent.putExtra("filename", docBean.getDoc_name());
                    intent.putExtra("url", docBean.getUri());
                    intent.putExtra("position", String.valueOf(position));
                    startService(intent);
                } else {
                    GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
                }
            }
        } else {
            if (isDocumentFileExists(position)) {
                showConfirmDeletePopup(docBean, downImageView);
            } else if (ProcessFileDownloadService.downloadId.get(docBean.getDoc_file()) == null) {
                if (GarvezoUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                    // format follows the same extension mapping as isDocumentFileExists, which
                    // looks for Files/<fid>.<ext>; a powerpoint whose filename contains neither
                    // .pptx nor .ppt gets no format extra.
                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ProcessFileDownloadService.class);
                    intent.putExtra("fid", docBean.getDoc_file());
                    intent.putExtra("filename", docBean.getDoc_name());
                    intent.putExtra("url", docBean.getUri());
                    if (docBean.getDoc_type().equalsIgnoreCase("pdf") || docBean.getDoc_type().equalsIgnoreCase("mp3") || docBean.getDoc_type().equalsIgnoreCase("mp4")) {
                        intent.putExtra("format", docBean.getDoc_type());
                    } else if (docBean.getDoc_type().equalsIgnoreCase("word")) {
                        intent.putExtra("format", "docx");
                    } else if (docBean.getDoc_type().equalsIgnoreCase("powerpoint") && docBean.getFilename().contains(".pptx")) {
                        intent.putExtra("format", "pptx");
                    } else if (docBean.getDoc_type().equalsIgnoreCase("powerpoint") && docBean.getFilename().contains(".ppt")) {
                        intent.putExtra("format", "ppt");
                    }
                    intent.putExtra("position", String.valueOf(position));
                    startService(intent);
                } else {
                    GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
                }
            }
        }
    }

    /**
     * Removes a downloaded copy after the user confirms: the unzipped folder for SCORM and HTML5
     * items, or the single Files/ file for other types, skipping a file that is already missing.
     * It then shows a toast and rebinds the list, and onBindViewHolder sets the row's icon and
     * label again from isDocumentFileExists.
     */
    private void deleteDownloadedDocument(ModuleDocumentsDataBean docBean, ImageView downImageView) {
        if (docBean.getEntity_type().equalsIgnoreCase("quiz")) {
            File quizFile = new File(getExternalFilesDir("Garmevo/") + "/HTML5/" + docBean.getDoc_file()+"_unZipped/");
        } else if (docBean.getDoc_type().equalsIgnoreCase("scorm")) {
            File scormFile = new File(getExternalFilesDir("Garmevo/") + "/HTML5/" + docBean.getDoc_file()+"_unZipped/");
            HTML5TrainingZipDownloadService.deleteDirectory(scormFile);
        } else if (docBean.getDoc_type().equalsIgnoreCase("html5")) {
            File html5_path = new File(getExternalFilesDir("Garmevo/") + "/HTML5/" + docBean.getDoc_file()+"_unZipped/");
            HTML5TrainingZipDownloadService.deleteDirectory(html5_path);
        } else {
            String docType = "";
            if (docBean.getDoc_type().equalsIgnoreCase("pdf") || docBean.getDoc_type().equalsIgnoreCase("mp3") || docBean.getDoc_type().equalsIgnoreCase("mp4")) {
                docType = docBean.getDoc_type();
            } else if (docBean.getDoc_type().equalsIgnoreCase("word")) {
                docType = "docx";
            } else if (docBean.getDoc_type().equalsIgnoreCase("powerpoint") && docBean.getFilename().contains(".pptx")) {
                docType = "pptx";
            } else if (docBean.getDoc_type().equalsIgnoreCase("powerpoint") && docBean.getFilename().contains(".ppt")) {
                docType = "ppt";
            }
            File file = new File(getExternalFilesDir("Garmevo/") + "/Files/" + docBean.getDoc_file() + "." + docType);
            if (file.exists()) {
                file.delete();
            }
        }
        GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "File deleted.");
        downImageView.setImageResource(R.drawable.ic_delete_icon_grey);
        if (moduleDocsAdapter != null)
            moduleDocsAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a row that has no local copy. HTML5 and SCORM items go to their streaming screens with
     * no connectivity check here. Other documents need no registered ProcessFileDownloadService
     * download for their doc_file and a connection; media then open in VideoPlayerActivity and
     * everything else in UrlWebviewActivity, both from the remote uri. Every viewer started here
     * marks the row viewed, while a quiz row, or a file still downloading, gets no response.
     */
    private void processDocumentStreamRequest(final int position, ImageView downImageView) {
        final ModuleDocumentsDataBean docBean = modulesDocList.get(position);
        if (docBean.getEntity_type().equalsIgnoreCase("quiz")) {
            // Quizzes are not streamed
        } else if (docBean.getDoc_type().equalsIgnoreCase("html5")) {
            Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, HTML5StreamingActivity.class);
            intent.putExtra("fileid", docBean.getDoc_file());
            intent.putExtra("docid", docBean.getDocid());
            intent.putExtra("mid", mid);
            intent.putExtra("userId", "");
            intent.putExtra("html_s3_url", docBean.getHtml_s3_url());
            intent.putExtra("mdid", docBean.getMdid());
            startActivity(intent);
            updateDocumentViewedStatus(docBean.getMdid(), position);
        } else if (docBean.getDoc_type().equalsIgnoreCase("scorm")) {
            Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ScormStreamingActivity.class);
            intent.putExtra("fileid", docBean.getDoc_file());
            intent.putExtra("docid", docBean.getDocid());
            intent.putExtra("mid", mid);
            intent.putExtra("userId", "");
            intent.putExtra("html_s3_url", docBean.getHtml_s3_url());
            intent.putExtra("mdid",docBean.getMdid());
            startActivity(intent);
            updateDocumentViewedStatus(docBean.getMdid(), position);
        } else if (ProcessFileDownloadService.downloadId.get(docBean.getDoc_file()) == null) {
            if (GarvezoUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                final String url = docBean.getUri();
                final String filename = docBean.getDoc_name();
                if (docBean.getDoc_type().equalsIgnoreCase("mp3") || docBean.getDoc_type().equalsIgnoreCase("mp4")) {
                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("path", docBean.getUri());
                    intent.putExtra("viewingTime",docBean.getMin_doc_time());
                    intent.putExtra("mdid",docBean.getMdid());
                    intent.putExtra("position",position);
                    intent.putExtra("type",docBean.getDoc_type());
                    intent.putExtra("file_fid",docBean.getDocid());
                    intent.putExtra("mid",mid);
                    intent.putExtra("is_completed", modulesDocList.get(position).getDoc_completed());
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, UrlWebviewActivity.class);
                    intent.putExtra("url", docBean.getUri());
                    intent.putExtra("type", docBean.getDoc_type());
                    intent.putExtra("file_fid", docBean.getDocid());
                    intent.putExtra("mid",mid);
                    intent.putExtra("viewingTime",docBean.getMin_doc_time());
                    intent.putExtra("mdid",docBean.getMdid());
                    intent.putExtra("position",position);
                    intent.putExtra("is_completed", modulesDocList.get(position).getDoc_completed());
                    startActivity(intent);
                }
                updateDocumentViewedStatus(docBean.getMdid(), position);

            } else {
                GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
            }
        }
    }

    /**
     * Searches depth-first under directoryName for a file whose name ends in index.html or
     * story.html and stores its absolute path in haveIndex; when several match, the last one
     * visited wins. Matching is by suffix, so a name such as main_index.html matches too.
     * listFiles returns null for a missing folder or a plain file, which ends that branch, and any
     * exception is printed and ignored. Example: HTML5/42_unZipped/course/index.html sets
     * haveIndex to that path.
     */
    public void listf(String directoryName) {
        try {
            File directory = new File(directoryName);
            // Get all files from a directory.
            File[] fList = directory.listFiles();
            if (fList != null)
                for (File file : fList) {
                    if (file.isFile()) {
                        if (file.getName().endsWith("index.html") || file.getName().endsWith("story.html")) {
                            haveIndex = file.getAbsolutePath();
                        }
                    } else if (file.isDirectory()) {
                        listf(file.getAbsolutePath());
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same depth-first search as listf, matching names ending in imsmanifest.xml, for SCORM
     * packages.
     */
    public void scorm_listf(String directoryName) {
        try {
            File directory = new File(directoryName);
            // Get all files from a directory.
            File[] fList = directory.listFiles();
            if (fList != null)
                for (File file : fList) {
                    if (file.isFile()) {
                        if (file.getName().endsWith("imsmanifest.xml")) {
                            haveIndex = file.getAbsolutePath();
                        }
                    } else if (file.isDirectory()) {
                        scorm_listf(file.getAbsolutePath());
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so the push service and exit animation
     * run for both the arrow and the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes through super, then starts ConnectionPushDataToSever so the pending JSON rows
     * queued on this screen are sent, and sets the exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startService(new Intent(ModuleDocumentsDetailsActivity.this, ConnectionPushDataToSever.class));
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    /**
     * Pulls new HTML5, SCORM and quiz scores in turn, each since the time stored under its own
     * preference key ("0" on the first run), and saves them locally. A pull counts only when
     * WebServiceUtil.responseMessageCode is "200" and the body is longer than 10 characters. The
     * stored time advances only after a positive insert status, so an empty or failed insert is
     * retried from the same time on the next run. Afterwards the completion flags, points, pass
     * state and list are rebuilt.
     */
    class FetchPointsFromServer extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so the user can dismiss it while the requests run.
            progressBar = new ProgressDialog(ModuleDocumentsDetailsActivity.this);
            progressBar.setMessage("Please wait..fetching data.");
            progressBar.setCancelable(true);
            progressBar.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String lastLoginSyncServerTime;
                String html5TrainingPointsListJSONString, scormTrainingPointsListJSONString, moduleQuizScoreInfoListJSONString;
                List<HTMLScoreInfoDataBean> html5TrainingPointsList;
                List<HTMLScoreInfoDataBean> scormTrainingPointsList;
                List<HTMLScoreInfoDataBean> moduleQuizScoreInfoList;

                //Get the last pulled time of the HTML5 scores from preferences
                lastLoginSyncServerTime = sharedPreferences.getString("last_modules_html_score_pulled_time", "0");

                //Read the updated HTML5 scores
                html5TrainingPointsListJSONString = WebServiceUtil.callWebServiceModulesHTMLScoreList(cookie, token, lastLoginSyncServerTime);
                // responseMessageCode is a static field on WebServiceUtil, so it has to be read
                // right after this call, before the next request replaces it.
                if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && html5TrainingPointsListJSONString.length() > 10) {

                    html5TrainingPointsList = JSONUtil.parseJSONModulesHTMLScoreList(html5TrainingPointsListJSONString);
                    if (html5TrainingPointsList.size() > 0) {
                        long htmlInsertStatus = garvezoDatabaseHandler.insertHTMLTrainingPointsWithPercent(html5TrainingPointsList);
                        System.out.println("module html score list inserted" + htmlInsertStatus);
                        if (!html5TrainingPointsListJSONString.equals("") && htmlInsertStatus > 0) {
                            // commit() writes synchronously, which happens here on the background
                            // thread.
                            editSharedPreferences.putString("last_modules_html_score_pulled_time", GarvezoUtil.getUnixTime()).commit();
                        }

                    }
                }
                //Get the last pulled time of the SCORM scores from preferences
                lastLoginSyncServerTime = sharedPreferences.getString("last_modules_scorm_score_pulled_time", "0");

                //Read the updated SCORM scores
                scormTrainingPointsListJSONString = WebServiceUtil.callWebServiceModulesScormScoreList(cookie, token, lastLoginSyncServerTime);
                if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && scormTrainingPointsListJSONString.length() > 10) {

                    scormTrainingPointsList = JSONUtil.parseJSONModulesScormScoreList(scormTrainingPointsListJSONString);
                    if (scormTrainingPointsList.size() > 0) {
                        // SCORM scores go through the same insert as HTML5 scores,
                        // insertHTMLTrainingPointsWithPercent.
                        long scormInsertStatus = garvezoDatabaseHandler.insertHTMLTrainingPointsWithPercent(scormTrainingPointsList);
                        System.out.println("module scorm score list inserted" + scormInsertStatus);
                        if (!scormTrainingPointsListJSONString.equals("") && scormInsertStatus > 0) {
                            editSharedPreferences.putString("last_modules_scorm_score_pulled_time", GarvezoUtil.getUnixTime()).commit();
                        }
                    }
                }

                //Get the last pulled time of the quiz scores from preferences
                lastLoginSyncServerTime = sharedPreferences.getString("last_modules_quiz_score_pulled_time", "0");

                //Read the updated quiz scores results
                moduleQuizScoreInfoListJSONString = WebServiceUtil.callWebServiceModulesQuizScoreList(cookie, token, lastLoginSyncServerTime);
                if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && moduleQuizScoreInfoListJSONString.length() > 10) {
                    moduleQuizScoreInfoList = JSONUtil.parseJSONModulesQuizScoreList(moduleQuizScoreInfoListJSONString);
                    if (moduleQuizScoreInfoList.size() > 0) {
                        // Quiz scores use insertHTMLTrainingPoints instead of the WithPercent
                        // variant.
                        long quizInsertStatus = garvezoDatabaseHandler.insertHTMLTrainingPoints(moduleQuizScoreInfoList);
                        System.out.println("module quiz score list inserted" + quizInsertStatus);
                        if (!moduleQuizScoreInfoListJSONString.equals("") && quizInsertStatus > 0) {
                            editSharedPreferences.putString("last_modules_quiz_score_pulled_time", GarvezoUtil.getUnixTime()).commit();
                        }
                    }
                }

                // A pull skipped for a non-200 code still returns true; only an exception reports
                // failure.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                if (progressBar != null)
                    progressBar.dismiss();
                if (aBoolean)
                    Toast.makeText(ModuleDocumentsDetailsActivity.this, "Data updated successfully.", Toast.LENGTH_SHORT).show();
                else Toast.makeText(ModuleDocumentsDetailsActivity.this, "Netowork error. Data not updated.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }

            try {
                // Rebuilding needs the module row and loaded documents. It runs on a new thread,
                // and the pass check and adapter refresh return to the main thread through
                // refresh.
                if(modulesList.size() > 0 && modulesDocList.size() >0)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkQuizHtmlModuleCompletion();
                        setModuleOverallPoints();
                        refresh.post(new Runnable() {
                            @Override
                            public void run() {
                                checkUserPassedModule();
                                if(moduleDocsAdapter != null)
                                    moduleDocsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }catch(Exception e){
            }
        }

        public FetchPointsFromServer() {
        }

    }

    /**
     * Shows the soft keyboard for inputSearch after 200 ms, giving the view time to be laid out
     * and focused before the request.
     */
    private void openKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard 200 ms later using inputSearch's window token, after the search card has
     * changed visibility.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds module rows. Section rows show a header with an optional lock icon. Doc and quiz rows
     * show a card with a type icon, seen state, like, view and comment counts, and a
     * download-or-delete button. The adapter reads much of the activity's state (the count maps,
     * chid, modulesDocList) and writes filesPosition and docPos as rows are bound.
     */
    public class ModuleDocumentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        int resourceId;
        private List<ModuleDocumentsDataBean> items;


        /**
         * items is the list passed in by setUpLocalData, which is modulesDocList at that moment.
         */
        public ModuleDocumentsListAdapter(Context context, int resourceId, List<ModuleDocumentsDataBean> items) {
            this.items = items;
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All row kinds share one layout and one holder type; onBindViewHolder switches
            // between the card and the section header for each row.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_document_single_layout_redesigned, parent, false);
            return new ListHeaderViewHolder(v);
        }

        /**
         * Binding runs for each row that comes into view and after every notifyDataSetChanged, so
         * each visual state is set in both branches to undo what a recycled holder showed before.
         * Listeners capture the bound position and stay correct only until the list changes and
         * the row is bound again.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ListHeaderViewHolder myHolder = (ListHeaderViewHolder) holder;
            final ModuleDocumentsDataBean docBean = items.get(position);
            if(items.get(position).getAllow_likes() == 0){
                myHolder.likeLL.setVisibility(View.GONE);
            }
            else myHolder.likeLL.setVisibility(View.VISIBLE);
            if(items.get(position).getAllow_comments() == 0){
                myHolder.commentLL.setVisibility(View.GONE);
            }
            else myHolder.commentLL.setVisibility(View.VISIBLE);
            // A chat id of "" or the string "null" means the document has no comment thread; such
            // rows, and rows missing from docCommentsCount, show "0 Comment". Counts of 0 and 1
            // are singular, so 2 reads "2 Comments".
            if(!items.get(position).getDoc_firebase_id().equals("") && !items.get(position).getDoc_firebase_id().equals("null")) {
                if(docCommentsCount.get(items.get(position).getDoc_firebase_id())!= null){
                    String docCommentCount = String.valueOf(docCommentsCount.get(items.get(position).getDoc_firebase_id()));
                    if(docCommentCount.equals("0") || docCommentCount.equals("1")) {
                        myHolder.tvComment.setText(docCommentCount + " Comment");
                    }
                    else
                        myHolder.tvComment.setText(docCommentCount + " Comments");
                }
                else
                    myHolder.tvComment.setText("" + 0 + " " + "Comment");
            }
            else
                myHolder.tvComment.setText("" + 0 + " " + "Comment");

            myHolder.commentLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("module doc firebase id"+items.get(position).getDoc_firebase_id());
                    if(!items.get(position).getDoc_firebase_id().equals("") && !items.get(position).getDoc_firebase_id().equals("null")) {
                        // The flag makes onResume reload the comment counts after the chat room
                        // closes.
                        docCommentsClicked = true;
                        Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ModuleChatRoomActivity.class);
                        intent.putExtra("firebaseId", items.get(position).getDoc_firebase_id());
                        intent.putExtra("chat_type", "ModuleDocuments");
                        intent.putExtra("chid", modulesList.get(0).getChid());
                        intent.putExtra("chatName", items.get(position).getDoc_name());
                        intent.putExtra("mid",mid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            // Likes and views follow the same singular rule and are keyed by docid: 1 gives "1
            // Like" and 3 gives "3 Likes".
            if(docLikesCount.get(items.get(position).getDocid()) != null){
                String docLikeCount = String.valueOf(docLikesCount.get(items.get(position).getDocid()));
                if(docLikeCount.equals("0") || docLikeCount.equals("1")) {
                    myHolder.tvLike.setText(docLikeCount + " Like");
                }
                else    myHolder.tvLike.setText(docLikeCount + " Likes");
            } else myHolder.tvLike.setText("0 " + "Like");
            if(docViewsCount.get(items.get(position).getDocid()) != null){
                String docViewsCountS = String.valueOf(docViewsCount.get(items.get(position).getDocid()));
                if(docViewsCountS.equals("0") || docViewsCountS.equals("1")) {
                    myHolder.tvView.setText(docViewsCountS + " " + "View");
                }
                else myHolder.tvView.setText(docViewsCountS + " " + "Views");
            } else myHolder.tvView.setText("0 " + "View");

            // An unliked row gets a like handler. Once liked, the rebind takes the else branch and
            // removes the handler, so each document can be liked only once from here.
            if(items.get(position).getDoc_liked() == 0) {
                myHolder.ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_like));
                myHolder.likeLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The steps run in this order: persist the liked flag, queue the like
                        // event, raise the in-memory total (a missing entry starts at 1), update
                        // the label, persist the new total with cmid and the doc type, then mark
                        // the bean liked. Example: a total of 4 becomes 5 and reads "5 Likes".
                        garvezoDatabaseHandler.updateModuleDocLikes(docBean.getMdid());
                        pushDocumentLikeToServer(items.get(position).getDoc_type(), items.get(position).getDocid());
                        if (docLikesCount.get(items.get(position).getDocid()) != null) {
                            docLikesCount.put(items.get(position).getDocid(), (docLikesCount.get(items.get(position).getDocid()) + 1));
                        } else {
                            docLikesCount.put(items.get(position).getDocid(), 1);
                        }
                        String docLikeCountText = String.valueOf(docLikesCount.get(items.get(position).getDocid()));
                        if (docLikeCountText.equals("0") || docLikeCountText.equals("1")) {
                            myHolder.tvLike.setText(docLikeCountText + " Like");
                        } else {
                            myHolder.tvLike.setText(docLikeCountText + " Likes");
                        }
                        garvezoDatabaseHandler.updateModuleDocLikedCount(items.get(position).getDocid(), mid, docLikesCount.get(items.get(position).getDocid()), cmid, items.get(position).getDoc_type());
                        myHolder.ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_filled_blue));
                        myHolder.likeTxt.setTextColor(getResources().getColor(R.color.testColor));
                        items.get(position).setDoc_liked(1);
                        // The bounds check skips the write only when modulesDocList holds no row
                        // at position; when it is the adapter's own list, this repeats the write
                        // just above.
                        if(modulesDocList.size() > position)
                        modulesDocList.get(position).setDoc_liked(1);
                        moduleDocsAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                myHolder.likeLL.setOnClickListener(null);
                myHolder.ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_filled_blue));
                myHolder.likeTxt.setTextColor(getResources().getColor(R.color.testColor));
            }

            // Keyed by entity_id for quizzes and by doc_file otherwise, the keys the progress
            // receivers look up.
            if (items.get(position).getEntity_type().equalsIgnoreCase("quiz"))
                filesPosition.put(items.get(position).getEntity_id(), position);
            else filesPosition.put(items.get(position).getDoc_file(), position);
            String mdid = items.get(position).getMdid();
            // While a target document is pending, its row is remembered so the global layout
            // listener can scroll to it.
            if (chid != null && !chid.isEmpty()) {
                if (mdid.equalsIgnoreCase(chid)) {
                    docPos = position;
                }
            }
            // Links and quizzes never show the download control, and neither do documents whose
            // allow_download_flag is "0".
            if (items.get(position).getDoc_type().equalsIgnoreCase("link") || items.get(position).getEntity_type().equalsIgnoreCase("quiz")) {
                myHolder.docDownload.setVisibility(View.GONE);
                myHolder.downloadText.setVisibility(View.GONE);
            } else if (items.get(position).getAllow_download_flag().equalsIgnoreCase("0")) {
                myHolder.docDownload.setVisibility(View.GONE);
                myHolder.downloadText.setVisibility(View.GONE);
            } else if (items.get(position).getEntity_type().equalsIgnoreCase("quiz")) {
                myHolder.docDownload.setVisibility(View.GONE);
                myHolder.downloadText.setVisibility(View.GONE);
            } else {
                myHolder.docDownload.setVisibility(View.VISIBLE);
                myHolder.downloadText.setVisibility(View.VISIBLE);
            }

            if (items.get(position).getEntity_type().equalsIgnoreCase("doc") || items.get(position).getEntity_type().equalsIgnoreCase("quiz")) {
                myHolder.docCardview.setVisibility(View.VISIBLE);
                myHolder.secTextName.setVisibility(View.GONE);
                myHolder.channel_name.setText(items.get(position).getDoc_name());
                // Card corners: the first row gets the rounded top, the last row the rounded
                // bottom, and a row directly above a section also closes with a rounded bottom;
                // all others are plain white. Position 0 is tested first, so a one-row list gets
                // the top shape, and the last-row test keeps position + 1 inside the list.
                if(position == 0) myHolder.docCardview.setBackgroundResource(R.drawable.list_shape_white_top_curve);
                else if(position == items.size() - 1) myHolder.docCardview.setBackgroundResource(R.drawable.list_shape_white_bottom_new);
                else {
                    if (items.get(position + 1) != null && items.get(position + 1).getEntity_type().equalsIgnoreCase("section")) {
                        myHolder.docCardview.setBackgroundResource(R.drawable.list_shape_white_bottom_new);
                    } else {
                        myHolder.docCardview.setBackgroundColor(Color.WHITE);
                    }
                }
                myHolder.channel_desc.setText(items.get(position).getDoc_desc());
                myHolder.downloadLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processDocumentDownloadRequest(position, myHolder.docDownload);
                    }
                });
                // Icon and label are chosen from disk state on every bind, which is how a finished
                // download or a deletion appears after notifyDataSetChanged.
                if (isDocumentFileExists(position)) {
                    myHolder.docDownload.setImageResource(R.drawable.ic_delete_icon_grey);
                    myHolder.downloadText.setText("Delete");
                } else {
                    myHolder.docDownload.setImageResource(R.drawable.ic_downlad_grey_icon);
                    myHolder.downloadText.setText("Download");
                }
                // Seen follows doc_completed, not doc_viewed, so a document that was opened but
                // not completed still shows Unseen.
                if (items.get(position).getDoc_completed() == 0) {
                    myHolder.seenTick.setImageResource(R.drawable.ic_seen_icon_gray);
                    myHolder.seenDoc.setText("Unseen");
                } else {
                    myHolder.seenTick.setImageResource(R.drawable.ic_seen_icon_blue);
                    myHolder.seenDoc.setText("Seen");
                }

                myHolder.channel_name.setTextColor(Color.parseColor("#475360"));

                // Document Type Image
                if (items.get(position).getDoc_type().equalsIgnoreCase("mp3")) {
                    myHolder.fileDocImage.setImageResource(R.drawable.ic_doc_audio_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("mp4")) {
                    myHolder.fileDocImage.setImageResource(R.drawable.ic_doc_video_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("word")) {
                    myHolder.fileDocImage.setImageResource(R.drawable.ic_doc_word_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("powerpoint")) {
                    myHolder.fileDocImage.setImageResource(R.drawable.ic_doc_ppt_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("link")) {
                    myHolder.fileDocImage.setImageResource(R.drawable.ic_doc_link_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("pdf")) {
                    myHolder.fileDocImage.setImageResource(R.drawable.ic_doc_pdf_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("html5")) {
                    myHolder.fileDocImage.setImageResource(R.drawable.ic_doc_html_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("scorm")) {
                    myHolder.fileDocImage.setImageResource(R.drawable.ic_doc_scorm_icon);
                }else {
                    // Any type not listed above, including quiz rows, gets the quiz icon.
                    myHolder.fileDocImage.setImageResource(R.drawable.ic_doc_quiz_icon);
                }

            } else {
                myHolder.docCardview.setVisibility(View.GONE);
                myHolder.secTextName.setVisibility(View.VISIBLE);
                myHolder.secTextName.setText(items.get(position).getSection_name());
                // The first section header has no top margin; later headers get the 20-pixel gap
                // from paramsSec2.
                if(position == 0) myHolder.secTextName.setLayoutParams(paramsSec1);
                else myHolder.secTextName.setLayoutParams(paramsSec2);
                // A section is drawn unlocked when checkForTheSectionLock finds nothing unfinished
                // above it, and with a lock icon at its end otherwise; the check reads the
                // database on each bind.
                if (checkForTheSectionLock(items.get(position), position))
                    myHolder.secTextName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                else
                    myHolder.secTextName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock_icon_ios, 0);
            }

            myHolder.infoLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 tells the info screen that chid carries a document mdid.
                    ModuleDocumentsDataBean contentDataBean = modulesDocList.get(position);
                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ChannelModuleInfoActivity.class);
                    intent.putExtra("chid", contentDataBean.getMdid());
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            });
            myHolder.channel_modules.setVisibility(View.GONE);

            if(items.get(position).getAllow_likes() == 0) myHolder.likesCountLL.setVisibility(View.GONE);
            else myHolder.likesCountLL.setVisibility(View.VISIBLE);
            if(items.get(position).getAllow_views() == 0) myHolder.ViewsCountLL.setVisibility(View.GONE);
            else myHolder.ViewsCountLL.setVisibility(View.VISIBLE);
            if(items.get(position).getAllow_comments() == 0) myHolder.commentsCountLL.setVisibility(View.GONE);
            else myHolder.commentsCountLL.setVisibility(View.VISIBLE);
            // The count divider disappears when likes, views and comments are all disabled. The
            // action bar disappears when nothing in it could be used: no comments, no likes and no
            // download (disabled, a link, or a quiz).
            if(items.get(position).getAllow_likes() == 0 && items.get(position).getAllow_views() == 0 && items.get(position).getAllow_comments() == 0) myHolder.countView.setVisibility(View.GONE);
            else myHolder.countView.setVisibility(View.VISIBLE);
            if(docBean.getAllow_comments() == 0 && docBean.getAllow_likes() == 0 && (docBean.getAllow_download_flag().equals("0") || docBean.getDoc_type().equals("link") || docBean.getEntity_type().equalsIgnoreCase("quiz"))){
                myHolder.allowView.setVisibility(View.GONE);
                myHolder.parentActionLL.setVisibility(View.GONE);
            } else {
                myHolder.allowView.setVisibility(View.VISIBLE);
                myHolder.parentActionLL.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Finds every view of the shared row layout once and sets the row's tap handler here
         * rather than in onBindViewHolder.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder {
            TextView channel_name, channel_desc, tvLike, tvView, tvComment, secTextName, channel_modules, downloadText, seenDoc, likeTxt;
            ImageView ivLike, ivComment, ivView, fileDocImage, docDownload, seenTick, infoIcon;
            LinearLayout docCardview, downloadLL, likesCountLL, ViewsCountLL, parentActionLL, commentsCountLL, parentLL, likeLL, commentLL;
            RelativeLayout infoLL;
            ProgressBar pBar;
            View countView, allowView;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                tvComment = (TextView) itemView.findViewById(R.id.tvComment);
                tvView = (TextView) itemView.findViewById(R.id.tvView);
                tvLike = (TextView) itemView.findViewById(R.id.tvLike);
                seenDoc = (TextView) itemView.findViewById(R.id.seenDoc);
                likeTxt = (TextView) itemView.findViewById(R.id.likeTxt);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                fileDocImage = (ImageView) itemView.findViewById(R.id.fileDocImage);
                ivLike = (ImageView) itemView.findViewById(R.id.ivLike);
                ivComment = (ImageView) itemView.findViewById(R.id.ivComment);
                seenTick = (ImageView) itemView.findViewById(R.id.seenTick);
                infoIcon = (ImageView) itemView.findViewById(R.id.infoIcon);
                docCardview = (LinearLayout) itemView.findViewById(R.id.card_view);
                downloadLL = (LinearLayout) itemView.findViewById(R.id.downloadLL);
                ViewsCountLL = (LinearLayout) itemView.findViewById(R.id.ViewsCountLL);
                likesCountLL = (LinearLayout) itemView.findViewById(R.id.likesCountLL);
                parentActionLL = (LinearLayout) itemView.findViewById(R.id.parentActionLL);
                commentsCountLL = (LinearLayout) itemView.findViewById(R.id.commentsCountLL);
                infoLL = (RelativeLayout) itemView.findViewById(R.id.infoLL);
                secTextName = (TextView) itemView.findViewById(R.id.secion_name);
                docDownload = (ImageView) itemView.findViewById(R.id.documentDownload);
                pBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                parentLL = (LinearLayout) itemView.findViewById(R.id.parentLL);
                likeLL = (LinearLayout) itemView.findViewById(R.id.likeLL);
                commentLL = (LinearLayout) itemView.findViewById(R.id.commentLL);
                downloadText = (TextView) itemView.findViewById(R.id.downloadText);
                countView = (View) itemView.findViewById(R.id.countView);
                allowView = (View) itemView.findViewById(R.id.allowView);
                // getPosition() gives the holder's position at tap time, so the tap follows the
                // row even after the list has shifted; section rows are ignored and only doc and
                // quiz rows reach onRecycleItemClick.
                parentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (items.get(getPosition()).getEntity_type().equalsIgnoreCase("doc") || items.get(getPosition()).getEntity_type().equalsIgnoreCase("quiz")) {
                            onRecycleItemClick(items.get(getPosition()), getPosition(), docDownload);
                        }
                    }
                });
            }

        }
    }

    /**
     * Shows the completion percentage. It is 0% with no rows and 100% once the module has a
     * completed_date other than "0". Otherwise it is the completed count times 100, divided by the
     * module's entry in moduelsDocCount using integer arithmetic. Example: 3 of 4 gives 75%, and 1
     * of 3 gives 33%. A module missing from the count map shows 0%.
     */
    private void setModuleDocumentCompletion(int modDocumentCompletedCount) {
        System.out.println("comple>>"+modulesList.get(0).getCompleted_date());
        if(modulesDocList.isEmpty()){
            modCompletion.setText("0%");
        } else if (!modulesList.get(0).getCompleted_date().equals("0")) {
            modCompletion.setText("100%");
        } else if(moduelsDocCount.get(mid) != null) {
            int percent = modDocumentCompletedCount * 100 / Integer.parseInt(moduelsDocCount.get(mid));
            modCompletion.setText(String.valueOf(percent) + "%");
        }else modCompletion.setText("0%");
    }

    /**
     * Decides whether the section row at position is open (true) by scanning the rows above it; on
     * failure it may leave a message naming the quiz to pass in lockSectionName. Inside a
     * completed section above it (is_completed "1"), up to the next section, any doc or quiz with
     * doc_completed 0 locks. So does a restricted quiz whose score is missing or below its pass
     * percentage, or an HTML5 doc with html_is_pass "1" whose score falls short. Rows outside
     * completed sections are checked only against those score rules.
     */
    private boolean checkForTheSectionLock(ModuleDocumentsDataBean contentDataBean, int position) {
        lockSectionName = "";

        int i = 0;
        // Fresh copies from the database on each call, unlike the cached maps used by
        // validateBeforeOpeiningDoc.
        HashMap<String, Float> quiz_Max_Avg_Info = garvezoDatabaseHandler.getQuizMaxAvgValueInfo(mid);
        HashMap<Integer, Float> passPercentage = garvezoDatabaseHandler.getQuizPassPercentageDetailsByMid(mid);
        for(; i < position; i++) {
            Float passPercent = null;
            Float maxAvgPercent = null;
            // Every scanned row, section or not, needs an entity_id that parses as an int;
            // otherwise NumberFormatException leaves this method.
            int id = Integer.parseInt(modulesDocList.get(i).getEntity_id());

            if(!modulesDocList.get(i).getEntity_type().equalsIgnoreCase("doc") && !modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz") && modulesDocList.get(i).getIs_completed().equals("1")) {
                int k = 0;

                // Find the next section up to the given position
                for(int l=i+1; l<position+1; l++) {
                    if(l == modulesDocList.size()) return true;
                    if(modulesDocList.get(l).getEntity_type().equalsIgnoreCase("section")) {
                        k = l;
                        break;
                    }
                }
               // Rows strictly between the completed section i and the next section k are checked.
               // Example: a section at 0, docs at 1 and 2, and the checked section at 3 give k =
               // 3, so rows 1 and 2 are checked.
               for(int j = (i+1); j < k; j++) {
                    int id1 = Integer.parseInt(modulesDocList.get(j).getEntity_id());
                    if((modulesDocList.get(j).getEntity_type().equalsIgnoreCase("doc") || modulesDocList.get(j).getEntity_type().equalsIgnoreCase("quiz")) && modulesDocList.get(j).getDoc_completed() == 0) {
                        return false;
                    }
                    else {
                        // A restricted quiz passes only with a stored score at or above its pass
                        // percentage. Example: a score of 55 against a pass of 60 locks and sets
                        // "Please pass the quiz - <name>", while a score of 60 passes.
                        if(modulesDocList.get(j).getEntity_type().equalsIgnoreCase("quiz") && allQuizRestrictions.get(id1) != null && allQuizRestrictions.get(id1) == 1) {
                            maxAvgPercent = quiz_Max_Avg_Info.get(""+id1);
                            passPercent = passPercentage.get(id1);
                            if(maxAvgPercent == null) {
                                maxAvgPercent = 0f;
                                if(lockSectionName.isEmpty())
                                    lockSectionName = "Please pass the quiz - "+modulesDocList.get(j).getDoc_name();
                                return false;
                            }
                            else if (maxAvgPercent < passPercent) {
                                if(lockSectionName.isEmpty())
                                    lockSectionName = "Please pass the quiz - "+modulesDocList.get(j).getDoc_name();
                                return false;
                            }
                        }
                        else if (modulesDocList.get(j).getEntity_type().equalsIgnoreCase("doc") && modulesDocList.get(j).getDoc_type().equalsIgnoreCase("html5") && modulesDocList.get(j).getHtml_is_pass().equals("1")) {
                            // HTML5 pass rule: with no stored score, a pass percentage of 0 still
                            // passes; otherwise the score must reach html_pass_perc, parsed as a
                            // float.
                            maxAvgPercent = quiz_Max_Avg_Info.get(modulesDocList.get(j).getDocid());
                            passPercent = Float.parseFloat(modulesDocList.get(j).getHtml_pass_perc());
                            if(maxAvgPercent == null && passPercent != 0f) {
                                if(lockSectionName.isEmpty())
                                    lockSectionName = "Please pass the quiz - "+modulesDocList.get(j).getDoc_name();
                                return false;
                            }
                            else if (maxAvgPercent != null && maxAvgPercent < passPercent) {
                                if(lockSectionName.isEmpty())
                                    lockSectionName = "Please pass the quiz - "+modulesDocList.get(j).getDoc_name();
                                return false;
                            }
                        }
                    }
                }
                // Because i++ follows, the outer loop resumes at the next section k.
                i = k-1;
            }
            else {
                // Outside a completed section only the score rules apply; unfinished documents
                // here do not lock the section.
                if(modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz")) {
                    if(allQuizRestrictions.containsKey(id)) {
                        if(allQuizRestrictions.get(id) == 1) {
                            maxAvgPercent = quiz_Max_Avg_Info.get(""+id);
                            passPercent = passPercentage.get(id);
                            if (maxAvgPercent == null) {
                                maxAvgPercent = 0f;
                                if (lockSectionName.isEmpty())
                                    lockSectionName = "Please pass the quiz - " + modulesDocList.get(i).getDoc_name();
                                return false;
                            } else if (maxAvgPercent < passPercent) {
                                if (lockSectionName.isEmpty())
                                    lockSectionName = "Please pass the quiz - " + modulesDocList.get(i).getDoc_name();
                                return false;
                            }
                        }
                    }
                }
                else if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("doc") && modulesDocList.get(i).getDoc_type().equalsIgnoreCase("html5") && modulesDocList.get(i).getHtml_is_pass().equals("1")) {
                    maxAvgPercent = quiz_Max_Avg_Info.get(modulesDocList.get(i).getDocid());
                    passPercent = Float.parseFloat(modulesDocList.get(i).getHtml_pass_perc());
                    if(maxAvgPercent == null && passPercent != 0f) {
                        if(lockSectionName.isEmpty())
                            lockSectionName = "Please pass the quiz - "+modulesDocList.get(i).getDoc_name();
                        return false;
                    }
                    else if (maxAvgPercent != null && maxAvgPercent < passPercent) {
                        if(lockSectionName.isEmpty())
                            lockSectionName = "Please pass the quiz - "+modulesDocList.get(i).getDoc_name();
                        return false;
                    }
                }
            }
        }
        // No rule failed for any row above, so the section is open.
        return true;
    }

    /**
     * Decides whether the row at pos may open, using the same rules as checkForTheSectionLock but
     * against the cached allQuizPoints and passPercentage maps. While walking the rows above pos,
     * any section that checkForTheSectionLock reports as locked fails at once and keeps the
     * message it set. For a completed section, the rows up to the next section before pos must all
     * be completed and pass their score rules. When no section lies between it and pos, the target
     * is inside that section and the method returns true at once.
     */
    private boolean validateBeforeOpeiningDoc(ModuleDocumentsDataBean bean,int pos) {
        int i = 0;
        int k = 0;
        Float maxAvgPercent = null;
        Float passPercent = null;
        lockSectionName = "";
        for( ; i < pos; i++) {
            // Sections above the target are checked first with the full section rule, so a locked
            // earlier section blocks every row after it.
            if(modulesDocList.get(i).getEntity_type().equalsIgnoreCase("section") && !checkForTheSectionLock(modulesDocList.get(i),i)) {
                return false;
            }
            int id = Integer.parseInt(modulesDocList.get(i).getEntity_id());
            Float restriction = allQuizRestrictions.get(id);
            if(!modulesDocList.get(i).getEntity_type().equalsIgnoreCase("doc") && !modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz") && modulesDocList.get(i).getIs_completed().equals("1")) {
                k = 0;

                // Find the next section before the given position
                for(int l=i+1; l<pos; l++) {
                    if(modulesDocList.get(l).getEntity_type().equalsIgnoreCase("section")) {
                        k = l;
                        break;
                    }
                }
                // k stays 0 only when no section starts after i and before pos, which means pos
                // belongs to section i.
                if (k == 0) return true;
                for(int j = (i+1); j < k; j++){
                    int id1 = Integer.parseInt(modulesDocList.get(j).getEntity_id());
                    if((modulesDocList.get(j).getEntity_type().equalsIgnoreCase("doc") || modulesDocList.get(j).getEntity_type().equalsIgnoreCase("quiz")) && modulesDocList.get(j).getDoc_completed() == 0) {
                        return false;
                    }
                    else if(modulesDocList.get(j).getEntity_type().equalsIgnoreCase("quiz") && allQuizRestrictions.get(id1) != null && allQuizRestrictions.get(id1) == 1) {
                            maxAvgPercent = allQuizPoints.get(""+id1);
                            passPercent = passPercentage.get(id1);
                        if(maxAvgPercent == null) {
                            maxAvgPercent = 0f;
                            if(lockSectionName.isEmpty())
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(j).getDoc_name();
                            return false;
                        }
                        else if (maxAvgPercent < passPercent) {
                            if(lockSectionName.isEmpty())
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(j).getDoc_name();
                            return false;

                        }
                    }
                    else if (modulesDocList.get(j).getEntity_type().equalsIgnoreCase("doc") && modulesDocList.get(j).getDoc_type().equalsIgnoreCase("html5") && modulesDocList.get(j).getHtml_is_pass().equals("1")) {
                            maxAvgPercent = allQuizPoints.get(modulesDocList.get(j).getDocid());
                            passPercent = Float.parseFloat(modulesDocList.get(j).getHtml_pass_perc());
                       if(maxAvgPercent == null && passPercent != 0f) {
                            if(lockSectionName.isEmpty())
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(j).getDoc_name();
                            return false;
                        }
                        else if (maxAvgPercent != null && maxAvgPercent < passPercent) {
                            if(lockSectionName.isEmpty())
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(j).getDoc_name();
                            return false;
                        }
                    }
                }
                // Continue from the next section k.
                i = k-1;
            } else if (restriction != null) {
                if(modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz")) {
                    float restrictionValue = allQuizRestrictions.get(id);
                }
            } else if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("doc") && modulesDocList.get(i).getDoc_type().equalsIgnoreCase("html5")) {
                modulesDocList.get(i).getHtml_is_pass().equals("1");
            }
        }
        return true;
    }

    /**
     * Persists the viewed flag for mdid and mirrors it on the bean at position; position must be a
     * valid index into modulesDocList.
     */
    private void updateDocumentViewedStatus(String mdid, final int position) {
        garvezoDatabaseHandler.updateModulesDocumentsViewed(mdid, "1");
        modulesDocList.get(position).setDoc_viewed(1);
    }

    /**
     * Does the same for the completed flag, which drives Seen, the completion percentage, the pass
     * state and the section locks.
     */
    private void updateDocumentCompletedStatus(String mdid, final int position) {
        garvezoDatabaseHandler.updateModulesDocumentsCompleted(mdid, "1");
        modulesDocList.get(position).setDoc_completed(1);
    }

    /**
     * On a broadcast whose Success extra is 1, reloads the module header and the document rows on
     * the receiving thread, which replaces modulesDocList and posts a new adapter.
     */
    public class ModuleRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.garvezo.intent.action.DATA_PROCESS_DOCS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            int count = intent.getIntExtra("Success", 0);
            if (count == 1) {
                setTpoModuleView();
                setUpLocalData();
            }

        }
    }

    /**
     * Handles file download progress broadcasts. A failed status with a non-empty message shows
     * that message and rebinds the list once the adapter exists. The row found through
     * filesPosition by the fid extra then shows its progress bar, with dl_progress as secondary
     * progress, and the bar is hidden again on failure.
     */
    public class FileDownloadProcessReceiver extends BroadcastReceiver {
        public static final String PROCESS_PROGRESS_RESPONSE = "garmevo.garvezo.intent.action.FILE_SERVICE_DOWNLOAD_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean status = intent.getBooleanExtra("status", false);
                if (!status && moduleDocsAdapter != null && !intent.getStringExtra("message").isEmpty()) {
                    GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, intent.getStringExtra("message"));
                    moduleDocsAdapter.notifyDataSetChanged();
                }
                if (filesPosition.get(intent.getStringExtra("fid")) != null) {

                    int pos = filesPosition.get(intent.getStringExtra("fid"));
                    // getChildAt takes a child index among the list's current views, which equals
                    // the adapter position only while the first row is child 0 and every row
                    // before it is laid out.
                    View view = recyclerview.getChildAt(pos);
                    if (view != null) {
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                        progressBar.setVisibility(View.VISIBLE);
                        // A dl_progress of 0, or a missing extra, leaves the bar's secondary
                        // progress unchanged.
                        if (intent.getIntExtra("dl_progress", 0) != 0) {
                            progressBar.setSecondaryProgress(intent.getIntExtra("dl_progress", 0));
                        }
                        if (!status)
                            progressBar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles zip download progress broadcasts. Any non-empty message is toasted, and a finished
     * download (fileDownloaded) whose position is not -1 rebinds the list. While pos is not -1,
     * the row found by using the position extra as the filesPosition key shows fileProgress on its
     * bar. Exceptions are swallowed.
     */
    public class HTML5FileDownloadProcessReceiver extends BroadcastReceiver {
        protected static final String PROCESS_PROGRESS_RESPONSE = "garmevo.garvezo.intent.action.FILE_HTML5_DOWNLOAD_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!intent.getStringExtra("message").isEmpty()) {
                    GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, intent.getStringExtra("message"));
                }
                if (moduleDocsAdapter != null && intent.getBooleanExtra("fileDownloaded", false)) {

                    if(Integer.parseInt(intent.getStringExtra("position"))!=-1)
                        moduleDocsAdapter.notifyDataSetChanged();

                }
                if(recyclerview != null) {
                    if(Integer.parseInt(intent.getStringExtra("pos"))!=-1) {
                        if (filesPosition.get(intent.getStringExtra("position")) != null) {
                            int pos = filesPosition.get(intent.getStringExtra("position"));
                            ProgressBar progressBar = (ProgressBar) recyclerview.getChildAt(pos).findViewById(R.id.progressBar);
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(intent.getIntExtra("fileProgress", -1));
                        }
                    }
                }
                if (intent.getBooleanExtra("fileUnZiped", false)) {

                }
            }catch (Exception e){

            }

        }
    }

    /**
     * Handles the quiz download action in the same way as FileDownloadProcessReceiver.
     */
    public class QuizDownloadProcessReceiver extends BroadcastReceiver {
        public static final String PROCESS_PROGRESS_RESPONSE = "garmevo.garvezo.intent.action.QUIZ_SERVICE_DOWNLOAD_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean status = intent.getBooleanExtra("status", false);
                if (!status && moduleDocsAdapter != null && !intent.getStringExtra("message").isEmpty()) {
                    GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, intent.getStringExtra("message"));
                    moduleDocsAdapter.notifyDataSetChanged();
                }
                if (filesPosition.get(intent.getStringExtra("fid")) != null) {
                    int pos = filesPosition.get(intent.getStringExtra("fid"));
                    View view = recyclerview.getChildAt(pos);
                    if (view != null) {
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                        progressBar.setVisibility(View.VISIBLE);
                        if (intent.getIntExtra("dl_progress", 0) != 0) {
                            progressBar.setSecondaryProgress(intent.getIntExtra("dl_progress", 0));
                        }
                        if (!status)
                            progressBar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks rows viewed and completed, in the database and in memory, when a result exists. A quiz
     * counts when the score map has its entity_id, an HTML5 doc when the map has its docid, and a
     * SCORM doc when either a completion or a success status is stored for its docid. It only ever
     * sets these flags, never clears them, and it runs on worker threads before the pass and
     * points recomputation. Errors are printed and ignored.
     */
    private void checkQuizHtmlModuleCompletion() {
        try {
            HashMap<String, Float> hashMap = garvezoDatabaseHandler.getQuizMaxAvgValueInfo(mid);
            HashMap<String, String> scormCompletionStatus = garvezoDatabaseHandler.getScormCompletionStatusValues(mid);
            HashMap<String, String> scormSuccessStatus = garvezoDatabaseHandler.getScormSuccessStatusValues(mid);
            for (int i = 0; i < modulesDocList.size(); i++) {
                if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz")) {
                    if (hashMap.get(modulesDocList.get(i).getEntity_id()) != null) {
                        updateDocumentViewedStatus(modulesDocList.get(i).getMdid(), i);
                        updateDocumentCompletedStatus(modulesDocList.get(i).getMdid(), i);
                    }
                } else if (modulesDocList.get(i).getDoc_type().equalsIgnoreCase("html5")) {
                    if (hashMap.get(modulesDocList.get(i).getDocid()) != null) {
                        updateDocumentViewedStatus(modulesDocList.get(i).getMdid(), i);
                        updateDocumentCompletedStatus(modulesDocList.get(i).getMdid(), i);
                    }
                } else if (modulesDocList.get(i).getDoc_type().equalsIgnoreCase("scorm")) {
                    if (scormCompletionStatus.get(modulesDocList.get(i).getDocid()) != null ||
                            scormSuccessStatus.get(modulesDocList.get(i).getDocid()) != null) {
                        updateDocumentViewedStatus(modulesDocList.get(i).getMdid(), i);
                        updateDocumentCompletedStatus(modulesDocList.get(i).getMdid(), i);
                        System.out.println("asdasd>>>"+modulesDocList.get(i).getDoc_name());
                        System.out.println("asdasd completed>>>"+scormCompletionStatus.get(modulesDocList.get(i).getDocid()));
                        System.out.println("asdasd success>>>"+scormSuccessStatus.get(modulesDocList.get(i).getDocid()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a new score is saved, refreshes the completion flags and the cached score and pass maps
     * on a worker thread, then rebinds the list on the main thread so seen marks and locks update.
     */
    public class HTML5TrainingScoreReceivedProcessReceiver extends BroadcastReceiver {
        protected static final String PROCESS_PROGRESS_RESPONSE = "garmevo.garvezo.intent.action.DATA_PROCESS_TRAINING_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkQuizHtmlModuleCompletion();
                        allQuizPoints = garvezoDatabaseHandler.getQuizMaxAvgValueInfo(mid);
                        passPercentage = garvezoDatabaseHandler.getQuizPassPercentageDetailsByMid(mid);
                        refresh.post(new Runnable() {
                            @Override
                            public void run() {
                                if(moduleDocsAdapter != null)
                                    moduleDocsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();

            }catch (Exception e){
            }
        }
    }

    /**
     * Asks before deleting a downloaded copy. The later setCancelable(true) overrides the earlier
     * false, so the back key dismisses the dialog like No. The dialog is kept in adModuleDocs so
     * onStop can dismiss it.
     */
    private void showConfirmDeletePopup(final ModuleDocumentsDataBean docBean, final ImageView downImageView) {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(ModuleDocumentsDetailsActivity.this);
            b.setIcon(R.drawable.appicon)
                    .setCancelable(false)
                    .setTitle("Delete")
                    .setMessage("Delete download? ")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            deleteDownloadedDocument( docBean, downImageView);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            adModuleDocs = b.show();
        } catch (Exception e) {

        }
    }

    /**
     * Shows the same confirmation dialog, stored in adModuleDocs so onStop dismisses it too.
     */
    private void showConfirmDeleteQuizPopup(final String mid, final ImageView downImageView) {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(ModuleDocumentsDetailsActivity.this);
            b.setIcon(R.drawable.appicon)
                    .setCancelable(false)
                    .setTitle("Delete")
                    .setMessage("Delete download? ")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            adModuleDocs = b.show();
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses any open dialog when the activity stops, so none stays attached to a window that
     * is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(adModuleDocs!=null)
            adModuleDocs.dismiss();
        if(adDocEnd!=null)
            adDocEnd.dismiss();
    }

    /**
     * Builds a like event for one document and queues it as pending JSON of type "2", the same
     * type used for viewing metrics; ConnectionPushDataToSever sends it later. Start and end times
     * are both the current epoch second and time_spent is 0. month is a two-digit "MM" value,
     * while year and week of month go into the fields that the metrics upload also writes.
     */
    private void pushDocumentLikeToServer(String moduleType, String docId) {

        String uptoSeconds = String.valueOf((System.currentTimeMillis() / 1000));
        String endFilTtime = String.valueOf((System.currentTimeMillis() / 1000));

        String month;

        String reportCaptureDate = String.valueOf(GarvezoUtil.getUnixTime());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(endFilTtime) * 1000);
        month = (String) DateFormat.format("MM", cal.getTime());
        year = String.valueOf(cal.get(Calendar.YEAR));
        week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));

        int timeSpent = 0;
        timeSpent = Integer.valueOf(uptoSeconds) - Integer.valueOf(startTime);

        JSONObject userAttempt = new JSONObject();

        try {
            userAttempt.put("device_key", GarvezoUtil.getGUID());
            userAttempt.put("entity_type", moduleType);
            userAttempt.put("entity_id", docId);
            userAttempt.put("mid", mid);
            userAttempt.put("capture_date", reportCaptureDate);
            userAttempt.put("user_attempts", "0");
            userAttempt.put("time_spent", 0);
            userAttempt.put("start_time", endFilTtime);
            userAttempt.put("end_time", endFilTtime);
            userAttempt.put("year", year);
            userAttempt.put("month", month);
            userAttempt.put("week", week);
            userAttempt.put("device_type", "0");
            userAttempt.put("liked", "1");
            userAttempt.put("device_info", GarvezoUtil.getDeviceInfo(ModuleDocumentsDetailsActivity.this));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Insert pending json data in local db

        garvezoDatabaseHandler.insertContentPendingJson(mid, "2", userAttempt.toString());

        System.out.println("module doc liked json" + userAttempt.toString());

    }

    /**
     * Collects questions from each pool in a JSON object keyed by pool id, using only pools whose
     * is_message is "0"; a parse error stops the walk and returns what was gathered so far.
     */
    private ArrayList<QuizQuestionListBean> getQuizPoolQuestionsById(String poolJson) {
        ArrayList<QuizQuestionListBean> questionList = new ArrayList<>();
        try {
            JSONObject poolObject = new JSONObject(poolJson);
            Iterator<String> keys = poolObject.keys();
            while (keys.hasNext()) {
                String poolId = keys.next();
                // Only pools that are not messages contribute questions
                if (poolObject.getJSONObject(poolId).getString("is_message").equals("0")) {
                    questionList.addAll(garvezoDatabaseHandler.getQuizQuestionsWithoutMessageById(poolId));
                }
            }
        } catch (Exception e) {

        }
        System.out.println("Ques count>>>>>" + questionList.size());
        return questionList;
    }

    /**
     * Attaches swipeController to the list through an ItemTouchHelper; its right action opens the
     * document info screen with type 2 and the row's mdid. The extra decoration calls
     * swipeController.onDraw on every list draw, so what it paints follows the swipe.
     */
    private void initSwipe() {
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                ModuleDocumentsDataBean contentDataBean = modulesDocList.get(position);
                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ChannelModuleInfoActivity.class);
                intent.putExtra("chid", contentDataBean.getMdid());
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerview);

        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c, ModuleDocumentsDetailsActivity.this);
            }
        });
    }

    /**
     * Decides whether time spent in an external app completes the document. It returns false only
     * when a minimum is armed (minimunTime not 0), a document is tracked (docPosition not -1),
     * that document is not completed yet, and sw.getTimeDifference() is below minimunTime.
     * Example: minimunTime 120 with a difference of 90 gives false, and 130 gives true.
     */
    private boolean isDocCompleted() {
        long timeDifference = sw.getTimeDifference();

        if(!(minimunTime == 0) && !(docPosition == -1)) {
            if(modulesDocList.get(docPosition).getDoc_completed() == 0 && timeDifference < minimunTime) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pauses sw and warns that the minimum viewing time was not met, showing the minimum and the
     * time spent. Yes resumes sw and records the session. No resumes sw and reopens the same
     * powerpoint or word file in an external app with otherApp set, so the next return goes
     * straight to the upload; other types get no action. The last setCancelable(true) lets the
     * dialog close without a choice.
     */
    private void showConfirmDocEndPopup(long diffTime) {
        try {
            sw.pause();
            String timeSpent = GarvezoUtil.getDocumentViewingTime(diffTime);
            String message = "Minimum viewing time: "+minTime+"\n";
            message += "You completed: "+timeSpent+"\n\n";
            message += "Quitting now, will require you to begin again. ";
            AlertDialog.Builder b = new AlertDialog.Builder(ModuleDocumentsDetailsActivity.this);
            b.setIcon(R.drawable.appicon)
                    .setCancelable(false)
                    .setMessage(message)
                    .setTitle("Are you sure you want to quit?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            sw.resume();
                            uploadDocumentMetricsDataToServer();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if(!(docPosition == -1) ) {
                                ModuleDocumentsDataBean docBean = modulesDocList.get(docPosition);
                                if(docBean.getDoc_type().equalsIgnoreCase("powerpoint")) {
                                    sw.resume();
                                    String docType = "";
                                    // Here the extension keeps its dot: deck.pptx opens
                                    // Files/<doc_file>.pptx, and a filename with neither extension
                                    // gives a path with none.
                                    if (docBean.getDoc_type().equalsIgnoreCase("powerpoint") && docBean.getFilename().contains(".pptx")) {
                                        docType = ".pptx";
                                    } else if (docBean.getDoc_type().equalsIgnoreCase("powerpoint") && docBean.getFilename().contains(".ppt")) {
                                        docType = ".ppt";
                                    }
                                    File file = new File(getExternalFilesDir("Garmevo/") + "/Files/" + docBean.getDoc_file() + docType);
                                    otherApp = true;
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(file),"application/vnd.ms-powerpoint");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                else if(docBean.getDoc_type().equalsIgnoreCase("word")) {
                                    sw.resume();
                                    otherApp = true;
                                    File file = new File(getExternalFilesDir("Garmevo/") + "/Files/" +  docBean.getDoc_file() + ".docx");
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(file),"application/msword");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
            adDocEnd = b.show();
        } catch (Exception e) {

        }
    }

        /**
         * Queues the module rating and comment as pending JSON of type "0" when the rating is
         * above 0, starts the push and content services, hides the feedback form and card, thanks
         * the user and restores the certificate handler. A rating of 0 does nothing, and any error
         * just closes the form. checkUserPassedModule stops offering feedback while a type "0" row
         * exists for the module.
         */
        private void uploadFeedbackDataToServer() {
        try {
            String comment = feedbackComment.getText().toString();
            float rating = ratingBar_experience.getRating();
            if(rating > 0) {
                JSONObject feedbackJSON = new JSONObject();
                feedbackJSON.put("device_key", guid);
                feedbackJSON.put("entity_type", "module");
                feedbackJSON.put("entity_id", mid);
                feedbackJSON.put("feedback", comment);
                feedbackJSON.put("rating", rating);
                feedbackJSON.put("feedback_date", GarvezoUtil.getUnixTime());
                garvezoDatabaseHandler.insertContentPendingJson(mid, "0", feedbackJSON.toString());
                System.out.println("feedback json" + feedbackJSON.toString());
                startService(new Intent(ModuleDocumentsDetailsActivity.this, ConnectionPushDataToSever.class));
                startService(new Intent(ModuleDocumentsDetailsActivity.this, DownloadContentService.class));
                feedbackView.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
                feedback_cardView.setVisibility(View.GONE);
                GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Thank you for submitting.");
                certificate_cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (modulesList.get(0).getCertification().equals("1") && modulePassed.equals("1")) {
                            if (GarvezoUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, CertificateViewPageActivity.class);
                                intent.putExtra("mid", mid);
                                startActivity(intent);
                            } else {
                                GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            feedbackView.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts completed doc and quiz rows and treats the module as passed when none is incomplete
     * or when it already has a completed_date; for a module not yet completed, it first deletes
     * the pending module-result ("1") and feedback ("0") rows. It then updates the completion
     * percentage. For a passed module it computes the pass status on a worker thread and offers
     * the feedback card when feedback is enabled, none is pending and the module has a document
     * count.
     */
    private void checkUserPassedModule() {
        try {
            boolean passedModules = true;
            int modDocumentCompletedCount = 0;
            for (int j = 0; j < modulesDocList.size(); j++) {
                System.out.println("user doc viewed "+modulesDocList.get(j).getDoc_completed());
                if (modulesDocList.get(j).getEntity_type().equalsIgnoreCase("doc") || modulesDocList.get(j).getEntity_type().equalsIgnoreCase("quiz")) {
                    if (modulesDocList.get(j).getDoc_completed() == 0) {
                        passedModules = false;
                    }
                }
                if (modulesDocList.get(j).getEntity_type().equalsIgnoreCase("doc") || modulesDocList.get(j).getEntity_type().equalsIgnoreCase("quiz")) {
                    if (modulesDocList.get(j).getDoc_completed() == 1) {
                        modDocumentCompletedCount +=1;
                    }
                }
            }

            // A completed_date other than "0" overrides the row scan, so a module finished earlier
            // stays passed even if rows now read incomplete.
            if (!modulesList.get(0).getCompleted_date().equals("0")) {
                passedModules = true;
            } else {
                garvezoDatabaseHandler.deleteContentJsonStatus(mid, "1");
                garvezoDatabaseHandler.deleteContentJsonStatus(mid, "0");
            }
            setModuleDocumentCompletion(modDocumentCompletedCount);
            System.out.println("user passed "+passedModules);
            if(passedModules) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setUpPassingModuleStatus();
                }}).start();

                if(garvezoDatabaseHandler.getAllContentJsonByType("0", mid).size() == 0)
                    if (modulesList.get(0).getModule_feedback().equals("1"))
                        if(moduelsDocCount.get(mid) != null) {
                            feedback_cardView.setVisibility(View.VISIBLE);
                            feed_flag = true;
                            // isFirstModulePage is true only when an earlier call ended without
                            // the card. Example: the module is finished during this visit, and the
                            // next onResume shows the card and opens the form once by clicking it.
                            if (isFirstModulePage) {
                                feedback_cardView.performClick();
                                isFirstModulePage = false;
                            }
                        }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so it also runs when the scan throws; any call that ends
        // without showing the card arms the one-time automatic opening.
        if(!feed_flag)
            isFirstModulePage = true;
    }

    /**
     * Sets modulePassed on a worker thread. With a quiz_avg_pass_percent other than "0", it
     * averages a percentage over every quiz row and HTML5 doc, counting unscored ones as 0. The
     * module passes when that average reaches the threshold, or when there is nothing to average,
     * and without a threshold it always passes. Changed results are queued through
     * uploadModulePointsDataToServer, and the certificate card is then updated on the main thread.
     */
    private void setUpPassingModuleStatus() {
        try {
            modulePassed = "2";
            if (!modulesList.get(0).getQuiz_avg_pass_percent().equals("0")) {
                LinkedHashMap<String, String> quiz_points_count = garvezoDatabaseHandler.getQuizPointsCount();
                HashMap<String, Float> quiz_total_points_info = garvezoDatabaseHandler.getQuizTotalPointsInfo(mid);
                HashMap<String, Float> quiz_Max_Avg_Info = garvezoDatabaseHandler.getQuizMaxAvgValueInfo(mid);
                int divisionValue = 0;
                float value = 0;
                for (int h = 0; h < modulesDocList.size(); h++) {
                    if (modulesDocList.get(h).getEntity_type().equalsIgnoreCase("quiz")) {
                        if (quiz_points_count.get(modulesDocList.get(h).getEntity_id()) != null) {
                            if(quiz_total_points_info.get(modulesDocList.get(h).getEntity_id()) != null) {
                                // A quiz's percent is 100 times the points earned divided by its
                                // points count. Example: 8 of 10 gives 80; with an HTML5 score of
                                // 60 and one unscored quiz the average is (80 + 60 + 0) / 3 =
                                // 46.67, which fails a threshold of 50.
                                float percent = ((100 * quiz_total_points_info.get(modulesDocList.get(h).getEntity_id()))
                                        / (Float.parseFloat(quiz_points_count.get(modulesDocList.get(h).getEntity_id()))));
                                value = value + percent;
                            }
                        }
                        // The divisor grows for every quiz row, scored or not.
                        divisionValue = divisionValue + 1;
                    } else if (modulesDocList.get(h).getEntity_type().equalsIgnoreCase("doc")) {
                        if (modulesDocList.get(h).getDoc_type().equalsIgnoreCase("html5")) {
                            if(quiz_Max_Avg_Info.get(modulesDocList.get(h).getDocid()) != null) {
                                float percent = quiz_Max_Avg_Info.get(modulesDocList.get(h).getDocid());
                                value = value + percent;
                            }
                            divisionValue = divisionValue + 1;
                        }
                    }
                }
                if (divisionValue != 0) {
                    if (value / divisionValue >= Float.parseFloat(modulesList.get(0).getQuiz_avg_pass_percent())) {
                        modulePassed = "1";
                    }
                }
                else
                    modulePassed = "1";
            } else {
                modulePassed = "1";
            }

            // A result is queued only while the module is not completed or when the pass status
            // differs from the stored one. With an unchanged status the inner test also skips it
            // when a type "1" row is already pending, which keeps duplicates out of the queue.
            if(modulesList.size() > 0 && (modulesList.get(0).getCompleted_date().equals("0") || !modulePassed.equals(modulesList.get(0).getPass_status()))) {
                if(garvezoDatabaseHandler.getAllContentJsonByType("1", mid).size() == 0 || !modulePassed.equals(modulesList.get(0).getPass_status()))
                uploadModulePointsDataToServer(modulesList.get(0).getAll_docs_viewed_points(), modulePassed);
            }
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The card shows whenever the module certifies, requires viewing all
                    // documents, or has a quiz threshold; its text and click handler then depend
                    // on modulePassed.
                    if (modulesList.get(0).getCertification().equals("1") || modulesList.get(0).getPass_all_docs_viewed().equals("1") || !modulesList.get(0).getQuiz_avg_pass_percent().equals("0")) {
                        certificate_cardview.setVisibility(View.VISIBLE);
                    } else {
                        certificate_cardview.setVisibility(View.GONE);
                    }
                    // Only a certifying module the user passed gets a click handler, which opens
                    // the certificate when online; every other state clears the handler.
                    if (modulesList.get(0).getCertification().equals("1") && modulePassed.equals("1")) {
                        certificate_text.setText("You are certified");
                        certificate_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.certificate_selector, 0, R.drawable.arrow_right_selector, 0);
                        certificate_cardview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (modulesList.get(0).getCertification().equals("1")) {
                                    if (GarvezoUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                                        Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, CertificateViewPageActivity.class);
                                        intent.putExtra("mid", mid);
                                        startActivity(intent);
                                    } else {
                                        GarvezoUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                                    }
                                }
                            }
                        });

                    }
                    else if (modulesList.get(0).getCertification().equals("1") && modulePassed.equals("2")) {
                        certificate_text.setText("You have not passed");
                        certificate_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail_badge_icon, 0, 0, 0);
                        certificate_cardview.setOnClickListener(null);
                    }
                    else if (modulePassed.equals("2")) {
                        certificate_cardview.setOnClickListener(null);
                        certificate_text.setText("You have not passed");
                        certificate_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail_badge_icon, 0, 0, 0);
                    }
                    else {
                        certificate_cardview.setOnClickListener(null);
                        certificate_text.setText("You are passed");
                        certificate_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_passed_badge_icon, 0, 0, 0);
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Queues the module result (pass status, all_docs_viewed_points as user points, the completion
     * time) as pending JSON of type "1", stores the same points and status locally and starts the
     * push service. It then reloads modulesList and recomputes the shown points. It runs on the
     * worker thread of setUpPassingModuleStatus, and errors are swallowed.
     */
    private void uploadModulePointsDataToServer(String score, String pass_status) {
        try {
            JSONObject moduleJson = new JSONObject();
            moduleJson.put("pass_status", pass_status);
            moduleJson.put("user_points", score);
            moduleJson.put("mid", mid);
            moduleJson.put("completed_date", GarvezoUtil.getUnixTime());

            garvezoDatabaseHandler.insertContentPendingJson(mid, "1", moduleJson.toString());
            garvezoDatabaseHandler.updateModulePoints(score, pass_status, mid);
            System.out.println("module points json" + moduleJson.toString());

            startService(new Intent(ModuleDocumentsDetailsActivity.this, ConnectionPushDataToSever.class));
            modulesList = garvezoDatabaseHandler.getAllModulesListByMid(mid);
            setModuleOverallPoints();
        }catch (Exception e){

        }

    }

    /**
     * Unregisters the four receivers registered in onCreate, matching each registerReceiver call
     * there with one call here.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(onComplete);
        unregisterReceiver(progressreceiver);
        unregisterReceiver(html5progressreceiver);
        unregisterReceiver(html5TrainingScoreReceiver);
        super.onDestroy();
    }

    /**
     * Rebuilds totalModulePoints and updates the chat badge. It is synchronized on the activity
     * because onResume, FetchPointsFromServer and uploadModulePointsDataToServer call it from
     * separate worker threads while it resets and adds to the shared total. The total is
     * all_docs_viewed_points once the module has a completed_date, plus the stored totals of quiz
     * rows by entity_id and of HTML5 and SCORM rows by docid. Example: 10 + 5.5 + 3 shows "18.5",
     * and 20 shows "20" under the "0.##" pattern.
     */
    private void setModuleOverallPoints() {
        synchronized (ModuleDocumentsDetailsActivity.this) {
            totalModulePoints = 0;
        try {
            // The unread count for the module's chat id fills the badge; with no entry the badge
            // is hidden.
            HashMap chatAllValues = garvezoDatabaseHandler.getModuleChatUnreadCount(modulesList.get(0).getFirebaseId());
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (chatAllValues.get(modulesList.get(0).getFirebaseId()) != null) {
                        chatCount.setVisibility(View.VISIBLE);
                        chatCount.setText(String.valueOf(chatAllValues.get(modulesList.get(0).getFirebaseId())));
                    }
                    else
                        chatCount.setVisibility(View.GONE);
                }
            });
            if (!modulesList.get(0).getCompleted_date().equals("0"))
                totalModulePoints += Float.parseFloat(modulesList.get(0).getAll_docs_viewed_points());

            // quiz total points
            HashMap<String, Float> quizTotalPointsInfo = garvezoDatabaseHandler.getQuizTotalPointsInfo(mid);
            for (int i = 0; i < modulesDocList.size(); i++) {
                if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz")) {
                    if (quizTotalPointsInfo.get(modulesDocList.get(i).getEntity_id()) != null) {
                        // isPointsEarned is only ever set to true, so once any score is found the
                        // points row stays visible even when the total is 0.
                        isPointsEarned = true;
                        totalModulePoints += quizTotalPointsInfo.get(modulesDocList.get(i).getEntity_id());
                    }
                } else if (modulesDocList.get(i).getDoc_type().equalsIgnoreCase("html5")) {
                    if (quizTotalPointsInfo.get(modulesDocList.get(i).getDocid()) != null) {
                        isPointsEarned = true;
                        totalModulePoints += quizTotalPointsInfo.get(modulesDocList.get(i).getDocid());
                    }
                } else if (modulesDocList.get(i).getDoc_type().equalsIgnoreCase("scorm")) {
                    if (quizTotalPointsInfo.get(modulesDocList.get(i).getDocid()) != null) {
                        isPointsEarned = true;
                        totalModulePoints += quizTotalPointsInfo.get(modulesDocList.get(i).getDocid());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The posted runnable reads totalModulePoints when it runs on the main thread, so it shows
        // the latest total even if another call changed it in between.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                if (totalModulePoints > 0 || isPointsEarned) {
                    modulePoinsView.setVisibility(View.VISIBLE);
                    modulePointsLinear.setVisibility(View.VISIBLE);
                    DecimalFormat df = new DecimalFormat("0.##");
                    modulePointsText.setText(df.format(totalModulePoints));
                } else {
                    modulePoinsView.setVisibility(View.GONE);
                    modulePointsLinear.setVisibility(View.GONE);
                }
            }
        });
    }
}


    /**
     * If a session started in onRecycleItemClick is still open (startTime not "0"), its end time
     * is taken now. The session is recorded directly when the document went to an external app;
     * otherwise the viewing-time prompt appears. After that the pass check is posted, the list is
     * rebound, points are recomputed on a worker thread, and comment counts are reloaded if a
     * document chat was opened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!startTime.equals("0")) {
            endFilTtime = String.valueOf((System.currentTimeMillis() / 1000));
            if(otherApp) uploadDocumentMetricsDataToServer();
            else showConfirmDocEndPopup(sw.getTimeDifference());
        }
        // Posting runs the pass check on the main thread after onResume returns.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                checkUserPassedModule();
            }
        });
        if(moduleDocsAdapter != null){
            moduleDocsAdapter.notifyDataSetChanged();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
              setModuleOverallPoints();
            }
        }).start();
        if (docCommentsClicked) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setCommentsCount();
                }
            }).start();
        }
    }

    /**
     * Clears the flag, reloads the comment totals on the worker thread and rebinds the list on the
     * main thread.
     */
    private void setCommentsCount() {
        docCommentsClicked = false;
        docCommentsCount = garvezoDatabaseHandler.getModuleChatOverallCount();
        refresh.post(new Runnable() {
            @Override
            public void run() {
                if(moduleDocsAdapter != null){
                    moduleDocsAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Records one viewing session for the document opened from onRecycleItemClick. A positive time
     * spent queues a pending JSON row of type "2" with the type, id, times and calendar fields.
     * For an external-app view that meets the minimum (isDocCompleted), the document is also
     * marked completed and the event carries viewed 1. Afterwards the tracking state returns to
     * its idle values, startTime "0" included, so onResume does not record the same session twice;
     * on an error startTime is still reset.
     */
    private void uploadDocumentMetricsDataToServer() {
        try {
            int totalSpentTime = 0;
            String reportCaptureDate = String.valueOf(GarvezoUtil.getUnixTime());
            String uptoSeconds = String.valueOf((System.currentTimeMillis() / 1000));

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(uptoSeconds) * 1000);
            String month = (String) DateFormat.format("MM", cal.getTime());
            year = String.valueOf(cal.get(Calendar.YEAR));
            week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));


            // Example: a startTime of "1700" and an endFilTtime of "1790" give 90 seconds; 0 or
            // less queues nothing.
            totalSpentTime = Integer.valueOf(endFilTtime) - Integer.valueOf(startTime);

            if (totalSpentTime > 0) {
                JSONObject userAttempt = new JSONObject();
                userAttempt.put("device_key", GarvezoUtil.getGUID());
                userAttempt.put("entity_type", filetype);
                userAttempt.put("entity_id", file_fid);
                userAttempt.put("mid", mid);
                userAttempt.put("capture_date", reportCaptureDate);
                userAttempt.put("user_attempts", "1");
                userAttempt.put("time_spent", totalSpentTime);
                userAttempt.put("start_time", startTime);
                userAttempt.put("end_time", endFilTtime);
                userAttempt.put("year", year);
                userAttempt.put("month", month);
                userAttempt.put("week", week);
                userAttempt.put("device_type", "0");
                userAttempt.put("device_info", GarvezoUtil.getDeviceInfo(ModuleDocumentsDetailsActivity.this));

                if (otherApp && isDocCompleted()) {
                    updateDocumentCompletedStatus(mdid, docPosition);
                    userAttempt.put("viewed", 1);
                }

                // Insert pending json data in local db

                garvezoDatabaseHandler.insertContentPendingJson(mid, "2", userAttempt.toString());

                System.out.println("module doc metrics json" + userAttempt.toString());
            }

            // The reset runs whether or not a row was queued.
            otherApp = false;
            docPosition = -1;
            minimunTime = 0;
            minTime = "";
            mdid = "";
            startTime = "0";
        } catch (Exception e) {
            startTime = "0";
        }
    }
}
