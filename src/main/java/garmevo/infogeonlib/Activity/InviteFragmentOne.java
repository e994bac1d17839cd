/*
 * Collects and checks the invitee's details for the first wizard step and hands them on through
 * static fields. These outlive the fragment, so a later step and a return to this one can both
 * read them. onCreateView builds the form and refills it from those statics; onActivityCreated
 * takes over the activity's shared Next button, which each step rewires for itself. A contact pick
 * goes through the runtime permission, then the picker launched with request code 1, then
 * onActivityResult, which fills the name and number fields.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of the invite flow: name, e-mail, mobile number and role, typed or picked from the
 * contacts. Next keeps them in the statics here and in UserSearchActivity's (the summary shows the
 * first, the request sends the second) and opens the group step.
 */
public class InviteFragmentOne extends Fragment {

    static int BtoA;
    static String fName, lastname, emailId, mobNo, roleString, roleId;
    static List<String> allAttrStrings = new ArrayList<>();
    static List<String> allAttrHead = new ArrayList<>();

    /**
     * Parallel arrays: the spinner position indexes both, so "Group Admin" at position 1 sends
     * role id "8". Their order and length must stay in step.
     */
    static final String[] ROLES = {"User", "Group Admin", "Company Admin"};
    static final String[] ROLE_IDS = {"2", "8", "4"};

    CustomFontEditTextView firstName, lastName, email, countryCode, mobileNo;
    Spinner role;
    CustomFontTextView next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        firstName = (CustomFontEditTextView) view.findViewById(R.id.firstName);
        lastName = (CustomFontEditTextView) view.findViewById(R.id.lastName);
        email = (CustomFontEditTextView) view.findViewById(R.id.email);
        countryCode = (CustomFontEditTextView) view.findViewById(R.id.countryCode);
        mobileNo = (CustomFontEditTextView) view.findViewById(R.id.mobileNo);
        role = (Spinner) view.findViewById(R.id.role);
        role.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, ROLES));

        // Coming back to this step shows what was entered before.
        firstName.setText(fName);
        lastName.setText(lastname);
        email.setText(emailId);
        mobileNo.setText(mobNo);
        // The country code is read back from UserSearchActivity, the only place it is stored; when
        // that is null the field keeps whatever the layout gives it.
        if (UserSearchActivity.countryCode != null) {
            countryCode.setText(UserSearchActivity.countryCode);
        }
        // A roleId that matches none of the ids, or is null on first entry, leaves the spinner on
        // its first item, "User".
        for (int i = 0; i < ROLE_IDS.length; i++) {
            if (ROLE_IDS[i].equals(roleId)) {
                role.setSelection(i);
            }
        }

        view.findViewById(R.id.fromContacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission granted, the picker opens at once under request code 1, the
                // code onActivityResult checks.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
                } else {
                    // InviteUserActivity takes the answer (request code 125).
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 125);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button belongs to the activity and every step shares it, so this step must set its
        // own label and listener each time it is shown.
        next = InviteUserActivity.nextButton;
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstName.getText().toString().trim().length() == 0) {
                    firstName.setError("Please enter first name");
                } else if (!GarvezoUtil.isEmailValid(email.getText().toString().trim())) {
                    email.setError("Please enter valid email address");
                } else if (!mobileNo.getText().toString().trim().matches("[0-9]{6,15}")) {
                    mobileNo.setError("Please enter valid mobile number");
                } else {
                    // Each chained assignment writes the value both here and into
                    // UserSearchActivity's static, so the two copies stay equal.
                    fName = UserSearchActivity.fName = firstName.getText().toString().trim();
                    lastname = UserSearchActivity.lastname = lastName.getText().toString().trim();
                    emailId = UserSearchActivity.emailId = email.getText().toString().trim();
                    mobNo = UserSearchActivity.mobNo = mobileNo.getText().toString().trim();
                    UserSearchActivity.countryCode = countryCode.getText().toString().trim();
                    roleString = ROLES[role.getSelectedItemPosition()];
                    roleId = ROLE_IDS[role.getSelectedItemPosition()];
                    // A fresh object replaces any one an earlier pass through this step left in
                    // UserSearchActivity.
                    UserSearchActivity.jsonObjectParent = new JSONObject();

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                    fragmentTransaction.replace(R.id.fragment_place, new InviteFragmentTwo());
                    // The transaction goes on the back stack, so Back from the group step returns
                    // here and the form refills from the statics just saved.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    /** A picked contact fills the name and the mobile number (digits only). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Cursor cursor = getActivity().getContentResolver().query(data.getData(), new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Splits at the first run of whitespace: "Mary Ann Lee" gives first name "Mary"
                // and last name "Ann Lee"; a one-word name leaves the last name empty.
                String[] name = cursor.getString(0).trim().split("\\s+", 2);
                firstName.setText(name[0]);
                lastName.setText(name.length > 1 ? name[1] : "");
                // Everything but digits is dropped, so the number can pass the Next check: "+1
                // (555) 123-4567" becomes "15551234567".
                mobileNo.setText(cursor.getString(1).replaceAll("[^0-9]", ""));
            }
            // Closed outside the moveToFirst check, so an empty cursor is closed too.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The step that activity_invite_user declares is not taken out of fragment_place when a later
     * step replaces it (a layout fragment has no container), so its view goes here.
     */
    @Override
    public void onDestroyView() {
        if (isInLayout() && getView() != null && getView().getParent() != null) {
            ((ViewGroup) getView().getParent()).removeView(getView());
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the same picker under request code 1 once the permission answer reaches this
        // fragment.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
    }
}
