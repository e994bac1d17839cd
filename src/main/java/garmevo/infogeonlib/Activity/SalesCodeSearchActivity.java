/*
 * Shows a searchable list of code records and returns the picked record's "1" value to the caller.
 * Records are read from SQLite on a worker thread and handed to the UI thread, where
 * CodeSearchAdapter renders each one as header/value rows. When online, two server pulls run at
 * start and on swipe: header rows are stored in onPostExecute, value rows are stored in the
 * background, and a successful value pull reloads the list from the database. The two "pulled
 * time" preferences are sent with each request and updated after each stored response. Typing in
 * the search field drives the adapter's ItemFilter.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Callers read "pos" and "valueId" from the result set when a row is picked.
 */
public class SalesCodeSearchActivity extends AppCompatActivity {
    SweetAlertDialog pDialog;

    Typeface helveticaFont;
    /**
     * Main-thread handler that getOfflineData uses to get from its worker thread back to view
     * updates.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Same value as Activity.RESULT_OK; passed to setResult when a row is picked.
     */
    int RESULT_OK = -1;
    CodeSearchAdapter code_adapter;
    SwipeRefreshLayout swipeView;
    ListView codeListView;
    /**
     * Records keyed by integer position, each mapping header id to cell text; the adapter and
     * filter look records up by position, so keys are expected to run from 0 without gaps.
     */
    LinkedHashMap<Integer, LinkedHashMap<String, String>> mainValues;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Header id to header name; its key order sets the row order inside every list item.
     */
    LinkedHashMap<String, String> skuHeaderValue;
    ProgressBar progressBar;
    /**
     * Code names from the database; their count is the adapter's item count and gates the toolbar
     * search action. Empty until local data loads.
     */
    ArrayList<String> dbSkus = new ArrayList<>();
    /**
     * Value of the "pos" extra, -1 when absent; echoed back in the result and, when set, closes
     * the screen after a pick.
     */
    int fromCodeForm = -1;
    RelativeLayout emptyRelative;
    ActionBar actionBar;
    String fontName = "";
    EditText inputSearch;
    CardView cardSearchTop;
    ImageView im_back;
    RelativeLayout overView;
    Tracker tracker;
    /**
     * Static, so every instance shares them and each onCreate overwrites them.
     */
    private static String cookie, token;
    private SharedPreferences sharedPreferences;
    Toolbar toolbar;

    /**
     * onCreate
     *
     * @param savedInstanceState SavedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_code_search);
        toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Code Search");
        actionBar = getSupportActionBar();
        emptyRelative = findViewById(R.id.empty_view);
        overView = findViewById(R.id.code_overview);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        HashMap<String, String> cookieTokenMap = GarvezoUtil.getCookieToken(this);
        cookie = cookieTokenMap.get("Cookie");
        token = cookieTokenMap.get("token");
        // -1 marks a launch without a "pos" extra.
        fromCodeForm = getIntent().getIntExtra("pos", -1);
        cardSearchTop = findViewById(R.id.code_top_view);
        inputSearch = findViewById(R.id.ed_code_search);
        im_back = findViewById(R.id.im_back_button);
        progressBar = findViewById(R.id.progressBar);
        swipeView = findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);
        fontName = getResources().getString(R.string.gotham_book);
        helveticaFont = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
        // Mode 0 is MODE_PRIVATE. Both pull times are kept in this "garvezo" file.
        sharedPreferences = getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();
        codeListView = findViewById(R.id.code_listView);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        // A values pull time other than "0" means values were stored before, so the cached list is
        // shown at once while fresh data is fetched.
        if (!sharedPreferences.getString("code_values_pulled_time", "0").equals("0")) {
            setUpLocalData();
        }
        // Both pulls start together; only the values pull reloads the list, and it hides the
        // progress bar when it does not.
        if (GarvezoUtil.isOnline(SalesCodeSearchActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            getCodeSearchHeaderData();
            getCodeSearchValues();
        }
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clearing the text runs the filter with an empty constraint, which restores
                    // the full record set.
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    getSupportActionBar().show();
                } catch (Exception e) {
                }
            }
        });
        codeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if (code_adapter != null) {
                        // The position indexes the filtered map, so after a search the picked
                        // record is the visible one, not the record at that index in the full set.
                        LinkedHashMap<String, String> codeValue = code_adapter.getSelectedItem(i);
                        Intent intent = new Intent();
                        intent.putExtra("pos", fromCodeForm);
                        // "1" is used as the header id whose value is returned.
                        intent.putExtra("valueId", codeValue.get("1"));
                        setResult(RESULT_OK, intent);
                        // Without a "pos" extra the result is set but the screen stays open.
                        if (fromCodeForm != -1) finish();
                    }
                } catch (Exception e) {
                    // Any failure closes the screen; setResult may not have run by then.
                    finish();
                }
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Search opens only once code names have loaded, so the filter has records to work
                // on.
                if (dbSkus.size() > 0) {
                    inputSearch.requestFocus();
                    getSupportActionBar().hide();
                    cardSearchTop.setVisibility(View.VISIBLE);
                    openKeyBoard();
                }
                return true;
            }
        });
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("Swipe", "Refreshing Number");
                // Offline, the refresh stops the spinner at once and shows a notice instead of
                // pulling.
                if (GarvezoUtil.isOnline(SalesCodeSearchActivity.this)) {
                    swipeView.setRefreshing(true);
                    getCodeSearchHeaderData();
                    getCodeSearchValues();
                } else {
                    swipeView.setRefreshing(false);
                    Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * setUpLocalData
     * call local database method
     */
    private void setUpLocalData() {
        // The bar is hidden again by getOfflineData's posted runnable once the adapter is in
        // place.
        progressBar.setVisibility(View.VISIBLE);
        // Database reads run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineData();
            }
        }).start();
    }

    /**
     * getOfflineData
     * read data from the sqlite tables and set up the list adapter with it
     * each item in main list represents a single record keyed by header id
     */
    private void getOfflineData() {
        try {
            // Three reads feed the adapter: records by position, header id to name, and the
            // code-name list that sets the item count.
            mainValues = garvezoDatabaseHandler.getAllCodeSkuWithValuesDB();
            skuHeaderValue = garvezoDatabaseHandler.getAllCodeHeaderPairValues();
            dbSkus = garvezoDatabaseHandler.getAllCodeNameValues();
            System.out.println("sku size" + dbSkus.size());
            System.out.println("main size" + mainValues.size());
            // Views may only be touched on the main thread, so adapter setup is posted to refresh.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If any read returned null, no adapter is built and any list already
                        // shown stays.
                        if (mainValues != null && dbSkus != null && skuHeaderValue != null) {
                            code_adapter = new CodeSearchAdapter(SalesCodeSearchActivity.this, R.layout.content_code_search, mainValues, dbSkus, skuHeaderValue);
                            codeListView.setAdapter(code_adapter);
                            // The count comes from the code-name list passed to the ArrayAdapter,
                            // not from mainValues.
                            if (code_adapter.getCount() > 0) {
                                emptyRelative.setVisibility(View.GONE);
                            } else {
                                emptyRelative.setVisibility(View.VISIBLE);
                            }
                            // Each keystroke re-runs the filter against the full record set held
                            // by this adapter.
                            inputSearch.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    try {
                                        code_adapter.getFilter().filter(s);
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when building the adapter fails, so a failed build does not leave
                    // the spinner showing.
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * getCodeSearchHeaderData fetch new code search header data from server and store to sqlite database table
     */
    private void getCodeSearchHeaderData() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The empty string means "nothing to store"; it is returned on a non-200 status or
                // an exception.
                String result = "";
                try {
                    // The last stored header pull time, or "0" before the first, is sent with the
                    // request.
                    String response = WebServiceUtil.callWebServiceCodeSearchHeader(cookie, token, sharedPreferences
                            .getString("code_header_pulled_time", "0"));
                    // The status is read from WebServiceUtil's static field after the call
                    // returns.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        result = response;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                    .currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String data) {
                try {
                    // A body of "null" (any case, surrounding spaces ignored) is treated like an
                    // empty one and leaves the pull time unchanged.
                    if (!data.isEmpty() && !data.trim().equalsIgnoreCase("null")) {
                        // Unlike the values pull, header rows are parsed and written here on the
                        // main thread.
                        long insertRow = garvezoDatabaseHandler.insertCodeSearchHeaderData(JSONUtil.parseJSONCodeHeader(data));
                        System.out.println("code header updated" + insertRow);
                        // The time moves forward only after the insert returns, so a failed parse
                        // or insert leaves the old time for the next pull.
                        editSharedPreferences.putString("code_header_pulled_time", GarvezoUtil.getUnixTime()).commit();
                    }
                } catch (Exception e) {
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                    .currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
            }
        }.execute();
    }

    /**
     * getCodeSearchValues fetch new code search value data from server and store to sqlite database table
     */
    private void getCodeSearchValues() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    String response = WebServiceUtil.callWebServiceCodeSearchValues(cookie, token, sharedPreferences
                            .getString("code_values_pulled_time", "0"));
                    // A non-200 status returns the empty string, which onPostExecute treats as
                    // nothing new.
                    if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        return result;
                    }
                    result = response;
                    if (!result.isEmpty() && !result.trim().equalsIgnoreCase("null")) {
                        // Parsing and insert run on the worker thread, before onPostExecute
                        // decides whether to reload.
                        long insertValues = garvezoDatabaseHandler.insertCodeSearchValues(JSONUtil.parseJSONCodeValues(result));
                        // As for headers, the pull time is committed only after the insert; an
                        // exception skips it.
                        editSharedPreferences.putString("code_values_pulled_time", GarvezoUtil.getUnixTime()).commit();
                        System.out.println("code values updated" + insertValues);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                    .currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String data) {
                try {
                    // A reload happens only for a 200 status and a body longer than 20 characters;
                    // otherwise the bar is just hidden. setUpLocalData shows the bar again and
                    // hides it once the list is rebuilt.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && data.length() > 20) {
                        setUpLocalData();
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Stops the swipe spinner whichever branch ran, covering both the start-up and
                    // the pull-to-refresh calls.
                    swipeView.setRefreshing(false);
                } catch (Exception e) {
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread
                                    .currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
            }
        }.execute();
    }

    /**
     * onCreateOptionsMenu
     *
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_accounts_overview, menu);
        return true;
    }

    /**
     * onOptionsItemSelected
     *
     * @param item MenuItem item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.search_account) {
            // Unlike the toolbar listener, this path does not check whether code names have
            // loaded.
            inputSearch.requestFocus();
            actionBar.hide();
            cardSearchTop.setVisibility(View.VISIBLE);
            openKeyBoard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * openKeyBoard: shows the soft keyboard for the search field after a short delay
     */
    private void openKeyBoard() {
        try {
            // Posted 200 ms later on the search field's queue, so it runs after the click that
            // made the search card visible has finished.
            inputSearch.postDelayed(new Runnable() {
                @Override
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
     * closeKeyBoard: hides the soft keyboard for the search field after a short delay
     */
    private void closeKeyBoard() {
        try {
            // The search field's window token tells the input manager which window's keyboard to
            // hide; the same 200 ms delay applies.
            inputSearch.postDelayed(new Runnable() {
                @Override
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
     * CodeSearchAdapter: Inner class for code search records and implement filterable interface
     */
    public class CodeSearchAdapter extends ArrayAdapter<String> implements Filterable {
        /**
         * Records currently listed, keyed 0..n-1; the filter replaces this map, so getView and
         * getSelectedItem see only matching records.
         */
        public LinkedHashMap<Integer, LinkedHashMap<String, String>> filteredData = new LinkedHashMap<>();
        /**
         * Full record set; every filter run starts from it, and an empty search restores it.
         */
        private LinkedHashMap<Integer, LinkedHashMap<String, String>> originalData;
        TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT);
        /**
         * Weight 0.5 splits each row equally between the header cell and the value cell.
         */
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT, 0.5f);
        Context context;
        private LinkedHashMap<String, String> skuHeader;
        private ItemFilter mFilter;

        /**
         * CodeSearchAdapter: constructor for adapter with its filtered data
         *
         * @param context    Context
         * @param resource   int resource
         * @param filterData List all items for search
         * @param cpObjects  List of code names
         * @param headers    header id to header name pairs
         */
        public CodeSearchAdapter(Context context, int resource, LinkedHashMap<Integer, LinkedHashMap<String, String>> filterData, ArrayList<String> cpObjects, LinkedHashMap<String, String> headers) {
            // The superclass list is the code-name list, so getCount is its size until a filter
            // republishes entries.
            super(context, resource, cpObjects);
            this.filteredData = filterData;
            originalData = new LinkedHashMap<>();
            // Both fields point at the map passed in; the filter only replaces filteredData, so
            // originalData keeps the full set.
            originalData = filterData;
            this.skuHeader = headers;
            this.context = context;
        }

        /**
         * Returns null when the position has no key in the filtered map.
         */
        public LinkedHashMap<String, String> getSelectedItem(int position) {
            LinkedHashMap<String, String> values = filteredData.get(position);
            return values;
        }

        /**
         * getView: to generate and return view layout in this class
         *
         * @param position    int current position in Listview which is going to create
         * @param convertView View current view
         * @param parent      ViewGroup parent group
         * @return View
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // to get the current item in arraylist
            LinkedHashMap<String, String> values = filteredData.get(position);
            ViewHolder holder = null;
            View item = null;
            try {
                // A fresh view is inflated on every call and convertView is not reused, so each
                // item rebuilds its rows.
                item = ((Activity) context).getLayoutInflater().inflate(R.layout.content_code_search, parent, false);
                holder = new ViewHolder();
                holder.original = item.findViewById(R.id.code_listItem);
                // One row per header id, in header order: the left cell shows the header name, the
                // right cell this record's value for that id, both as hint text. Example: headers
                // {"1":"Code","2":"Name"} with record {"1":"A10"} give rows Code|A10 and
                // Name|(blank).
                for (String id : skuHeader.keySet()) {
                    TableRow row = new TableRow(context);
                    TextView txt = new TextView(context);
                    txt.setPadding(5, 5, 5, 5);
                    txt.setHint(skuHeader.get(id));
                    txt.setLayoutParams(params2);
                    txt.setTypeface(helveticaFont);
                    txt.setBackgroundResource(R.drawable.sku_cell_shape);
                    row.addView(txt);
                    TextView txt2 = new TextView(context);
                    try {
                        // A missing value shows as an empty cell.
                        if (values.get(id) != null) {
                            txt2.setHint(values.get(id));
                        } else {
                            txt2.setHint("");
                        }
                    } catch (Exception e) {
                        txt2.setHint("");
                    }
                    txt2.setLayoutParams(params2);
                    txt2.setPadding(5, 5, 5, 5);
                    txt2.setBackgroundResource(R.drawable.sku_cell_shape);
                    txt2.setTypeface(helveticaFont);
                    row.addView(txt2);
                    holder.original.addView(row);
                }
            } catch (Exception e) {
                e.printStackTrace();
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            } catch (OutOfMemoryError e) {
            }
            // The holder is stored as the tag but is not read back in this adapter, since views
            // are not recycled.
            item.setTag(holder);
            return item;
        }

        @Override
        public Filter getFilter() {
            // One filter instance is created on first use and reused for every search.
            if (mFilter == null) {
                mFilter = new ItemFilter();
            }
            return mFilter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every row is clickable, including while a filter is active.
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * ItemFilter: Inner class that filters the code records by the words of the search text
         */
        private class ItemFilter extends Filter {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this method on its own worker thread; it only reads originalData and
                // builds a new map.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                int count = originalData.size();
                LinkedHashMap<Integer, LinkedHashMap<String, String>> filterList = new LinkedHashMap<Integer, LinkedHashMap<String, String>>(
                        count);
                Integer[] pos = new Integer[count];
                LinkedHashMap<String, String> nameList;
                int k = 0;
                // An empty search skips matching and returns the full set.
                if (filterString != null && filterString.length() > 0) {
                    String values = constraint.toString().toLowerCase().trim();
                    // Words are split on single spaces after trimming, so "red 10" gives
                    // ["red","10"]; two spaces in a row add an empty word, which every column
                    // contains.
                    String words[] = values.split(" ");
                    boolean flag;
                    // A record matches if any one column contains all words. Example: for "red
                    // 10", a column "Red Box 10" matches, but separate columns "red" and "10" do
                    // not.
                    for (int i = 0; i < count; i++) {
                        nameList = originalData.get(i);
                        flag = false;
                        for (String header : nameList.keySet()) {
                            // a column matches only when it contains every search word
                            for (int j = 0; j < words.length; j++) {
                                if (nameList.get(header).toLowerCase().contains(words[j])) {
                                    flag = true;
                                } else {
                                    flag = false;
                                    break;
                                }
                            }
                            if (flag == true) {
                                pos[i] = i;
                                // Matches are re-keyed from 0 in original order, keeping the
                                // gap-free integer keys that getView relies on.
                                filterList.put(k, nameList);
                                k++;
                                // Breaking after the first matching column adds each record only
                                // once.
                                break;
                            }
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                } else {
                    synchronized (this) {
                        results.values = originalData;
                        results.count = originalData.size();
                    }
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Runs on the UI thread; swapping filteredData changes what getView and
                // getSelectedItem return.
                filteredData = (LinkedHashMap<Integer, LinkedHashMap<String, String>>) results.values;
                notifyDataSetChanged();
                // Rebuilding the ArrayAdapter's own list with one entry per filtered record keeps
                // getCount equal to the filtered size.
                clear();
                for (int i = 0, l = filteredData.size(); i < l; i++)
                    add(filteredData.get(i).get(0));
                notifyDataSetInvalidated();
            }
        }

        /**
         * ViewHolder: class for define view elements
         */
        private class ViewHolder {
            /**
             * The item's container, which getView fills with header/value rows.
             */
            LinearLayout original;
        }
    }
}
