/*
 * Streams HTML5 training content in an HTML5WebView once a background request has returned
 * CloudFront signed-cookie values for the document. onCreate reads the stored credentials and
 * intent extras, then starts getHTMLSessionData. If that request gets 401 or 403, LoginBackground
 * logs in again, replaces the static cookie and token, and repeats the session request.
 * setHtmlWebiew stores the cookies, builds the content path and starts timing in startTime. On
 * each onStop, uploadDocumentMetricsDataToServer turns the elapsed seconds into a pending metrics
 * row and resets startTime to "0", so onResume can start a new timing period.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Activity that streams HTML5 training content in a WebView. The CloudFront
 * signed cookies are requested from the server first, stored in the cookie
 * manager and then the content URL is loaded.
 */
public class HTML5StreamingActivity extends Activity {

	ImageView imag1;
	TextView title1;
	private static Double latitude, longitude;

	HTML5WebView web;

	RelativeLayout relativeTop;
	private SharedPreferences sharedPreferences;
	SharedPreferences.Editor editSharedPreferences;
	/**
	 * Session cookie shared by the cookie manager, the load headers and the session request; it is
	 * replaced after a successful re-login.
	 */
	private static String cookie;
	private static String token;
	private static String mainUrl;
	private String taken = "";
	private String isSandisk = "";

	AlertDialog alertDialog;
	ProgressDialog progressDoalog;
	String userId, cmid;
	Intent intent;
	GarvezoDatabaseHandler garvezoDatabaseHandler;
	Activity activity;
	String guid, filetype, file_fid;
	/**
	 * mdid is the id sent to the HTML session service; mid and docid also go into the metrics row
	 * and the content query string.
	 */
	String mid, fileid, docid, mdid = "";

	String year, month, week, startTime;

	String toatleTime, updated, baseUrl;
	/**
	 * Receives the system screen-off timeout just before setTimeout overwrites it; onDestroy only
	 * prints it.
	 */
	private static int preSetTimeOut;
	/**
	 * Stays empty until setHtmlWebiew builds the content URL; onResume reloads it, and a non-empty
	 * value lets onResume restart timing.
	 */
	String path = "";
	private static int pendingTime;
	/**
	 * Filled with Cookie and token in setHtmlWebiew and sent only by the loadUrl calls in
	 * onResume.
	 */
	HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();

	Handler h = new Handler();

	private String userEmail;
	private String userPassword;
	private String compnay_login_url = "";
	private String amazon_login_url = "";

	/**
	 * The CloudFront values come from the session response; html_s3_url starts as the intent extra
	 * and is overwritten by the response's s3_path.
	 */
	String html_s3_url = "", cloud_policy = "", cloud_signature = "",
			cloud_keypair = "";

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so the anonymous listeners and tasks can finish or check this activity.
		activity = this;
		intent = getIntent();
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// get the company login url
			compnay_login_url = getResources().getString(R.string.login_url);
			amazon_login_url = getResources().getString(R.string.reset_login_url);

			garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);

			sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
			HashMap<String, String> cookietoken = GarvezoUtil.getCookieToken(this);
			cookie = cookietoken.get("Cookie");
			token = cookietoken.get("token");
			sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
			editSharedPreferences = sharedPreferences.edit();
			userEmail = sharedPreferences.getString("username", "");
			userPassword = sharedPreferences.getString("password", "");
			userId = sharedPreferences.getString("uid", "0");
			cmid = sharedPreferences.getString("cmid", "0");

			System.out.println("uid>>>>>" + userId);
			System.out.println("cmid>>>>>" + cmid);

			mid = intent.getStringExtra("mid");
			fileid = intent.getStringExtra("fileid");
			docid = intent.getStringExtra("docid");
			mdid = intent.getStringExtra("mdid");
			html_s3_url = intent.getStringExtra("html_s3_url");

			// Device key made of 32 random characters followed by docid, mid and userId; for
			// example docid "7", mid "3" and userId "42" give the salt followed by "7342". It is
			// used as device_key in metrics and at the end of the content query.
			guid = getSaltString() + docid + mid + userId;
			filetype = "html5";
			file_fid = docid;

			web = new HTML5WebView(this);
			web.getSettings().setJavaScriptEnabled(true);

			// Offline, finish() only schedules closing, so the rest of onCreate still runs and
			// wires up the WebView.
			if (GarvezoUtil.isOnline(HTML5StreamingActivity.this)) {
				// creating and showing ProgressDialog
				progressDoalog = new ProgressDialog(HTML5StreamingActivity.this);
				progressDoalog.setMax(100);
				progressDoalog.setMessage("Preparing session...");
				progressDoalog.show();
				// Cancelable, so the user can dismiss the dialog while the session request is
				// still running.
				progressDoalog.setCancelable(true);

				// CALL WEB SERVICES FOR HTML SESSION
				getHTMLSessionData();
			} else {
				GarvezoUtil.showCustomToast(HTML5StreamingActivity.this,
						"Please connect to internet and try.", "No internet");
				finish();
			}

			if (savedInstanceState != null) {
				web.restoreState(savedInstanceState);
			}

			relativeTop = web.getWebRelativelayout();
			imag1 = web.getWebImageView();
			title1 = web.getWebTextView();

			// Each touch shows the top bar and posts a hide one second later; earlier posts are
			// not cancelled, so the bar disappears one second after the first touch of a series.
			// Returning false lets the WebView still handle the touch.
			web.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					relativeTop.setVisibility(View.VISIBLE);

					// hide the top bar again after a second
					h.postDelayed(new Runnable() {
						public void run() {
							relativeTop.setVisibility(View.GONE);
						}
					}, 1000);

					return false;
				}
			});

			// Tapping either the image or the title in the top bar closes the activity.
			imag1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			title1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Walks the directory tree depth-first and leaves in path the last file ending in index.html
	 * or story.html, in listFiles order. If the name is not a directory, listFiles returns null,
	 * the loop throws, and the catch leaves path unchanged.
	 */
	public void listf(String directoryName) {

		try {
			File directory = new File(directoryName);

			// get all the files from a directory
			File[] fList = directory.listFiles();
			for (File file : fList) {
				if (file.isFile()) {

					if (file.getName().endsWith("index.html")
							|| file.getName().endsWith("story.html")) {
						System.out.println(file.getAbsolutePath());
						path = file.getAbsolutePath();
					}
				} else if (file.isDirectory()) {
					listf(file.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (web != null) {
			web.stopLoading();
			// Replaces the page with an empty document, so onResume has to reload path from the
			// start.
			web.loadData("", "text/html", "utf-8");
		}
	}

	public void onBackPressed() {
		// Steps back through WebView history when possible; otherwise the WebView is stopped and
		// destroyed before the activity closes.
		if (web.isFocused() && web.canGoBack()) {
			web.goBack();
		} else { // Launch the default behavior
			if (web != null) {
				web.stopLoading();
				web.destroy();
			}
			super.onBackPressed();
			activity.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			if (web != null) {
				System.out.println("resume");
				// On the first resume after onCreate, path is still empty because the session
				// request has not finished. The empty catch swallows any failure from this block.
				web.loadUrl(path, additionalHttpHeaders);
				// Timing restarts only for a real path whose previous period has already been
				// closed by the metrics step, which sets startTime to "0".
				if (!path.equals("") && startTime.equals("0")) {
					startTime = String.valueOf(System.currentTimeMillis() / 1000);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {

			// Asks DownloadContentService to run with the HTML flag; an IllegalStateException from
			// startService is ignored.
			Intent intent = new Intent(this, DownloadContentService.class);
			intent.putExtra("HTML", true);
			startService(intent);

		} catch (IllegalStateException e) {
		}

		if (web != null) {
			web.stopLoading();
		}
		// Runs on every stop, so a single viewing that is interrupted by going to the background
		// produces one row per visible period.
		uploadDocumentMetricsDataToServer();
	}

	protected void onDestroy() {
		super.onDestroy();

		if (web != null) {
			web.removeAllViews();
			web.destroy();
		}

		System.out.println("preSetTime Destroy: " + preSetTimeOut);

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key closes the activity unless the WebView is focused and has history. The
		// event is still passed to super afterward.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !(web != null && web.isFocused() && web.canGoBack())) {
			if (web != null) {
				web.stopLoading();
			}
			activity.finish();
		}

		return super.onKeyDown(keyCode, event);

	}

	// Auto screen timeout
	@SuppressWarnings("deprecation")
	private void setTimeout(int isFlag) {
		int time = -1;
		switch (isFlag) {
		case 0:
			time = 15000;
			break;
		case 1:
			time = 30000;
			break;
		case 2:
			time = 60000;
			break;
		case 3:
			time = 120000;
			break;
		case 4:
			time = 600000;
			break;
		case 5:
			time = 1800000;
			break;
		}
		try {
			preSetTimeOut = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);

			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, time);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// ////////////////// Webservice ///////////////////

	// Stores the time spent on the document as pending metrics when the user closes it
	private void uploadDocumentMetricsDataToServer() {
		try {
			String stopTime = String.valueOf(System.currentTimeMillis() / 1000);

			// The value is in seconds, so it is multiplied by 1000 before setTimeInMillis. The
			// calendar therefore reflects the stop time, and year, month and week come from it.
			Long meetingStartInMilliSec = System.currentTimeMillis() / 1000;

			String long_startTime = String.valueOf(meetingStartInMilliSec);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(long_startTime) * 1000);
			String monthString = (String) DateFormat.format("MM",
					cal.getTime());
			year = String.valueOf(cal.get(Calendar.YEAR));
			// WEEK_OF_MONTH depends on the device locale's first day of the week.
			week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));

			int tTime = (Integer.valueOf(stopTime) - Integer
					.valueOf(startTime));
			// Nothing is stored for a zero or negative duration, or when no timing period is open.
			if (tTime > 0 && !"0".equals(startTime)) {

				JSONObject json = new JSONObject();
				json.put("device_key", guid);
				json.put("entity_type", filetype);
				json.put("entity_id", file_fid);
				json.put("mid", mid);
				json.put("capture_date", GarvezoUtil.getUnixTime());
				json.put("user_attempts", "1");
				json.put("time_spent", tTime);
				json.put("start_time", startTime);
				json.put("end_time", stopTime);
				json.put("year", year);
				json.put("month", monthString);
				json.put("week", week);
				json.put("device_type", "0");
				json.put("device_info", GarvezoUtil.getDeviceInfo(this));
				garvezoDatabaseHandler.insertContentPendingJson(mid, "2",
						json.toString());
				System.out.println("module doc metrics json" + json.toString());
			}
			// Reset on both success and failure, so a second stop without a resume records
			// nothing.
			startTime = "0";
		} catch (Exception e) {
			startTime = "0";
		}
	}

	/**
	 * Returns a random 32-character alphanumeric string, used as the prefix
	 * of the device key.
	 */

	protected String getSaltString() {
		// Only the fallback return value; the drawing loop uses the longer 62-character alphabet
		// inline.
		String SALTCHARS = "1234567890abcdefghijklmnopqrstuvwxyz";
		StringBuilder salt = new StringBuilder();
		try {
			Random rnd = new Random();
			while (salt.length() < 32) { // length of the random string.
				// nextFloat is in [0, 1), so index is 0 to 61. For example, 0.5 gives 31, which is
				// the character '6' (uppercase letters are 0 to 25, digits "1234567890" are 26 to
				// 35).
				int index = (int) (rnd.nextFloat() * 62);
				salt.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz".charAt(index));
			}
			return salt.toString();

		} catch (Exception e) {
			return SALTCHARS;
		}

	}

	/*
	 * Method to get cloudfronts key on background
	 */
	private void getHTMLSessionData() {
		// Fetches the CloudFront policy, signature, key pair id and s3 path off the main thread
		// and writes them into the activity's fields before onPostExecute reads them.
		AsyncTask<Void, Integer, String> processTask = new AsyncTask<Void, Integer, String>() {
			String res = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					res = WebServiceUtil.callWebServicesHTMLSession(
							cookie, token, mdid);

					System.out.println("html session response received");

					// Success needs status 200 and a body longer than 50 characters; a shorter 200
					// body falls into the empty-result case.
					if (WebServiceUtil.responseMessageCode
							.equalsIgnoreCase("200") && res.length() > 50) {

						try {
							JSONObject cloud_info_json = new JSONObject(res);

							cloud_policy = cloud_info_json
									.getString("CloudFront-Policy");
							cloud_signature = cloud_info_json
									.getString("CloudFront-Signature");
							cloud_keypair = cloud_info_json
									.getString("CloudFront-Key-Pair-Id");
							html_s3_url = cloud_info_json.getString("s3_path");

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (WebServiceUtil.responseMessageCode
							.equalsIgnoreCase("401")
							|| WebServiceUtil.responseMessageCode
									.equalsIgnoreCase("403")) { // session expired
						System.out.println("session expired..");
						System.out.println("session expired");
						// "expire" tells onPostExecute to leave the dialog up, because
						// LoginBackground dismisses it and retries this request.
						res = "expire";
						LoginBackground();

					} else {
						res = "";
					}

				} catch (Exception e) {
					res = "";
					e.printStackTrace();
				}

				return res;
			}

			protected void onPostExecute(String result) {
				try {
					// html_s3_url is checked first, so an empty path always shows the load-failure
					// toast whatever the result was.
					if (html_s3_url.equals("")) {
						if (progressDoalog != null) {
							progressDoalog.dismiss();
						}
						GarvezoUtil
								.showCustomToast(
										HTML5StreamingActivity.this,
										"Unable to load training. Please try again later.",
										"Load Issue");
					} else if (result.equals("expire")) {
						// the re-login task continues from here
					} else if (!result.isEmpty()) {
						if (progressDoalog != null) {
							progressDoalog.dismiss();
						}
						// The dialog is dismissed before loading, because setHtmlWebiew replaces
						// the content view.
						setHtmlWebiew(cloud_policy, cloud_signature,
								cloud_keypair);
					} else {
						if (progressDoalog != null) {
							progressDoalog.dismiss();
						}
						GarvezoUtil
								.showCustomToast(
										HTML5StreamingActivity.this,
										"Unable to load training. Please try again later.",
										"Load Issue");
					}

					System.out.println("1stt");
					System.out.println("1stt");
					System.out.println("1stt");
				} catch (Exception e) {
					e.printStackTrace();
					if (progressDoalog != null) {
						progressDoalog.dismiss();
					}
				}

			}
		};
		// The three null parameters are ignored by doInBackground.
		processTask.execute((Void) null, (Void) null, (Void) null);
	}

	/**
	 * PRIVATE METHOD WHICH WILL BE CALLED FROM ONPOST EXECUTE OF TASK.
	 * BY STORE COOKIE, POLICY, SIGNATURE AND KEY IN WEBVIEW CREATE HTML DATA
	 */
	private void setHtmlWebiew(String Cloud_Policy, String Cloud_Signature,
			String Cloud_Key_Pair_Id) {
		try {
			// Timing starts when the content is loaded, not when the activity opens.
			startTime = String.valueOf(System.currentTimeMillis()/1000);
			// Each CloudFront value becomes a cookie string scoped to the parent domain, secure
			// and httpOnly, so the content host receives all three with its requests.
			String CookiePolicy = "CloudFront-Policy=" + Cloud_Policy
					+ "; path=/; domain=.learning-portal.example; secure; httpOnly";
			String CookieSign = "CloudFront-Signature=" + Cloud_Signature
					+ "; path=/; domain=.learning-portal.example; secure; httpOnly";
			String CookieKeyPair = "CloudFront-Key-Pair-Id=" + Cloud_Key_Pair_Id
					+ "; path=/; domain=.learning-portal.example; secure; httpOnly";

			CookieSyncManager.createInstance(HTML5StreamingActivity.this);
			CookieManager cookieManager = CookieManager.getInstance();
			// Old session cookies are cleared before the new session cookie and the three
			// CloudFront cookies are set; sync then persists them through the legacy
			// CookieSyncManager.
			cookieManager.removeSessionCookie();
			cookieManager.setCookie("https://apps.learning-portal.example", cookie);
			cookieManager.setCookie("https://apps.learning-portal.example",
					CookiePolicy);
			cookieManager.setCookie("https://apps.learning-portal.example", CookieSign);
			cookieManager.setCookie("https://apps.learning-portal.example",
					CookieKeyPair);
			CookieSyncManager.getInstance().sync();

			path = "https://content.learning-portal.example/apps.learning-portal.example/" + cmid
					+ "/" + "modules-document-files/" + html_s3_url;

			if (!path.equals("")) {

				// The query joins docid, userId, mid, cmid and guid with hyphens. For example,
				// docid 7, userId 42, mid 3 and cmid 5 give "?userid=7-42-3-5-" followed by guid.
				path += "?userid="+ docid + "-" +userId+"-"+mid+"-"+cmid+"-"+guid;

				System.out.println("original path>>>"+path);
				// These headers are used only by later onResume reloads; this first load relies on
				// the cookie manager alone.
				additionalHttpHeaders.put("Cookie", cookie);
				additionalHttpHeaders.put("token", token);
				web.loadUrl(path);
				setContentView(web.getLayout());

			} else {
				System.out.println("Empty path");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Login
	 */
	private void LoginBackground() {
		// Logs in again with the stored credentials and returns the response code as a string for
		// onPostExecute to act on.
		AsyncTask<String, Void, String> processTask = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String loginResponse = "";
				String sessionName = "";
				String sessionId = "";
				// These locals shadow the activity's userId and token fields, which is why the
				// static token is qualified by class name below and the userId field is left
				// unchanged.
				String userId = "";
				String sessionCookie = "";
				String token = "";

				String loginUrl_company = "https://apps.learning-portal.example/infocapture/"
						+ compnay_login_url;
				String loginUrl_amazon = "https://apps.learning-portal.example/infocapture/"
						+ amazon_login_url;
				String loginUrl = "";

				// The isAmznUser flag defaults to true; that login sends only the email, while the
				// other sends email and password to the company URL.
				if (sharedPreferences.getBoolean("isAmznUser", true)) { // Amazon
																		// user
					loginUrl = loginUrl_amazon;
					loginResponse = WebServiceUtil
							.callWebserviceAmazonLoginUser(userEmail, loginUrl);
				} else { // company user
					loginUrl = loginUrl_company;
					loginResponse = WebServiceUtil.callWebserviceLoginUser(
							userEmail, userPassword, loginUrl);
				}
				String responseMessage = WebServiceUtil.responseMessageCode;
				if (responseMessage.equalsIgnoreCase("200")) {
					sessionName = JSONUtil.parseJSONResponse(loginResponse,
							"session_name");
					sessionId = JSONUtil.parseJSONResponse(loginResponse,
							"sessid");
					token = JSONUtil
							.parseJSONResponse(loginResponse, "token");
					// The session cookie is written as session_name=sessid, the same form the
					// session request sends.
					sessionCookie = sessionName + "=" + sessionId;
					userId = getUserId(loginResponse, "uid");
					try {
						// the uid has to be numeric for a valid login
						Integer.parseInt(userId);
						editSharedPreferences.putString("token", token);
						editSharedPreferences.putString("Cookie",
								sessionCookie);
						HTML5StreamingActivity.token = token;
						cookie = sessionCookie;

						editSharedPreferences.putBoolean("already_login", true);
						editSharedPreferences.commit();
					} catch (Exception e) {
						e.printStackTrace();
						responseMessage = "";
					}
				}

				return responseMessage;
			}

			@Override
			protected void onPostExecute(String result) {
				try {

					if (progressDoalog != null) {
						progressDoalog.dismiss();
					}

					// On 200 the session request runs again with the new static cookie and token.
					// Codes other than 200, 401, 403 and 203 only dismiss the dialog.
					if (result.equalsIgnoreCase("200")) {
						// Calling webservice again
						System.out.println("login success after session");
						System.out.println("login success after session");

						getHTMLSessionData();

					} else if (result.equalsIgnoreCase("401")
							|| result.equalsIgnoreCase("403")
							|| result.equalsIgnoreCase("203")) {
						// Each stored login key is removed and committed separately before the
						// user is sent to LoginActivity.
						editSharedPreferences.remove("token").commit();
						editSharedPreferences.remove("uid").commit();
						editSharedPreferences.remove("Cookie").commit();
						editSharedPreferences.remove("already_login").commit();
						editSharedPreferences.remove("username").commit();
						editSharedPreferences.remove("password").commit();
						editSharedPreferences.remove("is_company_admin")
								.commit();

						if (!activity.isFinishing()) {

							GarvezoUtil
									.showCustomLongToast(
											HTML5StreamingActivity.this,
											"Your session has timed out. Please login again to continue.",
											"Error!");
							Intent intent = new Intent(HTML5StreamingActivity.this,
									LoginActivity.class);
							// These flags clear the existing task, so the login screen becomes the
							// only activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		processTask.execute((String) null, (String) null, (String) null);
	}

	/**
	 * Parses name as JSON and reads from its "user" object. For "uid" it returns that value, and
	 * for "roles" it returns "true" if any role value equals "Company Admin", ignoring case. A
	 * non-object or unparseable input, or any other key, returns "".
	 */
	public String getUserId(String name, String getWhat) {
		Object json;
		String getResponseValue = "";
		try {
			json = new JSONTokener(name).nextValue();
			if (json instanceof JSONObject) {

				JSONObject jsn = ((JSONObject) json).getJSONObject("user");
				if (getWhat.equalsIgnoreCase("uid")) {
					getResponseValue = jsn.getString(getWhat);
				} else if (getWhat.equalsIgnoreCase("roles")) {
					JSONObject jso = jsn.getJSONObject(getWhat);
					Iterator<?> it_jso = jso.keys();
					while (it_jso.hasNext()) {
						String key1 = (String) it_jso.next();
						if (jso.getString(key1).equalsIgnoreCase(
								"Company Admin")) {
							getResponseValue = "true";
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getResponseValue;
	}

}
