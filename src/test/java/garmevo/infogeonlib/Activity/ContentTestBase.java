/*
 * Builds the fixture for content-screen tests under Robolectric and drives the app through its
 * real screens. Before each test it writes preferences, goes offline and fills the local database
 * with four channels, five modules, their document rows and one quiz header, using the static
 * factories below. home() launches through LauncherActivity, and openChannel and openModule tap
 * through the Channels list. module() waits until every row of the module is laid out, so later
 * helpers can read rows by position. Waiting idles the main looper between short sleeps, so work
 * that worker threads post reaches the views before a check runs.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.StandInBackend;
import garmevo.infogeonlib.CustomFonts.SwipeController;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Channels, modules and documents stored as the pulls store them, and the app started as the user
 * starts it (launcher → home tabs, content on). Module 21 "Welcome to Company Example" has, in
 * order: 0 section "Getting started" (done), 1 pdf, 2 html5 (pass mark 70), 3 link, 4 mp4 (stream
 * only), 5 scorm, 6 word, 7 quiz 61 (gates, pass mark 50), 8 section "Going further", 9 pdf.
 */
abstract class ContentTestBase {

    /**
     * Both are in seconds, as the stored dates are: NOW is epoch seconds when the class loads, and
     * DAY is 24 × 3600.
     */
    static final long NOW = System.currentTimeMillis() / 1000, DAY = 86400;
    static final String FILES = "https://apps.company.example/files/";

    /**
     * Both are set in seed() before every test and shared by all helpers; db reads and writes the
     * same database the screens use.
     */
    Context context;
    GarvezoDatabaseHandler db;

    /**
     * Runs after each test and hands the ending of background work to HomeTestBase.endTasks, so
     * work from one test does not run into the next.
     */
    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    @Before
    public void seed() {
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so these values are stored before any screen built later
        // in the test reads them.
        prefs().edit().putBoolean("already_login", true).putBoolean("is_first_time", false).putString("values", "100")
                .putString("content", "1").putString("reporting", "0").putString("leads", "0").putString("uid", "7")
                .putString("cmid", "3").putString("first_name", "Asha").commit();
        // Every test starts offline; a test that needs the network turns it on itself.
        setOnline(false);
        db = new GarvezoDatabaseHandler(context);
        // The fourth argument is the channel weight, 0 to 3, so the channels are stored in the
        // order Onboarding, Product Knowledge, Sales Basics, Archive.
        db.insertContentsBulkData(Arrays.asList(channel("11", "Onboarding", "new joiners", "0"),
                channel("12", "Product Knowledge", "products west", "1"), channel("13", "Sales Basics", "selling", "2"),
                channel("14", "Archive", "old", "3")));
        ModulesDataBean welcome = module("21", "11", "Welcome to Company Example", "welcome", NOW - 5 * DAY);
        welcome.setModule_feedback("1");
        welcome.setCertification("1");
        welcome.setQuiz_avg_pass_percent("60");
        welcome.setChatStatus("1");
        welcome.setChatName("Welcome chat");
        welcome.setFirebaseId("module-21");
        welcome.setAll_docs_viewed_points("10");
        welcome.setRating("4");
        ModulesDataBean pens = module("22", "12", "Pens and Paper", "stationery", NOW - 10 * DAY);
        // The end date is three days and one hour after NOW: 3 × 86400 + 3600 = 262800 seconds
        // later.
        pens.setModule_enddate(String.valueOf(NOW + 3 * DAY + 3600));
        pens.setSub_channel_id("13");
        pens.setSub_channel_name("Writing");
        ModulesDataBean sizes = module("23", "12", "Paper Sizes", "print", NOW - 90 * DAY);
        // Created 90 days ago (7776000 s before NOW) and completed one day ago.
        sizes.setCompleted_date(String.valueOf(NOW - DAY));
        sizes.setSub_channel_id("15");
        sizes.setSub_channel_name("Print");
        db.insertModulesData(Arrays.asList(welcome, pens, sizes, module("24", "13", "Closing a Sale", "selling", NOW - 20 * DAY),
                module("25", "13", "Objection Handling", "selling", NOW - 30 * DAY)));
        // The weights 0 to 9 give module 21 the row order listed in the class comment. Rows 32,
        // 40, 50 and 51 share one filename, so a single served file answers all of them.
        db.insertModulesDocumentsData(Arrays.asList(section("31", "21", "41", "Getting started", "1", 0),
                doc("32", "51", "81", "pdf", "Safety basics", "safety-basics.pdf", "1", "20", 1),
                html5("33", "52", "82"),
                link("36", "53", 3),
                doc("37", "54", "83", "mp4", "Welcome video", "welcome.mp4", "0", "0", 4),
                scorm("38", "55", "84"),
                doc("39", "56", "85", "word", "Handbook", "handbook.docx", "1", "60", 6),
                quiz("34", "21", "61", "Welcome quiz", 7),
                section("35", "21", "42", "Going further", "0", 8),
                doc("40", "57", "86", "pdf", "Advanced safety", "safety-basics.pdf", "1", "0", 9)));
        ModuleDocumentsDataBean penCare = doc("50", "58", "87", "pdf", "Pen care", "safety-basics.pdf", "1", "0", 0);
        // doc() always files a row under module 21, so these two are moved to modules 22 and 23
        // before they are stored.
        penCare.setMid("22");
        ModuleDocumentsDataBean sizesDoc = doc("51", "59", "88", "pdf", "A4 and A5", "safety-basics.pdf", "1", "0", 0);
        sizesDoc.setMid("23");
        db.insertModulesDocumentsData(Arrays.asList(penCare, sizesDoc));
        // The quiz header for quiz 61 carries the pass mark 50 and the restriction flag that row
        // 34 (weight 7) refers to.
        QuizHeaderListBean header = new QuizHeaderListBean();
        header.setQuiz_id("61");
        header.setQuiz_title("Welcome quiz");
        header.setQuiz_mid("21");
        header.setQuiz_restrictions("1");
        header.setQuiz_pass_perc("50");
        db.insertQuizHeaderData(Arrays.asList(header));
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("garvezo", Context.MODE_PRIVATE);
    }

    static ContentListDataBean channel(String chid, String name, String tags, String weight) {
        ContentListDataBean bean = new ContentListDataBean();
        bean.setChid(chid);
        bean.setChannel_name(name);
        bean.setChannel_desc(name + " for everyone");
        bean.setChannel_tags(tags);
        bean.setChannel_weight(weight);
        bean.setChannel_image("");
        bean.setStatus("1");
        return bean;
    }

    /**
     * Only the basic fields are set here; seed() sets feedback, chat, dates and sub-channels on
     * the modules that need them.
     */
    static ModulesDataBean module(String mid, String chid, String name, String tags, long created) {
        ModulesDataBean bean = new ModulesDataBean();
        bean.setMid(mid);
        bean.setChid(chid);
        bean.setModule_name(name);
        bean.setModule_desc(name + " in short");
        bean.setModule_tags(tags);
        bean.setCreated_date(String.valueOf(created));
        return bean;
    }

    /**
     * Sets the entity id as both entity_id and docid, so lookups by either field find the row.
     */
    static ModuleDocumentsDataBean row(String mdid, String mid, String type, String entityId, int weight) {
        ModuleDocumentsDataBean bean = new ModuleDocumentsDataBean();
        bean.setMdid(mdid);
        bean.setMid(mid);
        bean.setEntity_type(type);
        bean.setEntity_id(entityId);
        bean.setDocid(entityId);
        bean.setWeight(String.valueOf(weight));
        return bean;
    }

    static ModuleDocumentsDataBean section(String mdid, String mid, String secid, String name, String done, int weight) {
        ModuleDocumentsDataBean bean = row(mdid, mid, "section", secid, weight);
        bean.setSection_name(name);
        bean.setIs_completed(done);
        return bean;
    }

    /** A document of module 21 kept as <file>.<ext>, served at its filename. */
    static ModuleDocumentsDataBean doc(String mdid, String docid, String file, String type, String name, String filename,
                                       String download, String minTime, int weight) {
        // A link row passes empty file and filename values, so its uri is the files base alone.
        ModuleDocumentsDataBean bean = row(mdid, "21", "doc", docid, weight);
        bean.setDoc_file(file);
        bean.setDoc_type(type);
        bean.setDoc_name(name);
        bean.setDoc_desc(name + " explained");
        bean.setFilename(filename);
        bean.setUri(FILES + filename);
        bean.setAllow_download_flag(download);
        bean.setMin_doc_time(minTime);
        bean.setAllow_likes(1);
        bean.setAllow_views(1);
        bean.setAllow_comments(1);
        bean.setDoc_firebase_id("doc-" + docid);
        return bean;
    }

    static ModuleDocumentsDataBean html5(String mdid, String docid, String file) {
        // The HTML5 package is always welcome.zip at weight 2, with a pass flag and a pass mark of
        // 70.
        ModuleDocumentsDataBean bean = doc(mdid, docid, file, "html5", "Welcome tour", "welcome.zip", "1", "0", 2);
        bean.setHtml_s3_url("welcome/index.html");
        bean.setHtml_is_pass("1");
        bean.setHtml_pass_perc("70");
        return bean;
    }

    static ModuleDocumentsDataBean scorm(String mdid, String docid, String file) {
        // The SCORM package is tour.zip at weight 5, and its start page sits under sco/, matching
        // zip(true).
        ModuleDocumentsDataBean bean = doc(mdid, docid, file, "scorm", "Store tour", "tour.zip", "1", "0", 5);
        bean.setHtml_s3_url("tour/sco/index.html");
        return bean;
    }

    static ModuleDocumentsDataBean link(String mdid, String docid, int weight) {
        ModuleDocumentsDataBean bean = doc(mdid, docid, "", "link", "Our website", "", "0", "30", weight);
        bean.setDoc_link("https://apps.company.example/about");
        return bean;
    }

    static ModuleDocumentsDataBean quiz(String mdid, String mid, String quizId, String name, int weight) {
        ModuleDocumentsDataBean bean = row(mdid, mid, "quiz", quizId, weight);
        bean.setDoc_name(name);
        return bean;
    }

    /** A score of a quiz (entity id), HTML5 (docType 3) or SCORM (2) document, as the score pulls store it. */
    void score(String docid, String docType, String percent, String points) {
        // Always files the score under module 21 with NOW as the taken date. For a quiz the docid
        // is the quiz's entity id, for example "61".
        HTMLScoreInfoDataBean bean = new HTMLScoreInfoDataBean();
        bean.setMid("21");
        bean.setDocid(docid);
        bean.setDocType(docType);
        bean.setScore(points);
        bean.setHtmlPercent(percent);
        bean.setTaken_date(String.valueOf(NOW));
        db.insertHTMLTrainingPointsWithPercent(Arrays.asList(bean));
    }

    void setOnline(boolean online) {
        // Offline is an active network of null; online is a connected Wi-Fi network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Starts the stand-in backend and signs in as Asha there, as the login screen stores it. */
    StandInBackend logInToServer() throws Exception {
        StandInBackend backend = StandInBackend.start();
        // Logs in through the app's own web-service call, so the request goes to the backend just
        // started.
        String reply = WebServiceUtil.callWebserviceLoginUser("asha.rao@company.example", "Garden#2024",
                "https://apps.company.example/infocapture/user/login");
        // Saves the session the way later calls read it: the Cookie is session_name=sessid taken
        // from the reply, and the token and credentials are stored beside it.
        prefs().edit().putString("Cookie", JSONUtil.parseJSONResponse(reply, "session_name") + "="
                + JSONUtil.parseJSONResponse(reply, "sessid")).putString("token", JSONUtil.parseJSONResponse(reply, "token"))
                .putString("username", "asha.rao@company.example").putString("password", "Garden#2024")
                .putBoolean("isAmznUser", false).commit();
        // Returned so the test can use the backend it started.
        return backend;
    }

    /** A package: imsmanifest.xml and sco/index.html for SCORM, index.html alone for HTML5. */
    static byte[] zip(boolean scorm) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which writes the zip's central directory before
        // the bytes are read.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : scorm ? new String[]{"imsmanifest.xml", "sco/index.html"} : new String[]{"index.html"}) {
                out.putNextEntry(new ZipEntry(name));
                // Every entry holds the same minimal page, since only the presence of each path
                // matters.
                out.write("<html></html>".getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    File files(String name) {
        // The path is under the app's external files, in Files/ by filename; for example
        // files("safety-basics.pdf").
        return new File(context.getExternalFilesDir("Garmevo/") + "/Files/" + name);
    }

    File html5(String name) {
        // An HTML5 or SCORM package is expected unpacked in a folder named after it plus
        // _unZipped.
        return new File(context.getExternalFilesDir("Garmevo/") + "/HTML5/" + name + "_unZipped");
    }

    // ------------------------------------------------------------ driving the app

    /** The app from its launcher entry, on the given bottom tab (0 Home, 1 Channels). */
    HomePageActivity home(int bottomPos) {
        // Finds the activity the manifest declares for the launcher, so the intent is the one a
        // launcher tap sends; get(0) throws if the manifest declares none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        main.setClassName(context, context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        // Only create() runs on the launcher; the intent it starts is then taken and used to build
        // the home screen with a full setup().
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, main.putExtra("bottom_pos", bottomPos)).create().get();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Runs work the home screen posted while starting, so its tabs are filled before the
        // caller looks.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Returns the first attached fragment of this class; if none is attached, the AssertionError
     * names the class and fails the test.
     */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The Channels tab with its list loaded. */
    View channelsTab(HomePageActivity home) {
        View tab = page(home, ChannelListFragment.class).getView();
        RecyclerView list = tab.findViewById(R.id.accounts_list_view);
        // The list loads after setup, so this waits until the adapter has at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return tab;
    }

    /** Channels tab → the channel in this row → its screen with the modules loaded. */
    ChannelDetailsActivity openChannel(int row) {
        HomePageActivity home = home(1);
        // Tab 1 is Channels. Row 0 is Onboarding, because of the channel weights.
        click(channelsTab(home).findViewById(R.id.accounts_list_view), row);
        ChannelDetailsActivity channel = follow(home, ChannelDetailsActivity.class);
        RecyclerView modules = channel.findViewById(R.id.recyclerview);
        waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        return channel;
    }

    /** Channels tab → Onboarding → "Welcome to Company Example": the module screen with its rows laid out. */
    ModuleDocumentsDetailsActivity openModule() {
        ChannelDetailsActivity channel = openChannel(0);
        click(channel.findViewById(R.id.recyclerview), 0);
        // The controller is kept in moduleScreen so a test can later pause, stop and resume this
        // screen.
        moduleScreen = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class, shadowOf(channel).getNextStartedActivity()).setup();
        return module(moduleScreen.get());
    }

    /** The module screen opened last, to leave and come back to. */
    ActivityController<ModuleDocumentsDetailsActivity> moduleScreen;

    /**
     * Waits until there is a child view for every adapter item. Only then does the child index
     * used by row(Activity, int) match the adapter position.
     */
    static ModuleDocumentsDetailsActivity module(ModuleDocumentsDetailsActivity mdd) {
        RecyclerView rows = mdd.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getItemCount());
        return mdd;
    }

    /**
     * Reads by child index, which matches the adapter position only while module() has found every
     * row laid out.
     */
    static View row(Activity mdd, int position) {
        return ((RecyclerView) mdd.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    /** Taps the row's card, which opens the document, quiz or section. */
    static void tap(Activity mdd, int position) {
        row(mdd, position).findViewById(R.id.parentLL).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void click(RecyclerView list, int position) {
        // A list that is not attached to a window has no laid-out rows; measuring and laying it
        // out 480 by 4000 px creates view holders, so findViewHolderForAdapterPosition does not
        // return null for rows that fit.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The screen the given one started last, of this type, created and shown (its controller, to leave it). */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Same check as follow(), but returns the controller so the test can drive the screen's
        // lifecycle.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The intent of the service of this type started last (the list of started services is emptied). */
    static Intent started(Activity from, Class<? extends Service> type) {
        Intent last = null;
        // Drains the whole queue of started services and keeps the last one of this type. A later
        // call therefore sees only services started after this one.
        for (Intent next; (next = shadowOf(from).getNextStartedService()) != null; ) {
            last = next.getComponent().getClassName().equals(type.getName()) ? next : last;
        }
        assertTrue("no " + type.getSimpleName() + " started", last != null);
        return last;
    }

    /** The service of this type started last, run as the system runs it. */
    static <T extends Service> T runService(Activity from, Class<T> type) {
        Intent started = started(from, type);
        T service = Robolectric.buildService(type, started).create().get();
        // The flags are 0 and the start id is 1, as for a first start.
        service.onStartCommand(started, 0, 1);
        return service;
    }

    /** Swipes the row open past its "Info" button, as a finger does, and taps the button. */
    static void swipeAndTapInfo(RecyclerView list, SwipeController controller, int position) {
        // The list is laid out first so that the holder and its bounds exist.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The helper's own callbacks are called directly with a dX of -400, dragging the card 400
        // px to the left on a 480 px list, as an active swipe does.
        controller.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_SWIPE);
        controller.onChildDraw(canvas, list, holder, -400, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        controller.onDraw(canvas, list.getContext());
        // The tap lands 5 px inside the row's right edge at its vertical middle, where the dragged
        // card has uncovered the button.
        float x = holder.itemView.getRight() - 5, y = (holder.itemView.getTop() + holder.itemView.getBottom()) / 2f;
        // A down followed by an up 10 ms later, at the same point, makes a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The pull-to-refresh gesture: the layout's refresh listener, as a pull calls it. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout calls its listener only at the end of a real drag, so the private
        // listener field is read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so the spinner is already showing when the listener runs, as
        // after a real pull.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Whether some view under root shows exactly this text (snackbars, dialogs). */
    static boolean shows(View root, String text) {
        // Matching is exact, so a view that shows the text inside longer text does not count.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        // A depth-first walk. The loop runs only when root is a ViewGroup, so leaf views end the
        // recursion.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The JSON queued for upload under this type ("0" feedback, "1" points, "2" metrics and likes, "4" SCORM). */
    List<JSONObject> queued(String type) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Each stored row holds a JSON string; a row that is not valid JSON makes the JSONObject
        // constructor throw.
        for (ContentPendingJsonBean bean : db.getAllContentJsonByType(type, "")) {
            out.add(new JSONObject(bean.getJson()));
        }
        return out;
    }

    ModuleDocumentsDataBean stored(String mdid) {
        // The first row with this mdid; get(0) throws when no row has it.
        return db.getAllModulesDocumentsInfoByMdid(mdid).get(0);
    }

    /** Lets real time pass: the screens time a visit by the wall clock. */
    static void secondsPass(int seconds) {
        try {
            // The extra 50 ms makes sure at least the full number of seconds passes; for example,
            // secondsPass(1) sleeps 1050 ms.
            Thread.sleep(seconds * 1000L + 50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Spends a second on the screen, leaves it, returns to it and leaves again after another second. */
    static void twoVisits(ActivityController<?> screen) {
        secondsPass(1);
        // Leaving is pause then stop, and returning is restart, start, resume, the order Android
        // uses. This gives two visits of at least one second each.
        screen.pause().stop();
        screen.restart().start().resume();
        secondsPass(1);
        screen.pause().stop();
    }

    /** Lets worker threads finish and runs what they post to the main thread, until the check holds (at most 5 s). */
    static void waitFor(BooleanSupplier check) {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s, stopping as
        // soon as the check holds.
        for (int i = 0; i < 250 && !check.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs work posted during the last sleep before the final check. A check
        // that never holds fails the test here.
        ShadowLooper.idleMainLooper();
        assertTrue(check.getAsBoolean());
    }
}
