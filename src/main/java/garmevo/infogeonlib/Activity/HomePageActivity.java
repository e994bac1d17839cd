/*
 * Home screen of the app: it loads the stored session cookie, token and login details, starts
 * background downloads and builds a bottom tab bar whose tabs depend on the user's features. When
 * the device is online it fetches the user profile and, while the "is_first_time" preference is
 * still true, runs a full first download whose progress fills a shared progress bar; otherwise it
 * starts a lighter refresh. The tab bar and its pager are built from a three-character feature
 * string ("values") that getUserData saves from the profile. On the first download that build
 * waits for the pulse-check question task, which also clears the first-time flag and hides the
 * progress layout; on later launches it happens in onCreate at once. The "garvezo" shared
 * preferences and the static cookie and token carry state between these tasks. A 401 or 403 from
 * the profile call starts a silent re-login, and the screen also checks for app updates, pending
 * outbox items and a custom-token Firebase sign-in.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.ImageDownload.NoSSLv3SocketFactory;
import garmevo.infogeonlib.ImageDownload.StoreImageInDevice;
import garmevo.infogeonlib.ImageDownload.Utils;
import garmevo.infogeonlib.Notification.TimeAlarm;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.UserListItemBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;

public class HomePageActivity extends NavigationDrawerActivity implements
		View.OnClickListener {

	/**
	 * Request code compared in onActivityResult.
	 */
	public static final int REQUEST_CODE = 1;
	Toolbar toolbar;
	static ArrayList<UserListItemBean> allUsers = new ArrayList<UserListItemBean>();
	static ArrayList<UserListItemBean> firstTenUsers = new ArrayList<UserListItemBean>();
	public static int prev_pos = -1;
	/**
	 * These four static view lists and the four string lists below are shared through the class
	 * rather than per instance; onCreate replaces each one with a new empty list, so anything an
	 * earlier instance added is dropped.
	 */
	public static ArrayList<View> product;
	public static ArrayList<View> program;
	public static ArrayList<View> stages;
	public static ArrayList<View> sources;
	/**
	 * Rebuilt on every call to setUpBottomNavigation, so its page count always reflects the
	 * feature string read at that moment.
	 */
	DemoViewPagerAdapter adapter;
	String isFitbit = "";

	/**
	 * Bound to the main looper; tasks post preference writes and the navigation rebuild through it
	 * so they run on the UI thread after the current message finishes.
	 */
	Handler refresh = new Handler(Looper.getMainLooper());
	SweetAlertDialog pDialog;
	/**
	 * Local database used for user groups, pulse-check questions and responses, web form fields
	 * and the outbox check.
	 */
	GarvezoDatabaseHandler garvezoDatabaseHandler;

	public static ArrayList<String> productArr = new ArrayList<String>();
	public static ArrayList<String> programArr = new ArrayList<String>();
	public static ArrayList<String> stagesArr = new ArrayList<String>();
	public static ArrayList<String> sourcesArr = new ArrayList<String>();
	/**
	 * Analytics tracker obtained in onCreate; nearly every catch block in this class reports its
	 * exception to it as non-fatal.
	 */
	Tracker tracker;
	public static ArrayList<LeadsBean> allLeadsFiltered = new ArrayList<LeadsBean>();

	/**
	 * Read from preferences in onCreate and used only by LoginBackground to log in again when the
	 * session has expired.
	 */
	private String userEmail, userPassword;
	/**
	 * Static, so every instance and every background task reads the same pair; onCreate loads them
	 * from stored values and LoginBackground replaces them after a successful silent re-login.
	 * Each web service call in this class passes them.
	 */
	private static String token, cookie;
	SharedPreferences.Editor editSharedPreferences;
	/**
	 * Outcome of the last store version comparison in checkUpdate; reset to false when that check
	 * throws.
	 */
	private static boolean update = false;
	private SharedPreferences sharedPreferences;
	/**
	 * Created in onCreate on the main thread, so a runnable posted from checkUpdate's background
	 * thread (showUpdate) runs on the UI thread where a dialog may be shown.
	 */
	private Handler mHandler;
	private FirebaseAuth mAuth;

	private AHBottomNavigationViewPager viewPager;
	/**
	 * Replaced with an empty map each time the navigation is rebuilt.
	 */
	private HashMap<Integer, Fragment> mStacks;
	private FragmentManager fragmentManager = getSupportFragmentManager();
	/**
	 * True only when onCreate started the full first-time download. While it is true, onCreate
	 * leaves the progress layout visible and does not build the tab bar; the pulse-check question
	 * callback builds it and clears this flag.
	 */
	private boolean isFirstTimePull = false;
	Intent homeIntent;

	private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
	/**
	 * Static index of the selected tab. It is set from the "bottom_pos" intent extra in onCreate
	 * and onNewIntent and updated on every tab selection. Because it is static, a new instance of
	 * this screen can pick it up.
	 */
	public static int bottom_pos = 0;
	AHBottomNavigation bottomNavigation;
	/**
	 * Three characters for the content (channels), reporting and leads features in that order,
	 * each expected to be '1' or '0'. For example, "101" gives the tabs Home, Channels and Leads.
	 * Both setUpBottomNavigation and the pager adapter switch on it, so the two mappings must stay
	 * in step.
	 */
	String feature_value_string = "";
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	/**
	 * Path from a string resource that LoginBackground appends to the API base address to form the
	 * login endpoint.
	 */
	private String compnay_login_url = "";
	/**
	 * This activity, kept for runOnUiThread calls from plain threads and for the isFinishing check
	 * before the session-expired dialog.
	 */
	Activity activity;

	/**
	 * Progress views for the first download; task callbacks set the secondary progress to 25 and
	 * then 100 percent with matching captions.
	 */
	ProgressBar progressBar;
	CustomFontTextView progresTextView, progressBottomText;
	RelativeLayout progressbarLayout;
	Fragment currentFragment;
	/**
	 * The update and outbox dialogs are kept so that onStop can dismiss adMain and adMainOutbox.
	 */
	AlertDialog AppUpdate, adMain, adMainOutbox;
	/**
	 * Alarm service used by setRepeatingAlarm.
	 */
	AlarmManager am;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	AppUpdateReceiver appUpdateReceiver;
	/**
	 * Value of a string resource; AppUpdateReceiver runs CheckAppUpdate only when it equals "yes".
	 */
	private String isAmazon;
	private BroadcastReceiver mPowerKeyReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		product = new ArrayList<>();
		program = new ArrayList<>();
		stages = new ArrayList<>();
		sources = new ArrayList<>();
		isFitbit = getResources().getString(R.string.isFitbit);
		productArr = new ArrayList<>();
		programArr = new ArrayList<>();
		stagesArr = new ArrayList<>();
		sourcesArr = new ArrayList<>();
		mHandler =  new Handler();
		homeIntent = getIntent();
		// Tab to open, 0 (Home) when the launching intent has no "bottom_pos" extra.
		bottom_pos = homeIntent.getIntExtra("bottom_pos", 0);
		// The tracker must be set before setNavigationCurrentPos, because that method's catch
		// block reports to it.
		tracker = ((GoogleAnalyticsApplication) getApplication())
				.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
		setNavigationCurrentPos();
		compnay_login_url = getResources().getString(R.string.login_url);
		mAuth = FirebaseAuth.getInstance();
		viewPager = (AHBottomNavigationViewPager) findViewById(R.id.view_pager);
		activity = HomePageActivity.this;
		progressbarLayout = (RelativeLayout) findViewById(R.id.layoutProgressBar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progresTextView = (CustomFontTextView) findViewById(R.id.progressBarText1);
		progressBottomText = (CustomFontTextView) findViewById(R.id.progressBarBottomText);

		// Keys "Cookie" and "token" match the preference keys that LoginBackground writes after a
		// re-login.
		HashMap<String, String> cookieToken = GarvezoUtil.getCookieToken(this);
		cookie = cookieToken.get("Cookie");
		token = cookieToken.get("token");

		// One editor is shared by every task in this class; each commit writes everything put so
		// far, whichever task put it.
		sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
		editSharedPreferences = sharedPreferences.edit();

		// Both default to an empty string when nothing is stored.
		userEmail = sharedPreferences
				.getString("username", "");
		userPassword = sharedPreferences.getString(
				"password", "");
		garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
		bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
		isAmazon = getResources().getString(R.string.isAmazon);
		// Registering for app update receiver
		IntentFilter filter = new IntentFilter(
				AppUpdateReceiver.PROCESS_RESPONSE);
		// The filter matches the receiver's PROCESS_RESPONSE action. The receiver is registered at
		// runtime, so onDestroy must unregister it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		appUpdateReceiver = new AppUpdateReceiver();
		registerReceiver(appUpdateReceiver, filter);

		am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

		// With no connection nothing is fetched and the screen works from what is already stored;
		// the update check below still shows a saved "app_new_update" result.
		if (GarvezoUtil.isOnline(HomePageActivity.this)) {
			// Runs in both branches below; when a 401 or 403 comes back it also starts the silent
			// re-login.
			getUserData();
			// The flag defaults to true, so a fresh install, or one with cleared preferences,
			// takes the full download path.
			if (sharedPreferences.getBoolean(
					"is_first_time", true)) {
				// Holds back the tab bar build until getPulseCheckQuestions finishes.
				isFirstTimePull = true;
				startService(new Intent(HomePageActivity.this,
						DownloadService.class));
				new DownloadChannelsAsyncTask().getAllChannelsData(
						HomePageActivity.this, cookie, token);
				new DownloadModulesAsynTask().getAllModulessData(
						HomePageActivity.this, cookie, token);
				// This task and the code search task get the progress views so they can move the
				// shared progress bar themselves.
				new DownloadModulesDocumentsAsycTask()
						.getAllModulesDocumentsData(HomePageActivity.this,
								cookie, token, progressBar, progresTextView,
								progressBottomText);
				// Content service flags for the first download: quizzes, HTML, quiz scores and
				// alerts; the channel and module data come from the tasks above instead.
				Intent serviceDownloadContent = new Intent(this,
						DownloadContentService.class);
				serviceDownloadContent.putExtra("Quiz", true);
				serviceDownloadContent.putExtra("HTML", true);
				serviceDownloadContent.putExtra("QuizScore", true);
				serviceDownloadContent.putExtra("alerts", true);
				startService(serviceDownloadContent);

				new DownloadAccountListAsycTask().getAllAccountsData(
						HomePageActivity.this, cookie, token);
				new DownloadAccountProfileFieldAsycTask()
						.getAllAccountsProfileFieldData(HomePageActivity.this,
								cookie, token);
				new DownloadAccountProfileFieldDataAsycTask()
						.getAllAccountsProfileFieldUserData(
								HomePageActivity.this, cookie, token, null);
				new DownloadCodeSearchAsyncTask().getCodeSearchData(
						HomePageActivity.this, cookie, token, progressBar,
						progresTextView, progressBottomText);
				new DownloadTaxonomyTermAsyncTask().getAllTaxonomyTerms(
						HomePageActivity.this, cookie, token);
				startService(new Intent(HomePageActivity.this,
						DownloadLeadService.class));

				Intent downloadLeaderBoardService = new Intent(
						HomePageActivity.this,
						DownloadLeaderBoardService.class);
				downloadLeaderBoardService.putExtra("gid", "77");
				startService(downloadLeaderBoardService);// for leaderboard

				// execute() queues AsyncTasks on the default serial executor, so these two run
				// their background work in turn behind getUserData. The question task's callback
				// is the one that ends the first download.
				getPulseCheckResponses();
				getPulseCheckQuestions();
			} else {
				// Later launches hand channels, modules and module documents to the content
				// service together with HTML and alerts, and run code search without progress
				// views because the progress layout is hidden.
				Intent serviceDownloadContent = new Intent(this,
						DownloadContentService.class);
				serviceDownloadContent.putExtra("channel", true);
				serviceDownloadContent.putExtra("module", true);
				serviceDownloadContent.putExtra("module_docs", true);
				serviceDownloadContent.putExtra("HTML", true);
				serviceDownloadContent.putExtra("alerts", true);
				startService(serviceDownloadContent);

				// Account List
				new DownloadAccountListAsycTask().getAllAccountsData(
						HomePageActivity.this, cookie, token);

				// Account Profile Fields
				new DownloadAccountProfileFieldAsycTask()
						.getAllAccountsProfileFieldData(HomePageActivity.this,
								cookie, token);

				// Account Profile Field Data
				new DownloadAccountProfileFieldDataAsycTask()
						.getAllAccountsProfileFieldUserData(
								HomePageActivity.this, cookie, token, null);

				// Code Search
				new DownloadCodeSearchAsyncTask().getCodeSearchData(
						HomePageActivity.this, cookie, token, null, null, null);

				// taxonomy term
				new DownloadTaxonomyTermAsyncTask().getAllTaxonomyTerms(
						HomePageActivity.this, cookie, token);

				// form field points
				new DownloadFormFIeldPointsAsycTask().getAllFormFieldPoints(
						HomePageActivity.this, cookie, token);
			}
		}

		// The store check runs only when online; offline, a true "app_new_update" saved by an
		// earlier check shows the update dialog again.
		if (GarvezoUtil.isOnline(HomePageActivity.this)) {
			// Check for a new app version
			checkUpdate();
		} else if (sharedPreferences.getBoolean("app_new_update", false)) {
			mHandler.post(showUpdate);

		}
		// On a normal launch the progress layout is hidden and the tabs are built at once, using
		// the feature string saved by an earlier profile fetch.
		if (!isFirstTimePull){
			progressbarLayout.setVisibility(View.GONE);
			setUpBottomNavigation();
		}
		// Reads the local database only, so it runs whatever the connectivity.
		checkForOutboxPopup();

		// Schedule the network job on Android N and higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Also runs when offline; the job itself waits for a network.
			scheduleJob();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_CODE) {
				if (resultCode == Activity.RESULT_OK) {
					data.getStringExtra("Key");
				}
			}
		} catch (Exception e) {
			Toast.makeText(HomePageActivity.this, e.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Finds the drawer and its list, hands them to the parent activity with position 0 and marks
	 * item 0 as selected. It is called from onCreate and onNewIntent; any failure is reported as
	 * non-fatal and the screen carries on.
	 */
	private void setNavigationCurrentPos() {
		try {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			super.navigationDrawer(mDrawerLayout, mDrawerList, 0);
			super.setAdapterItemPosition(0);
		} catch (Exception e) {
			System.out.println("Exception in navigation");
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(
									getApplicationContext(), null)
									// Context and optional
									// collection of package
									// names
									// to be used in reporting
									// the
									// exception.
									.getDescription(Thread.currentThread()
											.getName(), e)) // The name of the
															// thread on which
															// the exception
															// occurred.
									.setFatal(false) // A flag indicating
														// whether the exception
														// was
														// fatal.
									.build());
		}
	}

	/**
	 * Rebuilds the tab bar and the pager from the saved feature string. Tabs are added in the
	 * order Home, Channels, Reports, Leads, skipping disabled features, and the adapter's getItem
	 * and getCount use that same order. For example, "011" adds Home, Reports and Leads, the
	 * adapter reports 3 pages, and page 2 is LeadsActivity. It runs from onCreate on normal
	 * launches and from the pulse-check question callback after the first download.
	 */
	private void setUpBottomNavigation() {

		feature_value_string = sharedPreferences
				.getString("values", "");

		// Replaced on every rebuild, so no entries carry over from an earlier call.
		mStacks = new HashMap<>();

		try {

			// Clearing first lets this method run more than once without adding duplicate tabs.
			bottomNavigation.removeAllItems();
			AHBottomNavigationItem mBottomNavigationItemHome = new AHBottomNavigationItem(
					R.string.home, R.drawable.ic_home_bottom,
					R.color.bottom_nav_bg);
			AHBottomNavigationItem mBottomNavigationItemChannel =
					new AHBottomNavigationItem(R.string.channels, R.drawable.ic_channel_bottom, R.color.bottom_nav_bg);
			AHBottomNavigationItem mBottomNavigationItemReport =
					new AHBottomNavigationItem(R.string.reports, R.drawable.ic_b_report, R.color.bottom_nav_bg);
			AHBottomNavigationItem mBottomNavigationItemLead =
					new AHBottomNavigationItem(R.string.leads, R.drawable.ic_account_blue, R.color.bottom_nav_bg);
			// Home is always the first tab, index 0.
			bottomNavigation.addItem(mBottomNavigationItemHome);

			// A value matching no case, such as "" before any profile has been saved, adds nothing
			// more, leaving only Home; the adapter's default count of 1 matches that.
			switch (feature_value_string) {
				case "001":
					bottomNavigation
							.addItem(mBottomNavigationItemLead);
					break;
				case "010":
					bottomNavigation
							.addItem(mBottomNavigationItemReport);
					break;
				case "011":
					bottomNavigation.addItem(mBottomNavigationItemReport);
					bottomNavigation.addItem(mBottomNavigationItemLead);
					break;
				case "100":
					bottomNavigation
							.addItem(mBottomNavigationItemChannel);
					break;
				case "101":
					bottomNavigation
							.addItem(mBottomNavigationItemChannel);
					bottomNavigation
							.addItem(mBottomNavigationItemLead);
					break;
				case "110":
					bottomNavigation
							.addItem(mBottomNavigationItemChannel);
					bottomNavigation
							.addItem(mBottomNavigationItemReport);
					break;
				case "111":
					bottomNavigation
							.addItem(mBottomNavigationItemChannel);
					bottomNavigation
							.addItem(mBottomNavigationItemReport);
					bottomNavigation
							.addItem(mBottomNavigationItemLead);
					break;
				case "000":
					break;
			}

			// Selects the tab saved in bottom_pos; the pager is moved to the same index further
			// down, once its adapter exists.
			bottomNavigation.setCurrentItem(bottom_pos);
			// Disable the translation inside the CoordinatorLayout
			bottomNavigation.setBehaviorTranslationEnabled(false);
			// The accent colour is parsed from a string resource; a malformed value throws here
			// and lands in the catch below, leaving the tab bar partly set up.
			bottomNavigation.setAccentColor(Color
					.parseColor(getResources().getString(R.string.testColor)));
			bottomNavigation.setInactiveColor(Color.parseColor("#FF737373"));
			// Force to tint the drawable (useful for font with icon for example)
			bottomNavigation.setForceTint(true);

			bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
			bottomNavigation.setColored(false);
			bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));

			// Every selection stores its index in bottom_pos. Only a change of tab resets the
			// drawer highlight and switches the pager, without animation; selecting the current
			// tab again changes nothing else. Returning true accepts the selection.
			bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {

				@Override
				public boolean onTabSelected(int pos, boolean wasSelected){


					bottom_pos = pos;
					if (!wasSelected) {

						setAdapterItemPosition(0);
						viewPager.setCurrentItem(pos, false);
					}

					return true;
				}

			});

			// With at most four pages, keeping three on each side of the current one means every
			// page stays alive and none is rebuilt when the user switches tabs.
			viewPager.setOffscreenPageLimit(3);
			// A new adapter per rebuild, so the page count matches the feature string that was
			// just read.
			adapter = new DemoViewPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(adapter);
			// Set current item programmatically
			viewPager.setCurrentItem(bottom_pos);

			// Called after the pager is set up, just before the drawer highlight is reset to item
			// 0.
			setCountOnReport();
			setAdapterItemPosition(0);
		} catch (Exception e) {
			// Any failure while building the tabs or the pager is reported as non-fatal, leaving
			// whatever was set up before it.
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(
									getApplicationContext(), null)
									// Context and optional
									// collection of package
									// names
									// to be used in reporting
									// the
									// exception.
									.getDescription(Thread.currentThread()
											.getName(), e)) // The name of the
															// thread on which
															// the exception
															// occurred.
									.setFatal(false) // A flag indicating
														// whether the exception
														// was
														// fatal.
									.build());
		}

	}

	public void showOrHideBottomNavigation(boolean show) {
		if (show)
			bottomNavigation.restoreBottomNavigation();
		else
			bottomNavigation.hideBottomNavigation();
	}

	/**
	 * pos counts from 0 in the order tabs were added in setUpBottomNavigation, so the same index
	 * names different screens under different feature strings.
	 */
	public void clickOnChangeBottomNavigation(int pos){
		bottomNavigation.setCurrentItem(pos);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Offline resumes do nothing.
		if (GarvezoUtil.isOnline(HomePageActivity.this)) {

			// Skipped while the first download is still running, so the profile is not fetched
			// twice during it; after that, each resume refreshes the cached profile values.
			if (!sharedPreferences.getBoolean(
					"is_first_time", true)) {
				System.out.println("user profile fetch>>");
				getUserData();
				// Runs on the main looper after the current message, recording the first download
				// as finished and clearing isFirstTimePull.
				refresh.post(new Runnable() {
					public void run() {
						editSharedPreferences
								.putBoolean(
										"is_first_time",
										false).commit();
						if (isFirstTimePull) {
							isFirstTimePull = false;
						}
					}
				});

			}

		}

	}

	@Override
	protected void onStop() {

		// Stop the network scheduler service when the activity is no longer visible
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Pairs with onStart, which starts this service on the same Android versions.
			Intent serviceIntent = new Intent(this, NetworkSchedulerService.class);
			stopService(serviceIntent);
		}

		super.onStop();
		try{
			// Dismisses the saved dialogs when the screen is no longer visible; failures while
			// dismissing are ignored.
			if(adMain!=null) adMain.dismiss();
			if(adMainOutbox!=null) adMainOutbox.dismiss();
		}catch (Exception ex){
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item goes to the drawer toggle and is reported as handled.
		mDrawerToggle.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Maps pager positions to fragments using the same feature string as the tab bar.
	 * FragmentPagerAdapter calls getItem only when the fragment for a position does not exist yet,
	 * and keeps created fragments in the fragment manager.
	 */
	public class DemoViewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The page the pager last made primary, recorded in setPrimaryItem.
		 */
		private Fragment currentFragment;
		private ArrayList<Fragment> fragments = new ArrayList<>();

		public DemoViewPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.clear();
		}

		/**
		 * Builds the fragment for a position under the current feature string. For example, with
		 * "110" position 2 is PeriodicReportActivity. Positions beyond a case return null, and
		 * getCount keeps the pager within range. The default branch lists all four pages, but its
		 * count of 1 means only Home is ever asked for.
		 */
		@Override
		public Fragment getItem(int position){
			switch (feature_value_string){
				case "001":
					switch (position) {
						case 0:
							return new LandingHomeFragmentRedesign();
						case 1:
							return new LeadsActivity();
					}
					break;
				case "010":
					switch (position) {
						case 0:
							return new LandingHomeFragmentRedesign();
						case 1:
							return new PeriodicReportActivity();
					}
					break;
				case "011":
					switch (position) {
						case 0:
							return new LandingHomeFragmentRedesign();
						case 1:
							return new PeriodicReportActivity();
						case 2:
							return new LeadsActivity();
					}
					break;
				case "100":
					switch (position) {
						case 0:
							return new LandingHomeFragmentRedesign();
						case 1:
							return new  ChannelListFragment();
					}
					break;
				case "101":
					switch (position) {
						case 0:
							return new LandingHomeFragmentRedesign();
						case 1:
							return new  ChannelListFragment();
						case 2:
							return new LeadsActivity();
					}
					break;
				case "110":
					switch (position) {
						case 0:
							return new LandingHomeFragmentRedesign();
						case 1:
							return new  ChannelListFragment();
						case 2:
							return new PeriodicReportActivity();
					}
					break;
				case "111":
					switch (position) {
						case 0:
							return new LandingHomeFragmentRedesign();
						case 1:
							return new  ChannelListFragment();
						case 2:
							return new PeriodicReportActivity();
						case 3:
							return new LeadsActivity();
					}
					break;
				default:
					switch (position) {
						case 0:
							return new LandingHomeFragmentRedesign();
						case 1:
							return new  ChannelListFragment();
						case 2:
							return new PeriodicReportActivity();
						case 3:
							return new LeadsActivity();
					}
					break;
			}
			return null;
		}

		/**
		 * The count is 1 for Home plus one for each '1' in the feature string. For example, "101"
		 * gives 1 + 2 = 3, and any unknown value gives 1.
		 */
		@Override
		public int getCount() {
			switch (feature_value_string){
				case "000":
					return 1;
				case "001":
					return 2;
				case "010":
					return 2;
				case "011":
					return 3;
				case "100":
					return 2;
				case "101":
					return 3;
				case "110":
					return 3;
				case "111":
					return 4;
				default:
					return 1;
			}
		}

		/**
		 * Records the fragment the pager now shows whenever the primary page changes, before
		 * passing the call on.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (getCurrentFragment() != object) {
				currentFragment = ((Fragment) object);
			}
			super.setPrimaryItem(container, position, object);
		}

		public Fragment getCurrentFragment() {
			return currentFragment;
		}


	}

	@Override
	public void onClick(View v) {

	}

	public void callUserData() {
		getUserData();
	}

	/**
	 * Fetches the user profile in the background and copies its fields into preferences. It joins
	 * three attributes into the feature string, starts image downloads and gets a Firebase token
	 * if none is stored. The callback on the main thread moves progress to 25 percent and syncs
	 * the user groups in the local database. Only the profile call decides the result: an empty
	 * string means the sync is skipped.
	 */
	private void getUserData() {
		AsyncTask<Void, Integer, String> at = new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String homeImages = "";
				String homeImagesSlider = "";
				try {
					result = WebServiceUtil.callWebServicesUserProfile(cookie,
							token);

					// A status other than 200, or a body of 50 characters or fewer, counts as no
					// profile. The status of the call just made is read from
					// WebServiceUtil.responseMessageCode.
					if (!WebServiceUtil.responseMessageCode
							.equalsIgnoreCase("200")
							|| result.length() <= 50) {
						// Session expired, log in again in the background
						if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401")
								|| WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
							System.out.println("session expired..");
							System.out.println("session expired");
							// Only 401 and 403 start a re-login; other failures just return "".
							LoginBackground();
						}
						return "";
					}
					editSharedPreferences.putString("user_pic",
							JSONUtil.parseJSONResponse(result,
									"user_pic"));
					editSharedPreferences.putString("user_phone",
							JSONUtil.parseJSONResponse(result,
									"user_phone"));
					// optInt stores 0 when the field is missing or not a number.
					editSharedPreferences.putInt("garmevo_insights",
							new JSONObject(result).optInt("garmevo_insights"));
					editSharedPreferences.putString("garmevo_insights_url",
							JSONUtil.parseJSONResponse(result,
									"garmevo_insights_url"));
					editSharedPreferences.putString(
							"first_name",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"first_name"));
					editSharedPreferences.putString(
							"last_name",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"last_name"));
					editSharedPreferences.putString(
							"email_id",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"email_id"));
					editSharedPreferences.putString(
							"attribute_name",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"attribute_name"));
					editSharedPreferences.putString(
							"attribute_value",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"attribute_value"));
					editSharedPreferences.putString(
							"attribute_option",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"attribute_option"));
					editSharedPreferences.putString(
							"cmid",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"cmid"));
					editSharedPreferences.putString(
							"cm_name",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"cm_name"));
					editSharedPreferences.putString(
							"role",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"role"));
					editSharedPreferences.putString(
							"content",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"content"));
					editSharedPreferences.putString(
							"reporting",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"reporting"));
					editSharedPreferences.putString(
							"leads",
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"leads"));
					// Content, reporting and leads are joined in that order. For example, "1" +
					// "0" + "1" gives "101", which shows Home, Channels and Leads. Values longer
					// than one character yield a string that matches no case, so only Home is
					// shown.
					String featuresUser =
							JSONUtil.parseJSONUserProfile(result,
									"user_attributes",
									"content") +
									JSONUtil.parseJSONUserProfile(result,
											"user_attributes",
											"reporting") +
									JSONUtil.parseJSONUserProfile(result,
											"user_attributes",
											"leads");
					editSharedPreferences.putString(
							"values",featuresUser);

					homeImages = JSONUtil.parseJSONResponse(result,
							"home_image");
					editSharedPreferences.putString(
							"home_image", homeImages);
					homeImagesSlider = JSONUtil.parseJSONResponse(result,
							"home_images");
					editSharedPreferences.putString(
							"home_images", homeImagesSlider);


					// After the first download, slider files are fetched directly here. During it,
					// the slider list goes to DownloadImageService through the "homeImages" extra
					// instead, so each path handles it exactly once.
					if(!sharedPreferences.getBoolean(
							"is_first_time", true)){
						downloadFiles(homeImagesSlider);
					}
					// commit writes the values synchronously, so downloadUserProfileImage can read
					// "user_pic" from preferences below.
					editSharedPreferences.commit();
				} catch (Exception e) {
					// A parse or network failure returns "", so the second block is skipped and
					// the callback does not touch the user groups.
					result = "";
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											getApplicationContext(), null)
											// Context and optional
											// collection of package
											// names
											// to be used in reporting
											// the
											// exception.
											.getDescription(Thread
													.currentThread().getName(),
															e)) // The name of
																// the thread
																// on which the
																// exception
																// occurred.
									.setFatal(false) // A flag indicating
														// whether the exception
														// was
														// fatal.
									.build());
					return result;
				}

				try {
					// Holds at most the single home image.
					ArrayList<String> quizImageArr = new ArrayList<String>();

					if (!homeImages.equals(""))
						quizImageArr.add(homeImages);


					// With a home image, the service gets it and also the slider list during the
					// first download. Without one, the service starts only when a slider list
					// exists, and carries it only during the first download.
					if (quizImageArr.size() > 0) {
						// Download Images
						Intent msgIntent = new Intent(HomePageActivity.this,
								DownloadImageService.class);
						msgIntent.putStringArrayListExtra(
								"quizImages", quizImageArr);
						if(sharedPreferences.getBoolean(
								"is_first_time", true)){
							msgIntent.putExtra("homeImages",
									homeImagesSlider);
						}

						startService(msgIntent);
					}else{
						if(!homeImagesSlider.equals("")){
							// Download Images
							Intent msgIntent = new Intent(HomePageActivity.this,
									DownloadImageService.class);


							if(sharedPreferences.getBoolean(
									"is_first_time", true)){
								msgIntent.putExtra("homeImages",
										homeImagesSlider);
							}

							startService(msgIntent);
						}
					}



					// The profile picture is saved under the stored uid.
					downloadUserProfileImage(
							sharedPreferences.getString(
									"uid", ""),
							sharedPreferences.getString(
									"user_pic", ""));

					// Fetched only while no token is stored, so once saved it is reused until that
					// preference is cleared.
					if (sharedPreferences.getString("firebase_token","").isEmpty()){
						String firebaseToken = WebServiceUtil.callWebServicesToGetFirebaseToken(cookie,
								token, "https://apps.server.example/api/get_firebase_token/",
								sharedPreferences.getString("uid", ""));
						if (WebServiceUtil.responseMessageCode
								.equalsIgnoreCase("200")) {
							// The response is a JSON array whose first element is the token;
							// updateUI in onStart uses it to sign in.
							JSONArray jsonArray = new JSONArray(firebaseToken);
							editSharedPreferences.putString(
									"firebase_token", jsonArray.getString(0));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											getApplicationContext(), null)
											// Context and optional
											// collection of package
											// names
											// to be used in reporting
											// the
											// exception.
											.getDescription(Thread
													.currentThread().getName(),
															e)) // The name of
																// the thread
																// on which the
																// exception
																// occurred.
									.setFatal(false) // A flag indicating
														// whether the exception
														// was
														// fatal.
									.build());
				}

				return result;
			}

			// Runs on the main thread once the background work returns.
			@Override
			protected void onPostExecute(String result) {
				// Set whatever the result; on normal launches the progress layout is already
				// hidden, so nothing visible changes.
				progressBar.setSecondaryProgress(25);
				progresTextView.setText("25%");
				progressBottomText
						.setText("We're going to set this up for you.");

				try {
					// Inserts groups that are not yet stored, then deletes local groups missing
					// from the response. For example, server gids 3 and 5 with local gids 3, 4 and
					// 5 delete group 4.
					if (!result.isEmpty()) {
						// Insert User Group data
						List<Integer> existingUserGroupGids = garvezoDatabaseHandler.getExistingUserGroupGIDData();

						List<UserGroupBean> user_group_data = JSONUtil
								.parseJSONUserProfileGroupData(result,
										"user_groups");

						// Receives the gids already stored, taken before the insert.
						garvezoDatabaseHandler.insertUserGroupData(JSONUtil
								.parseJSONUserProfileGroupData(result,
										"user_groups"),existingUserGroupGids);

						// check user groups gids from db and then delete
						// deleted gid
						ArrayList<String> strGID = new ArrayList<String>();
						for (UserGroupBean userGroupData : user_group_data) {
							strGID.add(String.valueOf(userGroupData.getGid()));
						}

						List<UserGroupBean> userGroupDataList = garvezoDatabaseHandler
								.getUserGroupData(-1);

						// An empty group list from the server deletes nothing, so a response
						// without groups leaves every stored group in place.
						if (strGID.size() > 0) {
							for (UserGroupBean userGroupData : userGroupDataList) {
								if (!strGID.contains(String
										.valueOf(userGroupData.getGid()))) {
									garvezoDatabaseHandler
											.deleteUserGroupData(String
													.valueOf(userGroupData
															.getGid()));

								}
							}
						}
					}
					System.out.println("1stt");
					System.out.println("1stt");
					System.out.println("1stt");
				} catch (Exception e) {
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											getApplicationContext(), null)
											// Context and optional
											// collection of package
											// names
											// to be used in reporting
											// the
											// exception.
											.getDescription(Thread
													.currentThread().getName(),
															e)) // The name of
																// the thread
																// on which the
																// exception
																// occurred.
									.setFatal(false) // A flag indicating
														// whether the exception
														// was
														// fatal.
									.build());
				}

			}

		};

		// The parameters are ignored by doInBackground.
		at.execute(new Void[] { null, null, null });
	}

	/**
	 * Downloads each home slider entry into a "Garmevo/Files" folder under the app's external
	 * files directory. Each file is named by its fid plus an extension taken from the "filemime"
	 * field. An exception on any entry ends the loop, so the later entries wait for the next run.
	 */
	private void downloadFiles(String sliderRespose){
		try{

			JSONArray sliderJsonArray = new JSONArray(sliderRespose);

			File folder = new File(this.getExternalFilesDir("Garmevo/") + "/" + "Files" + "/");
			if (!folder.exists()) {
				// mkdir creates only the last level of the path.
				folder.mkdir();
			}

			for(int i=0;i<sliderJsonArray.length();i++){

				String fileMime = ".png";
				// Only the substrings "video" and "gif" are recognised; everything else is saved
				// as .png. For example, fid 42 with "image/gif" becomes "42.gif".
				fileMime = sliderJsonArray.getJSONObject(i).getString("filemime");
				if(fileMime.contains("video"))
					fileMime = ".mp4";
				else if(fileMime.contains("gif"))
					fileMime = ".gif";
				else
					fileMime = ".png";
				String image_name = sliderJsonArray.getJSONObject(i).getString("fid")+ fileMime;
				File imagePath = new File(folder, image_name);

				System.out.println("Service home  Started!" + imagePath.getPath());
				// Files that already exist are skipped, so each fid is downloaded once unless its
				// file is removed.
				if(!imagePath.exists()){
					downloadHomeFile(
							sliderJsonArray.getJSONObject(i).getString("url"),
							imagePath);
				}

			}


		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Copies one URL into imagePath on the calling thread. It is called from getUserData's
	 * background work, so it must not run on the main thread.
	 */
	private void downloadHomeFile(String url, File imagePath){
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		OutputStream outStream = null;
		try {
			SSLContext sslContext = null;
			// Initialising with nulls uses the platform's default key and trust managers;
			// NoSSLv3SocketFactory wraps the resulting factory.
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
			NoSSLv3SocketFactory noSslFactory = new NoSSLv3SocketFactory(sslContext
					.getSocketFactory());

			// Both setDefault calls change settings for the whole process, affecting every later
			// HttpsURLConnection and cookie handling, not just this download.
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
			HttpsURLConnection.setDefaultSSLSocketFactory(noSslFactory);
			URL urlConnect = new URL(url);
			connection = (HttpURLConnection) urlConnect
					.openConnection();
			// Both connect and read give up after 16.5 seconds each.
			connection.setConnectTimeout(16500);
			connection.setReadTimeout(16500);

			connection.setInstanceFollowRedirects(true);
			inputStream = connection.getInputStream();
			outStream = new FileOutputStream(imagePath);
			Utils.CopyStream(inputStream, outStream);
			inputStream.close();
			outStream.close();
		}catch (Exception e){
			e.printStackTrace();
			// Deleting a partial file matters because downloadFiles skips existing paths; a
			// truncated file would otherwise never be fetched again.
			imagePath.delete();
		} finally {
			// Closing a stream a second time after the explicit close above is harmless.
			try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) { }
			try { if (outStream != null) outStream.close(); } catch (Exception ignored) { }
			if (connection != null) connection.disconnect();
		}
	}


	private void getReportList() {
		AsyncTask<Void, Void, List<ReportListBean>> getReportList = new AsyncTask<Void, Void, List<ReportListBean>>() {

			@Override
			protected List<ReportListBean> doInBackground(Void... params) {
				List<ReportListBean> reportList = new ArrayList<>();
				try {
					String reportListPulledTime = sharedPreferences.getString(
							"last_report_pulled_time", "0");

					String epochTime = GarvezoUtil.startOfDayTimeStamp();

					String strResult = WebServiceUtil
							.callWebServiceReportList(cookie, token,
									reportListPulledTime);

					if (WebServiceUtil.responseMessageCode
							.equalsIgnoreCase("200") && strResult.length() > 50) {

						final List<ReportListBean> responseReportList = JSONUtil
								.parseJSONResponseReportList(strResult);
						List<ReportListBean> reportListFromDb = garvezoDatabaseHandler.getReportListToCheckAlreadyStored();
						List<ReportListBean> reportListToStore = new ArrayList<>();

						final HashSet<String> reportListToDelete = new HashSet<>();
						if (!reportListFromDb.isEmpty()) {
							for (ReportListBean reportListResponse : reportListFromDb) {
								for (ReportListBean reportListStoredDb : responseReportList) {
									if (reportListResponse.equals(reportListStoredDb)) {
										reportListToDelete.add(String.valueOf(reportListStoredDb.getRid()));
									}
								}
							}

							// Keep only reports that are not overdue or have no due date
							for (ReportListBean reportListRes : responseReportList) {
								if ((Long.parseLong(reportListRes.getDueDate()) >= Long.parseLong(epochTime))
										|| reportListRes.getDueDate().equalsIgnoreCase("0"))
									reportListToStore.add(reportListRes);
							}
						}

						if(!reportListToDelete.isEmpty())
							garvezoDatabaseHandler.deleteReportsFromReportList(reportListToDelete);

						new Thread(new Runnable() {
							@Override
							public void run() {
								TreeSet<Integer> lookup = new TreeSet<>();
								TreeSet<Integer> reportListToDelete = new TreeSet<>();
								List<Integer> existingWebFormNidList = garvezoDatabaseHandler.getExistingWebFormNid();
								for (ReportListBean rdBean : responseReportList) {
									Boolean exists = lookup.add(rdBean.getNid());
									if ((exists) && (!existingWebFormNidList.contains(rdBean.getNid()))) {
										// rdBean.getNid() is new and its web form is not stored yet
										getWebFormFromServer(rdBean.getNid());
									} else {
										// rdBean.getNid() already exists in the
										// set or in the stored web forms
										reportListToDelete.add(rdBean.getNid());
									}
								}

								if (!reportListToDelete.isEmpty())
									garvezoDatabaseHandler.deleteReports(reportListToDelete);


							}
						}).start();

						if(reportListToStore.isEmpty()) reportListToStore = responseReportList;
						reportList = reportListToStore;

						long insertReportList = garvezoDatabaseHandler.insertReportList(reportList,
								reportListPulledTime);

						if (insertReportList > 0 && reportList.size() > 0) {
							editSharedPreferences.putString("last_report_pulled_time",
									GarvezoUtil.getUnixTime()).commit();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											getApplicationContext(), null)
											// Context and optional
											// collection of package
											// names
											// to be used in reporting
											// the
											// exception.
											.getDescription(Thread
													.currentThread().getName(),
															e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
				}
				return reportList;
			}

			@Override
			protected void onPostExecute(List<ReportListBean> result) {
				try {
					progressBar.setSecondaryProgress(50);
					progresTextView.setText("50%");
					progressBottomText
							.setText("Are we there yet? Yup.Half way there.");
				} catch (Exception e) {
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											getApplicationContext(), null)
											// Context and optional
											// collection of package
											// names
											// to be used in reporting
											// the
											// exception.
											.getDescription(Thread
													.currentThread().getName(),
															e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
				}
				System.out.println("2stt");
				System.out.println("2stt");
			}

		};
		getReportList.execute(new Void[] { null, null, null });

	}




	/**
	 * Fetches pulse-check questions newer than the stored entity id, or from 0 when none is
	 * stored. The callback finishes the first download: it sets 100 percent, stores assigned and
	 * created questions, clears the first-time flag, builds the tab bar and hides the progress
	 * layout one second later.
	 */
	private void getPulseCheckQuestions() {
		AsyncTask<Void, Void, String> getPulseCheckQuestionTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String strResult = "";
				try {
					System.out.println("Entity id??"+sharedPreferences.getInt("pulse_check_question", 0));
					String response = WebServiceUtil
							.callWebServicePulseCheckQuestion(cookie, token,
									sharedPreferences.getInt("pulse_check_question", 0));

					// Any status other than 200 leaves the result empty, which the callback treats
					// as "nothing new".
					if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
						strResult = response;
					}
				} catch (Exception e) {
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											getApplicationContext(), null)
											// Context and optional
											// collection of package
											// names
											// to be used in reporting
											// the
											// exception.
											.getDescription(Thread
													.currentThread().getName(),
															e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
				}
				return strResult;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Unlike the other callbacks, this one ends the progress at 100 percent.
					progressBar.setSecondaryProgress(100);
					progresTextView.setText("100%");
					progressBottomText
							.setText(" Yay! We are done.");

					if (!result.isEmpty()) {

						// Assigned questions whose guids are already stored are passed along with
						// the new list, which leaves duplicates to the insert.
						if (JSONUtil.parseJSONAssignedQuestionList(result) != null) {
							// Insert Question Data
							List<String> pulseCheckAssignedQuestionGuidList = garvezoDatabaseHandler
									.getPulseCheckAssignedQuestionGuids();

							garvezoDatabaseHandler
									.insertPulseCheckAssignedQuestions(
											JSONUtil.parseJSONAssignedQuestionList(
													result).getList(),
											pulseCheckAssignedQuestionGuidList);

							// A positive assigned id always replaces the stored one. The created
							// id below must also exceed whatever is stored by then. For example,
							// with 10 stored, assigned 15 and created 12, the stored id ends at
							// 15.
							if(JSONUtil.parseJSONAssignedQuestionList(result).getEntityId()>0){
								editSharedPreferences.putInt("pulse_check_question",
										JSONUtil.parseJSONAssignedQuestionList(result)
												.getEntityId()).commit();
							}
						}
						if (JSONUtil.parseJSONCreatedQuestionList(result) != null ){
							// Insert Question Data
							List<String> pulseCheckQuestionGuidList = garvezoDatabaseHandler
									.getPulseCheckQuestionGuids();

							garvezoDatabaseHandler
									.insertPulseCheckQuestionData(
											JSONUtil.parseJSONCreatedQuestionList(
													result).getList(),
											pulseCheckQuestionGuidList);

							if(JSONUtil.parseJSONCreatedQuestionList(result).getEntityId()>0&&
									JSONUtil.parseJSONCreatedQuestionList(result).getEntityId()>
											sharedPreferences.getInt("pulse_check_question", 0)){
								editSharedPreferences.putInt("pulse_check_question",
										JSONUtil.parseJSONCreatedQuestionList(result)
												.getEntityId()).commit();
							}
						}

						// Already on the main thread, so the post runs after this callback
						// returns. The tabs are built once the flag below is committed, and
						// isFirstTimePull is cleared.
						refresh.post(new Runnable() {
							public void run() {
								editSharedPreferences.putBoolean(
										"is_first_time",
										false).commit();
								setUpBottomNavigation();
								if (isFirstTimePull) {
									isFirstTimePull = false;
								}

							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											getApplicationContext(), null)
											// Context and optional
											// collection of package
											// names
											// to be used in reporting
											// the
											// exception.
											.getDescription(Thread
													.currentThread().getName(),
															e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
				}
				// Committed even when an exception occurred above, so the next launch does not
				// repeat the full download.
				editSharedPreferences.putBoolean(
						"is_first_time", false).commit();
				// An empty result posts nothing, so the tab bar is built directly here instead.
				if (result.isEmpty()) {
					setUpBottomNavigation();
				}

				// Hide the progress layout after a short delay
				new Thread() {
					// Waits one second off the UI thread so "100%" stays visible, then hides the
					// layout on the UI thread. The finally block hides it even if the sleep is
					// interrupted.
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									progressbarLayout.setVisibility(View.GONE);
								}
							});



						}
					}
				}.start();
			}
		};
		getPulseCheckQuestionTask.execute(new Void[] { null, null, null });
	}

	/**
	 * Fetches pulse-check responses newer than the stored "pulse_check_response" entity id, then
	 * stores the response list and the overview in the database.
	 */
	private void getPulseCheckResponses() {
		AsyncTask<Void, Void, String> getPulseCheckResponseTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String strResult = "";
				try {
					String response = WebServiceUtil.callWebServicePulseCheckResponse(
							cookie, token, sharedPreferences.getInt("pulse_check_response",0));

					if (WebServiceUtil.responseMessageCode
							.equalsIgnoreCase("200")) {
						strResult = response;
					}
				} catch (Exception e) {
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											getApplicationContext(), null)
											// Context and optional
											// collection of package
											// names
											// to be used in reporting
											// the
											// exception.
											.getDescription(Thread
													.currentThread().getName(),
															e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
				}
				return strResult;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Accepts the body only if it is non-empty, not the literal "null" and longer
					// than 20 characters.
					if (!result.isEmpty() && !result.trim().equalsIgnoreCase("null") && result.length() > 20) {
						garvezoDatabaseHandler
								.insertPulseCheckResponseList(JSONUtil
										.parseJSONUserPulseCheckResponseData(result));
						garvezoDatabaseHandler
								.insertPulseCheckResponseOverView(JSONUtil
										.parseJSONUserPulseCheckOverviewResponseData(
												result).getList());
						Integer entityId = JSONUtil.parseJSONUserPulseCheckOverviewResponseData(result).getEntityId();
						// The null check comes before the comparison so a missing id does not
						// throw when unboxed.
						if(entityId!=null && entityId>0){
							editSharedPreferences.putInt("pulse_check_response",
									entityId).commit();
						}

					}
					System.out.println("3rd");
					System.out.println("3rd");
				} catch (Exception e) {
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											getApplicationContext(), null)
											// Context and optional
											// collection of package
											// names
											// to be used in reporting
											// the
											// exception.
											.getDescription(Thread
													.currentThread().getName(),
															e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
				}
			}
		};
		getPulseCheckResponseTask.execute(new Void[] { null, null, null });
	}

	private List<String> showUserGroup() {
		List<String> userGroupStringList = new ArrayList<String>();

		for (UserGroupBean userGroupBean : garvezoDatabaseHandler
				.getUserGroupData(0)) {
			userGroupStringList.add(userGroupBean.getGroupName());
		}

		return userGroupStringList;
	}

	/**
	 * Makes a network call, so it must run off the main thread. A 200 status and a trimmed body
	 * longer than 10 characters are required before the fields are parsed.
	 */
	private void getWebFormFromServer(final Integer nid) {
		try {
			String response = WebServiceUtil.callWebServicesGetWebForm(
					cookie, token, nid);
			if ((WebServiceUtil.responseMessageCode
					.equalsIgnoreCase("200"))
					&& (response.trim().length() > 10)) {
				getFieldsConfig(response, nid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(
									getApplicationContext(), null)
									// Context and optional
									// collection of package
									// names
									// to be used in reporting
									// the
									// exception.
									.getDescription(Thread
											.currentThread().getName(), e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
		}
	}

	/**
	 * Parses webform.components, keyed by numeric field id, into field rows and option rows, then
	 * stores both after the loop. A JSONException on any field stores nothing for the whole form.
	 * A non-numeric id, "required" or "weight" value throws NumberFormatException, which this
	 * catch does not handle; so does an option line without "|" (ArrayIndexOutOfBoundsException).
	 * Both propagate to getWebFormFromServer's catch.
	 */
	private void getFieldsConfig(String response, Integer nid) {
		try {
			List<WebformBean> webFormBeanList = new ArrayList<>();
			List<WebformKeyValueBean> webformsKeyValueBeanList = new ArrayList<>();
			Object json = new JSONTokener(response).nextValue();
			// A top-level array or a plain value is ignored without storing anything.
			if (json instanceof JSONObject) {

				JSONObject fields = ((JSONObject) json)
						.getJSONObject("webform");
				JSONObject fieldsConfig = fields.getJSONObject("components");
				Iterator<String> keys = fieldsConfig.keys();
				while (keys.hasNext()) {

					String fieldId = null;
					fieldId = String.valueOf(keys.next());

					JSONObject fieldConfig = fieldsConfig
							.getJSONObject(fieldId);

					WebformBean webformBean = new WebformBean();
					webformBean.setNodeId(nid);
					webformBean.setFieldId(Integer.parseInt(fieldId));
					webformBean.setFieldName(fieldConfig.getString("name"));
					webformBean.setFieldType(fieldConfig.getString("type"));
					webformBean.setDefaultValue(fieldConfig.getString("value"));
					webformBean.setIsMandatory(Integer
							.parseInt(fieldConfig.getString("required")));
					webformBean.setWeight(Integer.parseInt(fieldConfig
							.getString("weight")));
					// Every field must have an "extra" object, even when it is not a select or
					// photo field.
					JSONObject fieldConfigExtra = fieldConfig
							.getJSONObject("extra");

					if (fieldConfig.getString("type").equalsIgnoreCase(
							"select")) {
						// Boolean.valueOf is true only for "true", ignoring case; any other text
						// gives false.
						webformBean.setIsMultipleSelect(Boolean
								.valueOf(fieldConfigExtra
										.getString("multiple")));
						webformBean.setAsList(Boolean
								.valueOf(fieldConfigExtra
										.getString("aslist")));
						// Items are "key|value" pairs, one per line
						String fieldValueList = fieldConfigExtra.getString(
								"items").trim();
						// Options are one "key|value" per line. For example, "a|Apple\nb|Banana"
						// gives two option rows for this field, with keys a and b.
						String[] itemsArray = fieldValueList.split("\n");
						for (int i = 0; i < itemsArray.length; i++) {

							String[] keyValue = itemsArray[i].split("\\|");
							WebformKeyValueBean webformKeyValueBean = new WebformKeyValueBean();
							webformKeyValueBean.setNid(nid);
							webformKeyValueBean.setFieldId(Integer
									.parseInt(fieldId));
							webformKeyValueBean.setKey(keyValue[0]);
							webformKeyValueBean.setValue(keyValue[1]);
							webformsKeyValueBeanList.add(webformKeyValueBean);
						}
					} else {
						// Fields that are not selects are stored with both select flags set to
						// true.
						webformBean.setIsMultipleSelect(true);
						webformBean.setAsList(true);
					}
					// Photo fields take their camera type from the integer "private" in extra;
					// every other field gets 0.
					if (fieldConfig.getString("type").equalsIgnoreCase(
							"photo")) {
						webformBean.setCameraType(fieldConfigExtra
								.getInt("private"));

					} else
						webformBean.setCameraType(0);

					webFormBeanList.add(webformBean);

				}
				garvezoDatabaseHandler.insertWebfromFields(webFormBeanList);
				garvezoDatabaseHandler
						.insertWebfromFieldskeyValueOptions(webformsKeyValueBeanList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(
									getApplicationContext(), null)
									// Context and optional
									// collection of package
									// names
									// to be used in reporting
									// the
									// exception.
									.getDescription(Thread
											.currentThread().getName(), e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
		}
	}

	private int getCountOpenReport(String assignType) {

		int countReports = 0;
		int countPulseChecks = 0;
		try {

			if ((assignType.equalsIgnoreCase("0"))) {
				countReports = 0;
			} else if ((assignType.equalsIgnoreCase("1"))) {

				List<ReportListBean> reportList = garvezoDatabaseHandler
						.getReportList("1", "", "", "");
				for (ReportListBean reportListBean : reportList) {
					int nid = reportListBean.getRid();
					List<WebformReportBean> submitReportList = garvezoDatabaseHandler
							.getSubmittedReportList(
									String.valueOf(reportListBean.getRid()),
									"1", "1", "");

					if (submitReportList.isEmpty()) {
						int secondCount = 0;
						List<ReportListBean> submittedReportListWithNoRID = garvezoDatabaseHandler
								.getReportList("1",
										String.valueOf(nid), "", "");
						if (submittedReportListWithNoRID.isEmpty()) {
							continue;
						}
						secondCount = submittedReportListWithNoRID.size();

						countReports = countReports + secondCount;
					} else {
						int secondCount = 0;
						List<ReportListBean> submittedReportList = garvezoDatabaseHandler
								.getReportList("1", String.valueOf(nid),
										"", String
												.valueOf(submitReportList
														.get(0).getRdid()));
						if (submittedReportList.isEmpty()) {
							continue;
						}
						secondCount = submittedReportList.size();

						countReports = countReports + secondCount;
					}

				}

			} else if ((assignType.equalsIgnoreCase(""))) {
				countPulseChecks = garvezoDatabaseHandler
						.getPulseCheckAssignedQuestionList("-1").size();
				countReports = 0;
			} else {
				countReports = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(
									getApplicationContext(), null)
									// Context and optional
									// collection of package
									// names
									// to be used in reporting
									// the
									// exception.
									.getDescription(Thread
											.currentThread().getName(), e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
		}
		return countReports + countPulseChecks;

	}

	public void setCountOnReport() {

	}

	/**
	 * Arms an inexact daily RTC_WAKEUP alarm for TimeAlarm, starting at 09:00 local time today.
	 * The 09:00 timestamp is stored, and the alarm is armed again only when today's value differs
	 * from it. For example, calls at 08:00 and at 14:00 on the same day compute the same value, so
	 * only the first arms it; the next day's value re-arms it. Exceptions are ignored.
	 */
	public void setRepeatingAlarm() {
		try {
			String alarmTimestamp = sharedPreferences.getString("alarm_timestamp", "");

			// Daily alarm at 9:00
			Calendar updateTime = Calendar.getInstance();
			// The clock is set to now and then moved to 09:00:00.000 of the same day, which may
			// already be in the past.
			updateTime.setTimeInMillis(System.currentTimeMillis());
			updateTime.set(Calendar.HOUR_OF_DAY, 9);
			updateTime.set(Calendar.MINUTE, 0);
			updateTime.set(Calendar.SECOND, 0);
			updateTime.set(Calendar.MILLISECOND, 0);

			String currentTimestamp = String.valueOf(updateTime.getTimeInMillis());

			if (alarmTimestamp.isEmpty()) {

				Intent intent = new Intent(this, TimeAlarm.class);
				// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for
				// TimeAlarm and replaces it, so only one daily alarm stays set.
				PendingIntent pending = PendingIntent.getBroadcast(this, 0,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
						updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
						pending);
				editSharedPreferences.putString("alarm_timestamp", currentTimestamp).commit();
			} else {
				if (!alarmTimestamp.equalsIgnoreCase(currentTimestamp)) {
					Intent intent = new Intent(this, TimeAlarm.class);
					PendingIntent pending = PendingIntent.getBroadcast(this, 0,
							intent, PendingIntent.FLAG_CANCEL_CURRENT);
					am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
							updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
							pending);
					editSharedPreferences.putString("alarm_timestamp", currentTimestamp).commit();
				}
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Logs in again with the stored email and password. The result is the HTTP status as a string,
	 * or "" when the uid is not numeric or saving fails. On 200 it saves the new cookie and token
	 * and also updates the static fields. The callback always starts ConnectionPushDataToSever; on
	 * 401, 403 or 203 it clears the stored session and credentials and sends the user to the login
	 * screen.
	 */
	private void LoginBackground() {
		AsyncTask<String, Void, String> signInAsyncTask = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				// The endpoint is the API base with the login path from resources appended.
				String assess = "https://apps.server.example/api/"
						+ compnay_login_url;
				String loginResponse = WebServiceUtil.callWebserviceLoginUser(userEmail,
						userPassword, assess);
				result = WebServiceUtil.responseMessageCode;
				if (result.equalsIgnoreCase("200")) {
					String session_name = JSONUtil.parseJSONResponse(
							loginResponse, "session_name");
					String sessid = JSONUtil.parseJSONResponse(
							loginResponse, "sessid");
					String token = JSONUtil.parseJSONResponse(
							loginResponse, "token");
					// The cookie takes the form "session_name=sessid" built from the two response
					// fields.
					String cookie = session_name + "=" + sessid;
					String uid = getUserId(loginResponse, "uid");

					// The push registration runs first; a uid that fails Integer.parseInt then
					// throws before anything is saved, so the result becomes "" and the old
					// session values stay.
					try {
						String deviceToken = sharedPreferences.getString("registration_id","");

						// The device is registered for push only when a registration id is already
						// stored.
						if(!deviceToken.isEmpty())

						{
							System.out.println("I have registration Id");

							WebServiceUtil.callWebServicesTopushNotification(cookie,
									token,
									"https://apps.server.example/api/",
									deviceToken);
						} else {
							System.out.println("I don't have registration Id");
							System.out.println("I don't have registration Id");
						}

						// Fails for a non-numeric uid
						Integer.parseInt(uid);

						editSharedPreferences
								.putString("token", token);
						editSharedPreferences
								.putString("Cookie", cookie);
						editSharedPreferences
								.putBoolean(
										"already_login",
										true);

						editSharedPreferences.commit();
						// The local token and cookie shadow the static fields, so the class name
						// is needed to update the values the other tasks read.
						HomePageActivity.cookie = cookie;
						HomePageActivity.token = token;

					} catch (Exception e) {
						e.printStackTrace();
						tracker.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(
												getApplicationContext(), null)
												// Context and optional
												// collection
												// of package
												// names
												// to be used in reporting
												// the
												// exception.
												.getDescription(Thread
														.currentThread()
														.getName(), e)) // The
																		// name
																		// of
																		// the
																		// thread
																		// on
																		// which
																		// the
																		// exception
																		// occurred.
										.setFatal(false) // A flag indicating
															// whether the
															// exception
															// was
															// fatal.
										.build());
						result = "";
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Started after every login attempt, whatever its result.
					Intent pushDataToSeverIntent = new Intent(
							HomePageActivity.this,
							ConnectionPushDataToSever.class);
					startService(pushDataToSeverIntent);

					// A result of "" or any other code matches neither branch, so the stored
					// session is left as it was.
					if (result.equalsIgnoreCase("200")) { // credential
															// correct
						System.out.println("login success after session");
						System.out.println("login success after session");
					} else if ((result.equalsIgnoreCase("401"))
							|| ((result.equalsIgnoreCase("403")))
							|| ((result.equalsIgnoreCase("203")))) {

						// Clearing these keys means the next launch finds no session and no saved
						// credentials.
						editSharedPreferences
								.remove("token").commit();
						editSharedPreferences.remove("uid")
								.commit();
						editSharedPreferences
								.remove("Cookie").commit();
						editSharedPreferences
								.remove("already_login")
								.commit();
						editSharedPreferences
								.remove("username")
								.commit();
						editSharedPreferences
								.remove("password")
								.commit();
						editSharedPreferences
								.remove("is_company_admin")
								.commit();

						// No dialog is shown while the activity is finishing.
						if (!activity.isFinishing()) {

							new SweetAlertDialog(HomePageActivity.this,
									SweetAlertDialog.ERROR_TYPE)
									.setTitleText("Oops...")
									.setContentText(
											"Your session has timed out. Please login again to continue.")
									.setConfirmText("OK")
									.setConfirmClickListener(
											new SweetAlertDialog.OnSweetClickListener() {

												@Override
												public void onClick(
														SweetAlertDialog dialog) {
													dialog.dismissWithAnimation();

													// to goto login activity

													Intent i = new Intent(
															HomePageActivity.this,
															LoginActivity.class);
													// Clearing the task removes this screen from the
													// back stack, so Back from the login screen does not
													// return here.
													i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TASK);
													startActivity(i);
												}
											}).show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(
											getApplicationContext(), null)
											// Context and optional
											// collection of package
											// names
											// to be used in reporting
											// the
											// exception.
											.getDescription(Thread
													.currentThread().getName(),
															e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
				}
			}
		};

		signInAsyncTask.execute(new String[] { null, null, null });
	}

	/**
	 * For "uid" returns the user object's uid as text. For "roles" returns "true" when any role
	 * value equals "Company Admin", ignoring case, and "" otherwise; any other id returns "". For
	 * example, roles {"2":"authenticated","5":"Company Admin"} give "true". A parse failure
	 * returns "" after reporting to the tracker.
	 */
	public String getUserId(String result, String id) {
		String strUserId = "";

		try {
			Object json = new JSONTokener(result).nextValue();
			if (json instanceof JSONObject) {
				JSONObject json_user = ((JSONObject) json)
						.getJSONObject("user");

				if (id.equalsIgnoreCase("uid")) {
					String uid = json_user.getString(id);

					strUserId = uid;
				} else if (id.equalsIgnoreCase("roles")) {
					JSONObject rolesObj = json_user.getJSONObject(id);
					Iterator<String> keys = rolesObj.keys();
					while (keys.hasNext()) {
						String key = String.valueOf(keys.next());
						String role = rolesObj.getString(key);

						if (role.equalsIgnoreCase("Company Admin")) {
							strUserId = "true";
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(
									getApplicationContext(), null)
									// Context and optional
									// collection of package
									// names
									// to be used in reporting
									// the
									// exception.
									.getDescription(Thread
											.currentThread().getName(), e))
									// The name of the thread on which the
									// exception
									// occurred.
									.setFatal(false)
									// A flag indicating
									// whether the exception
									// was
									// fatal.
									.build());
		}
		return strUserId;

	}

	/**
	 * Downloads the profile bitmap on the calling thread and saves it under the User/Image
	 * external files folder, named by the uid argument. An empty or null URL skips the download,
	 * and any failure is only logged.
	 */
	public void downloadUserProfileImage(String uid, String userImage) {
		try {
			File filepath = new File(this.getExternalFilesDir("User") + File.separator
					+ "Image" + File.separator
					+ sharedPreferences.getString("uid", ""));
			if (userImage != null && !userImage.equals("")) {

				Bitmap value = ImageLoader.getProfileBitmapFromURL(userImage);
				File externalPrivate = new File(
						this.getExternalFilesDir("User"),
						"/Image");
				new StoreImageInDevice().saveExternalPrivateStorage(
						externalPrivate, uid, value);
			}
		} catch (Exception e) {
			Log.e("PR_LE", "Error While downloading  Profile Image");
		}
	}

	// Converts a dotted version string into a comparable number
	private long value(String s) {
		// Turns a dotted version into a number by splitting at the last dot: the value of the left
		// part times 100, plus the last part. For example, "1.2.10" gives (1 * 100 + 2) * 100 + 10
		// = 10210. Each part is assumed to be below 100; "1.100" and "2.0" both give 200.
		try {
			s = s.trim();
			if (s.contains(".")) {
				int p = s.lastIndexOf(".");
				long l = value(s.substring(0, p));
				l *= 100;
				l += value(s.substring(p + 1));
				return l;
			} else {
				// A part that is not a number throws here and the catch turns just that part into
				// 0. For example, "1.x" gives 100.
				long l = Long.valueOf(s);
				return l;
			}
		} catch (Exception e) {
			return 0;
		}

	}

	/**
	 * Reads the installed versionName and compares it with version text scraped from the app's
	 * store page, fetched with a 30-second timeout. A newer store version posts showUpdate and
	 * saves "app_new_update" as true; an equal or older one saves false. Any failure, such as no
	 * network or a changed page layout, leaves the saved flag as it was and sets update to false.
	 */
	private void checkUpdate() {
		AsyncTask<String, Void, String> updateTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					String thisVer = getApplicationContext().getPackageManager()
							.getPackageInfo(getPackageName(), 0).versionName;

					String url = "https://play.google.com/store/apps/details?id="
							+ getPackageName() + "&hl=it";
					org.jsoup.nodes.Document doc = Jsoup
							.connect(url)
							.timeout(30000)
							.userAgent(
									"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
							.referrer("http://www.google.com").get();

					// The version is taken from the eighth match (index 7) of these CSS classes;
					// fewer matches throw and end in the catch.
					org.jsoup.select.Elements els = doc.select(".hAyfc .htlgb");
					String version = els.get(7).ownText();

					// Both sides go through value(), so "1.10" counts as newer than "1.9" (110
					// against 109).
					update = (value(thisVer) < value(version));
					if (update) {
						mHandler.post(showUpdate);
						editSharedPreferences.putBoolean("app_new_update", true).commit();
					} else {
						editSharedPreferences.putBoolean("app_new_update", false).commit();
					}

				} catch (Exception e) {
					update = false;
				}
				return "";
			}
		};

		updateTask.execute();
	}

	/**
	 * Shows a non-cancelable dialog. "Yes" clears the saved update flag and opens the store
	 * listing through a market URI; failures, such as no app to handle it, are ignored. "No"
	 * leaves the flag set, so an offline launch shows the dialog again until an online check saves
	 * false.
	 */
	private Runnable showUpdate = new Runnable() {
		public void run() {
			try {
				final AlertDialog.Builder builder = new AlertDialog.Builder(HomePageActivity.this);
				builder.setIcon(R.drawable.appicon)
						.setCancelable(false)
						.setTitle("Update Available")
						.setMessage(
								"An update is available. Please update your app now.")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									public void onClick(
											final DialogInterface dialog,
											final int whichButton) {
										try {
											editSharedPreferences.putBoolean("app_new_update", false)
													.commit();
											String packageName = activity.getApplicationInfo().packageName;
											Intent i = new Intent(
													Intent.ACTION_VIEW);
											i.setData(Uri
													.parse("market://details?id="
															+ packageName));
											startActivity(i);
										} catch (Exception e) {
										}
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {

									public void onClick(
											final DialogInterface dialog,
											final int whichButton) {
									}
								});
				// Kept so onStop can dismiss it.
				adMain = builder.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, so bottom_pos follows the latest request, or 0
		// when it has no extra.
		homeIntent = intent;
		bottom_pos = homeIntent.getIntExtra("bottom_pos", 0);
		// The pager and the tab bar are both moved, because setting one here does not move the
		// other.
		viewPager.setCurrentItem(bottom_pos);
		bottomNavigation.setCurrentItem(bottom_pos);
		// Set position of navigation drawer
		setNavigationCurrentPos();

		if(bottom_pos == 0){
			setAdapterItemPosition(0);
		}
		else if(bottom_pos == 1){
			setAdapterItemPosition(0);
		}else if(bottom_pos == 2){
			setAdapterItemPosition(0);
		}else if(bottom_pos == 3){
			setAdapterItemPosition(0);
		}
		else if (bottom_pos == 4){
			setAdapterItemPosition(0);
		}
		else{
			setAdapterItemPosition(0);
		}

	}

	/**
	 * Shows the outbox prompt when the database returns any stored report entries for the argument
	 * "0".
	 */
	private void checkForOutboxPopup() {
		List<?> webformReportBeanList = garvezoDatabaseHandler
				.retrieveWebfromReportDataJSON("0");

		if (webformReportBeanList.size() > 0) {
			showOutboxPopup();
		}

	}

	/**
	 * "Yes" opens the outbox list; "No" only closes the dialog. The dialog is kept in adMainOutbox
	 * so onStop can dismiss it.
	 */
	private void showOutboxPopup() {
		try {

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(R.drawable.appicon)
					.setCancelable(false)
					.setTitle("Outbox")
					.setMessage(
							"You have submissions in your outbox. Connect to internet and clear them now. ")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(
										final DialogInterface dialog,
										final int whichButton) {
									Intent outBoxIntent = new Intent(
											HomePageActivity.this,
											OutBoxListActivity.class);
									startActivity(outBoxIntent);
								}

							})

					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {

								public void onClick(
										final DialogInterface dialog,
										final int whichButton) {

								}
							});

			adMainOutbox = builder.show();

		} catch (Exception e) {
			if (tracker != null) {
				tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(
										getApplicationContext(), null)

										.getDescription(Thread
														.currentThread().getName(),
																e))

										.setFatal(false)
										.build());
			}
		}
	}

	/**
	 * A non-static inner receiver, so it reads this activity's isAmazon and calls its methods. It
	 * exists only while registered between onCreate and onDestroy.
	 */
	public class AppUpdateReceiver extends BroadcastReceiver {

		/**
		 * Action that the filter registered in onCreate matches.
		 */
		public static final String PROCESS_RESPONSE = "garmevo.garvezo.intent.action.APP_UPDATE_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {

			if (isAmazon.equals("yes")) {
				CheckAppUpdate();
			}

		}
	}

	/**
	 * Schedules job 0 for NetworkSchedulerService. It waits for charging and any network, with a
	 * minimum delay of 1 second, and the override deadline of 2 seconds lets it run then even if
	 * those conditions are not met. Scheduling again with the same id replaces the pending job.
	 * setPersisted keeps it across reboots and needs the boot-completed permission.
	 */
	private void scheduleJob() {
		JobInfo myJobInfo = new JobInfo.Builder(0, new ComponentName(this.getPackageName(),
				NetworkSchedulerService.class.getName()))
				.setRequiresCharging(true)
				.setMinimumLatency(1000)
				.setOverrideDeadline(2000)
				.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
				.setPersisted(true)
				.build();

		final JobScheduler jobScheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);

		jobScheduler.schedule(myJobInfo);
	}

	/*
	 * check server's updated App version code
	 * */
	public void CheckAppUpdate() {

		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info;
			info = manager.getPackageInfo(this.getPackageName(), 0);

			// Uses the integer versionCode, unlike checkUpdate, which compares versionName text.
			int currentVersion = info.versionCode;
			int serverAppVersion = sharedPreferences.getInt("server_app_ver", 0);

			// The stored server version defaults to 0, so nothing is shown until one has been
			// saved. For example, 42 stored against 40 installed shows the toast and the popup.
			if (serverAppVersion > currentVersion) {

				Toast.makeText(this, "Update Available", Toast.LENGTH_LONG).show();
				showAppUpdatePopup();

			}
		} catch (Exception e) {
		}

	}

	/**
	 * "Yes" opens AppUpdatesCheckActivity with the extra update=true; "No" only closes the dialog.
	 */
	private void showAppUpdatePopup() {
		try {

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(R.drawable.appicon)
					.setCancelable(false)
					.setTitle("Update")
					.setMessage(
							"Update is available. Please download the latest Version. ")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(
										final DialogInterface dialog,
										final int whichButton) {
									Intent i = new Intent(HomePageActivity.this,
											AppUpdatesCheckActivity.class);
									i.putExtra("update", true);
									startActivity(i);

								}

							})

					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {

								public void onClick(
										final DialogInterface dialog,
										final int whichButton) {

								}
							});

			AppUpdate = builder.show();

		} catch (Exception e) {
			if (tracker != null) {
				tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(
										getApplicationContext(), null)

										.getDescription(Thread
														.currentThread().getName(),
																e))

										.setFatal(false)
										.build());
			}
		}
	}
	@Override
	public void onStart() {
		// An IllegalStateException from starting the service or from the steps after it is
		// ignored.
		try {
			// Start the network scheduler service on Android N and higher
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Intent serviceIntent = new Intent(this, NetworkSchedulerService.class);
				startService(serviceIntent);
			}
			super.onStart();
			// Check if user is signed in (non-null) and update UI accordingly.
			FirebaseUser currentUser = mAuth.getCurrentUser();
			// Signs in to Firebase when no user is signed in yet, using the token getUserData
			// stored.
			updateUI(currentUser);
		}catch (IllegalStateException ignored){

		}

	}

	private void updateUI(FirebaseUser user) {
		// Does nothing when a user is already signed in or no token has been stored yet.
		if (user == null && !sharedPreferences.getString("firebase_token","").isEmpty()) {
			// Passing the activity ties the listener to its lifecycle; the result is only logged.
			mAuth.signInWithCustomToken(sharedPreferences.getString("firebase_token",""))
					.addOnCompleteListener(HomePageActivity.this, new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(Task<AuthResult> task) {
							if (task.isSuccessful()) {
								Log.d("FireBase", "signInWithCustomToken:success");
								mAuth.getCurrentUser();
							} else {
								Log.w("FireBase", "signInWithCustomToken:failure", task.getException());
							}
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the static search text after Back is handled, so the home search does not keep it
		// for the next visit.
		LandingHomeFragmentRedesign.homeSearchStr ="";
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the null check covers an onCreate that stopped
		// before registering.
		if(appUpdateReceiver!=null)unregisterReceiver(appUpdateReceiver);
	}

}
