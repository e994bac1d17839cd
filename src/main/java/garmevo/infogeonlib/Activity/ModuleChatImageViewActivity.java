package garmevo.infogeonlib.Activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.ImageDownload.ImageLocalLoader;
import garmevo.infogeonlib.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class ModuleChatImageViewActivity extends AppCompatActivity{

    ImageView chatImageView;
    CustomFontTextView chatTextEdit;

    private String chatPhotoUrl = "";
    String firebaseId;
    FirebaseStorage storage;
    StorageReference storageRef;
    Uri filePath;

    private String userID, userName;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_chat_image_view_layout);

        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        chatPhotoUrl = getIntent().getStringExtra("chatPhotoUrl");
        firebaseId = getIntent().getStringExtra("firebaseId");

        sharedPreferences = getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();
        userID = sharedPreferences.getString("uid", "");
        userName = sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "");

        chatTextEdit = (CustomFontTextView) findViewById(R.id.chatEditText);
        chatImageView = (ImageView) findViewById(R.id.chatImage);
        chatTextEdit.setText(getIntent().getStringExtra("msgText"));
        setFirebaseImage(chatPhotoUrl);

    }

    private void setFirebaseImage(final String photoUrl) {
        try{
            // Creates the conversation folder so a download into ChatImages/<firebaseId> has a
            // directory to write into.
            File fileDirectory=new File(getExternalFilesDir("Garmevo"),"/ChatImages/"+firebaseId);
            File fileDirectoryForSharing = new File(getExternalFilesDir("Garmevo"),"/ChatImages");
            if(!fileDirectory.exists()){
                fileDirectory.mkdirs();
            }
            System.out.println("photo url>>>"+photoUrl );
            String orginalImageName=photoUrl;
            String tempUrl="";
            if (orginalImageName.startsWith("gs")) {
                tempUrl=orginalImageName.substring(0,orginalImageName.lastIndexOf('/'));
                System.out.println("temp url>>>"+tempUrl );
                orginalImageName=orginalImageName.substring(tempUrl.lastIndexOf('/')+1,orginalImageName.length());
                System.out.println("original url>>>"+orginalImageName );
            }
            // The relative path resolves under ChatImages, for example
            // ChatImages/conv1/abc_42.jpg, the same folder and name the select screen writes to.
            final File localFile = new File(fileDirectoryForSharing,orginalImageName);
            String sharingDirPath = fileDirectoryForSharing.getCanonicalPath() + File.separator;
            // Comparing canonical paths resolves any ".." parts, so a name that would land outside
            // ChatImages stops here and nothing is shown.
            if (!localFile.getCanonicalPath().startsWith(sharingDirPath)) {
                return;
            }
            if(!localFile.exists()) {
                // The Storage object uses the same relative path as the local file name, so the
                // downloaded file lands where later views look first.
                StorageReference audioRef = storageRef.child(orginalImageName);
                audioRef.getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // image file has been downloaded successfully.
                                final Bitmap myBitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                                chatImageView.setImageBitmap(myBitmap);

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                    }
                });
            }
            else
            {
                // An existing file skips the download, and only the relative name is passed to
                // ImageLocalLoader.
                new ImageLocalLoader(this).DisplayImage(orginalImageName, chatImageView,500);
            }

        }
        catch(Exception ex) {
        }
    }

    /**
     * The toolbar home button behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
