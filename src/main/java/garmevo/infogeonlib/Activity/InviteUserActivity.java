/*
 * Hosts the invite flow and owns the Next/Submit button that each step fragment reaches through
 * the static nextButton. onCreate reads the attribute map and the filtered user list from the
 * launching intent, then adds the first step into fragment_place only on a fresh start. The result
 * of the contacts permission request is passed on to whichever step is showing. Back, and the
 * toolbar's up arrow, return to UserSearchActivity with the filtered list and a set of flags.
 */
package garmevo.infogeonlib.Activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.POJO.UserListItemBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InviteUserActivity extends AppCompatActivity {

    Fragment fragment, fragment2;
    /**
     * Static so that the step fragments can relabel the button and replace its click listener
     * without a reference to the activity.
     */
    static CustomFontTextView nextButton;
    static int fragNo = 1;
    private ArrayList<UserListItemBean> filteredListCopy;
    static HashMap<String, HashMap<String, String>> allAttributes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Invite User");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));

        getIntent();
        allAttributes = new HashMap<>();

        Intent intent = getIntent();
        // The attribute map and the filtered list are cast straight from serializable extras. A
        // missing extra leaves the field null.
        allAttributes = (HashMap<String, HashMap<String, String>>) intent.getSerializableExtra("allAttributes");

        filteredListCopy = (ArrayList<UserListItemBean>) intent.getSerializableExtra("filteredlist");

        setSupportActionBar(toolbar);
        // display the back button on toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        nextButton = (CustomFontTextView) findViewById(R.id.nextButton);

        // Step one goes in by a transaction, like the later steps, so that a recreated screen
        // restores the step it showed and the shown step is found in fragment_place.
        if (savedInstanceState == null) {
            fragment = new InviteFragmentOne();
            getFragmentManager().beginTransaction().add(R.id.fragment_place, fragment).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // contacts permission request
            case 125: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    Toast.makeText(this, "Permission granted. ", Toast.LENGTH_SHORT).show();

                    // The result is forwarded only when permission is granted. A denial is handled
                    // entirely here with a toast.
                    getFragmentManager().findFragmentById(R.id.fragment_place).onRequestPermissionsResult(requestCode, permissions, grantResults);

                } else {
                    Toast.makeText(this, "Contacts permission denied. ", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The static button is cleared only if it still belongs to this instance, so destroying an
        // older activity does not null the button of a newer one.
        if (nextButton == findViewById(R.id.nextButton)) {
            nextButton = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every menu item, including ones other than home.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The three UserSearchActivity flags are set before it is started, so they are already 1
        // when it resumes.
        UserSearchActivity.isFromBack = 1;
        UserSearchActivity.isScrollTask = 1;
        UserSearchActivity.isFromInvite = 1;
        Intent intent = new Intent(InviteUserActivity.this, UserSearchActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing UserSearchActivity in the task and finishes
        // any activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("filteredlist", filteredListCopy);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
        InviteUserActivity.this.finish();
    }
}
