/*
 * Lets the user pick a new profile picture from the camera or gallery, crop it, upload it, and
 * then show the stored copy. A tap on imageUpload checks permissions, and selectImage offers
 * camera (request code 1) or gallery (code 2). onActivityResult sends either image to the cropper,
 * and the cropped bitmap goes to uploadProfileImageFilesToServer. That method uploads in an
 * AsyncTask, saves the returned user_pic in the "garvezo" preferences, downloads the image into
 * app-specific storage under the uid, and setUserImage then shows it. The preferences, the static
 * cookie and token, and curFilename (set by getOutputMediaFile) are shared across these steps.
 */
package garmevo.infogeonlib.Activity;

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
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.ImageDownload.StoreImageInDevice;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.GarvezoUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.HashMap;

public class ProfilePictureUpdate extends AppCompatActivity {
    ImageView profileImage,cancelIv;
    TextView uploadTxt,imageUpload;
    ProgressDialog progressDialog;
    Tracker tracker;
    /**
     * Request code matched in onActivityResult for a crop result that carries either a "data"
     * bitmap extra or a data URI.
     */
    private static int REQUEST_CROP_PIC = 3;
    private SharedPreferences sharedPreferences;
     /**
      * Absolute path of the camera output file, set by getOutputMediaFile before the camera starts
      * and read back when its result arrives.
      */
     String curFilename;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Static, so these are shared by every instance and overwritten on each onCreate; the
     * background upload sends them with the image.
     */
    private static String cookie, token;

    /**
     * Content URI handed to the camera as EXTRA_OUTPUT so the photo is written into the temp file
     * rather than returned in the result.
     */
    Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_update);

        profileImage =(ImageView) findViewById(R.id.profileImage);
        cancelIv =(ImageView) findViewById(R.id.cancelIv);
        uploadTxt = (TextView) findViewById(R.id.uploadTxt);
        imageUpload =(TextView) findViewById(R.id.imageUpload) ;

        // The same private preferences file supplies "uid" and stores "user_pic" and
        // "is_profile_changed" later in this class.
        sharedPreferences = getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        tracker = ((GoogleAnalyticsApplication) this.getApplication())
                .getTracker(
                        GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // Non-cancelable spinner shown just before an upload starts and hidden in onPostExecute,
        // so the user cannot dismiss it mid-upload.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // The returned map is read by the keys "Cookie" and "token"; a missing key leaves the
        // field null.
        HashMap<String,String> userCredentials = GarvezoUtil.getCookieToken(this);
        cookie = userCredentials.get("Cookie");
        token = userCredentials.get("token");
        // A VmPolicy built with no detect calls replaces the current one, so no VM-level
        // StrictMode checks stay enabled for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the home page and finishes so this screen is not kept under it in the
                // back stack.
                Intent intent = new Intent(ProfilePictureUpdate.this,HomePageActivity.class);
                startActivity(intent);
                finish();
            }
        });

        imageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both CAMERA and READ_EXTERNAL_STORAGE must be granted; if either is missing,
                // both are requested with code 1 and the answer arrives in
                // onRequestPermissionsResult.
                if(ContextCompat.checkSelfPermission(ProfilePictureUpdate.this,android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ProfilePictureUpdate.this,android.Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
                {
                    selectImage();
                }
                else
                {
                    //permission not or partially granted get all permission
                    ActivityCompat.requestPermissions(ProfilePictureUpdate.this,new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                }
            }
        });

    }

    /**
     * Continues only for request code 1 with exactly two results, both granted; a denial or a
     * cancelled request (empty results) does nothing, and the user must tap again.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        if(requestCode==1 && grantResults.length==2){
            //means all permission granted
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED)
            {
                selectImage();
            }
        }
    }

    private void selectImage() {

        // Builds a bottom-anchored chooser with three rows: camera, gallery and cancel.
        final Dialog dialog = new Dialog(this,R.style.DialogThemeWrap);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int hight = WindowManager.LayoutParams.MATCH_PARENT;
        window.setLayout(width, hight);
        wlp.gravity = Gravity.BOTTOM;
        // Clears only the dim bit, keeping the other window flags, so the screen behind stays
        // undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.custom_user_image_popup);
        dialog.setCancelable(true);
        dialog.setTitle("Profile Photo");
        LinearLayout linear1 = (LinearLayout)dialog.findViewById(R.id.linear1);
        LinearLayout linear2 = (LinearLayout)dialog.findViewById(R.id.linear2);
        LinearLayout linear3=  (LinearLayout)dialog.findViewById(R.id.linear3);
        View view3= dialog.findViewById(R.id.view3);
        // The third row and its divider are forced visible because they are the cancel option.
        linear3.setVisibility(View.VISIBLE);
        view3.setVisibility(View.VISIBLE);

        TextView txt_camera=(TextView)dialog.findViewById(R.id.txt_camera);
        TextView txt_gallery=(TextView)dialog.findViewById(R.id.txt_gallery);
        txt_camera.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera,0,0,0);
        txt_gallery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gallery,0,0,0);

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Type 1 deletes and recreates an empty temp.jpg and records its path in
                    // curFilename for onActivityResult.
                    File imagefolder = getOutputMediaFile(1, "temp.jpg");
                    // The authority is the package name plus ".provider"; it must match a
                    // FileProvider declared for this app or getUriForFile throws.
                    fileUri = FileProvider.getUriForFile(ProfilePictureUpdate.this,
                            getPackageName() +".provider",
                            imagefolder);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                    // Request code 1 marks a camera result; the gallery below uses 2.
                    startActivityForResult(cameraIntent, 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // The chooser closes whether or not a camera activity was found.
                dialog.dismiss();
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from external images; the chosen content URI comes back as the result
                // intent's data with code 2.
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,2);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A crop result is let through even when it is not RESULT_OK, so its error code can reach
        // the error branch below.
        if (resultCode == RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (requestCode == 1) {

                File imagefolder;
                try {
                    // Falls back to the same IMAGE_DIRECTORY_NAME/temp.jpg path that
                    // getOutputMediaFile builds, for when curFilename is null.
                    imagefolder = new File(curFilename != null ? curFilename
                            : getExternalFilesDir(GarvezoUtil.IMAGE_DIRECTORY_NAME) + File.separator + "temp.jpg");
                    if (imagefolder.exists()) {
                        // Crops only when the camera actually left a file; the crop result returns
                        // with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        performCrop(Uri.fromFile(imagefolder));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 2) {
                try {
                    // Any failure here, such as a null result intent, is caught and printed, and
                    // no crop starts.
                    Uri selectedImage = intent.getData();
                    performCrop(selectedImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(requestCode== CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
            {


                Bitmap photo=null;
                // Parsed before the result-code check so both the success and the error branches
                // can use it.
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);

                if (resultCode == RESULT_OK)
                {
                    Uri resultUri = result.getUri();

                    if (resultUri != null) {
                        try {
                            // A decode failure leaves photo null, so nothing is uploaded and no
                            // message is shown.
                            photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    if (photo != null) {
                        // Uploads only when online; otherwise a dialog asks for a connection and
                        // the cropped image is dropped.
                        if(GarvezoUtil.isOnline(this)) {

                            if(progressDialog != null)
                                progressDialog.show();
                            uploadProfileImageFilesToServer(photo);

                        }else{
                            GarvezoUtil.showDialog(this,"Please turn on your Wi-Fi or Mobile Data for continue.","No internet");
                        }

                    }

                }

                else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                {

                    result.getError();
                    GarvezoUtil.showCustomToast(ProfilePictureUpdate.this, "Failed to crop image. Try again.", "Failed");

                }
            }

            else if (requestCode == REQUEST_CROP_PIC) {
                // Extras are read first, then a non-null data URI replaces that bitmap; if both
                // are absent nothing is uploaded.
                GarvezoUtil.showCustomToast(ProfilePictureUpdate.this, "This device called crop action!", "Failed");

                // get the returned data
                try {
                    // get the cropped bitmap
                    Bitmap photo = null;

                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        photo = extras.getParcelable("data");
                    }

                    Uri selectedImage = intent.getData();
                    if (selectedImage != null) {
                        try {
                            photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    if (photo != null) {
                        if(GarvezoUtil.isOnline(this)) {

                            if(progressDialog != null)
                                progressDialog.show();
                            uploadProfileImageFilesToServer(photo);

                        }else{
                            GarvezoUtil.showDialog(this,"Please turn on your Wi-Fi or Mobile Data for continue.","No internet");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing spinner so it is not left on the destroyed activity's window.
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    private void performCrop(Uri imageUri) {
            try {
                // Launches the cropper activity; its result comes back to onActivityResult under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(imageUri)
                        .start(ProfilePictureUpdate.this);
            } catch (ActivityNotFoundException anfe) {
                GarvezoUtil.showCustomToast(ProfilePictureUpdate.this, "This device doesn't support the crop action!", "Failed");

            }
    }
    /**
     * Runs the network upload and follow-up download off the main thread and reports success as
     * the string "TRUE" or "FALSE".
     */
    private void uploadProfileImageFilesToServer(final Bitmap bitmap) {
        (new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String response;
                String updateFlag = "FALSE";

                try {
                    // The bitmap is compressed to bytes and sent with the format label "png" plus
                    // the stored cookie and token.
                    byte[] encodedImage = GarvezoUtil.compressImage(bitmap);

                    response = WebServiceUtil.callProfileImageUploadWebservice(encodedImage, "png", cookie, token);
                    // Success needs the static responseMessageCode set by the call to be "200" and
                    // a response longer than 7 characters; otherwise the flag stays "FALSE".
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.length() > 7) {


                        updateFlag = "TRUE";
                        System.out.println("Profile Response>>" + response);
                        // The "user_pic" value is committed synchronously, so reading it back on
                        // the next line sees the new value.
                        String userpic = JSONUtil.parseJSONResponse(response, "user_pic");
                        editSharedPreferences.putString("user_pic", userpic).commit();
                        // Runs on this background thread, so the image file is saved before
                        // onPostExecute calls setUserImage.
                        downloadUserProfileImage(sharedPreferences.getString("uid", ""), sharedPreferences.getString("user_pic", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception is sent to Analytics as non-fatal, and the method returns
                    // "FALSE".
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(ProfilePictureUpdate.this.getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return updateFlag;
            }

            @Override
            protected void onPostExecute(String isUpdated) {
                // Any flag other than "FALSE", ignoring case, counts as success.
                if (!isUpdated.equalsIgnoreCase("FALSE")) {

                    System.out.println("IMAGE UPLOADED SUCCESSFULLY");

                    // Records in preferences that the picture changed; commit writes synchronously
                    // on the main thread.
                    editSharedPreferences.putBoolean("is_profile_changed", true).commit();

                    //background thread that sleeps for 4 seconds after a successful upload
                    Thread thd = new Thread() {
                        public void run() {
                            try {
                                // 40 iterations of 100 ms give 4000 ms; it runs on its own thread,
                                // so setUserImage is not delayed.
                                for (int i = 0; i < 4000; i += 100) {
                                    sleep(100);

                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thd.start();

                    setUserImage();
                } else {

                    GarvezoUtil.showDialog(ProfilePictureUpdate.this, "Failed to upload image. Try again.", "Failed");
                }
                if ((progressDialog.isShowing()) && (progressDialog != null)) {
                    // hide keeps the dialog object for reuse, and onDestroy dismisses it if it is
                    // still showing.
                    progressDialog.hide();
                }
            }
        }).execute(null, null, null);
    }

    /**
     * Shows the file saved for the current uid; if it is missing or fails to decode, the ImageView
     * keeps its old image.
     */
    private void setUserImage() {
        File profileImage = null;
        try {
            // Builds the User/Image directory that downloadUserProfileImage saves into, plus the
            // uid as the file name.
            profileImage = new File(getExternalFilesDir("User") + File.separator + "Image" + File.separator + sharedPreferences.getString("uid", ""));

            if (profileImage.exists()) {
                String filePath = profileImage.getPath();
                System.out.println("path>>" + filePath);
                System.gc();

                // decodeFile returns null for a file it cannot decode, which is what the check
                // below handles.
                Bitmap userPic = BitmapFactory.decodeFile(filePath);
                if (userPic != null) {
                    this.profileImage.setImageBitmap(userPic);
                } else {
                    System.out.println("user bitmap null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocks while fetching, so it must run off the main thread, as it does from doInBackground; a
     * null or empty URL does nothing.
     */
    public void downloadUserProfileImage(String uid, String userpic) {
        Bitmap bitmaps = null;
        try {

            if (userpic != null && !userpic.equals("")) {
                bitmaps = ImageLoader.getProfileBitmapFromURL(userpic);
                if (bitmaps != null) {

                    // Saves under getExternalFilesDir("User")/Image with the uid as the name, the
                    // path setUserImage reads.
                    File downloadImage = new File(getExternalFilesDir("User"), "/Image");
                    StoreImageInDevice loadImage = new StoreImageInDevice();
                    loadImage.saveExternalPrivateStorage(downloadImage, uid, bitmaps);
                }
            }


        } catch (Exception e) {
            // Failures are only logged under "PR_LE"; the caller still reports a successful
            // upload.
            Log.e("PR_LE", "Error While downloading  Profile Image");
        }

    }

    /**
     * Only type 1 yields a file; any other type returns null without touching the disk.
     */
    private File getOutputMediaFile(int type, String fileName) {

        // String concatenation turns the directory File into its path before it is wrapped again.
        File mediaStorageDir = new File("" +getExternalFilesDir(GarvezoUtil.IMAGE_DIRECTORY_NAME));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // Create a media file name
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
            // Stored before the file is created, so curFilename is set even if creation below
            // fails.
            curFilename = mediaFile.getAbsolutePath();
            try {
                if (mediaFile.exists()) {
                    // An existing temp.jpg is removed first so the camera always writes into a
                    // fresh empty file.
                    mediaFile.delete();
                }
                // A creation failure is only printed and the File is still returned for the camera
                // to use.
                mediaFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            return null;
        }
        return mediaFile;
    }
}
