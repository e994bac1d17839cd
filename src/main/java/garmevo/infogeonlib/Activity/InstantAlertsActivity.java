/*
 * Shows the instant alerts stored in the local database as a list, or an empty-state message when
 * the database returns none. The list is reloaded from the database in onCreate and again on every
 * resume. A swipe-to-refresh fetches alerts from the web service on a background thread, then
 * returns to the UI thread to parse them, store them and rebuild the list from the database. Each
 * row looks up today's response count and unread count in the database on bind. Tapping a row
 * opens the detail screen, and tapping its icon flips the mute flag both in the row's bean and in
 * the database. The cookie and token are read once in onCreate into static fields, and the refresh
 * thread reads them from there.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstantAlertsActivity extends AppCompatActivity {

    Tracker tracker;
    private SharedPreferences sharedPreferences;
    /**
     * Static, so the values are shared by every instance of the activity; they are written in
     * onCreate and read by the refresh thread.
     */
    private static String cookie, token;
    SharedPreferences.Editor editSharedPreferences;

    GarvezoDatabaseHandler garvezoDatabaseHandler;
    List<InstantAlertBean> onDemandList;
    RecyclerViewEmptySupport home_list_view;
    SwipeRefreshLayout swipe_refresh_layout;
    RecyclerView onDemandListView;
    RelativeLayout emptyRelative;
    CustomFontTextView emptyView;
    InstantAlertsAdapter adapter;

    AppBarLayout appBar;
    ImageView im_back,im_search;
    EditText inputSearch;
    CardView cardSearchTop;

    // Called when the activity is first created. //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_alerts);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Instant Alerts");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        appBar = (AppBarLayout)findViewById(R.id.appbar);
        cardSearchTop = (CardView)findViewById(R.id.account_top_view);
        setSupportActionBar(toolbar);
        im_back = (ImageView)findViewById(R.id.im_back_button);
        im_search = (ImageView)findViewById(R.id.search_button);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(InstantAlertsActivity.this);
        onDemandListView = (RecyclerView) findViewById(R.id.lvExp);
        emptyRelative = (RelativeLayout) findViewById(R.id.empty_view);
        emptyView = (CustomFontTextView) findViewById(android.R.id.empty);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);

        editSharedPreferences = sharedPreferences.edit();

        // Only the "Cookie" and "token" entries of the returned map are used, and the key case
        // differs between the two.
        HashMap<String, String> cookieTokenHash = GarvezoUtil.getCookieToken(InstantAlertsActivity.this);

        cookie = cookieTokenHash.get("Cookie");
        token  = cookieTokenHash.get("token");

        onDemandListView.setItemAnimator(new DefaultItemAnimator());
        onDemandListView.setLayoutManager(new WrapContentLinearLayoutManager(InstantAlertsActivity.this, LinearLayoutManager.VERTICAL, false));

        // Obtain the application Tracker for Google Analytics
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        // The tracker must be set before the first list load, because the catch block in
        // onDemandToDoListData reports exceptions through it.
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        //OnDemand List Data from Local DB
        onDemandToDoListData();

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread because it is a network call; the status code is
                        // read from a static field of WebServiceUtil right after the call returns.
                        final String message = WebServiceUtil.callWebServiceInstantAlerts(cookie, token);
                        final String statusCode = WebServiceUtil.responseMessageCode;
                        // getAllAlertForms changes views, so it is posted back to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAllAlertForms(message, statusCode);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    // Called when the activity becomes visible again //

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database each time the activity returns to the foreground, so data
        // written while another screen was in front is shown; on first launch this runs right
        // after the load in onCreate.
        onDemandToDoListData();
    }

    // Called when user leaves activity //

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    // Loads the alert list from the local database

    public void onDemandToDoListData() {
        try {
            onDemandListView.setVisibility(View.VISIBLE);
            onDemandList = garvezoDatabaseHandler.getAllInstantAlerts("");
            // With zero alerts the list is hidden and the empty container with its message is
            // shown instead.
            if (onDemandList.size() == 0) {
                emptyView.setText("You are yet to receive alerts.");
                emptyView.setVisibility(View.VISIBLE);
                onDemandListView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.VISIBLE);

            } else {

                // The adapter keeps this list object, so mute toggles made in its rows change the
                // beans in onDemandList.
                adapter = new InstantAlertsAdapter(InstantAlertsActivity.this, R.layout.form_instant_alert_view, onDemandList);


                onDemandListView.setAdapter(adapter);

                onDemandListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }

    }

    /**
     * Runs on the UI thread with the result of the refresh call. The spinner is stopped first.
     * Only the status "200" leads to parse, store and redisplay; any other status leaves the
     * current list untouched. A null status throws on equals, and the catch stops the spinner,
     * shows a toast and reloads from the database.
     */
    private void getAllAlertForms(String message, String statusCode) {
        try {


            System.out.println("statusCode: " + statusCode);
            System.out.println("message: " + message);

            ArrayList<InstantAlertBean> list = new ArrayList<>();
            swipe_refresh_layout.setRefreshing(false);

            if(statusCode.equals("200")){
                list = JSONUtil.parseJSONInstantAlerts(message);
                if(list.size()>0){
                    // "Updated" is shown only when the insert reports a positive count, so an
                    // empty response gives no toast.
                    if(garvezoDatabaseHandler.insertAllInstantAlerts(list)>0){
                        Toast.makeText(InstantAlertsActivity.this, "Updated", Toast.LENGTH_SHORT).show();
                    }
                }

                adapter = new InstantAlertsAdapter(InstantAlertsActivity.this,R.layout.form_instant_alert_view,list);
                adapter.notifyDataSetChanged();

                // The list shown afterwards is read back from the database, not taken from the
                // response, so it holds everything stored and not only what was just fetched.
                onDemandList = garvezoDatabaseHandler.getAllInstantAlerts("");
                if(onDemandList.size()==0){
                    emptyView.setText("You are yet to receive alerts.");
                    emptyView.setVisibility(View.VISIBLE);
                    onDemandListView.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.VISIBLE);
                }else{
                    onDemandList = garvezoDatabaseHandler.getAllInstantAlerts("");
                    adapter = new InstantAlertsAdapter(InstantAlertsActivity.this, R.layout.form_instant_alert_view, onDemandList);

                    onDemandListView.setAdapter(adapter);
                    onDemandListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.GONE);
                }

            }

        }catch(Exception e){
            e.printStackTrace();
            swipe_refresh_layout.setRefreshing(false);
            Toast.makeText(InstantAlertsActivity.this, "Unable to refresh alerts", Toast.LENGTH_SHORT).show();
            onDemandToDoListData();
        }
    }


    /**
     * Binds InstantAlertBean items to rows. Each bind makes two database queries keyed by the
     * alert's discussion token.
     */
    public class InstantAlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<InstantAlertBean> items;
        int resourceId;
        Context context;

        public InstantAlertsAdapter(Context context, int resourceId, List<InstantAlertBean> items) {
            this.items = items;
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.form_instant_alert_view, null);
            return new ListHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ListHeaderViewHolder headerHolder = (ListHeaderViewHolder) holder;
            // The row title is the bean's title, set again on every bind because views are
            // recycled.
            headerHolder.name.setText(items.get(position).getTitle());
            String discussionToken = items.get(position).getDiscussion_token();


            // With a count of 0 the text is "no submissions for today", with 1 it is "1 response
            // for today", and with 3 it is "3 responses for today".
            int responseCount = garvezoDatabaseHandler.getResponseCount(discussionToken);
            if (responseCount == 0) {
                headerHolder.responseCount.setText("no submissions for today");
            } else if (responseCount == 1) {
                headerHolder.responseCount.setText(responseCount+" response for today");
            } else {
                headerHolder.responseCount.setText(responseCount+" responses for today");
            }

            // Only "1" shows the mute icon; any other value shows the notification icon.
            if(items.get(position).getMuteStatus().equals("1")){
                headerHolder.ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
            }else{
                headerHolder.ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification));
            }

            // The unread badge is shown only for a positive count and hidden otherwise, so a
            // recycled row never keeps an old badge.
            int notifCount = garvezoDatabaseHandler.getUnreadAlertCount(discussionToken);
            if(notifCount>0){
                headerHolder.notifCount.setText(String.valueOf(notifCount));
                headerHolder.notifCount.setVisibility(View.VISIBLE);
            }else{
                headerHolder.notifCount.setVisibility(View.GONE);
            }


        }

        /**
         * Handles taps on the whole row (llParent) and on the bell icon, telling them apart by
         * view id in onClick.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView name,responseCount,notifCount;
            ImageView ivNotification;
            LinearLayout llParent;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
                responseCount = (TextView) itemView.findViewById(R.id.responseCount);
                notifCount = (TextView) itemView.findViewById(R.id.notifCount);
                ivNotification = (ImageView) itemView.findViewById(R.id.ivNotification);
                llParent = (LinearLayout) itemView.findViewById(R.id.llParent);

                ivNotification.setOnClickListener(this);
                llParent.setOnClickListener(this);
                ivNotification.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getPosition gives the row's position at tap time, and the bean is taken from the
                // adapter's list at that position.
                InstantAlertBean alertBean = items.get(getPosition());

                if(v.getId()==R.id.llParent){

                    // The detail screen gets the alert's ids, token, status, title, mute status
                    // and exception time as extras.
                    Intent in = new Intent(InstantAlertsActivity.this,InstantAlertDetailsActivity.class);
                    in.putExtra("alertid",alertBean.getAlertId());
                    in.putExtra("aid",alertBean.getAid());
                    in.putExtra("nid",alertBean.getNid());
                    in.putExtra("discussion_token",alertBean.getDiscussion_token());
                    in.putExtra("status", alertBean.getStatus());
                    in.putExtra("title", alertBean.getTitle());
                    in.putExtra("mutestatus",alertBean.getMuteStatus());
                    in.putExtra("exception_time",alertBean.getException_time());
                    startActivity(in);


                }else if (v.getId()==R.id.ivNotification){

                    // Flips "1" to "0" and "0" to "1", updating the icon and the bean. Any other
                    // value changes neither the icon nor the bean, and that same value is written
                    // back to the database.
                    String muteStatus = alertBean.getMuteStatus();

                    if(muteStatus.equals("1")){
                        items.get(getPosition()).setMuteStatus("0");
                        ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification));
                        muteStatus="0";
                    }else if(muteStatus.equals("0")){
                        ivNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                        items.get(getPosition()).setMuteStatus("1");
                        muteStatus="1";
                    }

                    // alertBean is the same object as items.get(getPosition()), so the bean
                    // already holds the new value when the database is updated by alert id.
                    garvezoDatabaseHandler.toggleMuteStatus(alertBean.getAlertId(),muteStatus);

                }

            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button, and every item reports itself as
        // handled by returning true.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }
        return true;
    }
}
