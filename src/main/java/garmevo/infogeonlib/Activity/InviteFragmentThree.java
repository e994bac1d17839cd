/*
 * Shows the third step of the invite flow: a read-only summary of the entered details and chosen
 * groups, and a Submit action that posts the new user as JSON. The summary reads static fields of
 * InviteFragmentOne and InviteFragmentTwo, while the request body is built from static fields of
 * UserSearchActivity, so those must be filled before Submit is tapped. A background task sends the
 * POST and turns the reply into a short code. On the main thread, that code then moves the flow
 * forward to step four or back to step one. A rightward fling on the scroll view returns to group
 * selection.
 */
package garmevo.infogeonlib.Activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InviteFragmentThree extends Fragment {

    CustomFontTextView next;
    Fragment fragment;
    LinearLayout parentLL;
    CustomFontTextView personalDetails;
    NestedScrollView nestedScrollView;
    static HashMap<String, String> parentHashMap;
    SparseBooleanArray sparseBooleanArray;
    ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    public InviteFragmentThree() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three, container,
                false);

        parentLL = (LinearLayout) view.findViewById(R.id.parentLL);

        personalDetails = (CustomFontTextView) view.findViewById(R.id.personalDetails);

        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);

        // One detector serves the whole scroll view. Worked example: a fling from x=50 to x=200
        // with 30 px of vertical travel and velocityX 800 px/s passes all three limits and counts
        // as a right swipe. The same fling with 250 px of vertical travel is rejected by the
        // off-path check.
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true on the first touch makes onTouchEvent report the down
                        // event as consumed, so the view keeps feeding the rest of the gesture to
                        // the detector.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                        Log.i("", "onFling has been called!");
                        final int SWIPE_MIN_DISTANCE = 100;
                        final int SWIPE_MAX_OFF_PATH = 200;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;
                        try {
                            // Mostly vertical motion is treated as scrolling and returns false
                            // before either horizontal branch is tested.
                            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                                return false;
                            // A leftward fling matches this branch and does nothing, so it cannot
                            // reach the backward navigation below.
                            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                            }

                            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                                // swipe right goes back to the group selection
                                fragment = new InviteFragmentTwo();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager
                                        .beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.animator.right_in_details, R.animator.right_out);
                                fragmentTransaction.replace(R.id.fragment_place,
                                        fragment);
                                fragmentTransaction.addToBackStack(null);

                                // This step relabels the shared button as Submit, so it is put
                                // back to Next before going to the step that expects it.
                                next.setText("Next");

                                fragmentTransaction.commit();

                            }
                        } catch (Exception e) {
                            // nothing
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                });
        // The scroll view is the only view wired to the detector, so a fling has to start on it to
        // count.
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gesture.onTouchEvent(event);
            }
        });

        // The dialog is non-cancelable, so it stays on screen from onPreExecute until
        // onPostExecute hides it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String personalDetailsStr = "";

        // The summary is built as HTML so that Html.fromHtml can render the bold headings and line
        // breaks. The mobile line puts UserSearchActivity's country code in front of the number
        // from step one.
        personalDetailsStr = "<br><b>Personal Details</b><br>" +
                "First Name : " + InviteFragmentOne.fName + "<br>" +
                "Last Name : " + InviteFragmentOne.lastname + "<br>" +
                "Email Id : " + InviteFragmentOne.emailId + "<br>" +
                "Mobile No. : " + UserSearchActivity.countryCode + " " + InviteFragmentOne.mobNo + "<br>" +
                "Role : " + InviteFragmentOne.roleString + "<br>";

        int count = 0;
        int countForSerialNumber = 0;
        // allAttrHead and allAttrStrings are read as parallel lists by position, and the loop runs
        // over allAttrStrings, so allAttrHead needs at least as many entries.
        for (count = 0; count < InviteFragmentOne.allAttrStrings.size(); count++) {
            personalDetailsStr = personalDetailsStr + InviteFragmentOne.allAttrHead.get(count) + " : "
                    + InviteFragmentOne.allAttrStrings.get(count) + "<br>";
        }

        // The Groups heading is added only when at least one group was chosen, so an empty
        // selection leaves no dangling heading.
        if (InviteFragmentTwo.selectedGrpText.size() != 0) {
            personalDetailsStr = personalDetailsStr + "<br><b>Groups</b><br>";
        }

        // Groups are numbered from 1 in selection order. Example: a selection of "Sales" and "Ops"
        // yields "1. Sales<br>2. Ops<br>".
        for (countForSerialNumber = 0; countForSerialNumber < InviteFragmentTwo.selectedGrpText.size(); countForSerialNumber++) {
            int serialNumber = countForSerialNumber + 1;
            personalDetailsStr = personalDetailsStr + serialNumber + ". " + InviteFragmentTwo.selectedGrpText.get(countForSerialNumber) + "<br>";
        }

        personalDetails.setText(Html.fromHtml(personalDetailsStr));

        // next ends up as the static button owned by the hosting activity. Setting its text and
        // click listener here replaces whatever the previous step installed.
        next = (CustomFontTextView) getActivity().findViewById(R.id.nextButton);
        next = InviteUserActivity.nextButton;
        next.setText("Submit");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap starts a new task. The empty argument is the only parameter passed in.
                new addUserAsyncTask().execute("");

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog.isShowing()) {
            if (progressDialog != null) {
                progressDialog.hide();
            }
        }
    }

    /**
     * Sends the invite off the main thread. doInBackground returns a code string, and
     * onPostExecute maps that code to navigation or a dialog.
     */
    private class addUserAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * rCode stays "" if an exception happens before the status is read. Otherwise it holds the
         * HTTP status as text, or "00" or "01" when the body reports a duplicate.
         */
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
            HttpResponse response = null;
            String url = (String) params[0];

            HttpPost httpPost = new HttpPost("https://apps.company.example/infocapture/add_new_user/upload");

            try {

                // The inviter id is read from the "garvezo" preferences file, opened in private
                // mode, and becomes "" when no uid is stored.
                sharedPreferences = getActivity().getSharedPreferences("garvezo", 0); // 0 - for private mode
                editSharedPreferences = sharedPreferences.edit();

                String uidString = "";
                uidString = sharedPreferences.getString("uid", "");

                JSONObject mainObject = new JSONObject();
                JSONObject dataObj = new JSONObject();

                // Builds a body of the form {"data": {email, mobile_no, country_code, first_name,
                // last_name, role, invited_by, attributes, extra attribute keys, Group}}.
                dataObj.put("email", UserSearchActivity.emailId);
                dataObj.put("mobile_no", UserSearchActivity.mobNo);
                dataObj.put("country_code", UserSearchActivity.countryCode);
                dataObj.put("first_name", UserSearchActivity.fName);
                dataObj.put("last_name", UserSearchActivity.lastname);
                dataObj.put("role", InviteFragmentOne.roleId);
                dataObj.put("invited_by", uidString);
                dataObj.put("attributes", UserSearchActivity.jsonObjectParent);

                // attribute keys are sent without whitespace
                Set<String> set = UserSearchActivity.attributesForSubmission.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String keyForAttr = iterator.next();
                    String valForAttr = UserSearchActivity.attributesForSubmission.get(keyForAttr);
                    // Example: the attribute key "Blood Group" is sent as "BloodGroup". A key that
                    // collapses to a name already present, such as "email", overwrites the earlier
                    // value.
                    dataObj.put(keyForAttr.replaceAll("\\s+", ""), valForAttr);
                }

                JSONObject groupObj = new JSONObject();
                HashMap<String, String> forGroups = new HashMap<>();
                // Each selected group id is written as both key and value. For example, ids "7"
                // and "12" give {"7":"7","12":"12"}.
                for (int countGrp = 0; countGrp < UserSearchActivity.grpsArray.size(); countGrp++) {
                    groupObj.put(UserSearchActivity.grpsArray.get(countGrp), UserSearchActivity.grpsArray.get(countGrp));
                    forGroups.put(UserSearchActivity.grpsArray.get(countGrp), UserSearchActivity.grpsArray.get(countGrp));
                }
                dataObj.put("Group", groupObj);

                mainObject.put("data", dataObj);

                // The token and cookie from GarvezoUtil go out as the X-CSRF-Token and Cookie
                // headers.
                HashMap<String, String> cookieTokenHashMap = GarvezoUtil.getCookieToken(getActivity());
                String FinalToken = cookieTokenHashMap.get("token");
                String FinalCookie = cookieTokenHashMap.get("Cookie");

                // The serialized JSON becomes the body and is labelled application/json.
                StringEntity entity = new StringEntity(mainObject.toString());
                Header header1 = new BasicHeader("Content-Type", "application/json");
                entity.setContentType(header1);
                httpPost.setEntity(entity);

                httpPost.setHeader("X-CSRF-Token", FinalToken);
                httpPost.setHeader("Cookie", FinalCookie);

                response = client.execute(httpPost);
                // The status is read before the body, and both are read inside the try, so a
                // failure here leaves rCode empty.
                int responseCode = response.getStatusLine().getStatusCode();
                responseString = EntityUtils.toString(response.getEntity()).trim();

                // The reply body is checked after the status is stored, so a duplicate message
                // replaces even a 200 status with "00" or "01".
                rCode = String.valueOf(responseCode);

                // duplicate users are reported in the body with special codes
                if (responseString.contains("email id already exists")) {
                    rCode = "00";
                } else if (responseString.contains("Mobile number is already registered")) {
                    rCode = "01";
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection manager is shut down whether the request succeeded or threw.
                client.getConnectionManager().shutdown();
            }

            return rCode;
        }

        @Override
        protected void onPostExecute(String s) {

            // The spinner is hidden before the isAdded check, so it is taken off screen even when
            // no result can be shown.
            if (progressDialog.isShowing()) {
                if (progressDialog != null) {
                    progressDialog.hide();
                }
            }

            // A step left while the request ran has no fragment manager or activity to show the
            // result with. A screen only stopped (Home) still moves on to the fourth step.
            if (!isAdded()) {
                return;
            }
            // Only exactly "200", "00" and "01" lead anywhere. Any other status, or "" after an
            // exception, just hides the spinner and leaves the user on this step.
            if (s.equalsIgnoreCase("200")) {
                // actionPerformed is set to 1 on UserSearchActivity only after a successful
                // invite.
                UserSearchActivity.actionPerformed = 1;
                fragment = new InviteFragmentFour();
                Fragment fragment2 = fragment;
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                fragmentTransaction.replace(R.id.fragment_place,
                        fragment2);
                fragmentTransaction.addToBackStack(null);
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state. A normal commit would throw in that case.
                fragmentTransaction.commitAllowingStateLoss();
            } else if (s.equalsIgnoreCase("00")) {
                // A duplicate email keeps the user on this step until OK is pressed. OK then sends
                // them back to step one with the backward animation and restores the Next label.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setCancelable(false)
                        .setTitle("Duplicate email.")
                        .setMessage("Email is already registered.").setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                fragment = new InviteFragmentOne();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager
                                        .beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.animator.right_in_details, R.animator.right_out);
                                fragmentTransaction.replace(R.id.fragment_place,
                                        fragment);
                                fragmentTransaction.addToBackStack(null);
                                next.setText("Next");
                                fragmentTransaction.commit();


                            }
                        });
                alertDialogBuilder.show();
            } else if (s.equalsIgnoreCase("01")) {
                // A duplicate mobile number is handled the same way as a duplicate email,
                // differing only in the title and message.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setCancelable(false)
                        .setTitle("Duplicate no.")
                        .setMessage("Mobile number is already registered.").setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                fragment = new InviteFragmentOne();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager
                                        .beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.animator.right_in_details, R.animator.right_out);
                                fragmentTransaction.replace(R.id.fragment_place,
                                        fragment);
                                fragmentTransaction.addToBackStack(null);
                                next.setText("Next");
                                fragmentTransaction.commit();
                            }
                        });
                alertDialogBuilder.show();
            }


        }
    }
}
