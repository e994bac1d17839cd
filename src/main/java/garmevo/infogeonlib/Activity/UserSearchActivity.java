/*
 * Loads the company's users in a background task into allUsers and rebuilds the shown list from a
 * case-insensitive name or e-mail match on every change of the search text. Tapping invite clears
 * the wizard's static entries, here and in InviteFragmentOne, then opens InviteUserActivity with
 * the currently shown list. That list comes back in the "filteredlist" extra when the wizard
 * returns to this screen. The group lookups are reloaded from the local database on each creation,
 * so the wizard sees the current group names and ids.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.Constant.ResponseParameter;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.UserListItemBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The company's users from the server, searchable by name or e-mail, and the start of the invite
 * wizard (InviteUserActivity). The statics carry the invite's entries between the wizard's steps.
 */
public class UserSearchActivity extends AppCompatActivity {

    /**
     * Read once in onCreate and reset to 0 at its end, so a value set before this screen is
     * created affects only that one creation.
     */
    static int isFromBack, isScrollTask, isFromInvite, actionPerformed;
    /**
     * groups maps a group id to its name and groupsValueAsKey maps the name back to the id; if two
     * groups share a name, the later id wins in the reverse map.
     */
    static HashMap<String, String> groups = new HashMap<>();
    static HashMap<String, String> groupsValueAsKey = new HashMap<>();
    static SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
    static ArrayList<String> grpsArray = new ArrayList<>();
    static String countryCode, emailId, mobNo, fName, lastname;
    static JSONObject jsonObjectParent;
    static HashMap<String, String> attributesForSubmission = new HashMap<>();

    EditText searchUsers;
    ListView usersList;
    CustomFontTextView totalUsersTv, inviteUser;
    ProgressBar progressBar;
    /**
     * allUsers is the full set the search runs over; filteredlist holds the shown users in the
     * adapter's row order and is replaced, not cleared, on each search.
     */
    private ArrayList<UserListItemBean> allUsers = new ArrayList<>();
    private ArrayList<UserListItemBean> filteredlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Users");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchUsers = (EditText) findViewById(R.id.searchUsers);
        usersList = (ListView) findViewById(R.id.usersList);
        totalUsersTv = (CustomFontTextView) findViewById(R.id.totalUsersTv);
        inviteUser = (CustomFontTextView) findViewById(R.id.inviteUser);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The invite's group step lists these groups by name and sends their ids.
        groups.clear();
        groupsValueAsKey.clear();
        for (UserGroupBean group : new GarvezoDatabaseHandler(this).getUserGroupData(-1)) {
            groups.put(group.getGid() + "", group.getGroupName());
            groupsValueAsKey.put(group.getGroupName(), group.getGid() + "");
        }

        searchUsers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; an empty field matches all users, since every string
                // contains "".
                showUsers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inviteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInvite();
            }
        });

        // Back from the wizard shows the list it was started from again, unless a user was added.
        ArrayList<UserListItemBean> backList = (ArrayList<UserListItemBean>) getIntent().getSerializableExtra("filteredlist");
        // A missing extra falls through to a server fetch; the restored list is shown whole, so
        // the search text from before the wizard is not reapplied.
        if (isFromBack == 1 && actionPerformed == 0 && backList != null) {
            allUsers.addAll(backList);
            showUsers("");
        } else {
            new getUsersAsyncTask().execute();
        }
        // Reset only after the branch above has read them, so the next creation takes the default
        // path unless the flags are set again.
        isFromBack = 0;
        isScrollTask = 0;
        isFromInvite = 0;
        actionPerformed = 0;
    }

    private void showUsers(String search) {
        // For example, typing " ANN " searches for "ann", which matches the name "Joanna Lee" and
        // an e-mail starting with "ann" alike.
        String text = search.toLowerCase().trim();
        filteredlist = new ArrayList<>();
        List<HashMap<String, String>> rows = new ArrayList<>();
        for (UserListItemBean user : allUsers) {
            if (user.getName().toLowerCase().contains(text) || user.getEmail().toLowerCase().contains(text)) {
                filteredlist.add(user);
                HashMap<String, String> row = new HashMap<>();
                row.put("name", user.getName());
                row.put("email", user.getEmail());
                rows.add(row);
            }
        }
        // A new adapter is built on each call, with the name in the first text line and the e-mail
        // in the second.
        usersList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "email"}, new int[]{android.R.id.text1, android.R.id.text2}));
        totalUsersTv.setText("Users: " + filteredlist.size());
    }

    /** A new invite starts with empty entries. */
    private void startInvite() {
        sparseBooleanArray = new SparseBooleanArray();
        grpsArray.clear();
        attributesForSubmission.clear();
        countryCode = emailId = mobNo = fName = lastname = null;
        jsonObjectParent = new JSONObject();
        InviteFragmentOne.fName = InviteFragmentOne.lastname = InviteFragmentOne.emailId = InviteFragmentOne.mobNo = null;
        InviteFragmentOne.roleString = InviteFragmentOne.roleId = null;
        InviteFragmentOne.allAttrStrings.clear();
        InviteFragmentOne.allAttrHead.clear();

        Intent intent = new Intent(this, InviteUserActivity.class);
        // The current list travels with the wizard so that onCreate can restore it when the user
        // comes back.
        intent.putExtra("allAttributes", new HashMap<String, HashMap<String, String>>());
        intent.putExtra("filteredlist", filteredlist);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class getUsersAsyncTask extends AsyncTask<Void, Void, ArrayList<UserListItemBean>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<UserListItemBean> doInBackground(Void... params) {
            ArrayList<UserListItemBean> users = new ArrayList<>();
            HashMap<String, String> headers = GarvezoUtil.getCookieToken(UserSearchActivity.this);
            // Success is judged from WebServiceUtil.responseMessageCode, read right after the
            // call, not from the response body.
            String response = WebServiceUtil.callWebServiceUsers(headers.get("Cookie"), headers.get("token"), "0");
            try {
                if (WebServiceUtil.responseMessageCode.equals("200")) {
                    // A non-200 code or a parse failure returns the users parsed so far, possibly
                    // none, so the screen shows an empty or partial list rather than an error.
                    JSONArray rows = new JSONObject(response).getJSONArray(ResponseParameter.USERS);
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        UserListItemBean user = new UserListItemBean();
                        user.setUid(row.optString(ResponseParameter.USER_ID));
                        // optString gives "" for a missing key and trim removes the joining space,
                        // so a first name "Ann" with no last name becomes "Ann".
                        user.setName((row.optString(ResponseParameter.FIRST_NAME) + " " + row.optString(ResponseParameter.LAST_NAME)).trim());
                        user.setEmail(row.optString(ResponseParameter.EMAIL));
                        users.add(user);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return users;
        }

        @Override
        protected void onPostExecute(ArrayList<UserListItemBean> users) {
            progressBar.setVisibility(View.GONE);
            // Replaces the list and reapplies whatever has already been typed, so a search entered
            // while loading still filters the result.
            allUsers = users;
            showUsers(searchUsers.getText().toString());
        }
    }
}
