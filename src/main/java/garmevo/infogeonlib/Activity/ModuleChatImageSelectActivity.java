/*
 * Lets the user attach a camera or gallery photo plus text to a chat conversation and send it.
 * onCreate reads the conversation type, id, reply target and draft text from the intent, builds
 * Realtime Database references, and opens the picker either directly or after permissions.
 * onActivityResult records the chosen image in filePath and shows a preview. The send button calls
 * uploadImage, which writes a local row and appends it to ModuleChatRoomActivity's shared state.
 * When online it also uploads the file to Storage, then pushes the message and broadcasts the key
 * change. Text-only sends go straight to the database when online.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.StoreImageInDevice;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModuleChatImageSelectActivity extends AppCompatActivity{

    ImageView chatImageView;
    CustomFontEditTextView chatTextEdit;
    TextView chatSendButton,removeImage;
    ImageView chatImageButton;

    /**
     * Conversation directory for captured and gallery images; onActivityResult searches it for the
     * captured file, and gallery picks are copied into it.
     */
    File fileDirCreate =null;
    /**
     * Fixed once in onCreate as <uid>_<unix time>.jpg, for example abc_42.jpg. Camera capture, the
     * gallery copy and the Storage object under firebaseId all use this one name.
     */
    String imageName="";
    String imageFullPath;
    /**
     * An empty reply ref means a new top-level message; a non-empty one is the id of the message
     * being replied to, and selects the replies node.
     */
    private String chatReplyref ="",chat_type="";

    String firebaseId;
    FirebaseStorage storage;
    StorageReference storageRef;
    /**
     * Null means no image is attached. A camera click sets it to a FileProvider content URI, a
     * successful capture replaces it with a file: URI, a gallery pick sets the picked content URI,
     * and removeImage clears it.
     */
    Uri filePath;
    ProgressDialog pd;
    /**
     * Both point under <chat_type>/<firebaseId>: "messages" for top-level posts and "replies" for
     * answers to a message.
     */
    DatabaseReference dbReference,dbReplyReference;
    GarvezoDatabaseHandler garvezoDatabaseHandler;

    private String userID, userName;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_chat_image_select_layout);
        pd = new ProgressDialog(this);
        pd.setMessage("Uploading....");
        pd.setCancelable(false);
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        // Installs a VM policy built with no detections enabled, so no VM-level StrictMode checks
        // remain active for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        chatReplyref = getIntent().getStringExtra("chatReplyRef");
        firebaseId = getIntent().getStringExtra("firebaseId");
        chat_type=getIntent().getStringExtra("chat_type");

        // The database path comes straight from the intent extras, for example chat_type "module"
        // and firebaseId "conv1" give module/conv1.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child(chat_type).child(firebaseId);
        dbReference = databaseReference.child("messages");
        dbReplyReference = databaseReference.child("replies");
        garvezoDatabaseHandler=new GarvezoDatabaseHandler(this);
        sharedPreferences = getSharedPreferences("garvezo", 0);
        editSharedPreferences = sharedPreferences.edit();
        userID = sharedPreferences.getString("uid", "");
        // Both names default to empty, so a user with no stored names gets a single space as
        // userName.
        userName = sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "");
        // This is the per-conversation folder under the app's external "Garmevo" files dir.
        // ModuleChatImageViewActivity looks in the same ChatImages/<firebaseId> folder, so it can
        // show the image without downloading it.
        fileDirCreate = new File(getExternalFilesDir("Garmevo"),"/ChatImages/"+firebaseId);
        if (!fileDirCreate.exists()) {
            fileDirCreate.mkdirs();
        }
        imageName=userID+"_"+ GarvezoUtil.getUnixTime()+".jpg";
        chatTextEdit = (CustomFontEditTextView) findViewById(R.id.chatEditText);
        chatSendButton = (TextView) findViewById(R.id.chatSendButton);
        chatImageView = (ImageView) findViewById(R.id.chatImage);
        chatImageButton =(ImageView)findViewById(R.id.chatImageButton);
        removeImage =(TextView) findViewById(R.id.removeImage);
        // Restores any draft text the caller passed, so it is sent with the image.
        chatTextEdit.setText(getIntent().getStringExtra("msgText"));

        // The picker opens here only if CAMERA is already granted. Otherwise it opens from
        // onRequestPermissionsResult, once the permissions it waits for are granted.
        if (ContextCompat.checkSelfPermission(ModuleChatImageSelectActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            modulePermissionCheck();
        }
        else{
            selectImage();
        }

        chatSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeKeyBoard();
                // A send needs text or an image; with an empty box and no attachment the click
                // only hides the keyboard.
                if(!chatTextEdit.getText().toString().isEmpty()||filePath!=null){
                    uploadImage();
                }
            }
        });

        chatImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filePath!=null){
                    // For a file: URI set after a camera capture, getPath is the captured file's
                    // absolute path.
                    File file=new File(filePath.getPath());
                    if(file.exists()){
                        file.delete();
                    }
                    filePath=null;
                }
                removeImage.setVisibility(View.GONE);
                chatImageView.setImageBitmap(null);
                // Removing the image also discards the whole screen rather than returning to a
                // text-only state.
                finish();
            }
        });
    }

    private void uploadImage() {
        // The unix time string serves as both the local row key and the message timestamp, and is
        // later passed on as oldKey.
        final String chatImageKey=GarvezoUtil.getUnixTime();
        final String chatImageValue;
        if (filePath != null) {
            // Relative Storage path of the upload, for example conv1/abc_42.jpg; the local row
            // stores this until the upload finishes.
            chatImageValue=firebaseId+ "/" + imageName;
            if(GarvezoUtil.isOnline(this)) {
                // The local row is written before the upload starts, so the chat room can show the
                // message at once.
                offlineUploadTextDataToFirebase(chatImageValue,chatImageKey);
                StorageReference fileRef = storageRef.child(chatImageValue);
                UploadTask uploadTask = fileRef.putFile(filePath);
                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        System.out.println("file referenc  path>>>>" + taskSnapshot.getMetadata().getReference().toString());
                        String audioPath = taskSnapshot.getMetadata().getReference().toString();
                        uploadTextDataToFirebaseWithImage(audioPath,chatImageKey);
                    }
                });
            }
            else {
                // Offline, only the local row with the relative path is written; no upload is
                // started here.
                offlineUploadTextDataToFirebase(chatImageValue,chatImageKey);
            }
            // The activity closes right after starting the upload; the success listener is not
            // tied to the activity and still runs on this instance afterwards.
            finish();
        } else{
            if(GarvezoUtil.isOnline(this)) {
                // An online text-only send writes straight to the database, with no local row and
                // no broadcast.
                uploadTextDataToFirebase("");
            }
            else{
                offlineUploadTextDataToFirebase("",chatImageKey);
            }
            finish();
        }
    }
    /**
     * Shows a bottom-anchored, full-size dialog with camera, gallery and cancel rows; each row
     * dismisses the dialog.
     */
    private void selectImage() {
        final Dialog dialog = new Dialog(ModuleChatImageSelectActivity.this,R.style.DialogThemeWrap);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setLayout(width,height);
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.custom_user_image_popup);
        dialog.setCancelable(true);
        dialog.setTitle("Chat Image");

        final LinearLayout linear1 = (LinearLayout) dialog.findViewById(R.id.linear1);
        final LinearLayout linear2 = (LinearLayout) dialog.findViewById(R.id.linear2);
        LinearLayout linear3 = (LinearLayout) dialog.findViewById(R.id.linear3);
        View view3 = (View) dialog.findViewById(R.id.view3);
        linear3.setVisibility(View.VISIBLE);
        view3.setVisibility(View.VISIBLE);
        TextView camera = (TextView) dialog.findViewById(R.id.txt_camera);
        TextView gallery = (TextView) dialog.findViewById(R.id.txt_gallery);
        camera.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
        gallery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gallery, 0, 0, 0);

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Recreates the conversation directory in case it was removed after onCreate.
                fileDirCreate = new File(getExternalFilesDir("Garmevo"), "/ChatImages/"+firebaseId);
                if (!fileDirCreate.exists()) {
                    fileDirCreate.mkdirs();
                }
                File file=new File(fileDirCreate.getPath() + File.separator + imageName);
                imageFullPath = file.getAbsolutePath();
                try {
                    // Any earlier capture with the same imageName is deleted and an empty file
                    // created, so a retake overwrites it in place.
                    if(file.exists()){
                        file.delete();
                    }
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The authority is <package>.provider and must match a FileProvider declared for
                // the app, or getUriForFile throws.
                filePath = FileProvider.getUriForFile(ModuleChatImageSelectActivity.this,
                        ModuleChatImageSelectActivity.this.getApplicationContext().getPackageName() + ".provider",
                        file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, filePath);
                // These grants let the camera app write the photo into the app's private file
                // through the content URI.
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Request code 1 marks a camera result in onActivityResult.
                startActivityForResult(cameraIntent, 1);
                dialog.dismiss();
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 2 marks a gallery result in onActivityResult.
                startActivityForResult(intent, 2);
                dialog.dismiss();


            }
        });

        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Choosing cancel closes the screen without sending anything.
                finish();
            }
        });
        dialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled camera, are ignored and the screen
        // stays open.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {
                try {

                    File imageFile=fileDirCreate;
                    // The captured file is found by comparing each listed name with imageName.
                    for (File temp : fileDirCreate.listFiles()) {
                        if (temp.getName().equals(imageName)) {
                            imageFile = temp;
                            break;
                        }
                    }
                    if (imageFile.exists()) {
                        // A file: URI replaces the content URI so that removeImage can turn it
                        // back into a path with getPath.
                        filePath=Uri.fromFile(imageFile);
                        removeImage.setVisibility(View.VISIBLE);
                        // The captured photo is decoded at full size for the preview.
                        final Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        chatImageView.setImageBitmap(myBitmap);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if (requestCode == 2) {

                try {
                    // The gallery content URI stays as filePath, and uploadImage's putFile reads
                    // from it directly.
                    filePath = data.getData();
                    if (filePath != null) {

                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                        chatImageView.setImageBitmap(bitmap);
                        removeImage.setVisibility(View.VISIBLE);
                        // A copy is saved under imageName in the conversation directory, the same
                        // name the Storage upload uses.
                        storeChatImageLocally(fileDirCreate,imageName,bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
                finish();
        }

    }
    /**
     * Save failures are printed and swallowed, so the preview and upload go ahead without the
     * local copy.
     */
    private void storeChatImageLocally(File fileDir,String imageName, Bitmap bitmapImage)
    {
        try {
            new StoreImageInDevice().saveExternalPrivateStorage(fileDir,imageName,bitmapImage);
        }catch (Exception ex){ex.printStackTrace();}
    }

   /**
    * Builds one local chat row keyed by chatImageKey with status "1" and isLike "0". isReply is
    * "1" plus messageId when a reply ref is set, otherwise "0". imagePath is the relative Storage
    * path, or empty for text.
    */
   private void offlineUploadTextDataToFirebase(final String imagePath,String chatImageKey){
       List<ModuleChatDataBean> moduleChatDataBeans=new ArrayList<>();
       ModuleChatDataBean moduleChatDataBean=new ModuleChatDataBean();
       moduleChatDataBean.setKeyId(chatImageKey);
       moduleChatDataBean.setTimestamp(chatImageKey);
       moduleChatDataBean.setText(chatTextEdit.getText().toString());
       if (!imagePath.isEmpty()) {
           moduleChatDataBean.setPhotoURL(imagePath);
       }
       moduleChatDataBean.setSenderName(userName);
       moduleChatDataBean.setSenderId(userID);
       moduleChatDataBean.setFirebaseId(firebaseId);
       moduleChatDataBean.setStatus("1");
       if (chatReplyref.isEmpty()) {
           moduleChatDataBean.setIsLike("0");
           moduleChatDataBean.setIsReply("0");
       } else {
           moduleChatDataBean.setIsLike("0");
           moduleChatDataBean.setIsReply("1");
           moduleChatDataBean.setMessageId(chatReplyref);
       }
       moduleChatDataBeans.add(moduleChatDataBean);
       garvezoDatabaseHandler.insertModuleChatData(moduleChatDataBeans);
       // These static fields and the shared chats list tell ModuleChatRoomActivity that a new
       // attachment was sent and whether it was a reply.
       ModuleChatRoomActivity.onImageattachsend = true;
       ModuleChatRoomActivity.onImageattachsendReplyRef = chatReplyref;
       ModuleChatRoomActivity.chats.add(moduleChatDataBean);
   }
   private void uploadTextDataToFirebaseWithImage(final String imagePath,final String chatImageKey){
       final ModuleChatDataBean moduleChatDataBean=new ModuleChatDataBean();
       moduleChatDataBean.setTimestamp(chatImageKey);
       moduleChatDataBean.setText(chatTextEdit.getText().toString());
       if (!imagePath.isEmpty()) {
           moduleChatDataBean.setPhotoURL(imagePath);
       }
       moduleChatDataBean.setSenderName(userName);
       moduleChatDataBean.setSenderId(userID);
       String key="";
       if (chatReplyref.isEmpty()) {
           // push().getKey() creates a unique child key locally, so it is known before setValue
           // and can be handed to the local database and broadcast.
           key=dbReference.getRef().push().getKey();
           dbReference.child(key).setValue(moduleChatDataBean);
       } else {
           moduleChatDataBean.setMessageId(chatReplyref);
           key=dbReplyReference.getRef().push().getKey();
           dbReplyReference.child(key).setValue(moduleChatDataBean);
           // The reply ref is cleared after one reply so any later send from this instance goes to
           // messages.
           chatReplyref = "";
       }
       // The local database handler gets the timestamp key, the new push key and the Storage URL,
       // then the same key pair is broadcast.
       garvezoDatabaseHandler.updateModuleChatData(chatImageKey,key,imagePath);
       moduleChatUploadNotificationAction(chatImageKey,key);
   }
    /**
     * The text-only path takes a fresh timestamp and lets push() assign the key, without recording
     * it anywhere.
     */
    private void uploadTextDataToFirebase(final String imagePath) {
        final ModuleChatDataBean moduleChatDataBean=new ModuleChatDataBean();
        moduleChatDataBean.setTimestamp(GarvezoUtil.getUnixTime());
        moduleChatDataBean.setText(chatTextEdit.getText().toString());
        if (!imagePath.isEmpty()) {
            moduleChatDataBean.setPhotoURL(imagePath);
        }
        moduleChatDataBean.setSenderName(userName);
        moduleChatDataBean.setSenderId(userID);
        if (chatReplyref.isEmpty()) {
            dbReference.getRef().push().setValue(moduleChatDataBean);
        } else {
            moduleChatDataBean.setMessageId(chatReplyref);
            dbReplyReference.getRef().push().setValue(moduleChatDataBean);
            chatReplyref = "";
        }
    }

    private void openKeyBoard() {
        try {
            chatTextEdit.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(chatTextEdit, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeKeyBoard() {
        try {
            // Hiding the soft keyboard is posted with a 200 ms delay on the edit text.
            chatTextEdit.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(chatTextEdit.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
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



    /**
     * Sends an implicit broadcast with the DEFAULT category; receivers registered for this action
     * get the timestamp key as oldKey and the push key as newKey.
     */
    public void moduleChatUploadNotificationAction(String oldKey,String newKey){
        Intent intent = new Intent();
        intent.setAction("garmevo.garvezo.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("oldKey",oldKey);
        intent.putExtra("newKey",newKey);
        sendBroadcast(intent);
    }

    /**
     * Camera and storage are checked separately, so up to two permission requests can be issued
     * one after the other.
     */
    public void modulePermissionCheck(){
        if (ContextCompat.checkSelfPermission(ModuleChatImageSelectActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(ModuleChatImageSelectActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    1);

        }
        // Storage permissions use request code 2; the camera permission uses request code 1.
        if ((ActivityCompat.checkSelfPermission(ModuleChatImageSelectActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(ModuleChatImageSelectActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A granted first result of request 2 (READ_EXTERNAL_STORAGE) opens the picker. A granted
        // camera request (1) opens it only when storage is already granted.
        if (grantResults.length > 0) {
            // For request 2 only the first result, READ_EXTERNAL_STORAGE, is checked;
            // WRITE_EXTERNAL_STORAGE's result is not consulted.
            if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            }
            else if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(ModuleChatImageSelectActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            }
        }
    }

}
