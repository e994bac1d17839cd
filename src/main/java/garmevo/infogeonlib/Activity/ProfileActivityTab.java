/*
 * Shows the signed-in user's profile screen: a collapsing header with name, email, cached photo,
 * points, rank, group and rewards total, above a three-tab pager of fragments. Header views and
 * the context are held in static fields, so the public static setters can update the header from
 * outside an instance, but only after onCreate has bound those views. Changing the photo runs in a
 * chain: a tap checks permissions, selectImage offers camera (request 1) or gallery (request 2),
 * onActivityResult sends the picture to the cropper, and the cropped bitmap goes to
 * uploadProfileImageFilesToServer. The upload stores the returned picture URL in shared
 * preferences, downloadUserProfileImage saves that image to app-specific external storage, and
 * setUserImage reloads it from there. curFilename is kept in the saved instance state so a camera
 * result can still find its temp file if the activity is recreated.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.ImageDownload.StoreImageInDevice;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileActivityTab extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate and used by setUserRank to load badge drawables; it stays
     * null until an instance's onCreate has reached that assignment.
     */
    public static Context context;

    /**
     * Receives only the groups from parentListTemp whose getGroupAdmin() is 0; the filtering loop
     * is in onCreate.
     */
    private List<UserGroupBean> parentList = new ArrayList<>();
    /**
     * Holds every row returned by getUserGroupData(-1) in onCreate, before filtering into
     * parentList.
     */
    private List<UserGroupBean> parentListTemp = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    LinearLayout groupsLL, dummyGroupsLL;
    RelativeLayout userDetails, totalRewardsRL;

    Tracker tracker;
    Toolbar toolbar;
    Intent intent;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Request code for the branch of onActivityResult that reads the bitmap from the "data" extra
     * or the data URI of the result intent.
     */
    private static int REQUEST_CROP_PIC = 3;
    /**
     * Absolute path of the camera output file; getOutputMediaFile sets it, onSaveInstanceState
     * saves it, onCreate restores it, and the request-code 1 result reads it.
     */
    String curFilename;

    Uri fileUri;

    /**
     * Read from GarvezoUtil.getCookieToken in each onCreate and passed as request headers to the
     * profile image upload web service.
     */
    private static String cookie, token;
    String name, emailId;

    public static AppBarLayout appbar;
    ViewPager mViewPager;

    /**
     * Static, so they point at the views of whichever instance last ran onCreate; the static
     * setters write to these.
     */
    static ImageView userRankIV, basic_info, htab_header;
    static CustomFontTextView pointsTv, userRankTv, groupFilterTv, dummyGroupTv, tvLastUpdated, totalRewardsValue;
    CustomFontTextView tvName, tvEmail;
    CircleImageView userImage;
    GarvezoDatabaseHandler garvezoDatabaseHandler;

    /**
     * Bound to the looper of the thread running the field initialisers, which for an activity is
     * the main thread; it defers pager setup and the tab header swap.
     */
    Handler refresh = new Handler(Looper.myLooper());
    ProgressDialog progressDialog;
    CircleImageView user_image;
    /**
     * gid is set in onCreate to the id of the group named "All"; onDestroy resets both fields to
     * these defaults.
     */
    static String gName = "All";
    static String gid = "";

    /**
     * Prefixes the label text, so "120" is shown as "Points: 120"; it requires pointsTv to be
     * bound by onCreate first.
     */
    public static void setUserPoints(String points) {
        pointsTv.setText("Points: " + points);
    }

    public static void setLastUpdatedDate(String date) {
        tvLastUpdated.setText(date);
    }

    /**
     * "NA" shows the text "NA"; ranks 1, 2 and 3 hide the text and show the first, second or third
     * badge; any other number is shown as text, so "7" displays "7" with the badge hidden. Any
     * other non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    public static void setUserRank(String rank) {

        if (rank.equals("NA")) {
            userRankTv.setVisibility(View.VISIBLE);
            userRankTv.setText("NA");
            userRankIV.setVisibility(View.GONE);
        } else if (Integer.parseInt(rank) == 1) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_first));
        } else if (Integer.parseInt(rank) == 2) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_second));
        } else if (Integer.parseInt(rank) == 3) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_third));
        } else {
            userRankTv.setVisibility(View.VISIBLE);
            userRankTv.setText(rank);
            userRankIV.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the same name to both group labels so they always agree, whichever of the two layouts
     * is visible.
     */
    public static void setUserGroup(String groupName) {
        groupFilterTv.setText(groupName);
        dummyGroupTv.setText(groupName);
    }

    /**
     * The null check makes this a no-op if called before onCreate binds totalRewardsValue.
     */
    public static void setAmount(String amount) {
        if (totalRewardsValue != null)
            totalRewardsValue.setText(amount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result delivered after recreation can still
        // locate the captured file.
        if (savedInstanceState != null) {
            curFilename = savedInstanceState.getString("curFilename");
        }
        setContentView(R.layout.activity_profile_tab);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        intent = getIntent();
        // The "garvezo" preferences supply name, email, uid and user_pic; the same editor is later
        // used by the upload task to write user_pic and is_profile_changed.
        sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        //Obtain the shared Tracker instance.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        // Missing keys simply leave cookie or token null for the upload call.
        HashMap<String, String> headers = GarvezoUtil.getCookieToken(this);
        cookie = headers.get("Cookie");
        token = headers.get("token");

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        userImage = (CircleImageView) findViewById(R.id.user_image);

        tvName = (CustomFontTextView) findViewById(R.id.tvName);
        tvEmail = (CustomFontTextView) findViewById(R.id.tvEmail);
        pointsTv = (CustomFontTextView) findViewById(R.id.pointsTv);
        userRankTv = (CustomFontTextView) findViewById(R.id.userRankTv);
        groupFilterTv = (CustomFontTextView) findViewById(R.id.groupFilterTv);
        dummyGroupTv = (CustomFontTextView) findViewById(R.id.dummyGroupTv);
        totalRewardsValue = (CustomFontTextView) findViewById(R.id.totalRewardsValue);
        tvLastUpdated = (CustomFontTextView) findViewById(R.id.tvLastUpdated);
        userRankIV = (ImageView) findViewById(R.id.userRankIV);
        basic_info = (ImageView) findViewById(R.id.basic_info);
        htab_header = (ImageView) findViewById(R.id.htab_header);
        groupsLL = (LinearLayout) findViewById(R.id.groupsLL);
        dummyGroupsLL = (LinearLayout) findViewById(R.id.dummyGroupsLL);
        userDetails = (RelativeLayout) findViewById(R.id.userDetails);
        totalRewardsRL = (RelativeLayout) findViewById(R.id.totalRewardsRL);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        user_image = (CircleImageView) findViewById(R.id.user_image);
        // Missing preferences give empty parts around the space; for example "Ana" and "Lee"
        // become "Ana Lee".
        name = sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "");
        emailId = sharedPreferences.getString("email_id", "");
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        collapsingToolbar.setTitle("");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvName.setText(name);
        tvEmail.setText(emailId);
        // Shows the previously cached photo from local storage; no network access happens here.
        setUserImage();

        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        // The loop keeps groups with getGroupAdmin() equal to 0 and records the gid of the group
        // named "All", ignoring case; if several match, the last one wins.
        parentListTemp = garvezoDatabaseHandler.getUserGroupData(-1);
        for (int i = 0; i < parentListTemp.size(); i++) {

            if (parentListTemp.get(i).getGroupAdmin() == 0) {
                parentList.add(parentListTemp.get(i));
            }

            if (parentListTemp.get(i).getGroupName().equalsIgnoreCase("All")) {
                gid = parentListTemp.get(i).getGid() + "";
            }

        }

        // Shows the user's name as toolbar title only when the app bar is fully collapsed; with a
        // scroll range of 300, an offset of -300 gives 0 and sets the title, while -150 clears it.
        if (Build.VERSION.SDK_INT >= 18) {
            appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                    if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                        toolbar.setTitle(name);
                    } else {
                        toolbar.setTitle("");
                    }
                }
            });
        }

        pointsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GarvezoUtil.isOnline(ProfileActivityTab.this)) {
                    Intent intent = new Intent(ProfileActivityTab.this, LeaderBoardPointsActivity.class);
                    startActivity(intent);
                } else {
                    GarvezoUtil.showToast(ProfileActivityTab.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                }
            }
        });

        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both CAMERA and READ_EXTERNAL_STORAGE must already be granted to open the
                // picker; otherwise both are requested with code 1 and the flow continues in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(ProfileActivityTab.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ProfileActivityTab.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else {
                    ActivityCompat.requestPermissions(ProfileActivityTab.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        // Clicks on groupsLL are consumed and do nothing; the group picker opens only from
        // dummyGroupsLL.
        groupsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dummyGroupsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivityTab.this, ProfileGroupSelectActivity.class);
                startActivity(intent);
            }
        });

        // The static setters that load drawables through context work only from this point on.
        context = ProfileActivityTab.this;

        // Shown during an upload; it is not cancelable, so the user cannot dismiss it before
        // onPostExecute hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(0);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        basic_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivityTab.this, BasicInformationActivity.class);
                startActivity(intent);
            }
        });

        // Posting defers pager and tab setup until after onCreate returns, on a later pass of the
        // main looper.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFragment(UserLeaderboardFragment.newInstance(), "Leaderboard");
                adapter.addFragment(UserProfileFragment.newInstance(), "Achievements");
                adapter.addFragment(RewardsListFragment.newInstance(), "Awards");
                // A limit of 3 is more than the two neighbours needed for three pages, so every
                // fragment stays alive while switching tabs.
                mViewPager.setOffscreenPageLimit(3);
                mViewPager.setAdapter(adapter);

                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setupWithViewPager(mViewPager);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        // Position 2 is the "Awards" tab: it swaps the header to the rewards total
                        // and rewards image, and any other tab restores the profile details and
                        // group row, applied after 100 ms.
                        final int pos = tab.getPosition();
                        refresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pos == 2) {
                                    userDetails.setVisibility(View.GONE);
                                    totalRewardsRL.setVisibility(View.VISIBLE);
                                    dummyGroupsLL.setVisibility(View.GONE);
                                    htab_header.setImageDrawable(getResources().getDrawable(R.drawable.rewards_header));
                                } else {
                                    htab_header.setImageDrawable(getResources().getDrawable(R.drawable.profile_header));
                                    userDetails.setVisibility(View.VISIBLE);
                                    totalRewardsRL.setVisibility(View.GONE);
                                    dummyGroupsLL.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 100);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
                tabLayout.requestDisallowInterceptTouchEvent(false);
                // The "fromHome" extra opens the Awards tab directly; setScrollPosition moves the
                // tab indicator and setCurrentItem moves the pager, which selects the tab and
                // fires the listener above that swaps the header.
                if (intent.hasExtra("fromHome")) {
                    tabLayout.setScrollPosition(2, 0f, true);
                    mViewPager.setCurrentItem(2);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Needs exactly two results, matching the two permissions requested with code 1; an empty
        // array from an interrupted request, or any denial, leaves the picker closed.
        if (requestCode == 1 && grantResults.length == 2) {
            if (grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED) {
                selectImage();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so the path survives if the activity is destroyed while the camera app is in front.
        outState.putString("curFilename", curFilename);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static group state so the next instance starts from "All" with an empty gid.
        gName = "All";
        gid = "";
        if (progressDialog.isShowing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private void setUserImage() {
        try {
            // Reads app-specific external storage under User/Image, with the stored uid as the
            // file name; downloadUserProfileImage writes into the same User/Image folder.
            File profile_image_file = new File(this.getExternalFilesDir("User") + File.separator + "Image" + File.separator + sharedPreferences.getString("uid", ""));

            if (profile_image_file.exists()) {
                String path = profile_image_file.getPath();
                System.out.println("path>>" + path);
                System.gc();
                // decodeFile returns null for a missing or undecodable file, in which case the
                // current image is left as it is.
                Bitmap userBitmap = BitmapFactory.decodeFile(path);
                if (userBitmap != null) {
                    userImage.setImageBitmap(userBitmap);
                } else {
                    System.out.println("user bitmap null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void selectImage() {

        // Builds a full-width dialog pinned to the bottom of the screen; clearing FLAG_DIM_BEHIND
        // keeps the content behind it undimmed.
        final Dialog dialog = new Dialog(this, R.style.DialogThemeWrap);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

        dialog.setContentView(R.layout.custom_user_image_popup);
        dialog.setCancelable(true);
        dialog.setTitle("Profile Photo");

        // linear1, linear2 and linear3 are the camera, gallery and cancel rows of the popup
        // layout.
        LinearLayout camera = (LinearLayout) dialog
                .findViewById(R.id.linear1);
        LinearLayout gallary = (LinearLayout) dialog
                .findViewById(R.id.linear2);
        LinearLayout cancelButton = (LinearLayout) dialog
                .findViewById(R.id.linear3);
        View view = (View) dialog
                .findViewById(R.id.view3);

        cancelButton.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);

        TextView cameraIcon = (TextView) dialog.findViewById(R.id.txt_camera);
        TextView galleryIcon = (TextView) dialog.findViewById(R.id.txt_gallery);
        cameraIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
        galleryIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gallery, 0, 0, 0);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getOutputMediaFile creates an empty temp.jpg and sets curFilename; the
                    // FileProvider URI with authority package name plus ".provider" lets the
                    // camera app write there, and the result returns with request code 1.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // start the image capture Intent
                    File file = getOutputMediaFile(1, "temp.jpg");// create a file
                    // to save the image

                    fileUri = FileProvider.getUriForFile(ProfileActivityTab.this, getPackageName() + ".provider", file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                    startActivityForResult(cameraIntent, 1);
                } catch (ActivityNotFoundException e) {

                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image's content URI comes back in the result intent's data under
                // request code 2.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 2);
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including the user cancelling, is ignored, except a crop
        // error, which is reported.
        if (resultCode == RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Camera and gallery results only start the cropper; the upload happens once the crop
            // result arrives in the final branch.
            if (requestCode == 1) {
                try {
                    // imageUser picked from camera
                    File imgFile = new File(curFilename);
                    if (imgFile.exists()) {
                        Uri uri = Uri.fromFile(imgFile);
                        performCrop(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                // imageUser picked from gallery
                try {
                    // A null result intent or missing URI throws here, is caught and ends the flow
                    // without a message.
                    performCrop(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bitmap bitmap = null;
                if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    // Parses the cropper's result from the intent; it is used for both the success
                    // and the error case below.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        Uri resultUri = result.getUri();
                        if (resultUri != null) {

                            try {
                                // Loads the cropped image through the content resolver; a failure
                                // leaves bitmap null, so nothing is uploaded.
                                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (bitmap != null) {
                            // Uploading only when online; offline, a dialog is shown and the
                            // cropped image is not kept.
                            if (GarvezoUtil.isOnline(ProfileActivityTab.this)) {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                                uploadProfileImageFilesToServer(bitmap);
                            } else {
                                GarvezoUtil.showDialog(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                            }
                        }
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        // The error object is read, but the user only sees a generic failure
                        // toast.
                        Exception error = result.getError();
                        GarvezoUtil.showCustomToast(this, "Failed to crop image. Try again.", "Failed");
                    }
                } else if (requestCode == REQUEST_CROP_PIC) {
                    // A bitmap from the data URI overwrites one from the "data" extra, because it
                    // is assigned later; an exception anywhere is caught and nothing is uploaded.
                    GarvezoUtil.showCustomToast(this, "This device called crop action!", "Failed");
                    // get the returned data
                    try {
                        Bundle extras = data.getExtras();
                        // get bitmap image
                        if (extras != null) {
                            bitmap = extras.getParcelable("data");
                        }

                        Uri select = data.getData();

                        if (select != null) {
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(ProfileActivityTab.this.getContentResolver(), select);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (bitmap != null) {

                            if (GarvezoUtil.isOnline(ProfileActivityTab.this)) {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                                uploadProfileImageFilesToServer(bitmap);
                            } else {
                                GarvezoUtil.showDialog(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opens the cropper for the given URI; its result comes back to onActivityResult with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void performCrop(Uri uri) {
        //start Crop Activity
        try {
            CropImage.activity(uri)
                    .start(this);
        } catch (ActivityNotFoundException anfe) {
            // display an error message
            GarvezoUtil.showCustomToast(this, "This device doesn't support the crop action!", "Failed");

        }
    }

    /**
     * Runs compression and the upload call off the main thread, passing the string "TRUE" or
     * "FALSE" to onPostExecute; success needs response code "200" and a response longer than 7
     * characters.
     */
    private void uploadProfileImageFilesToServer(Bitmap photo) {
        final Bitmap photo1 = photo;
        new AsyncTask<Void, Void, String>() {


            @Override
            protected String doInBackground(Void... params) {
                String result = "FALSE", responseFromWeb = null;
                try {
                    byte[] imageBytes = GarvezoUtil.compressImage(photo1);
                    responseFromWeb = WebServiceUtil.callProfileImageUploadWebservice(imageBytes, "png", cookie, token);
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && responseFromWeb.length() > 7) {
                        result = "TRUE";

                        System.out.println("Profile Response>>" + responseFromWeb);

                        // The new picture URL is committed to preferences first, because the
                        // download below reads it back from there.
                        String user_pic_url = JSONUtil.parseJSONResponse(responseFromWeb, "user_pic");
                        editSharedPreferences.putString("user_pic", user_pic_url).commit();

                        // The download runs on this background thread, so the file that
                        // setUserImage later reads is updated before onPostExecute runs.
                        downloadUserProfileImage(sharedPreferences.getString("uid", ""), sharedPreferences.getString("user_pic", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is reported to analytics as a non-fatal exception and leaves the
                    // result "FALSE".
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread; on success it sets is_profile_changed and reloads the
                // photo from local storage.
                if (!s.equalsIgnoreCase("FALSE")) {
                    System.out.println("IMAGE UPLOADED SUCCESSFULLY");
                    editSharedPreferences.putBoolean("is_profile_changed", true).commit();

                    // This thread sleeps about 4000 ms in steps of 100 ms by itself and touches no
                    // shared state; setUserImage below runs at once without waiting for it.
                    new Thread() {
                        public void run() {
                            int wait = 0;

                            try {
                                while (wait < 4000) {
                                    sleep(100);
                                    wait += 100;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    setUserImage();
                } else {
                    GarvezoUtil.showDialog(ProfileActivityTab.this, "Failed to upload image. Try again.", "Failed");
                }
                // hide keeps the dialog for reuse on a later upload; onDestroy dismisses it for
                // good.
                if (progressDialog.isShowing()) {
                    if (progressDialog != null) {
                        progressDialog.hide();
                    }
                }
            }
        }.execute(null, null, null);
    }

    /**
     * A null or empty URL is skipped; otherwise the bitmap is fetched by ImageLoader and passed
     * with the uid to StoreImageInDevice for the User/Image folder. Any exception is only logged,
     * so callers cannot tell whether the file was written.
     */
    public void downloadUserProfileImage(String uid, String user_pic_url) {
        try {
            if (user_pic_url != null && !user_pic_url.equals("")) {
                Bitmap user_bitmap = ImageLoader.getProfileBitmapFromURL(user_pic_url);

                if (user_bitmap != null) {

                    File profile_image_file = new File(this.getExternalFilesDir("User"), "/Image");

                    StoreImageInDevice storeImage = new StoreImageInDevice();
                    storeImage.saveExternalPrivateStorage(profile_image_file, uid, user_bitmap);
                }
            }
        } catch (Exception e) {
            Log.e("PR_LE", "Error While downloading  Profile Image");
        }
    }

    /**
     * Only type 1 is handled: it makes sure the image directory exists, replaces any earlier file
     * of the same name with an empty one and records its path in curFilename. Any other type
     * returns null. For example, (1, "temp.jpg") gives the same temp.jpg each time, so every
     * capture overwrites the last.
     */
    private File getOutputMediaFile(int type, String fileName) {
        File mediaFile;
        // External sdcard location
        File mediaStorageDir = new File(this.getExternalFilesDir(GarvezoUtil.IMAGE_DIRECTORY_NAME) + "");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // Create a media file name

        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
            curFilename = mediaFile.getAbsolutePath();

            try {
                if (mediaFile.exists()) {
                    mediaFile.delete();
                }
                mediaFile.createNewFile();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return mediaFile;
        }
        return null;
    }
}
