/*
 * Shows a ranked user leaderboard for the group in ProfileActivityTab.gid, switchable between
 * month-to-date and quarter-to-date. onResume reads the cached leaderboard JSON from the local
 * database. With no cache it fetches the JSON over HTTP in leaderBoardAsyncTask, stores it and
 * parses it. With a cache it parses that at once and starts DownloadLeaderBoardService; the
 * broadcast receiver re-parses from the database when the service reports success. parseJSON is
 * the single path from JSON to screen: it fills the shared parentList, pushes the user's score and
 * rank to ProfileActivityTab and rebuilds the adapter, which reads parentList directly.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.LeaderboardBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserLeaderboardFragment extends Fragment {

    RelativeLayout mtdRL;
    RecyclerView recyclerview;
    LeaderBoardListAdapter my_pins_adapter;
    CustomFontTextView tvMTD,noUsersTv;
    /**
     * leaderboardData holds the raw cached JSON that onResume, the receiver, the async task and
     * the period dialog all parse; an empty string means nothing is cached for the group.
     */
    String uidStored, leaderboardData, userScore, userRank;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    private SharedPreferences sharedPreferences;
    // 1 = month to date, 0 = quarter to date
    static int isMtd=1;
    /**
     * Built once per view in onCreateView and shown only while leaderBoardAsyncTask runs; it is
     * not cancelable, so the user waits for the request to end.
     */
    ProgressDialog progressDialog;
    LeaderboardRequestReceiver receiver;

    /**
     * Bound to the main looper so delayed parses touch views on the UI thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    public static Fragment newInstance() {
        return(new UserLeaderboardFragment());
    }
    /**
     * parseJSON appends to this list without clearing it, so every caller clears it first;
     * otherwise switching period would stack the old rows under the new ones.
     */
    private ArrayList<LeaderboardBean> parentList = new ArrayList<LeaderboardBean>();
    /**
     * A picture equal to this value is treated as "no photo", and the adapter swaps in local
     * avatars for the top five rows.
     */
    String noImageUrl = "https://apps.company.example/sites/all/themes/metronic/assets/images/users/no-image.jpg";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_leaderboard, container, false);
        mtdRL = (RelativeLayout)view.findViewById(R.id.mtdRL);
        mtdRL.requestFocus();
        recyclerview = (RecyclerView)view.findViewById(R.id.recyclerview);
        tvMTD = (CustomFontTextView)view.findViewById(R.id.tvMTD);
        noUsersTv = (CustomFontTextView)view.findViewById(R.id.noUsersTv);
        sharedPreferences = getActivity().getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // Registered each time the view is created and unregistered in onDestroyView, so the
        // receiver lives exactly as long as the view it updates.
        receiver = new LeaderboardRequestReceiver();
        IntentFilter filter = new IntentFilter(LeaderboardRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(receiver, filter);

        return (view);

    }

    /**
     * Reacts to the refresh started in onResume: on success it rereads the group's JSON from the
     * database rather than from the intent, then re-parses it for the currently selected period.
     */
    public class LeaderboardRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.garvezo.intent.action.DATA_PROCESS_LEADERBBOARD_RESPONSE";
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as 0, so only an explicit Success of 1 triggers a re-parse.
            int success = intent.getIntExtra("Success", 0);
            if (success == 1) {
                leaderboardData = garvezoDatabaseHandler.getLeaderboardData(ProfileActivityTab.gid);
                uidStored = sharedPreferences.getString("uid", "");
                parentList.clear();
                parseJSON(leaderboardData, isMtd);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen always shows the cache first and then
        // refreshes it.
        leaderboardData = garvezoDatabaseHandler.getLeaderboardData(ProfileActivityTab.gid);
        uidStored = sharedPreferences.getString("uid","");
        // No cache: the screen stays empty until the network call finishes, and offline the user
        // gets only a toast.
        if (leaderboardData.equals("")) {
            parentList.clear();
            if (GarvezoUtil.isOnline(getActivity())) {
                new leaderBoardAsyncTask().execute();
            } else {
                GarvezoUtil.showCustomToast(getActivity(),
                        "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
            }
        } else {
            parentList.clear();
            // Parsing is posted 100 ms later on the main looper, so it runs after onResume returns
            // and after the click listener below is set.
            refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parseJSON(leaderboardData, isMtd);
                }
            }, 100);
            // An IllegalStateException from starting the background refresh is swallowed, so the
            // cached list still shows even when the service cannot start.
            try {
                if( getActivity() != null ) {
                    Intent intent = new Intent(getActivity(), DownloadLeaderBoardService.class);
                    intent.putExtra("gid",ProfileActivityTab.gid);
                    getActivity().startService(intent);
                }
            } catch (IllegalStateException ise) {
            }
        }

        // Set on every resume; each call replaces the previous listener rather than adding one.
        mtdRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMtdOrQtd();
            }
        });

    }

    /**
     * Expects a top-level object whose "leaderboard" member holds keys "1" (month-to-date) and "2"
     * (quarter-to-date), plus a "leaderboard_updated" time in seconds. m = 1 picks "1" and m = 0
     * picks "2"; no other value selects a block. Any exception, such as a missing key or malformed
     * JSON, is printed and stops the parse, leaving the views unchanged.
     */
    public void parseJSON(String json, int m) {

        try {
            String leadersList = JSONUtil.parseJSONResponse(json, "leaderboard");
            String mtdLeaders = JSONUtil.parseJSONResponse(leadersList, "1");
            String qtdLeaders = JSONUtil.parseJSONResponse(leadersList, "2");

            // Kept in its own try so a missing or bad timestamp only skips the "Last Updated" text
            // and does not stop the list from loading.
            try
            {
                StringBuilder lastUpdateDate = new StringBuilder();
                JSONObject object = new JSONObject(json);
                long timestamp = object.getLong("leaderboard_updated");
                // The server time is in seconds and Date takes milliseconds, hence the factor of
                // 1000: 1,500,000,000 s becomes 1,500,000,000,000 ms.
                Date date = new Date((long)timestamp*1000);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy hh:mm a");
                System.out.println(sdf.format(date));
               // With the pattern "dd/MM/yy hh:mm a", characters 0–7 are the dd/MM/yy date,
               // character 8 is the space, and 9–16 are the hh:mm time followed by a space and a
               // two-character AM/PM marker. The result reads "Last Updated: <date> at <time>".
               lastUpdateDate.append("Last Updated: ").append(sdf.format(date).substring(0, 8) + " at " + sdf.format(date).substring(9, 17));
                ProfileActivityTab.setLastUpdatedDate(String.valueOf(lastUpdateDate));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            JSONObject jsonObj = null;
            if (m == 1) {
                jsonObj = new JSONObject(mtdLeaders);
            } else if (m == 0) {
                jsonObj = new JSONObject(qtdLeaders);
            }
            // Each period block holds this user's own "score" and "rank" beside the "leaders"
            // array. The score is read with String.valueOf, so a numeric or a text value both
            // work.
            JSONArray jsonArr = (JSONArray) jsonObj.get("leaders");
            userScore = String.valueOf(jsonObj.get("score"));
            userRank = jsonObj.get("rank")+"";

            // An empty array hides the list and shows the "no users" text; any rows make the list
            // visible again after an earlier empty result.
            if (jsonArr.length() == 0)
            {
                noUsersTv.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
            }
            else
            {
                noUsersTv.setVisibility(View.GONE);
              recyclerview.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < jsonArr.length(); i++)
            {

                LeaderboardBean bean = new LeaderboardBean();
                JSONObject leadersObj = (JSONObject) jsonArr.get(i);
                // The uid is read as a JSON string and converted, so a numeric uid in the response
                // would fail the cast and abort the parse. The score goes through String.valueOf,
                // so it may be a number or a string.
                bean.setUid(Integer.parseInt((String) leadersObj.get("uid")));
                bean.setFirst_name((String)leadersObj.get("first_name"));
                bean.setLast_name((String)leadersObj.get("last_name"));
                bean.setEmail_id((String)leadersObj.get("email_id"));
                bean.setRole((String)leadersObj.get("role"));
                bean.setScore(Float.parseFloat(String.valueOf(leadersObj.get("score"))));
                bean.setPicture((String)leadersObj.get("picture"));
                parentList.add(bean);
            }

            // Pushes the selected period's score, the group name and the rank to
            // ProfileActivityTab.
            new ProfileActivityTab().setUserPoints(userScore);
            new ProfileActivityTab().setUserGroup(ProfileActivityTab.gName);

            if (userRank.equals("NA")) {
                new ProfileActivityTab().setUserRank("NA");
            } else {
                new ProfileActivityTab().setUserRank(userRank);
            }

            // A new adapter is built on every parse. The divider is added only when none exists,
            // so repeated parses do not stack dividers.
            my_pins_adapter = new LeaderBoardListAdapter(getActivity(),R.layout.module_list_single_layout, parentList);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            if (recyclerview.getItemDecorationCount() == 0) {
                recyclerview.addItemDecoration(new DividerItemDecoration(0));
            }
            recyclerview.setLayoutManager(llm);
            recyclerview.setAdapter(my_pins_adapter);

        } catch (Exception ex){

            ex.printStackTrace();
        }

    }

    /**
     * Reuses a generic bottom popup layout and relabels its first two rows "MTD" and "QTD"; the
     * third row only closes the dialog. Picking a period clears the list, stores the choice in the
     * static isMtd, re-parses the cached leaderboardData without a network call and updates the
     * header label.
     */
    private void selectMtdOrQtd() {
        final Dialog dialog = new Dialog(getActivity(),R.style.DialogThemeWrap);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT );
        wlp.gravity = Gravity.BOTTOM;
        // Clears the dim flag so the leaderboard behind the popup is not darkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.custom_user_image_popup);
        dialog.setCancelable(true);
        LinearLayout linear1 = (LinearLayout)dialog.findViewById(R.id.linear1);
        LinearLayout linear2 = (LinearLayout)dialog.findViewById(R.id.linear2);
        CustomFontTextView txt_camera = (CustomFontTextView)dialog.findViewById(R.id.txt_camera);
        CustomFontTextView txt_gallery = (CustomFontTextView)dialog.findViewById(R.id.txt_gallery);
        txt_camera.setText("MTD");
        txt_camera.setGravity(Gravity.CENTER_HORIZONTAL);
        txt_gallery.setText("QTD");
        txt_gallery.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout linear3 = (LinearLayout)dialog.findViewById(R.id.linear3);
        View view3 = (View)dialog.findViewById(R.id.view3);
        linear3.setVisibility(View.VISIBLE);
        view3.setVisibility(View.VISIBLE);

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentList.clear();
                isMtd=1;
                parseJSON(leaderboardData, isMtd);
                tvMTD.setText("MTD");
                dialog.dismiss();
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentList.clear();
                isMtd=0;
                parseJSON(leaderboardData, isMtd);
                tvMTD.setText("QTD");
                dialog.dismiss();
            }
        });
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * onPreExecute shows the spinner on the UI thread. doInBackground sends an authenticated GET
     * for the current group and returns the HTTP status as a string, or "" if any step throws.
     * onPostExecute dismisses the spinner and parses only on a 200.
     */
    private class leaderBoardAsyncTask extends AsyncTask<String, Integer, String> {

        String rCode = "";
        String responseString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            HttpClient client = new DefaultHttpClient();
            String url = "https://apps.company.example/infocapture/module_certificate_templates/" + ProfileActivityTab.gid;
            HttpGet getLeaderBoardListRequest = new HttpGet(url);

            try {

                // The stored CSRF token and session cookie are sent as headers so the server
                // accepts the request as the logged-in user.
                HashMap<String, String> hmap_CookieToken = GarvezoUtil.getCookieToken(getActivity());
                String stored_token = hmap_CookieToken.get("token");
                String stored_cookie = hmap_CookieToken.get("Cookie");

                getLeaderBoardListRequest.setHeader("X-CSRF-Token", stored_token);
                getLeaderBoardListRequest.setHeader("Cookie", stored_cookie);

                HttpResponse response = client.execute(getLeaderBoardListRequest);

                int statuscode = response.getStatusLine().getStatusCode();
                responseString = EntityUtils.toString(response.getEntity()).trim();

                rCode = String.valueOf(statuscode);

                // Only a 200 body is cached. Any other status leaves the database and
                // leaderboardData untouched, so an error body never replaces good data.
                if (rCode.equalsIgnoreCase("200")) {

                    garvezoDatabaseHandler.insertLeaderboardData(ProfileActivityTab.gid, responseString);
                    leaderboardData = responseString;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rCode;
        }

        @Override
        protected void onPostExecute(String result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.equalsIgnoreCase("200")) {
                refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Always parses the month-to-date block, whatever isMtd currently holds.
                        parseJSON(responseString, 1);
                    }
                }, 100);
            }
        }

    }

    /**
     * The constructor copies the rows into items, but getItemCount and onBindViewHolder read the
     * fragment's parentList. Clearing or refilling parentList therefore changes what this adapter
     * reports.
     */
    public class LeaderBoardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<LeaderboardBean> items = new ArrayList<LeaderboardBean>();
        Context context;
        int resourceId;

        public LeaderBoardListAdapter(Context context, int resourceId,ArrayList<LeaderboardBean> items)
        {
            this.items.addAll(items);
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_list_single_layout, null);
            RecyclerView.ViewHolder viewHolder = new UserLeaderboardFragment.LeaderBoardListAdapter.ListHeaderViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ListHeaderViewHolder mholder = (ListHeaderViewHolder) holder;
            LeaderboardBean bean = parentList.get(position);

            // Capitalises the first letter of each name. The first name must be non-empty, because
            // substring(0,1) throws on an empty string; the last name is guarded and may be null
            // or empty.
            String first_name = bean.getFirst_name().substring(0,1).toUpperCase() + bean.getFirst_name().substring(1);
            String last_name = "";
            if (bean.getLast_name() != null && bean.getLast_name().length() > 0) {
                last_name = bean.getLast_name().substring(0,1).toUpperCase() + bean.getLast_name().substring(1);
            }
            mholder.userName.setText(first_name + " " + last_name);
            // The float score is truncated toward zero for display, so 12.9 shows as "Points: 12".
            int pts = (int)(double)bean.getScore();
            mholder.userPoints.setText("Points: " + pts);

            // Rows 0–2 show medal images; later rows show their one-based rank as text, so
            // position 3 displays "4".
            if (position > 2) {
                mholder.rankTv.setVisibility(View.VISIBLE);
                mholder.rankIv.setVisibility(View.GONE);
                mholder.rankTv.setText((position + 1) + "");
            } else {
                mholder.rankIv.setVisibility(View.VISIBLE);
                mholder.rankTv.setVisibility(View.GONE);
                if (position == 0) {
                    mholder.rankIv.setImageDrawable(getResources().getDrawable(R.drawable.badge_first));
                } else if (position == 1) {
                    mholder.rankIv.setImageDrawable(getResources().getDrawable(R.drawable.badge_second));
                } else if (position == 2) {
                    mholder.rankIv.setImageDrawable(getResources().getDrawable(R.drawable.badge_third));
                }
            }

            // Alternates white and light-grey backgrounds by position. Both branches set a colour,
            // so recycled rows never keep a previous row's colour.
            if (position % 2 == 0) {
                mholder.leaderboardLL.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                mholder.leaderboardLL.setBackgroundColor(getResources().getColor(R.color.veryLightGray2));
            }

            // Setting images
            if (bean.getPicture().equalsIgnoreCase(noImageUrl)) {
                switch (position)
                {
                    case 0:
                        mholder.userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_first_profile));
                        break;

                    case 1:
                        mholder.userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_second_profile));
                        break;

                    case 2:
                        mholder.userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_third_profile));
                        break;

                    case 3:
                        mholder.userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fourth_profile));
                        break;

                    case 4:
                        mholder.userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fifth_profile));
                        break;

                    default:
                        new ImageLoader(getActivity()).DisplayImage(bean.getPicture(), mholder.userImage, 90);
                        break;
                }
            } else {
                ImageLoader il = new ImageLoader(getActivity());
                il.DisplayImage(bean.getPicture(), mholder.userImage, 90);
            }

        }

        @Override
        public int getItemCount() {
            return (parentList.size());
        }

        /**
         * Looks up the row's views once, so binding does not search the hierarchy again. It also
         * sets itself as the row's click listener, whose onClick has an empty body.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            CircleImageView userImage;
            ImageView rankIv;
            TextView userName,userEmail,userPoints,rankTv;
            LinearLayout leaderboardLL;

            public ListHeaderViewHolder(View itemView)
            {
                super(itemView);
                userName = (TextView)itemView.findViewById(R.id.userName);
                userEmail = (TextView)itemView.findViewById(R.id.userEmail);
                userPoints = (TextView)itemView.findViewById(R.id.userPoints);
                rankTv = (TextView)itemView.findViewById(R.id.rankTv);
                leaderboardLL = (LinearLayout)itemView.findViewById(R.id.leaderboardLL);
                rankIv = (ImageView)itemView.findViewById(R.id.rankIv);
                userImage = (CircleImageView)itemView.findViewById(R.id.userImage);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View arg0)
            {
            }
        }
    }

    /**
     * Unregisters the receiver added in onCreateView; the null check covers a view torn down
     * before the receiver was created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
