/*
 * Shows the signed-in user's profile and lists their completed or incomplete modules. onCreate
 * reads preferences, the database handler, the cookie/token pair and the analytics tracker, and
 * onCreateView binds the views. showUserData then fills the collapsible profile panel and wires
 * reset-password and logout, and showModules loads the module lists and wires the two tabs and the
 * search box. The inner adapter draws rows from the shared filteredList, which its CustomFilter
 * refills from modulesListLocal or modulesListLocalIncomplete depending on isComplete.
 */
package garmevo.infogeonlib.Activity;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;

public class UserProfileFragment extends Fragment {

    RelativeLayout basicInfoRL;
    LinearLayout basicInfoLL, completedLL, inCompleteLL;
    ImageView dropdwnIV;
    CustomFontTextView tvFirstName, tvLastName, tvGroupMemberOf, tvGroupManagerOf,
            tvMobileNo, tvEmail, resetPassword, logout, dummyTv, tvMobileNoHead,
            completedCount, incompleteCount, noModulesTv;
    /**
     * Toggle state of the profile details panel: 0 means basicInfoLL is hidden and 1 means it is
     * shown. Only the basicInfoRL click listener reads or flips it.
     */
    int flagVisible = 0;
    private SharedPreferences sharedPreferences;
    /**
     * Static, so the values captured in onCreate stay available to the background push-token
     * deletion even after logout removes the matching preference keys.
     */
    private static String cookie;
    private static String token;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    RecyclerViewEmptySupport recyclerview;
    EditText modulesSearch;
    ChannelModuleListAdapter my_pins_adapter;
    View completeHighlight, incompleteHighlight;
    Tracker tracker;
    /**
     * The adapter's working list. Each new ChannelModuleListAdapter points this at its own copy of
     * the source list, so only the most recently built adapter's rows are filtered and bound.
     */
    private ArrayList<ModulesDataBean> filteredList;
    /**
     * Source lists for the two tabs. Filtering reads from these and never writes to them. The
     * incomplete list stays null until the Incomplete tab is tapped.
     */
    ArrayList<ModulesDataBean> modulesListLocal = null, modulesListLocalIncomplete = null;
    ProgressBar progressBar_cyclic;
    boolean complete = true;
    /**
     * Bound to the main looper so runnables posted from the loader threads can touch views and
     * swap the adapter.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Selects which source list CustomFilter searches and which date onBindViewHolder prints: the
     * completed date when true, the assigned date when false.
     */
    boolean isComplete = true;
    String isAmazon = "";

    public static Fragment newInstance() {
        return new UserProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this resource equals "yes", onCreateView hides the reset-password link and shows
        // dummyTv in its place.
        isAmazon = getResources().getString(R.string.isAmazon);
        sharedPreferences = getActivity().getSharedPreferences("garvezo",
                Context.MODE_PRIVATE);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(getActivity());
        // Read once here into the static fields. deletePushNotificationToken sends these with its
        // request.
        HashMap<String, String> cookies = GarvezoUtil.getCookieToken(getActivity());
        cookie = cookies.get("Cookie");
        token = cookies.get("token");

        // Obtain the shared Tracker instance.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_profile,
                container, false);
        basicInfoRL = (RelativeLayout) rootView
                .findViewById(R.id.basicInfoRL);
        basicInfoLL = (LinearLayout) rootView
                .findViewById(R.id.basicInfoLL);
        dropdwnIV = (ImageView) rootView
                .findViewById(R.id.dropdwnIV);
        tvFirstName = (CustomFontTextView) rootView
                .findViewById(R.id.tvFirstName);
        tvLastName = (CustomFontTextView) rootView
                .findViewById(R.id.tvLastName);
        tvGroupMemberOf = (CustomFontTextView) rootView
                .findViewById(R.id.tvGroupMemberOf);
        tvGroupManagerOf = (CustomFontTextView) rootView
                .findViewById(R.id.tvGroupManagerOf);
        tvMobileNo = (CustomFontTextView) rootView
                .findViewById(R.id.tvMobileNo);
        tvEmail = (CustomFontTextView) rootView
                .findViewById(R.id.tvEmail);
        resetPassword = (CustomFontTextView) rootView
                .findViewById(R.id.resetPassword);
        logout = (CustomFontTextView) rootView
                .findViewById(R.id.logout);
        dummyTv = (CustomFontTextView) rootView
                .findViewById(R.id.dummyTv);

        progressBar_cyclic = (ProgressBar) rootView.findViewById(R.id.progressBar_cyclic);

        tvMobileNoHead = (CustomFontTextView) rootView.findViewById(R.id.tvMobileNoHead);

        completeHighlight = rootView.findViewById(R.id.completeHighlight);
        incompleteHighlight = rootView.findViewById(R.id.incompleteHighlight);

        completedCount = (CustomFontTextView) rootView.findViewById(R.id.completedCount);
        incompleteCount = (CustomFontTextView) rootView.findViewById(R.id.incompleteCount);

        noModulesTv = (CustomFontTextView) rootView.findViewById(R.id.noModulesTv);
        recyclerview = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview);
        // When the adapter reports zero items, RecyclerViewEmptySupport shows noModulesTv in place
        // of the list.
        recyclerview.setEmptyView(noModulesTv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(llm);

        completedLL = (LinearLayout) rootView.findViewById(R.id.completedLL);
        inCompleteLL = (LinearLayout) rootView.findViewById(R.id.inCompleteLL);

        modulesSearch = (EditText) rootView.findViewById(R.id.modulesSearch);

        // Both calls need every view above bound first, because they set text and attach listeners
        // directly.
        showUserData();

        showModules();

        if (isAmazon.equals("yes")) {
            resetPassword.setVisibility(View.GONE);
            dummyTv.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    /**
     * Fills the profile panel from preferences keyed first_name, last_name, email_id and
     * user_phone, each defaulting to empty. Group names are split by their admin flag and joined
     * with a trailing ", ". For example, group A with admin 0 and group B with admin 1 give "A, "
     * under member-of and "B, " under manager-of. With no groups, both fields stay empty.
     */
    public void showUserData() {

        String firstName = sharedPreferences.getString("first_name", "");
        String lastName = sharedPreferences.getString("last_name", "");
        String emailId = sharedPreferences.getString("email_id", "");
        String phone = sharedPreferences.getString("user_phone", "");
        String groupName = "", groupManagerName = "";
        ArrayList<UserGroupBean> groupMemberList = garvezoDatabaseHandler.getUserGroupData(-1);
        for (UserGroupBean userGroupBean : groupMemberList) {
            // An admin flag of 0 means plain membership; any other value counts the user as a
            // manager of that group.
            if (userGroupBean.getGroupAdmin() == 0)
                groupName = groupName + userGroupBean.getGroupName() + ", ";
            else
                groupManagerName = groupManagerName + userGroupBean.getGroupName() + ", ";
        }

        tvFirstName.setText(firstName);
        tvLastName.setText(lastName);
        tvEmail.setText(emailId);
        tvMobileNo.setText(phone);
        tvGroupMemberOf.setText(groupName);
        tvGroupManagerOf.setText(groupManagerName);

        basicInfoRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the panel and rotates the arrow to -180 or back to 0. It also
                // installs a new 500 ms LayoutTransition that disables the animation type of the
                // opposite direction.
                if (flagVisible == 0) {
                    basicInfoLL.setVisibility(View.VISIBLE);
                    flagVisible = 1;
                    dropdwnIV.animate().rotation(-180).start();

                    LayoutTransition layoutTransition = new LayoutTransition();
                    layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
                    layoutTransition.setDuration(500);
                    basicInfoLL.setLayoutTransition(layoutTransition);

                } else {
                    basicInfoLL.setVisibility(View.GONE);
                    flagVisible = 0;
                    dropdwnIV.animate().rotation(0).start();

                    LayoutTransition layoutTransition = new LayoutTransition();
                    layoutTransition.setDuration(500);
                    layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
                    basicInfoLL.setLayoutTransition(layoutTransition);
                }
            }
        });

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored email and uid to InviteActivityEmail; if either key is
                // missing, an empty string is sent.
                Intent i = new Intent(getActivity(), InviteActivityEmail.class);
                i.putExtra("email_id", sharedPreferences.getString("email_id", ""));
                i.putExtra("uid", sharedPreferences.getString("uid", ""));
                startActivity(i);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {

                                          // Any exception from Firebase sign-out is swallowed, so
                                          // logout goes on clearing local state regardless.
                                          try {
                                              FirebaseAuth.getInstance().signOut();
                                          } catch (Exception e) {
                                          }

                                          // The token deletion runs asynchronously and may finish
                                          // after this activity closes. It uses the static
                                          // cookie/token and the registration_id preference, none
                                          // of which the removals below touch.
                                          if (GarvezoUtil.isOnline(getActivity()))
                                              deletePushNotificationToken();

                                          SharedPreferences sharedPref = getActivity()
                                                  .getSharedPreferences("garvezo", Context.MODE_PRIVATE);
                                          // Each key is removed with its own synchronous commit,
                                          // so the removals are written before LoginActivity
                                          // starts and reads preferences.
                                          sharedPref.edit().remove("token").commit();

                                          sharedPref.edit().remove("uid").commit();

                                          sharedPref.edit().remove("Cookie").commit();

                                          sharedPref.edit().remove("already_login").commit();
                                          sharedPref.edit().remove("username").commit();
                                          sharedPref.edit().remove("is_company_admin").commit();
                                          Intent intent = new Intent(
                                                  getActivity(),
                                                  LoginActivity.class);
                                          // The clear-task and new-task flags start LoginActivity
                                          // as the root of a fresh task, so Back cannot return to
                                          // the profile screens after logout.
                                          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                  | Intent.FLAG_ACTIVITY_NEW_TASK
                                                  | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                  | Intent.FLAG_ACTIVITY_NO_HISTORY);
                                          startActivity(intent);
                                          getActivity().finish();
                                      }
                                  }
        );
    }

    /**
     * Loads the completed list synchronously on the calling thread and shows it first. The
     * incomplete list is queried once here only to label its count. The click listeners set up
     * below later reload either list in the background.
     */
    public void showModules() {

        modulesListLocal = garvezoDatabaseHandler.getAllCompletedModulesList(true);
        my_pins_adapter = new ChannelModuleListAdapter(getActivity(),
                R.layout.module_list_single_layout, modulesListLocal);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(llm);
        recyclerview.setAdapter(my_pins_adapter);

        int completedCountTV = modulesListLocal.size();
        completedCount.setText("Completed(" + completedCountTV + ")");
        // The incomplete list is fetched only for its size here. modulesListLocalIncomplete is
        // filled later, by the Incomplete tab.
        incompleteCount.setText("Incomplete(" + garvezoDatabaseHandler.getAllCompletedModulesList(false).size() + ")");

        completedLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing the search box first fires onTextChanged, which filters the current
                // adapter with an empty string before it is replaced.
                modulesSearch.setText("");
                incompleteHighlight.setBackgroundColor(getResources().getColor(R.color.transparent));
                completeHighlight.setBackgroundColor(getResources().getColor(R.color.testColor));
                // Set on the UI thread before the reload, so any filtering that runs meanwhile
                // already searches modulesListLocal.
                isComplete = true;
                progressBar_cyclic.setVisibility(View.VISIBLE);
                // Detaching the adapter hides the old rows while the progress bar shows and the
                // thread reads the database.
                recyclerview.setAdapter(null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread. Only the list assignment happens here; building
                        // the adapter and attaching it wait for the posted runnable on the main
                        // looper.
                        modulesListLocal = garvezoDatabaseHandler.getAllCompletedModulesList(true);
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                my_pins_adapter = new ChannelModuleListAdapter(getActivity(),
                                        R.layout.module_list_single_layout, modulesListLocal);
                                recyclerview.setAdapter(my_pins_adapter);
                                progressBar_cyclic.setVisibility(View.GONE);
                            }
                        };

                        refresh.post(myRunnable);
                    }
                }).start();
            }
        });

        inCompleteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modulesSearch.setText("");
                completeHighlight.setBackgroundColor(getResources().getColor(R.color.transparent));
                incompleteHighlight.setBackgroundColor(getResources().getColor(R.color.testColor));
                progressBar_cyclic.setVisibility(View.VISIBLE);
                recyclerview.setAdapter(null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        modulesListLocalIncomplete = garvezoDatabaseHandler.getAllCompletedModulesList(false);
                        // Unlike the Completed tab, this flag changes on the loader thread, after
                        // the incomplete list has been assigned.
                        isComplete = false;
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                my_pins_adapter = new ChannelModuleListAdapter(getActivity(),
                                        R.layout.module_list_single_layout, modulesListLocalIncomplete);
                                recyclerview.setAdapter(my_pins_adapter);
                                progressBar_cyclic.setVisibility(View.GONE);
                            }
                        };

                        refresh.post(myRunnable);
                    }
                }).start();
            }
        });

        modulesSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                System.out.println("on text changed");
                // Filters whichever adapter is current. The match runs in CustomFilter off the UI
                // thread, and the results come back through publishResults.
                my_pins_adapter.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        modulesSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the app bar through a static field on ProfileActivityTab before
                // scrolling, so the search field sits higher on screen while typing.
                ProfileActivityTab.appbar.setExpanded(false);
                modulesSearch.scrollTo(0,basicInfoRL.getTop());
            }
        });

    }

    /**
     * Opens ModuleDocumentsDetailsActivity with the module's mid, name, description and creation
     * date as extras. Any exception is printed and the tap does nothing else.
     */
    private void onRecycleItemClick(ModulesDataBean myPinBean, ImageView accImage) {
        try {
            ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), accImage, "accountLogo");
            Intent showModuleDetails = new Intent(getActivity(),
                    ModuleDocumentsDetailsActivity.class);
            showModuleDetails.putExtra("mid", myPinBean.getMid());
            showModuleDetails.putExtra("doc_name", myPinBean.getModule_name());
            showModuleDetails.putExtra("doc_desc", myPinBean.getModule_desc());
            showModuleDetails.putExtra("created_on", myPinBean.getCreated_date());
            startActivity(showModuleDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored registration_id to the delete-push-token service in the background. A
     * response code other than "200" returns an empty result. An exception is reported to the
     * analytics tracker as non-fatal and also yields an empty result. Nothing reads the returned
     * string.
     */
    private void deletePushNotificationToken() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... param) {
                String result = "";
                try {
                    String registration_id = sharedPreferences.getString("registration_id", "");
                    result = WebServiceUtil.callWebServiceDeletePushToken(cookie, token, registration_id);
                    // The status is read from a static field on WebServiceUtil right after the
                    // call, not from the returned body.
                    if (!WebServiceUtil.responseMessageCode
                            .equalsIgnoreCase("200")) {
                        return "";
                    }

                    System.out.println("Successs>>>" + result);

                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity(), null) // Context and optional collection of package names
                                            // to be used in reporting the exception.
                                            .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                            .setFatal(false) // False indicates a non-fatal exception.
                            .build());
                    result = "";

                }

                return result;
            }
        }.execute(null, null, null);

    }

    /**
     * Binds module rows from filteredList and exposes CustomFilter for the search box. Each row's
     * point total and date label are worked out at bind time from database queries and the
     * fragment's isComplete flag.
     */
    public class ChannelModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        private ArrayList<ModulesDataBean> items;
        int resourceId;
        Context context;
        private CustomFilter mFilter;

        /**
         * Copies moduleItems into a private list and makes filteredList point at that copy, so
         * clearing and refilling during filtering never alters modulesListLocal or
         * modulesListLocalIncomplete.
         */
        public ChannelModuleListAdapter(Context context, int resource, ArrayList<ModulesDataBean> moduleItems) {

            items = new ArrayList<ModulesDataBean>();
            items.clear();
            //Setting items from original list
            items.addAll(moduleItems);

            this.context = context;
            resourceId = resource;
            filteredList = items;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_list_single_layout, null);
            RecyclerView.ViewHolder holder = new ListHeaderViewHolder(v);
            return holder;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {

            ListHeaderViewHolder holder = (ListHeaderViewHolder) vh;

            // The database is queried on every bind. It looks up the module rows, quiz totals and
            // document list for this row's mid.
            String moduleId = filteredList.get(position).getMid();
            ArrayList<ModulesDataBean> allModulesList = garvezoDatabaseHandler
                    .getAllModulesListByMid(moduleId);
            HashMap<String, Float> quizTotalPoints = garvezoDatabaseHandler.getQuizTotalPointsInfo(moduleId);
            ArrayList<ModuleDocumentsDataBean> moduleDocumentsList = garvezoDatabaseHandler
                    .getAllModulesDocumentsListByChid(moduleId);
            ModulesDataBean myPinBean = filteredList.get(position);

            // The base points come from the first module row returned for this mid, parsed as a
            // float. The query must return at least one row whose value parses as a number.
            float docPoints = Float.parseFloat(allModulesList.get(0).getAll_docs_viewed_points());
            float totalPoints = 0;

            // Adds the stored total of each quiz, keyed by entity_id, and of each html5 document,
            // keyed by docid. Entries with no total are skipped. For example, a base of "10" plus
            // a quiz worth 5 and an html5 document worth 3 gives 18.
            for (int k = 0; k < moduleDocumentsList.size(); k++) {
                if (moduleDocumentsList.get(k).getEntity_type().equalsIgnoreCase("quiz")) {
                    if (quizTotalPoints.get(moduleDocumentsList.get(k).getEntity_id()) != null)
                        docPoints = docPoints + quizTotalPoints.get(moduleDocumentsList.get(k).getEntity_id());
                } else if (moduleDocumentsList.get(k).getDoc_type().equalsIgnoreCase("html5"))
                    if (quizTotalPoints.get(moduleDocumentsList.get(k).getDocid()) != null)
                        docPoints = docPoints + quizTotalPoints.get(moduleDocumentsList.get(k).getDocid());
            }
            // totalPoints starts at 0, so it equals docPoints. The int cast below truncates, so
            // 17.5 is shown as 17.
            totalPoints = totalPoints + docPoints;

            holder.channel_name.setText(myPinBean.getModule_name());
            holder.channel_desc.setText(myPinBean.getChannelName());
            String date;
            if (isComplete)
                date = "Date: "
                        + GarvezoUtil.getDate(myPinBean.getCompleted_date());
            else
                date = "Date Assigned: "
                        + GarvezoUtil.getDate(myPinBean.getCreated_date());
            String manualScore = myPinBean.getAll_docs_viewed_points();
            holder.channel_modules.setText(date + ", Points: "
                    + (int) totalPoints);

            // The letter view starts hidden on every bind. The first letter of the module name is
            // set on it, and the ImageLoader call receives it when an image URL is present.
            holder.acc_logo_text.setVisibility(View.GONE);
            try {
                holder.acc_logo_text.setText(myPinBean.getModule_name()
                        .substring(0, 1).toUpperCase());
                // With no image URL, the row shows the default channel drawable instead. An
                // exception anywhere in this block, such as an empty module name in substring, is
                // swallowed and the row keeps whatever image it last had.
                if (myPinBean.getModule_image() != null && !myPinBean.getModule_image().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(context, true);
                    imageLoader.DisplayContentImage(
                            myPinBean.getModule_image(),
                            holder.accountLogo,
                            200,
                            holder.acc_logo_text);

                    holder.accountLogo.setVisibility(View.VISIBLE);
                } else {
                    holder.accountLogo.setImageResource(R.drawable.channels_default_image);
                }
            } catch (Exception e) {
            }

            // The row's image and left column are sized from the screen width on each bind. For a
            // width of 1080, the left view gets 1080 / 3.2 = 337.5, truncated to 337. The logo
            // height gets the integer 1080 / 3 = 360 divided by 1.77777778, about 202.5, truncated
            // to 202.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            double channelLeftViewWidth = width / 3.2;

            double tempHeight = (width / 3);
            double accountLogoHeight = (double) (tempHeight / 1.77777778);

            holder.accountLogo.getLayoutParams().height = ((int) accountLogoHeight);
            holder.channelLeftView.getLayoutParams().width = ((int) channelLeftViewWidth);

        }

        @Override
        public int getItemCount() {
            // Counts the shared filteredList, so the count follows whatever publishResults last
            // put there.
            return filteredList.size();
        }

        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView channel_name, channel_desc, channel_modules, acc_logo_text, moduleCompletion, module_expiry;
            ImageView accountLogo, pinIcon;
            CardView cardView;
            ProgressBar moduleProgress;
            RelativeLayout channelLeftView;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                moduleCompletion = (TextView) itemView.findViewById(R.id.module_completion);
                module_expiry = (TextView) itemView.findViewById(R.id.module_expiry);
                pinIcon = (ImageView) itemView.findViewById(R.id.channelPinIcon);
                moduleProgress = (ProgressBar) itemView.findViewById(R.id.moduleProgress);
                channelLeftView = (RelativeLayout) itemView.findViewById(R.id.accountLeft);
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                // Checks the position against filteredList before reading it, so a tap does
                // nothing when the position no longer fits the current filtered rows.
                if (filteredList.size() > getPosition()) {
                    onRecycleItemClick(filteredList.get(getPosition()), accountLogo);
                }
            }
        }

        @Override
        public Filter getFilter() {
            // Created lazily and then reused for the adapter's lifetime. Each new adapter gets its
            // own filter.
            if (mFilter == null)
                mFilter = new CustomFilter();
            return mFilter;
        }

        //Custom filter for the module list
        //Filters modules by name or tags according to the search text
        public class CustomFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matches are collected into a new list here. They are taken only from
                // modulesListLocal and modulesListLocalIncomplete, which are never changed, so an
                // empty search restores the entries.
                final ArrayList<ModulesDataBean> matches = new ArrayList<>();

                if (isComplete) {
                    FilterResults results = new FilterResults();
                    // An empty search copies the whole source list. Otherwise the text is
                    // lowercased and trimmed, and a module matches when either its name or its
                    // tags contain it. For example, "Safe " becomes "safe" and matches a module
                    // named "Fire Safety".
                    if (constraint.length() == 0) {
                        matches.addAll(modulesListLocal);
                    } else {
                        String filterString = constraint.toString().toLowerCase().trim();

                        for (ModulesDataBean moduleData : modulesListLocal) {

                            //if search string matches then add it to display list
                            if (moduleData.getModule_name().toLowerCase().contains(filterString)
                                    || moduleData.getModule_tags().toLowerCase().contains(filterString)) {
                                matches.add(moduleData);
                            }
                        }
                    }
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                } else {
                    // Same matching as the completed branch, applied to
                    // modulesListLocalIncomplete.
                    FilterResults results = new FilterResults();
                    if (constraint.length() == 0) {
                        matches.addAll(modulesListLocalIncomplete);
                    } else {
                        String filterString = constraint.toString().toLowerCase().trim();

                        for (ModulesDataBean moduleData : modulesListLocalIncomplete) {

                            //if search string matches then add it to display list
                            if (moduleData.getModule_name().toLowerCase().contains(filterString)
                                    || moduleData.getModule_tags().toLowerCase().contains(filterString)) {
                                matches.add(moduleData);
                            }
                        }
                    }
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Publishing runs on the UI thread, refills filteredList in place from the
                // results and then redraws.
                filteredList.clear();
                // The list is refilled in place rather than replaced, because filteredList is the
                // same object the adapter reads in onBindViewHolder and getItemCount.
                filteredList.addAll((ArrayList<ModulesDataBean>) results.values);
                my_pins_adapter.notifyDataSetChanged();
            }

        }

    }


}
