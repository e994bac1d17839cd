/*
 * Shows every submitted field of one report within a date window and lets the user change that
 * window. onCreate takes the ids and start time from the intent extras. It turns that start time
 * and today into unix-second strings held in the static fromDate and toDate, and writes both dates
 * into text views whose watchers rerun the query. getReportDetailsData reads submissions from
 * GarvezoDatabaseHandler and folds adjacent rows with the same sid and field id into one entry,
 * and setReportDetailsData inflates each entry through the inner adapter into a plain
 * LinearLayout. DatePickerFragment writes a picked date into the same static fields and views,
 * which fires the watchers again. Voice answers play in a dialog driven by one MediaPlayer and a
 * Handler tick, while photos and videos open a dialog or another activity.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportCodeBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.ImageScalingUtilities;
import garmevo.infogeonlib.Util.GarvezoUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ReportFieldsSubmissionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Container that receives one inflated row per merged entry. It is cleared on each refresh.
	 */
	LinearLayout periodicReportListView;
	
	
	List<ReportListBean> listBean;
	
	/**
	 * cid, nid and cust_guid are static, so they hold the extras of the latest created instance of
	 * this activity. The queries and the voice file path read them, and cid is filled from the
	 * "sid" extra.
	 */
	private static String cid;
	
	private static String nid;
	
	private static String cust_guid;
	
	
	/**
	 * Raw rows from the database, one per stored field value, in the order the query returns them.
	 * The merge loop depends on that order.
	 */
	List<WebformReportDataBean> periodicReportDataList;
	
	/**
	 * Merged entries, one per sid and field id run. The adapter indexes this field directly by
	 * position.
	 */
	List<PeriodicDoneReportDetailsBean> periodicDoneCombineDetailsList;
	
	GarvezoDatabaseHandler garvezoDatabaseHandler;
	
	TableRow.LayoutParams	params;
	
	TableRow.LayoutParams   params1;
	
	List<WebformReportCodeBean>	codeBean;
	
	/**
	 * Unix seconds as decimal strings, written only by getUnixTimeFromDate and passed straight to
	 * the submission query. They keep their last value when a parse fails.
	 */
	static String fromDate="";
	static String toDate="";
	
	/**
	 * Indexed with Calendar.MONTH or DatePicker's monthOfYear, both 0-based, so index 0 is the
	 * first month.
	 */
	private static String[]	monthValues={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	
	/**
	 * Static so the static DatePickerFragment can write to them without an activity reference, and
	 * they point at the views of the latest created instance. Only the day views, fromDateText and
	 * toDateText, carry text watchers.
	 */
	static CustomFontTextView fromDateMonth;
	static CustomFontTextView toDateMonth;
	
	static CustomFontTextView fromDateText;
	static CustomFontTextView toDateText;
	
	static CustomFontTextView fromDateDay;
	static CustomFontTextView toDateDay;
	
	RelativeLayout fromLay;
	RelativeLayout toLay;
	
	/**
	 * Analytics tracker used to report caught exceptions as non-fatal.
	 */
	Tracker tracker;

	CustomFontTextView report_header;
	/**
	 * Replaced with a new player each time a voice dialog opens. The seek bar, play button and
	 * message fields below are rebound to that dialog the same way.
	 */
	public MediaPlayer myPlayer;
	private final Handler handler = new Handler();
	/**
	 * Delay in milliseconds between seek bar and remaining-time refreshes while audio plays.
	 */
	private static final int UPDATE_FREQUENCY = 500;
	/**
	 * Posted on the UI handler. Each run of updatePosition reposts it, so the tick continues until
	 * removeCallbacks is called.
	 */
	private final Runnable updatePositionRunnable = new Runnable() {
		@Override
		public void run() {
			updatePosition();
		}
	};

	SeekBar playseekbar;
	/**
	 * isStarted is true once a file is loaded and false after stopPlay, and it decides between
	 * resuming and a fresh load. isMoveingSeekBar is true only while the user drags the seek bar.
	 */
	boolean isStarted;
	boolean isMoveingSeekBar;
	TextView textVoiceMsg;
	ImageView play_audio;
	boolean recording;
	/**
	 * Track duration in milliseconds from the last startPlay, used to compute the remaining time.
	 */
	double finalTime = 0;
	String fontName="";
	Typeface helveticaFont;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_form_fields_summary_overall_layout);

		fontName=getResources().getString(R.string.gotham_book);
		// Typeface loaded from the assets fonts folder under the name in the gotham_book string,
		// applied to each row's name text.
		helveticaFont = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);

		params=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		params1=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT,0.4f);
				
		params1.setMargins(3, 3, 3, 3);
		
		params1.setMargins(3, 3, 3, 3);
		
		fromDateText=(CustomFontTextView) findViewById(R.id.fromDateId);
		toDateText=(CustomFontTextView) findViewById(R.id.toDateId);
		fromDateMonth=(CustomFontTextView) findViewById(R.id.fromDateMonth);
		toDateMonth=(CustomFontTextView) findViewById(R.id.toDateMonth);
		fromDateDay=(CustomFontTextView) findViewById(R.id.fromDateDay);
		toDateDay=(CustomFontTextView) findViewById(R.id.toDateDay);
		
		fromLay=(RelativeLayout) findViewById(R.id.fromLayout);
		toLay=(RelativeLayout) findViewById(R.id.toLayout);

		report_header = (CustomFontTextView) findViewById(R.id.report_header);
		
		// The cast requires the application class to be GoogleAnalyticsApplication, otherwise this
		// throws ClassCastException.
		tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
	
		// The intent must carry extras, since a missing bundle throws NullPointerException here.
		cid = this.getIntent().getExtras().getString("sid");
		
		nid = this.getIntent().getExtras().getString("nid");
		
		cust_guid = this.getIntent().getExtras().getString("customer_id");
		
		getSupportActionBar().setTitle(this.getIntent().getExtras().getString("name"));
		
		periodicReportListView = (LinearLayout)findViewById(R.id.done_list_view);
		
		/*applying search filter*/
		fromLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					// Clears any error mark on the day text before opening the picker in from
					// mode. The picker result, not this click, updates the dates.
					fromDateText.setError(null);
					new DatePickerFragment(true).show(getFragmentManager(), "datePicker");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		fromDateText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					
					// Any non-empty from day reruns the query using whatever toDate currently
					// holds. The to watcher below also requires the from day.
					if(!s.toString().trim().isEmpty()){
					System.out.println("from unix>>"+fromDate);
					
					// getReportDetailsData must run first, because setReportDetailsData renders
					// the list it builds.
					getReportDetailsData();
						
					setReportDetailsData();
			
				}
			}
		});
		
		toLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					toDateText.setError(null);
					new DatePickerFragment(false).show(getFragmentManager(), "datePicker");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		
		toDateText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Both day texts must be non-empty, so the to side refreshes only once a from date
				// is shown.
				if(!fromDateText.getText().toString().trim().isEmpty() && !s.toString().trim().isEmpty()){
		
					getReportDetailsData();
					
					setReportDetailsData();
		
				}
			}
		});
		

		

		Calendar calendar = Calendar.getInstance();
	    // The from_date extra is unix seconds as a decimal string, scaled here to milliseconds. A
	    // missing or non-numeric value throws uncaught. The calendar uses the device time zone,
	    // while getUnixTimeFromDate parses as GMT.
	    calendar.setTimeInMillis(Long.parseLong(this.getIntent().getExtras().getString("from_date"))*1000L);
	    Date date = calendar.getTime();
		// "dd-MM-yyyy" produces the dash-separated day, month and year that getUnixTimeFromDate
		// splits.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate = simpleDateFormat.format(date);
		
		getUnixTimeFromDate(formattedDate,true,true);
		
		// This setText fires the from watcher, so a query runs here with the new fromDate. That is
		// why fromDate must be set above first.
		fromDateText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		fromDateMonth.setText(monthValues[(calendar.get(Calendar.MONTH))]);
		fromDateDay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		
		getUnixTimeFromDate(formattedDate,true,true);
		
		Calendar calendar1 = Calendar.getInstance();
		
	      // Today's date in the device time zone becomes the end of the window.
	      date = calendar1.getTime();
			
			simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
			
			 formattedDate = simpleDateFormat.format(date);
			
		   // Stores toDate at 18:29:00 GMT of today. The day text set next then fires the to
		   // watcher for a query with both bounds.
		   getUnixTimeFromDate(formattedDate,true,false);
		
		toDateText.setText(String.valueOf(calendar1.get(Calendar.DAY_OF_MONTH)));
		toDateMonth.setText(monthValues[calendar1.get(Calendar.MONTH)]);
		toDateDay.setText(String.valueOf(calendar1.get(Calendar.YEAR)));
		
	}
	
	private void setReportDetailsData() {

		try{
		// Clearing first keeps rows from an earlier window from staying on screen.
		periodicReportListView.removeAllViews();
		
		PeriodicReportDetailsListAdapter adapter=new PeriodicReportDetailsListAdapter(ReportFieldsSubmissionActivity.this,R.layout.activity_form_fields_summary_layout, periodicDoneCombineDetailsList);
				
		// Rows are built by calling getView directly with no convertView or parent, so each is
		// freshly inflated and none is recycled. All rows stay in memory at once.
		for (int i = 0; i < adapter.getCount(); i++) {
             View item = adapter.getView(i, null, null);
             periodicReportListView.addView(item);
         }
		}catch(Exception e){
			
		}
	}

	private void getReportDetailsData() {
		try{
			// Map from submission id to its submitted time for this customer and nid between
			// fromDate and toDate. It scopes both queries below.
			HashMap<Integer, String> periodicDoneReportCodesHashMap=garvezoDatabaseHandler.getSubmittedReportSubmittedTimeBySidList(cust_guid, nid,fromDate,toDate);
			
			// Keyed by "sid_fieldId" strings, with the points string for that answer as the value.
			HashMap periodicDoneFieldsResponseHashMap=garvezoDatabaseHandler.getSubmittedFieldsResponseSidCidHashMap(periodicDoneReportCodesHashMap,nid,cid);
			
			
			periodicReportDataList=garvezoDatabaseHandler.getSubmittedReportDetailsByKey("", cid,periodicDoneReportCodesHashMap,false);
			
			System.out.println("sidcid size>>>"+periodicDoneFieldsResponseHashMap.size());
			
			System.out.println("all fileds size>>>"+periodicReportDataList.size());
			
			periodicDoneCombineDetailsList=new ArrayList<>();
			
			// Key of the last entry appended; a row whose key matches it is folded into that
			// entry.
			String previousSidFid="";
			
			for(WebformReportDataBean reportDataBean:periodicReportDataList){
				
				PeriodicDoneReportDetailsBean detailsBean=new PeriodicDoneReportDetailsBean();
				
				detailsBean.setFieldValue(reportDataBean.getFieldValue());
				detailsBean.setFieldType(reportDataBean.getFieldType());
				
				// For example, sid 7 and field id 12 give "7_12".
				String sidfid=String.valueOf(reportDataBean.getSid())+"_"+String.valueOf(reportDataBean.getFieldId());
				
				// Missing points default to "0", which the select branch of getView can parse.
				if(periodicDoneFieldsResponseHashMap.get(sidfid)!=null){
					detailsBean.setPoints((String) periodicDoneFieldsResponseHashMap.get(sidfid));
				}else{
					detailsBean.setPoints("0");
				}
				
				// Rows whose sid has no time in the map get "", and getView then leaves the name
				// text as the layout set it.
				if(periodicDoneReportCodesHashMap.get(reportDataBean.getSid())!=null){
					detailsBean.setSubmittedDate(periodicDoneReportCodesHashMap.get(reportDataBean.getSid()));
				}else{
					detailsBean.setSubmittedDate("");
				}
				// Only adjacent rows merge: rows 7_12 "A", 7_12 "B", 7_13 "C" give two entries,
				// "A,B" and "C", while 7_12 appearing again after 7_13 starts a new entry. A
				// merged entry keeps the points and date of its first row.
				if(!sidfid.equals(previousSidFid)){
					
					periodicDoneCombineDetailsList.add(detailsBean);
					
					previousSidFid=sidfid;
					
				}else{
					
					
					String previousValue=periodicDoneCombineDetailsList.get(periodicDoneCombineDetailsList.size()-1).getFieldValue();
					
			periodicDoneCombineDetailsList.get(periodicDoneCombineDetailsList.size()-1).setFieldValue(previousValue+","+reportDataBean.getFieldValue());
				}
			}
			
			System.out.println("combined fileds size>>>"+periodicDoneCombineDetailsList.size());
			
		}catch(Exception e){
			// A throw inside the loop leaves the list partly built. The error is also sent to
			// analytics as non-fatal.
			e.printStackTrace();
			
			tracker.send(new HitBuilders.ExceptionBuilder()
			.setDescription(new StandardExceptionParser(getApplicationContext(),
					null) // Context and optional collection of package names
			// to be used in reporting the exception.
					.getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception
					// occurred.
							e)) // The exception.
			.setFatal(false) // False indicates a handled exception was thrown by
			// your app.
			.build());
		}
		
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the bar shows only the up button.
		return true;
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The custom transition is applied after super.onBackPressed finishes the activity.
		overridePendingTransition(R.anim.right_in_details,
				R.anim.right_out_left_in_details);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The up arrow goes through onBackPressed so it uses the same transition.
		case android.R.id.home:
			onBackPressed();
			break;

		

		default:
			break;
		}
		// Returns true for every item, so the framework never handles a selection itself.
		return true;
	}
	
	

	/**
	 * Scales to the screen width and height with CROP logic and recycles the input, so the caller
	 * must not use b afterwards. Returns null when b is null or scaling throws.
	 */
	protected Bitmap cropBitmap(Bitmap b) {

		Bitmap scaledBitmap = null;
try{
		if (b != null) 
		{
			scaledBitmap = ImageScalingUtilities.createScaledBitmap(b, GarvezoUtil.getWidth(ReportFieldsSubmissionActivity.this), GarvezoUtil.getHeight(ReportFieldsSubmissionActivity.this), ImageScalingUtilities.ScalingLogic.CROP);
			b.recycle();
		}

	
}catch(Exception e){}
	

		return scaledBitmap;

	}
	
	
	/**
	 * Decodes a file into a bitmap through its file descriptor. Returns null when the file cannot
	 * be opened or read, and the stream is closed in finally.
	 */
	public Bitmap convertBitmap(String path) {

		Bitmap bitmap = null;
		System.gc();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = false;
		opt.inPurgeable = true; 
		opt.inInputShareable = true;
		// 32 KB scratch buffer for the decoder.
		opt.inTempStorage = new byte[32 * 1024];
		FileInputStream fs = null;

		File file = new File(path);

		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		if (fs != null)
			try {
				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opt);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		return bitmap;
	}

	/**
	 * Same as cropBitmap with FIT logic, but b must be non-null and any exception propagates. The
	 * input is recycled.
	 */
	protected Bitmap fitBitmap(Bitmap b) {

		Bitmap unscaledBitmap = ImageScalingUtilities.createScaledBitmap(b, GarvezoUtil.getWidth(ReportFieldsSubmissionActivity.this), GarvezoUtil.getHeight(ReportFieldsSubmissionActivity.this),
				ImageScalingUtilities.ScalingLogic.FIT);

		b.recycle();
		return unscaledBitmap;
	}

	// Parses a "d-M-yyyy" date as GMT, stores it in fromDate (start of day) or toDate (18:29:00) and returns the unix seconds
	private static long getUnixTimeFromDate(String date, boolean isDate, boolean isFrom) {
		// Stays 0 when parsing fails or isDate is false, so callers get 0 and fromDate and toDate
		// keep their old values.
		long unixTime = 0L;
		try {
			String[] dateParts = date.split("-");

			String day;
			// Single-digit parts are zero-padded: day 5 and month 3 become "05" and "03", giving
			// the fixed-width digits "yyyyMMddHHmmss" expects.
			if (dateParts[0].length() == 1) {
				day = "0" + dateParts[0];
			} else {
				day = dateParts[0];
			}

			String month;
			if (dateParts[1].length() == 1) {
				month = "0" + dateParts[1];
			} else {
				month = dateParts[1];
			}

			// Fewer than three dash-separated parts throw ArrayIndexOutOfBoundsException, which
			// the catch below absorbs.
			String year = dateParts[2];

			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

			// isFrom picks which static bound is written. The two bounds of one day are 66540
			// seconds (18 h 29 min) apart.
			if (isDate && isFrom) {
				unixTime = dateFormat.parse(year + month + day + "000000").getTime();
				fromDate = String.valueOf(unixTime / 1000L);
			} else if (isDate && !isFrom) {
				unixTime = dateFormat.parse(year + month + day + "182900").getTime();
				toDate = String.valueOf(unixTime / 1000L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Milliseconds from Date.getTime become whole seconds here.
		return unixTime / 1000L;
	}
	
	/**
	 * isFrom is kept in the arguments as well, so a picker that the framework recreates through
	 * the no-arg constructor still sets the date it was opened for.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		/**
		 * Today's date, used as the dialog's start, so the picker opens on today and not on the
		 * date already shown.
		 */
		int tyear,tmonth,tday;
		
		/**
		 * Which bound this picker edits, restored from the arguments in onCreateDialog.
		 */
		boolean isFrom;
		
		/**
		 * Used by the framework when it recreates the fragment; isFrom then comes from the saved
		 * arguments.
		 */
		public DatePickerFragment() {
			super();
		}


		public DatePickerFragment(boolean isFrom) {
			super();
			this.isFrom = isFrom;
			Bundle arguments = new Bundle();
			arguments.putBoolean("isFrom", isFrom);
			setArguments(arguments);
		}


		@Override
		public Dialog onCreateDialog(Bundle datePickerDialog){
			// Arguments are set only by the boolean constructor, so they may be null, and isFrom
			// then stays false.
			if (getArguments() != null) {
				isFrom = getArguments().getBoolean("isFrom");
			}
			
			final Calendar c = Calendar.getInstance();

			tyear = c.get(Calendar.YEAR);

			tmonth = c.get(Calendar.MONTH);

			tday = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, tyear, tmonth,tday);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			final Calendar c1=Calendar.getInstance();
			
				// The month is shifted to 1-based: month index 2 and day 5 give "5-3-" plus the
				// year, which getUnixTimeFromDate pads.
				final String date=String.valueOf(dayOfMonth)+"-"+String.valueOf(monthOfYear + 1)+"-"+String.valueOf(year);

			
			
				String pre_year=String.valueOf(tyear);
				
				String pre_month=String.valueOf(tmonth+1);
				String pre_day=String.valueOf(tday);
				
				// Updates fromDate or toDate before any view changes, so the watcher query fired
				// by the setText below sees the new bound.
				long longUnix=getUnixTimeFromDate(date,true,isFrom);
				
				
				
				c1.setTimeInMillis(longUnix * 1000L);

				

				if (isFrom) {
					
					// Only this day text has a watcher, so the query runs here, before the month
					// and year views change. The query reads fromDate, not the views.
					fromDateText.setText(String.valueOf(dayOfMonth));
					fromDateMonth.setText(monthValues[monthOfYear]);
					fromDateDay.setText(String.valueOf(year));
					
					

				} else {
					
					// Fires the to watcher, which queries only when the from day text is
					// non-empty.
					toDateText.setText(String.valueOf(dayOfMonth));
					toDateMonth.setText(monthValues[monthOfYear]);
					toDateDay.setText(String.valueOf(year));
				
					
				} 
				
				
	

			
		}
	}
	
	/**
	 * Adapter over the merged entries with only getView overridden. The activity calls getView
	 * directly rather than attaching the adapter to a list view.
	 */
	class PeriodicReportDetailsListAdapter extends ArrayAdapter<PeriodicDoneReportDetailsBean> {

        Context context;
        int resourceId;
        private List<PeriodicDoneReportDetailsBean> items;

        public PeriodicReportDetailsListAdapter(Context context, int resourceId,
                List<PeriodicDoneReportDetailsBean> items) {
            super(context, resourceId, items);
            this.items = items;
            this.context = context;
            this.resourceId = resourceId;

        }

        /**
         * Caches the row's child views on the row tag, so a reused row skips findViewById.
         */
        private class ViewHolder {
            TextView name;
            TextView value;
            ImageView voice_camera;
            TextView points;
            

            ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.name);
                value = (TextView) view.findViewById(R.id.value);
                 voice_camera = (ImageView) view.findViewById(R.id.voice_camera);
                points = (TextView) view.findViewById(R.id.points);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;

            final ViewHolder holder;

            // With convertView null, as setReportDetailsData passes it, a new row is inflated on
            // every call.
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.activity_form_fields_summary_layout, parent, false);
                holder = new ViewHolder(view);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            
            // Looked up on each call rather than held in the holder, and touched only for video
            // entries.
            VideoView videoView = (VideoView) view.findViewById(R.id.voice_video);
            
            try{
            	
            	holder.name.setTypeface(helveticaFont);
            	
            	// An empty submitted date leaves the name text as the layout gave it.
            	if(!periodicDoneCombineDetailsList.get(position).getSubmittedDate().isEmpty()){
            	
            holder.name.setText(GarvezoUtil.getDateAndTime(periodicDoneCombineDetailsList.get(position).getSubmittedDate()));
            	}

            holder.points.setText(periodicDoneCombineDetailsList.get(position).getPoints());
			
			// The field type decides the branch, compared case-insensitively. Voice, video and
			// photo show media, and every other type shows text.
			if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("voice")) 
			{
				holder.voice_camera.setVisibility(View.VISIBLE);

				// Starts with the voice_off icon; tapping it opens the player dialog for the file.
				holder.voice_camera.setImageResource(R.drawable.voice_off);

				final String fileName = periodicDoneCombineDetailsList.get(position).getFieldValue();

			
				holder.voice_camera.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The file is under the app's external files voice directory, in a folder
						// named after nid, as the field value plus ".mp3".
						File file = new File(getExternalFilesDir(GarvezoUtil.VOICE_DIRECTORY_NAME) + File.separator + nid + File.separator + File.separator + fileName + ".mp3");

						
						String path=file.getPath();

						startVoiceDialogBox(path);

					}
				});
			

			} 
			else if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("video")) {
				// Shown for every video entry, but a path is attached only when the file exists on
				// disk.
				videoView.setVisibility(View.VISIBLE);
				File f = new File(periodicDoneCombineDetailsList.get(position).getFieldValue());

				if(f.exists())
				{

					videoView.setVideoPath(periodicDoneCombineDetailsList.get(position).getFieldValue());
					// Seeks 3 ms into the video.
					videoView.seekTo(3);

					videoView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							 // onTouch runs for each event of a gesture, such as down and up, and
							 // returning false leaves the event unconsumed.
							 showVideo(periodicDoneCombineDetailsList.get(position).getFieldValue());
							return false;
						}
					});
					
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
						
						@Override
						public void onPrepared(MediaPlayer arg0) {
							// Once prepared, the frame at 3 microseconds is read from the file and
							// set as the view's background. An OutOfMemoryError falls back to
							// seeking again.
							MediaMetadataRetriever mdr = new MediaMetadataRetriever();
			                mdr.setDataSource(f.getPath());
			                try{
			                Bitmap b = mdr.getFrameAtTime(3);
			                videoView.setBackground(new BitmapDrawable(b));
			                }
			                catch(OutOfMemoryError  error){
			                	videoView.seekTo(3);
			                }
						}
						
					});
				}
				
			}
			else if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("photo")) 
			{
				holder.voice_camera.setVisibility(View.VISIBLE);

				// Passes 50 and 50 as the size arguments for the thumbnail. On null the layout's
				// image stays.
				final Bitmap bitmap = GarvezoUtil.decodeBitmapPath(periodicDoneCombineDetailsList.get(position).getFieldValue(),
						50, 50);

				if (bitmap != null) {

					holder.voice_camera.setImageBitmap(bitmap);

				}


				holder.voice_camera.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping opens the image dialog, decoded with 300 and 300 as its size
						// arguments.
						showImage(periodicDoneCombineDetailsList.get(position).getFieldValue());
					}

			});

        	}
			else {

				String filedValue=periodicDoneCombineDetailsList.get(position).getFieldValue();
                if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("date")) 
                {

                	// Date and time values are reformatted through GarvezoUtil with the context;
                	// other text types are shown as stored.
                	String date= GarvezoUtil.changeDateFormat(context,filedValue);
                	holder.value.setText(date);
				}
                
                else if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("time")) 
                {

                	
                	String time= GarvezoUtil.changeTimeFormat(context,filedValue);
                	holder.value.setText(time);

				}
				else if (periodicDoneCombineDetailsList.get(position).getFieldType().equalsIgnoreCase("select")) {

					// A comma means several options are present, either stored or joined by the
					// merge step. Values pair with the comma-separated points by index.
					if (filedValue.contains(",")) {
						String[] valuesArray=filedValue.split(",");
						
						String[] pointsArray=periodicDoneCombineDetailsList.get(position).getPoints().split(",");
						
						String commaSeparatedString="";
						
						double totalPoints=0;
						
						
						for(int i=0;i<valuesArray.length;i++){
							
							String points="0";
							
							// An option with no matching points counts as "0".
							if(i<pointsArray.length && pointsArray[i]!=null){
								points=pointsArray[i];
							}
							
							
							// For example, "Red,Blue" with points "2,0.5" gives "Red - 2 Points"
							// and "Blue - 0.5 Points" on two lines, with a total of 2.5.
							commaSeparatedString+=valuesArray[i]+" - "+points+" Points";
							
							// A non-numeric points string throws NumberFormatException, which is
							// caught below and reported.
							totalPoints+=Float.parseFloat(points);
							
							if(i!=valuesArray.length-1){
								commaSeparatedString+="\n";
							}
						}
						
						// to truncate 2.0 point to 2 or  keep 2.4 point as it is in the report detail page
						if(totalPoints%1==0){
							holder.points.setText(String.format("%.0f",totalPoints));
						}else{
							// Other totals are rounded to one decimal place, so 2.25 shows as
							// "2.3".
							holder.points.setText(String.format("%.1f",totalPoints));
						}
						
						holder.value.setText(commaSeparatedString);

							
					}else {
						// A single option is shown as is, with the points text already set from
						// the entry.
						holder.value.setText(filedValue);
					}

				} else {

					holder.value.setText(filedValue);

				}
                
    				// Hides the media icon on text rows.
    				holder.voice_camera.setVisibility(View.GONE);

            }

			
            
           
           
        }
            
            catch(Exception e){
            	e.printStackTrace();
            	 // Any failure in a row is reported to analytics as non-fatal, and the row is
            	 // still returned with whatever fields were set.
            	 tracker.send(new HitBuilders.ExceptionBuilder()
    				.setDescription(new StandardExceptionParser(getApplicationContext(), null) // Context and optional collection of package names
    						// to be used in reporting the exception.
    						.getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception
    								// occurred.
    								e)) // The exception.
    				.setFatal(false) // False indicates a handled exception was thrown by
    				// your app.
    				.build());
            }
            
            return view;
        }

    }
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, final View view,
			final int position, long id) {

	}

	/**
	 * Builds the non-cancelable voice player dialog. Only the save button closes it, and that
	 * button stops playback first.
	 */
	private void startVoiceDialogBox(final String path){

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogview = li.inflate(R.layout.custom_alert_player, (ViewGroup) findViewById(R.id.containerId));

		ImageView image_mic = (ImageView) dialogview.findViewById(R.id.imageMicVoice);
		play_audio = (ImageView) dialogview.findViewById(R.id.play_image);
		Button save = (Button) dialogview.findViewById(R.id.save_dialog);
		AlertDialog.Builder alert = new AlertDialog.Builder(ReportFieldsSubmissionActivity.this);
		alert.setView(dialogview);


		final AlertDialog alertDialog = alert.create();
		alertDialog.setCancelable(false);
		playseekbar = (SeekBar) dialogview.findViewById(R.id.seekbar);
		textVoiceMsg = (TextView) dialogview.findViewById(R.id.textviewVoiceMessage);

		myPlayer = new MediaPlayer();
		myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
				textVoiceMsg.setText("Click to play again");
			}
		});
		myPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false makes MediaPlayer call the completion listener after an error,
				// so errors also run stopPlay and show the replay text.
				return false;
			}
		});

		playseekbar.setOnSeekBarChangeListener(new SeekBar. OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isMoveingSeekBar = false;
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isMoveingSeekBar = true;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The guard stops the programmatic setProgress in updatePosition from seeking the
				// player, so only drags seek. Progress is in milliseconds because the max is the
				// duration.
				if(isMoveingSeekBar) {
					myPlayer.seekTo(progress);
					Log.i("OnSeekBarChangeListener","onProgressChanged");
				}
			}
		});

		play_audio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Highlights the button while it is pressed; returning false lets the click
				// listener still fire.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					play_audio.setBackgroundColor(Color.parseColor("#20D5D2"));
				else if(event.getAction() == MotionEvent.ACTION_UP)
					play_audio.setBackgroundColor(Color.TRANSPARENT);
				return false;
			}
		});

		play_audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Handles three states. Playing pauses and stops the tick. Paused with isStarted
				// resumes and restarts the tick. Otherwise startPlay loads the file from the
				// beginning, as after completion or save.
				if (myPlayer.isPlaying()) {
					handler.removeCallbacks(updatePositionRunnable);
					myPlayer.pause();
					play_audio.setImageResource(R.drawable.icon_play);
					textVoiceMsg.setText("Paused...");

				} else {
					if (isStarted) {

						myPlayer.start();
						play_audio.setImageResource(android.R.drawable.ic_media_pause);
						textVoiceMsg.setText("Playing...");
						updatePosition();
					} else {

						play_audio.setImageResource(android.R.drawable.ic_media_pause);
						startPlay(path);
						textVoiceMsg.setText("Playing...");
					}
				}
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops and resets the player before dismissing, which also clears the pending
				// tick.
				stopPlay();
				alertDialog.dismiss();

			}
		});

		alertDialog.show();
	}
	private void startPlay(String mFileName) {



		Log.i("Selected: ", mFileName);
		playseekbar.setProgress(0);
		// Stop and reset return the player to its idle state, which setDataSource requires.
		myPlayer.stop();
		myPlayer.reset();
		try {
			myPlayer.setDataSource(mFileName);
			// prepare is synchronous, so the file is read on the UI thread before playback starts.
			myPlayer.prepare();
			myPlayer.start();
			finalTime = myPlayer.getDuration();


		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The seek bar range equals the duration in milliseconds, so progress values are playback
		// positions.
		playseekbar.setMax(myPlayer.getDuration());
		play_audio.setImageResource(android.R.drawable.ic_media_pause);
		updatePosition();
		// Marks the player as loaded, so the next tap pauses or resumes instead of reloading.
		isStarted = true;
	}
	private void stopPlay() {
		// Leaves the player idle so the next startPlay can set the source again; isStarted false
		// forces that reload.
		myPlayer.stop();
		myPlayer.reset();
		play_audio.setImageResource(R.drawable.icon_play);
		handler.removeCallbacks(updatePositionRunnable);
		playseekbar.setProgress(0);
		isStarted = false;
	}

	private void updatePosition() {
		// Removing first keeps a single pending tick even when this is called while one is queued.
		handler.removeCallbacks(updatePositionRunnable);
		playseekbar.setProgress(myPlayer.getCurrentPosition());
		double timeRemaining = finalTime - myPlayer.getCurrentPosition();
		// For example, 125000 ms left gives 2 minutes and 125 - 120 = 5 seconds, shown as "Playing
		// 2 min, 5 sec".
		textVoiceMsg.setText("Playing " + String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining), TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));
		handler.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);
	}
	public void showImage(String path){
		try{

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ReportFieldsSubmissionActivity.this);
			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			ImageView image = new ImageView(this);
			image.setPadding(10, 20, 10, 20);
			// Passes 300 and 300 as the size arguments. Any Throwable, including OutOfMemoryError,
			// is caught and no dialog is shown.
			image.setImageBitmap(GarvezoUtil.decodeBitmapPath(path, 300, 300));
			dialogBuilder.setView(image);
			
			dialogBuilder.create().show();
		}
		catch(Throwable thr){
		}
	}
	
	public void showVideo(String path){
		try{
			System.out.println("gallery video play>>>"+path);
			
			// Hands the path to VideoPlayerActivity with form_flag set to true. Failures are
			// caught and nothing opens.
			Intent videoPlayIntent = new Intent(ReportFieldsSubmissionActivity.this,VideoPlayerActivity.class);
			videoPlayIntent.putExtra("path", path);
			videoPlayIntent.putExtra("form_flag",true);
			startActivity(videoPlayIntent);
			
		}
		catch(Throwable thr){
		}
	}
}
