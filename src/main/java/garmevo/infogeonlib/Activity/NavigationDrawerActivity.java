/*
 * Wraps any subclass screen in a side navigation drawer, builds the drawer's menu from stored
 * preferences, sends menu taps to other screens and runs the logout flow. A subclass calls
 * setContentView as usual, which places its layout inside the drawer layout, and then calls
 * navigationDrawer, which reads the "garvezo" preferences (feature string, role, user details,
 * cookie and token) and fills the list and the profile header. A tap records the position, closes
 * the drawer and, 300 ms later, selectItem maps that position to a screen using the same feature
 * string and role that shaped the list. Logout goes ahead only when several local pending-data
 * tables are empty; it then signs out, asks the server to drop the push token, wipes files and
 * preferences and restarts at the login screen. The adapter, both selected-position fields, the
 * cookie and the token are static, so every instance of this activity and its subclasses shares
 * them.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationDrawerActivity extends AppCompatActivity {

    /**
     * Drawer rows in display order; the adapter shows this list and selectItem relies on the same
     * order, so adding, removing or moving a row changes which screen each position opens.
     */
    protected List<NavigationDrawerItem> mDataList;

    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;

    CharSequence mDrawerTitle;
    CharSequence mTitle;
    protected ActionBarDrawerToggle mDrawerToggle;
    LinearLayout mDrawerLinear;
    /**
     * Replaced in navigationDrawer by the stored "role" value, which defaults to "" when missing;
     * only "4" and "8" add the Users row and switch selectItem to its admin branches.
     */
    String role = "0";
    /**
     * Feature string read from the "values" preference; navigationDrawer turns it into a row
     * layout and selectItem switches on it directly, so the two must agree for each of the eight
     * known strings.
     */
    String FeatureValue = "";
    /**
     * Holds the most recent logout or outbox dialog so that onStop can dismiss it.
     */
    AlertDialog adMainOutbox;

    /**
     * Static, so a position set by one drawer screen is still set when the next one opens; written
     * only by setAdapterItemPosition.
     */
    protected static int selectedPosition;

    /**
     * Static session values copied from GarvezoUtil.getCookieToken in navigationDrawer and later
     * sent with the push-token delete request.
     */
    private static String cookie, token;
    private RelativeLayout mDrawerProfile;
    private CircleImageView userImage;
    private CustomFontTextView userName, userEmail, app_version_text;
    /**
     * Refreshed from preferences each time the screen resumes, both defaulting to false.
     */
    boolean isCAdmin, isGrpAdmin;

    /**
     * Static, so the latest navigationDrawer call replaces the adapter seen by every instance, and
     * setAdapterItemPosition updates that shared one.
     */
    protected static NavigationDrawerAdapter adapter;
    Tracker tracker;
    /**
     * Set to this in navigationDrawer; logoutServer reads it, so logout depends on
     * navigationDrawer having run.
     */
    protected Activity activity;
    /**
     * Static position of the last tapped row, written by the click listener and passed to the
     * adapter the next time navigationDrawer builds it.
     */
    static int selectedPos;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Frame inside the drawer layout that receives the subclass layout.
     */
    protected FrameLayout actContent;
    NestedScrollView nestedScrollView;
    @Override
    public void setContentView(int layoutResID) {
        mDrawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.navigation_drawer_layout, null);
        actContent = (FrameLayout) mDrawerLayout.findViewById(R.id.content_frame);
        getLayoutInflater().inflate(layoutResID, actContent, true);
        super.setContentView(mDrawerLayout);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mDrawerToggle.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Must run after setContentView, since every view is looked up by id. Any exception inside,
     * for example from the package lookup or the application cast, skips all remaining steps with
     * only a stack trace, which can leave the list, the adapter or mDrawerToggle unset.
     */
    protected void navigationDrawer(DrawerLayout mdrawerLayout, ListView lvmDrawerList, int select) {

        try{

            activity = this;

            // The home button shows the drawer icon only when the theme supplies an action bar;
            // otherwise this step is skipped and the rest still runs.
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);
            }

            // The same "garvezo" preferences file is read throughout; the editor kept here is not
            // committed in this class.
            sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();

            // An absent "values" entry gives "", which matches none of the eight cases below and
            // yields the minimal menu.
            FeatureValue= sharedPreferences.getString("values","");

            mTitle = mDrawerTitle = getTitle();

            // The drawer views are always looked up from the inflated layout.
            mdrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            lvmDrawerList = (ListView) findViewById(R.id.left_drawer);
            mDrawerLayout = mdrawerLayout;
            mDrawerList = lvmDrawerList;

            userName = (CustomFontTextView) findViewById(R.id.user_name);
            userEmail = (CustomFontTextView) findViewById(R.id.user_mail);
            userImage = (CircleImageView) findViewById(R.id.user_image);
            mDrawerLinear = (LinearLayout) findViewById(R.id.menu);
            app_version_text = (CustomFontTextView) findViewById(R.id.app_version);

            mDrawerProfile = (RelativeLayout) findViewById(R.id.profile);
            // Tapping the header opens the profile screen directly, apart from the drawer rows.
            mDrawerProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NavigationDrawerActivity.this, ProfileActivityTab.class);
                    startActivity(intent);
                }
            });
            // An empty listener still makes the menu panel clickable, so taps on it are taken by
            // the panel rather than passing to the content under the drawer.
            mDrawerLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
            // Read again here, so the "0" field default never survives this method.
            role = sharedPreferences.getString("role", "");
            // Version shown at the foot of the drawer, e.g. "App Ver:2.1" for versionName "2.1".
            String versionName=getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
            app_version_text.setText("App Ver:"+ versionName);

            // Copied into static fields so the push-token request during logout can use them after
            // this method has returned.
            HashMap<String, String> hashMap = GarvezoUtil.getCookieToken(this);
            cookie = hashMap.get("Cookie");
            token = hashMap.get("token");

            // The application object must be a GoogleAnalyticsApplication; otherwise the cast
            // throws and the outer catch stops setup here.
            tracker = ( (GoogleAnalyticsApplication) getApplication() ).getTracker( GoogleAnalyticsApplication.TrackerName.APP_TRACKER) ;
            sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);

            mdrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_new, GravityCompat.START);

            // Home is added before the switch, so it is at position 0 in every layout.
            mDataList = new ArrayList<>();
            mDataList.add(new NavigationDrawerItem("Home", R.drawable.ic_home_new_menu, R.drawable.ic_report_blue));

            // The select argument is overwritten here, so only the stored feature string decides
            // the layout. Eight three-character strings map to layouts 0–7 and anything else, ""
            // included, maps to -1; for example "011" gives 2, and "010" gives 1.
            switch (FeatureValue){
                case "111":
                    select=6;
                    break;
                case "110":
                    select=5;
                    break;
                case "101":
                    select=4;
                    break;
                case "100":
                    select=3;
                    break;
                case "011":
                    select=2;
                    break;
                case "010":
                    select=1;
                    break;
                case "001":
                    select=0;
                    break;
                case "000":
                    select=7;
                    break;
                default:
                    select=-1;
            }
            // Each layout inserts its rows between Home and the fixed FAQs and Logout rows. Where
            // a layout has a Users row, it goes in just after the last feature row, or before
            // Leaderboard when that row is present.
            switch (select) {
                case 0:
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    // Only roles "4" and "8" get the Users row, and that one extra row shifts
                    // every later position by one, which is why selectItem checks the role again
                    // for those positions.
                    if (role.equals("4") || role.equals("8")) {
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    }
                    break;
                case 1:
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Drafts", R.drawable.ic_draft_menu, R.drawable.ic_b_draft));
                    mDataList.add(new NavigationDrawerItem("Outbox", R.drawable.ic_outbox_menu, R.drawable.ic_outbox_blue));
                    mDataList.add(new NavigationDrawerItem("Codes", R.drawable.ic_codes_menu, R.drawable.ic_code_blue));
                    if (role.equals("4") || role.equals("8")) {
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    }
                    break;
                // Layout 2 ("011") adds the same rows as layout 1 ("010"), and selectItem handles
                // both strings the same way.
                case 2:
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Drafts", R.drawable.ic_draft_menu, R.drawable.ic_b_draft));
                    mDataList.add(new NavigationDrawerItem("Outbox", R.drawable.ic_outbox_menu, R.drawable.ic_outbox_blue));
                    mDataList.add(new NavigationDrawerItem("Codes", R.drawable.ic_codes_menu, R.drawable.ic_code_blue));
                    if (role.equals("4") || role.equals("8")) {
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    }
                    break;
                // Layout 3 ("100") has no Accounts, Drafts, Outbox or Codes rows, only Download
                // Manager, the optional Users row and Leaderboard.
                case 3:
                    mDataList.add(new NavigationDrawerItem("Download Manager", R.drawable.ic_document_manager_menu, R.drawable.ic_doc_man));
                    if (role.equals("4") || role.equals("8")) {
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    }
                    mDataList.add(new NavigationDrawerItem("Leaderboard", R.drawable.ic_leaderboard, R.drawable.ic_b_draft));
                    break;
                case 4:
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Download Manager", R.drawable.ic_document_manager_menu, R.drawable.ic_doc_man));
                    if (role.equals("4") || role.equals("8")) {
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    }
                    mDataList.add(new NavigationDrawerItem("Leaderboard", R.drawable.ic_leaderboard, R.drawable.ic_b_draft));
                    break;
                case 5:
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Drafts", R.drawable.ic_draft_menu, R.drawable.ic_b_draft));
                    mDataList.add(new NavigationDrawerItem("Outbox", R.drawable.ic_outbox_menu, R.drawable.ic_outbox_blue));
                    mDataList.add(new NavigationDrawerItem("Codes", R.drawable.ic_codes_menu, R.drawable.ic_code_blue));
                    mDataList.add(new NavigationDrawerItem("Download Manager", R.drawable.ic_document_manager_menu, R.drawable.ic_doc_man));
                    if (role.equals("4") || role.equals("8")) {
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    }
                    mDataList.add(new NavigationDrawerItem("Leaderboard", R.drawable.ic_leaderboard, R.drawable.ic_b_draft));
                    break;
                case 6:
                    mDataList.add(new NavigationDrawerItem("Accounts", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    mDataList.add(new NavigationDrawerItem("Drafts", R.drawable.ic_draft_menu, R.drawable.ic_b_draft));
                    mDataList.add(new NavigationDrawerItem("Outbox", R.drawable.ic_outbox_menu, R.drawable.ic_outbox_blue));
                    mDataList.add(new NavigationDrawerItem("Codes", R.drawable.ic_codes_menu, R.drawable.ic_code_blue));
                    mDataList.add(new NavigationDrawerItem("Download Manager", R.drawable.ic_document_manager_menu, R.drawable.ic_doc_man));
                    if (role.equals("4") || role.equals("8")) {
                        mDataList.add(new NavigationDrawerItem("Users", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
                    }
                    mDataList.add(new NavigationDrawerItem("Leaderboard", R.drawable.ic_leaderboard, R.drawable.ic_b_draft));
                    break;
                // Layout 7 ("000") and the -1 default add no feature rows, leaving only Home, FAQs
                // and Logout.
                case 7:
                    break;
                default:
                    break;
            }
            // Once setup reaches this point, FAQs and Logout are the last two rows. Example: "011"
            // with role "4" gives Home, Accounts, Drafts, Outbox, Codes, Users, FAQs, Logout, so
            // Logout is at 7; with any other role it is at 6.
            mDataList.add(new NavigationDrawerItem("FAQs(Beta)", R.drawable.ic_accounts_menu, R.drawable.ic_account_blue));
            mDataList.add(new NavigationDrawerItem("Logout", R.drawable.ic_logout_menu, R.drawable.ic_logout_blue));

            // The highlight comes from the static selectedPos, so a row tapped in an earlier
            // drawer screen is shown as selected when this one opens.
            adapter = new NavigationDrawerAdapter(this, R.layout.navigation_drawer_custom_single_layout, mDataList,selectedPos);
            lvmDrawerList.setAdapter(adapter);
            // The header is filled here and again in each onResume, so name, email and picture
            // changes made on other screens show up on return.
            displayUserData();
            lvmDrawerList.setOnItemClickListener(new DrawerItemClickListener());

            // Rebuilding the options menu on each open and close lets subclasses change their menu
            // items for each drawer state.
            mDrawerToggle = new ActionBarDrawerToggle(this, mdrawerLayout, R.string.drawer_open, R.string.drawer_close) {

                public void onDrawerOpened(View arg0) {
                    super.onDrawerOpened(arg0);

                    invalidateOptionsMenu();
                }
                public void onDrawerClosed(View arg0) {
                    super.onDrawerClosed(arg0);

                    invalidateOptionsMenu();
                }
                public void onDrawerSlide(View arg0, float arg1) {
                    super.onDrawerSlide(arg0, arg1);
                }
            };

            mdrawerLayout.setDrawerListener(mDrawerToggle);
            // Posting syncState runs it after the current layout pass, so the toggle icon matches
            // the drawer's actual open or closed state; onPostCreate makes the same call.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerToggle.syncState();
                }
            });

        } catch (Exception e) {
            // All setup failures end here with only a stack trace, and later lifecycle methods may
            // then meet unset fields.
            e.printStackTrace();
        }
    }
    /**
     * Does nothing until navigationDrawer has created the adapter; exceptions while redrawing are
     * ignored.
     */
    protected void setAdapterItemPosition(int selectedPos){
        try {
            if (adapter != null) {
                // Writes selectedPosition, not selectedPos, so the position passed to a later
                // navigationDrawer call is left unchanged; the adapter is updated directly
                // instead.
                this.selectedPosition = selectedPos;
                adapter.setCurrentPosition(selectedPos);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e){

        }
    }

    @Override
    protected void onResume() {
        // sharedPreferences is assigned only in navigationDrawer, so the subclass must call it
        // before the first onResume, otherwise the getBoolean calls below throw.
        super.onResume();
        displayUserData();
        isCAdmin = sharedPreferences.getBoolean("is_company_admin", false);
        isGrpAdmin = sharedPreferences.getBoolean("is_group_admin", false);
    }

    /**
     * Handles taps on drawer rows: it closes the drawer, records the position and defers the
     * navigation.
     */
    @SuppressWarnings("deprecation")
    public class DrawerItemClickListener implements  ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The drawer is closed through the panel view, so closing starts before the target
            // screen is launched.
            mDrawerLayout.closeDrawer(mDrawerLinear);
            // Stored in the static field so the next drawer screen highlights the same row.
            selectedPos = position;
            System.out.println("selec pos>>>" +selectedPosition);
            System.out.println("final pos>>>"+position);
                // The 300 ms delay lets the close animation run before selectItem starts another
                // activity or shows a dialog; position is final so the Runnable can capture it.
                mDrawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectItem(position);
                    }
                }, 300);

        }
    }

    /**
     * Maps a tapped position to an action by switching first on FeatureValue and then on the
     * position; FeatureValue is read at tap time, not when the list was built.
     */
    private void selectItem(int position) {
        // Positions after the optional Users row depend on the role, so those cases check "4"/"8"
        // again: an admin sees Users at the first checked position and every later row one further
        // down. Positions with no matching case fall to the inner default and do nothing.
        switch (FeatureValue){
            case "111":
                switch (position) {
                    case 0:
                        // The Home screen is opened with extras "one" = true and "bottom_pos" = 0;
                        // what they select is decided by HomePageActivity.
                        Intent mainActivityIntent = new Intent(this, HomePageActivity.class);
                        mainActivityIntent.putExtra("one", true);
                        mainActivityIntent.putExtra("bottom_pos", 0);
                        startActivity(mainActivityIntent);
                        break;
                    case 1:
                        mainActivityIntent = new Intent(this, AccountsNewActivity.class);
                        startActivity(mainActivityIntent);
                        break;
                    case 2:
                        startActivity(new Intent(this, DraftFormListActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(this, OutBoxListActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(this, SalesCodeSearchActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(this, DocumentDownloadManagerActivity.class));
                        break;
                    case 6:
                        // The user search opens only when GarvezoUtil.isOnline reports a
                        // connection; otherwise a toast asks the user to turn on data and nothing
                        // opens.
                        if (role.equals("4") || role.equals("8")) {
                            if (GarvezoUtil.isOnline(this)) {
                                startActivity(new Intent(this, UserSearchActivity.class));
                            } else {
                                GarvezoUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                            }
                        } else {
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        }
                        break;
                    case 7:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        } else {
                            startActivity(new Intent(this, ConverseActivity.class));
                        }
                        break;
                    case 8:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ConverseActivity.class));
                        } else {
                            userLogoutAction();
                        }
                        break;
                    case 9:
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // "110" is handled with exactly the same position table as "111".
            case "110":
                switch (position) {
                    case 0:
                        Intent mainActivityIntent = new Intent(this, HomePageActivity.class);
                        mainActivityIntent.putExtra("one", true);
                        mainActivityIntent.putExtra("bottom_pos", 0);
                        startActivity(mainActivityIntent);
                        break;
                    case 1:
                        mainActivityIntent = new Intent(this, AccountsNewActivity.class);
                        startActivity(mainActivityIntent);
                        break;
                    case 2:
                        startActivity(new Intent(this, DraftFormListActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(this, OutBoxListActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(this, SalesCodeSearchActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(this, DocumentDownloadManagerActivity.class));
                        break;
                    case 6:
                        if (role.equals("4") || role.equals("8")) {
                            if (GarvezoUtil.isOnline(this)) {
                                startActivity(new Intent(this, UserSearchActivity.class));
                            } else {
                                GarvezoUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                            }
                        } else {
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        }
                        break;
                    case 7:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        } else {
                            startActivity(new Intent(this, ConverseActivity.class));
                        }
                        break;
                    case 8:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ConverseActivity.class));
                        } else {
                            userLogoutAction();
                        }
                        break;
                    case 9:
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // "101" has no Drafts, Outbox or Codes entries, so the role-checked cases start at
            // position 3.
            case "101":
                switch (position) {
                    case 0:
                        Intent mainActivityIntent = new Intent(this, HomePageActivity.class);
                        mainActivityIntent.putExtra("one", true);
                        mainActivityIntent.putExtra("bottom_pos", 0);
                        startActivity(mainActivityIntent);
                        break;
                    case 1:
                            mainActivityIntent = new Intent(this, AccountsNewActivity.class);
                            startActivity(mainActivityIntent);
                        break;
                    case 2:
                        startActivity(new Intent(this, DocumentDownloadManagerActivity.class));
                        break;
                    case 3:
                        if (role.equals("4") || role.equals("8")) {
                            if (GarvezoUtil.isOnline(this)) {
                                startActivity(new Intent(this, UserSearchActivity.class));
                            } else {
                                GarvezoUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                            }
                        } else {
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        }
                        break;
                    case 4:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        } else {
                            startActivity(new Intent(this, ConverseActivity.class));
                        }
                        break;
                    case 5:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ConverseActivity.class));
                        } else {
                            userLogoutAction();
                        }
                        break;
                    case 6:
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // "100" has no Accounts entry, so the role-checked cases start at position 2.
            case "100":
                switch (position) {
                    case 0:
                        Intent mainActivityIntent = new Intent(this, HomePageActivity.class);
                        mainActivityIntent.putExtra("one", true);
                        mainActivityIntent.putExtra("bottom_pos", 0);
                        startActivity(mainActivityIntent);
                        break;
                    case 1:
                        startActivity(new Intent(this, DocumentDownloadManagerActivity.class));
                        break;
                    case 2:
                        if (role.equals("4") || role.equals("8")) {
                            if (GarvezoUtil.isOnline(this)) {
                                startActivity(new Intent(this, UserSearchActivity.class));
                            } else {
                                GarvezoUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                            }
                        } else {
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        }
                        break;
                    case 3:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ProfileActivityTab.class));
                        } else {
                            startActivity(new Intent(this, ConverseActivity.class));
                        }
                        break;
                    case 4:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ConverseActivity.class));
                        } else {
                            userLogoutAction();
                        }
                        break;
                    case 5:
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // "011" and "010" share one table: five fixed entries, then role-checked cases from
            // position 5.
            case "011":
                switch (position) {
                    case 0:
                        Intent mainActivityIntent = new Intent(this, HomePageActivity.class);
                        mainActivityIntent.putExtra("one", true);
                        mainActivityIntent.putExtra("bottom_pos", 0);
                        startActivity(mainActivityIntent);
                        break;
                    case 1:
                        mainActivityIntent = new Intent(this, AccountsNewActivity.class);
                        startActivity(mainActivityIntent);
                        break;
                    case 2:
                        startActivity(new Intent(this, DraftFormListActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(this, OutBoxListActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(this, SalesCodeSearchActivity.class));
                        break;
                    case 5:
                        if (role.equals("4") || role.equals("8")) {
                            if (GarvezoUtil.isOnline(this)) {
                                startActivity(new Intent(this, UserSearchActivity.class));
                            } else {
                                GarvezoUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                            }
                        } else {
                            startActivity(new Intent(this, ConverseActivity.class));
                        }
                        break;
                    case 6:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ConverseActivity.class));
                        } else {
                            userLogoutAction();
                        }
                        break;
                    case 7:
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "010":
                switch (position) {
                    case 0:
                        Intent mainActivityIntent = new Intent(this, HomePageActivity.class);
                        mainActivityIntent.putExtra("one", true);
                        mainActivityIntent.putExtra("bottom_pos", 0);
                        startActivity(mainActivityIntent);
                        break;
                    case 1:
                        mainActivityIntent = new Intent(this, AccountsNewActivity.class);
                        startActivity(mainActivityIntent);
                        break;
                    case 2:
                        startActivity(new Intent(this, DraftFormListActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(this, OutBoxListActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(this, SalesCodeSearchActivity.class));
                        break;
                    case 5:
                        if (role.equals("4") || role.equals("8")) {
                            if (GarvezoUtil.isOnline(this)) {
                                startActivity(new Intent(this, UserSearchActivity.class));
                            } else {
                                GarvezoUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                            }
                        } else {
                            startActivity(new Intent(this, ConverseActivity.class));
                        }
                        break;
                    case 6:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ConverseActivity.class));
                        } else {
                            userLogoutAction();
                        }
                        break;
                    case 7:
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Trace with role "4": rows are Home 0, Accounts 1, Users 2, FAQs 3, Logout 4, so
            // tapping 3 opens ConverseActivity. With role "2" rows are Home 0, Accounts 1, FAQs 2,
            // Logout 3, so tapping 3 starts logout.
            case "001":
                switch (position) {
                    case 0:
                        Intent mainActivityIntent = new Intent(this, HomePageActivity.class);
                        mainActivityIntent.putExtra("one", true);
                        mainActivityIntent.putExtra("bottom_pos", 0);
                        startActivity(mainActivityIntent);
                        break;
                    case 1:
                        mainActivityIntent = new Intent(this, AccountsNewActivity.class);
                        startActivity(mainActivityIntent);
                        break;
                    case 2:
                        if (role.equals("4") || role.equals("8")) {
                            if (GarvezoUtil.isOnline(this)) {
                                startActivity(new Intent(this, UserSearchActivity.class));
                            } else {
                                GarvezoUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                            }
                        } else {
                            startActivity(new Intent(this, ConverseActivity.class));
                        }
                        break;
                    case 3:
                        if (role.equals("4") || role.equals("8")) {
                            startActivity(new Intent(this, ConverseActivity.class));
                        } else {
                            userLogoutAction();
                        }
                        break;
                    case 4:
                        if (role.equals("4") || role.equals("8")) {
                            userLogoutAction();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Any feature string outside the eight known values also reaches this branch, matching
            // the -1 layout built in navigationDrawer.
            case "000":
            default:
                // No feature rows are added, so the list is Home 0, FAQs 1 and Logout 2.
                switch (position) {
                    case 0:
                        Intent mainActivityIntent = new Intent(this, HomePageActivity.class);
                        mainActivityIntent.putExtra("one", true);
                        mainActivityIntent.putExtra("bottom_pos", 0);
                        startActivity(mainActivityIntent);
                        break;
                    case 1:
                        startActivity(new Intent(this, ConverseActivity.class));
                        break;
                    case 2:
                        userLogoutAction();
                        break;
                    default:
                        break;
                }
                break;
        }

    }

    /**
     * Chooses between two dialogs: the logout confirmation when no local pending data remains, and
     * the outbox notice otherwise. Nothing is deleted here.
     */
    private void userLogoutAction() {
        GarvezoDatabaseHandler db = new GarvezoDatabaseHandler(this);
        boolean is_delete=true;
        // A non-empty result from any one of the six lookups blocks logout; the string arguments
        // are the content types the database handler expects.
        if(db.retrieveWebfromReportDataJSON("0").size() > 0
                || db.getAllPendingAccount().size() > 0
                || db.getAllContentJsonByType("0","").size() > 0
                || db.getAllContentJsonByType("1","").size() > 0
                || db.getAllContentJsonByType("3","").size() > 0
                || db.getAllPendingLeads().size() > 0){
            is_delete=false;
        }
        if(is_delete){
            showLogoutPopup();
        }else {
            showOutboxPopup();
        }
    }
    /**
     * Shows a confirmation that cannot be dismissed by back or an outside tap; only "Logout"
     * continues to logoutServer, and "Cancel" just closes the dialog.
     */
    private void showLogoutPopup() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false)
                    .setTitle("Alert!")
                    .setMessage("Are you sure you want to log-out? Logging out will result in loss of all the downloaded data.")
                    .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutServer();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // show() returns the dialog, which is kept so that onStop can dismiss it.
            adMainOutbox = alertDialog.show();
        }  catch (Exception e) {
            // Failures are reported to the analytics tracker as non-fatal when it exists, and the
            // dialog is then not shown.
            if (tracker != null)
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(),
                                e)).setFatal(false).build());
        }
    }

    /**
     * Shown when pending local data blocks logout; like the logout dialog it cannot be cancelled
     * by back or an outside tap.
     */
    private void showOutboxPopup() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false)
                    .setTitle("Error!")
                    .setMessage("Looks like you have one or more item(s) in the Outbox. Unless your Outbox is empty you will not be allowed to log out. "
                            +"Uninstalling the app or any other method to logout might result in the data loss.")
                    .setPositiveButton("Outbox", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Outbox" opens the outbox list so the user can deal with the pending
                            // items; "Ok" only closes the dialog.
                            Intent mainActivityIntent = new Intent(NavigationDrawerActivity.this, OutBoxListActivity.class);
                            startActivity(mainActivityIntent);

                        }
                    }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            adMainOutbox = alertDialog.show();
        }  catch (Exception e) {
            if (tracker != null)
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                .getDescription(Thread.currentThread().getName(),
                                e)).setFatal(false).build());
        }
    }

    /**
     * Sign-out sequence; it does nothing once the activity is finishing, and activity must already
     * have been set by navigationDrawer.
     */
    private void logoutServer() {
        if(!activity.isFinishing()){

            String last_pulled_channel = sharedPreferences.getString("last_contents_pulled_time","0");
            System.out.println("home last pulled channel logout>>>>" + last_pulled_channel);
            try {
                // A Firebase sign-out failure is ignored so that local cleanup still runs.
                FirebaseAuth.getInstance().signOut();
            }  catch (Exception e) {
            }
            // deletePushNotificationToken reads registration_id as soon as it is called, so it has
            // to run before the preferences are cleared below; offline, no server request is made.
            if (GarvezoUtil.isOnline(this)) {
                deletePushNotificationToken();
            }
            // Files are removed first and then the system-level clear of app data is requested;
            // both methods handle their own errors.
            clearApplicationData();
            deleteAppData();

            sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
            // The named keys are removed one at a time and then the whole "garvezo" file is
            // cleared; each commit writes synchronously.
            sharedPreferences.edit().remove("token").commit();
            sharedPreferences.edit().remove("uid").commit();
            sharedPreferences.edit().remove("Cookie").commit();
            sharedPreferences.edit().remove("already_login").commit();
            sharedPreferences.edit().remove("username").commit();
            sharedPreferences.edit().remove("is_company_admin").commit();

            sharedPreferences.edit().clear().commit();

            Intent loginIntent = new Intent(NavigationDrawerActivity.this, LoginActivity.class);
            // CLEAR_TASK with NEW_TASK removes every activity from the task, so the login screen
            // starts alone and back cannot return to a signed-in screen.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
            finish();
        }

    }

    //Delete app data on logout.
    private void deleteAppData() {
        // Errors from either path are printed and otherwise ignored.
        try {
            // API 19 and above uses ActivityManager.clearApplicationUserData; older versions run
            // the shell command "pm clear" on the package name.
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            } else {
                String packageName = getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear " + packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes local app files in two passes: the internal app directory and then four named
     * external folders.
     */
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        // The cache directory's parent is the app's private data directory, which holds the cache,
        // databases, preferences and other files.
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                // Every entry except "lib" is removed; deleteFile empties subdirectories but
                // leaves the directories themselves in place.
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }

        // Each external folder is emptied and then removed by deleteDirectory.
        deleteDirectory(getExternalFilesDir("Garmevo"));
        deleteDirectory(getExternalFilesDir("Image"));
        deleteDirectory(getExternalFilesDir("User"));
        deleteDirectory(getExternalFilesDir("Voice"));
    }

    /**
     * Recursively deletes files under a path but leaves directories in place, returning true only
     * when every file deletion succeeded; a null file returns true. Example: a folder with files a
     * and b where deleting a fails returns false, b is still deleted, and the folder remains.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes before && so that an earlier failure does not
                    // short-circuit and skip the remaining children.
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

    /**
     * Deletes a folder's files and subfolders depth-first and then the folder itself; failures
     * inside are ignored, and a folder that does not exist returns false.
     */
    public static boolean deleteDirectory(File folder) {
        // check if folder file is a real folder
        if (folder.exists()) {
            File[] list = folder.listFiles();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    File tmpFile = list[i];
                    if (tmpFile.isDirectory()) {
                        deleteDirectory(tmpFile);
                    } else {
                        tmpFile.delete();
                    }
                }
            }
        }
        // Only the top-level delete decides the result, so a leftover nested file makes it false
        // because the folder is then not empty.
        return (folder.delete());
    }

    /**
     * Forwards the new configuration to the toggle so the icon matches; mDrawerToggle has to
     * exist, so navigationDrawer must have completed without error.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Null-checked because a subclass may not have called navigationDrawer before this point.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }
    /**
     * Collects the group names from db.getUserGroupData(0) in the order returned; an empty result
     * gives an empty list.
     */
    private List<String> showUserGroup() {
        List<String> groupName = new ArrayList<>();
        GarvezoDatabaseHandler db = new GarvezoDatabaseHandler(NavigationDrawerActivity.this);
        List<UserGroupBean> userGroups = db.getUserGroupData(0);
        for (UserGroupBean group : userGroups) {
            groupName.add(group.getGroupName());
        }
        return groupName;
    }

    /**
     * Sends the push-token delete request on a background AsyncTask, using the static cookie and
     * token and the stored registration_id.
     */
    private void deletePushNotificationToken() {
        // Read on the calling thread before execute, so the value survives the preferences being
        // cleared right after this call; a missing id is sent as "".
        final String registrationId = sharedPreferences.getString("registration_id", "");
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String success = "";
                try {
                    success = WebServiceUtil.callWebServiceDeletePushToken(cookie, token, registrationId);
                    // The status is read from a static field on WebServiceUtil, so it reflects the
                    // most recent call through that class.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        System.out.println("Successs>>>" + success);
                    } else {
                        // Any status other than "200" returns "" instead of the response body.
                        return "";
                    }
                } catch (Exception e) {
                    success = "";
                    e.printStackTrace();
                    // A failed request is reported to analytics as non-fatal, so tracker must
                    // already be set by navigationDrawer.
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(),
                                            e)).setFatal(false).build());
                }
                return success;
            }
        }.execute(null, null, null);
    }

    /**
     * Fills the drawer header from preferences; missing values become "", so a user with neither
     * name shows " ".
     */
    private void displayUserData() {
        try {
            userName.setText(sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", ""));
            userEmail.setText(sharedPreferences.getString("email_id", ""));
            ImageLoader imageLoader = new ImageLoader(this);
            // The picture URL comes from "user_pic" and ImageLoader loads it into the round image
            // view with 90 as its size argument.
            imageLoader.DisplayImage(sharedPreferences.getString("user_pic", ""), userImage, 90);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dismissing the last dialog when the screen stops keeps it from outliving the activity;
     * errors while dismissing are ignored.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if(adMainOutbox!=null)
                adMainOutbox.dismiss();
        } catch (Exception e) {

        }
    }

}
