/*
 * Drives the module screen, the chat room, the pending-discussion list and the home screen under
 * Robolectric, and checks what each writes to the Firebase Database and Storage and to the local
 * database. Before each test, seed() logs user u1 (Ravi K) in through shared preferences and
 * stores module m1, whose discussion has Firebase id fm1, plus one document d1 with Firebase id
 * fd1. The helpers are meant to be called in order: receive() plants another user's message,
 * openModule() starts the module screen and keeps its controller, open() starts the chat room the
 * last click launched, and backToModule() needs both of those controllers. Firebase reads go
 * through firebase(), which idles the main looper so the single-value listener has fired before it
 * returns.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Module and document discussions on the Firebase Database and Storage stand-ins.
@RunWith(RobolectricTestRunner.class)
public class ModuleChatTest {

    /**
     * Application context taken in seed(). It is used for preferences, the database and the cache
     * and files directories.
     */
    private Context app;
    /**
     * Local database handler built anew in each seed(). Tests insert rows through it and read
     * unread counts and pending uploads back from it.
     */
    private GarvezoDatabaseHandler db;

    /**
     * Runs HomeTestBase.endTasks() after every test. This gives work the screens started off the
     * main thread a point to end before the next test seeds.
     */
    @After
    public void letBackgroundWorkEnd() throws Exception {
        HomeTestBase.endTasks();
    }

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the login values are in place before any activity
        // reads them. The uid u1 and the names Ravi and K are what the sent-message rows are later
        // expected to show as "Ravi K".
        app.getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit().putBoolean("already_login", true)
                .putBoolean("is_first_time", false).putString("values", "111").putString("uid", "u1")
                .putString("first_name", "Ravi").putString("last_name", "K").commit();
        db = new GarvezoDatabaseHandler(app);
        // Module m1 has chat status "1" and chat name "Safety talk", which the chat room shows as
        // its title, and Firebase id fm1, under which its messages are stored.
        ModulesDataBean module = new ModulesDataBean();
        module.setMid("m1");
        module.setChid("c1");
        module.setModule_name("Safety");
        module.setChatStatus("1");
        module.setChatName("Safety talk");
        module.setFirebaseId("fm1");
        db.insertModulesData(Collections.singletonList(module));
        // A single document tied to m1 with comments allowed. It becomes the only row openModule()
        // waits for, and its comment thread uses Firebase id fd1.
        ModuleDocumentsDataBean doc = new ModuleDocumentsDataBean();
        doc.setMdid("md1");
        doc.setMid("m1");
        doc.setDocid("d1");
        doc.setDoc_name("Gloves");
        doc.setDoc_type("link");
        doc.setEntity_type("doc");
        doc.setEntity_id("1");
        doc.setDoc_firebase_id("fd1");
        doc.setAllow_comments(1);
        db.insertModulesDocumentsData(Collections.singletonList(doc));
    }

    /**
     * Polls at most 100 times. Each round sleeps 20 ms so background threads can progress, then
     * idles the main looper so posted callbacks run, for about two seconds in all. The final
     * assertTrue fails the test if the condition never came true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The sender id is always "u2", unlike the logged-in u1, so every message built here counts as
     * someone else's. The timestamp is kept as a string, for example "100".
     */
    private static ModuleChatDataBean message(String text, String sender, String timestamp) {
        ModuleChatDataBean bean = new ModuleChatDataBean();
        bean.setText(text);
        bean.setSenderName(sender);
        bean.setSenderId("u2");
        bean.setTimestamp(timestamp);
        return bean;
    }

    /** Another user's message, in Firebase and stored here unread. */
    private void receive(String firebaseId, String key, ModuleChatDataBean bean) {
        // Writes the bean under channels/<firebaseId>/messages/<key>, for example
        // channels/fm1/messages/-k1. Status "0" on the local copy is what the unread counts later
        // pick up.
        FirebaseDatabase.getInstance().getReference("channels/" + firebaseId + "/messages/" + key).setValue(bean);
        bean.setKeyId(key);
        bean.setFirebaseId(firebaseId);
        bean.setStatus("0");
        db.insertReceivedModuleChatData(Collections.singletonList(bean));
    }

    /**
     * Reads a path once. The one-element array lets the anonymous listener hand its value out.
     * Idling the main looper delivers the callback before the return. If the path holds no data,
     * the snapshot value and therefore the result is null, which the offline test relies on.
     */
    private Map<String, Object> firebase(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return (Map<String, Object>) value[0];
    }

    /**
     * Kept so backToModule() can pause and later resume the same module screen instance.
     */
    private ActivityController<ModuleDocumentsDetailsActivity> moduleScreen;

    /**
     * Builds the screen for module m1 through create, start and resume. It then waits until the
     * document list has exactly one child, the seeded document, which shows the list has loaded.
     */
    private ModuleDocumentsDetailsActivity openModule() throws InterruptedException {
        moduleScreen = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class,
                new Intent(app, ModuleDocumentsDetailsActivity.class).putExtra("mid", "m1")).setup();
        final ModuleDocumentsDetailsActivity module = moduleScreen.get();
        waitFor(() -> ((RecyclerView) module.findViewById(R.id.recyclerview)).getChildCount() == 1);
        return module;
    }

    /**
     * Set by open() and torn down by backToModule() or directly by tests.
     */
    private ActivityController<ModuleChatRoomActivity> roomScreen;

    /**
     * Takes the intent the previous screen started and asserts that it targets the chat room. It
     * then builds the room from that same intent, so its extras, such as which thread to show,
     * carry over.
     */
    private ModuleChatRoomActivity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ModuleChatRoomActivity.class.getName(), next.getComponent().getClassName());
        roomScreen = Robolectric.buildActivity(ModuleChatRoomActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return roomScreen.get();
    }

    /** The user leaves the discussion and is back on the module screen. */
    private void backToModule() {
        // The order mirrors a user going back: the module screen pauses, the room is fully
        // destroyed, then the module screen resumes. The resume is where the tests expect the
        // counts to be reloaded.
        moduleScreen.pause();
        roomScreen.pause().stop().destroy();
        moduleScreen.resume();
    }

    /**
     * Builds the row view straight from the adapter, so the text can be read whether or not the
     * list has laid out its children.
     */
    private static String row(ModuleChatRoomActivity room, int position, int id) {
        ListView list = room.findViewById(R.id.chatListView);
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Types the text, taps send and idles the main looper so the send's callbacks have run before
     * the caller asserts.
     */
    private static void send(ModuleChatRoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.chatEditText)).setText(text);
        room.findViewById(R.id.chatSendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moduleChatCardOpensTheDiscussionWhereTextIsSent() throws Exception {
        receive("fm1", "-k1", message("Hello all", "Asha", "100"));
        ModuleDocumentsDetailsActivity module = openModule();
        // One received unread message in fm1 should show as the count "1" on the discussion card.
        waitFor(() -> "1".equals(((TextView) module.findViewById(R.id.chat_count)).getText().toString()));

        module.findViewById(R.id.chat_cardview).performClick();
        ModuleChatRoomActivity room = open(module);
        assertEquals("Safety talk", room.getSupportActionBar().getTitle());
        assertEquals("Asha", row(room, 0, android.R.id.text1));
        assertEquals("Hello all", row(room, 0, android.R.id.text2));

        // After sending, fm1 holds two messages: the received -k1 and the new one. The local list
        // shows both, with the new row's sender built from first and last name.
        send(room, "Noted");
        Map<String, Object> messages = firebase("channels/fm1/messages");
        assertEquals(2, messages.size());
        assertEquals(2, ((ListView) room.findViewById(R.id.chatListView)).getAdapter().getCount());
        assertEquals("Noted", row(room, 1, android.R.id.text2));
        assertEquals("Ravi K", row(room, 1, android.R.id.text1));
    }

    @Test
    public void aLongPressedMessageIsRepliedToUnderReplies() throws Exception {
        receive("fm1", "-k1", message("Hello all", "Asha", "100"));
        ModuleDocumentsDetailsActivity module = openModule();
        module.findViewById(R.id.chat_cardview).performClick();
        ModuleChatRoomActivity room = open(module);
        ListView list = room.findViewById(R.id.chatListView);
        // Calls the long-click listener directly with position 0, the received message. That puts
        // the room into reply mode, which shows in the input hint.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("Reply to Asha", ((EditText) room.findViewById(R.id.chatEditText)).getHint().toString());

        send(room, "Hi Asha");
        // The reply goes under channels/fm1/replies with messageId pointing at -k1. The messages
        // node still holds only -k1, and the hint returns to "Message" once the reply is sent.
        Map<String, Object> reply = (Map<String, Object>) firebase("channels/fm1/replies").values().iterator().next();
        assertEquals("-k1", reply.get("messageId"));
        assertEquals(1, firebase("channels/fm1/messages").size());
        assertEquals("Ravi K, reply to Asha", row(room, 1, android.R.id.text1));
        assertEquals("Message", ((EditText) room.findViewById(R.id.chatEditText)).getHint().toString());
    }

    @Test
    public void documentCommentsOpenTheDocumentThreadAndTheCountReloadsOnReturn() throws Exception {
        ModuleDocumentsDetailsActivity module = openModule();
        View docRow = ((RecyclerView) module.findViewById(R.id.recyclerview)).getChildAt(0);
        // The document row starts at "0 Comment". Its thread lives under ModuleDocuments/fd1
        // rather than channels.
        assertEquals("0 Comment", ((TextView) docRow.findViewById(R.id.tvComment)).getText().toString());

        docRow.findViewById(R.id.commentLL).performClick();
        ModuleChatRoomActivity room = open(module);
        assertEquals("Gloves", room.getSupportActionBar().getTitle());
        send(room, "Which size?");
        assertEquals(1, firebase("ModuleDocuments/fd1/messages").size());

        backToModule();
        // After returning, the row's comment count is expected to be reloaded to "1 Comment" from
        // the one message just sent.
        waitFor(() -> "1 Comment".equals(((TextView) ((RecyclerView) module.findViewById(R.id.recyclerview))
                .getChildAt(0).findViewById(R.id.tvComment)).getText().toString()));
    }

    @Test
    public void homeDiscussionRowListsTheModulesWithUnreadMessages() throws Exception {
        // Two unread messages in fm1 make the home screen's unread count "2".
        receive("fm1", "-k1", message("Hello all", "Asha", "100"));
        receive("fm1", "-k2", message("Anyone?", "Asha", "101"));
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) home.findViewById(R.id.unreadComm_count)).getText().toString());

        home.findViewById(R.id.discussionLL).performClick();
        // The discussion row's click starts the pending-chat list. Building it from that intent
        // keeps whatever extras the home screen passed.
        Intent next = shadowOf(home).getNextStartedActivity();
        PendingChatModuleListActivity list = Robolectric.buildActivity(PendingChatModuleListActivity.class, next).setup().get();
        ListView listView = list.findViewById(R.id.pendingChatListView);
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Safety", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2 unread", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        shadowOf(listView).performItemClick(0);
        ModuleChatRoomActivity room = open(list);
        assertEquals("Safety talk", room.getSupportActionBar().getTitle());
        assertEquals(2, ((ListView) room.findViewById(R.id.chatListView)).getAdapter().getCount());
    }

    // The start's content download stores what others posted, unread until the discussion is opened
    @Test
    public void whatOthersPostedIsStoredUnreadByTheStartsContentDownload() throws Exception {
        // Three entries are written straight to Firebase. Two are from other users, one under
        // messages and one under replies. The third is written with sender id 7, the logged-in
        // user per the comment on logIn(), so the expected unread total is 2.
        FirebaseDatabase.getInstance().getReference("channels/fm1/messages/-k1").setValue(message("Hello all", "Asha", "100"));
        FirebaseDatabase.getInstance().getReference("channels/fm1/replies/-k2").setValue(message("Anyone?", "Asha", "101"));
        ModuleChatDataBean own = message("Mine", "Asha", "102");
        own.setSenderId("7");
        FirebaseDatabase.getInstance().getReference("channels/fm1/messages/-k3").setValue(own);
        StandInBackend.start();
        AlertsDriver.logIn();   // Asha, uid 7
        AlertsDriver.setOnline(true);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        AlertsDriver.runContentDownload();
        // Waits for the content download to store the two foreign entries locally as unread.
        waitFor(() -> db.getModuleChatUnreadOverallCount() == 2);

        home.findViewById(R.id.discussionLL).performClick();
        ActivityController<PendingChatModuleListActivity> list = Robolectric.buildActivity(PendingChatModuleListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ListView listView = list.get().findViewById(R.id.pendingChatListView);
        assertEquals("2 unread", ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(android.R.id.text2)).getText().toString());
        shadowOf(listView).performItemClick(0);
        open(list.get());
        // After the room has been opened and left, the list is resumed. It then shows no modules,
        // because opening the room cleared the unread entries.
        roomScreen.pause().stop().destroy();
        list.pause().resume();
        assertEquals(0, listView.getAdapter().getCount());
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsUploadedAndSent() throws Exception {
        // Granting camera and storage up front lets the image button lead straight to the picker
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ModuleDocumentsDetailsActivity module = openModule();
        module.findViewById(R.id.chat_cardview).performClick();
        ModuleChatRoomActivity room = open(module);
        ((EditText) room.findViewById(R.id.chatEditText)).setText("Site photo");
        room.findViewById(R.id.chatImageButton).performClick();
        // Pauses the room as it would be while the picker screen is on top.
        roomScreen.pause();

        Intent pick = shadowOf(room).getNextStartedActivity();
        // The reply reference extra is empty because no message was long-pressed first.
        assertEquals("", pick.getStringExtra("chatReplyRef"));
        ModuleChatImageSelectActivity select = Robolectric.buildActivity(ModuleChatImageSelectActivity.class, pick).setup().get();
        assertEquals("Site photo", ((TextView) select.findViewById(R.id.chatEditText)).getText().toString());
        // Taps the dialog option with id linear2, which starts a pick activity whose result is
        // delivered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear2).performClick();
        // An 8 by 8 PNG written to the cache dir serves as the picked photo.
        File picked = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivers the picked file's Uri as an OK result to the activity the option started.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        select.findViewById(R.id.chatSendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(select.isFinishing());

        Map<String, Object> messages = firebase("channels/fm1/messages");
        Map<String, Object> sent = (Map<String, Object>) messages.values().iterator().next();
        assertEquals("Site photo", sent.get("text"));
        String photo = (String) sent.get("photoURL");
        assertTrue(photo, photo.startsWith("gs://") && photo.contains("/fm1/u1_"));
        assertTrue(new File(app.getFilesDir(), "firebase-storage/" + photo.substring(5)).isFile());
        // An empty pending list shows the message was sent directly rather than queued.
        assertTrue(db.getAllPendingUploadChatList().isEmpty());

        // On resume the room lists the one sent photo message and has cleared the text typed
        // before picking.
        roomScreen.resume();
        assertEquals(1, ((ListView) room.findViewById(R.id.chatListView)).getAdapter().getCount());
        assertEquals("", ((TextView) room.findViewById(R.id.chatEditText)).getText().toString());
    }

    @Test
    public void grantingTheCameraOpensThePhotoPicker() throws Exception {
        // Only storage is granted. Without the camera permission the picker screen requests it
        // with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ModuleDocumentsDetailsActivity module = openModule();
        module.findViewById(R.id.chat_cardview).performClick();
        ModuleChatRoomActivity room = open(module);
        room.findViewById(R.id.chatImageButton).performClick();
        ModuleChatImageSelectActivity select = Robolectric.buildActivity(ModuleChatImageSelectActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        assertEquals(1, shadowOf(select).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Simulates the user granting the camera. The option dialog should then appear with its
        // linear2 entry.
        select.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.linear2) != null);
    }

    @Test
    public void aPhotoMessageOpensThePhotoFullSizeFromStorage() throws Exception {
        File png = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String photo = FirebaseStorage.getInstance().getReference().child("fm1/u2_100.jpg").toString();
        FirebaseStorage.getInstance().getReference().child("fm1/u2_100.jpg").putFile(Uri.fromFile(png));
        ModuleChatDataBean bean = message("Broken rail", "Asha", "100");
        bean.setPhotoURL(photo);
        receive("fm1", "-k1", bean);

        ModuleDocumentsDetailsActivity module = openModule();
        module.findViewById(R.id.chat_cardview).performClick();
        ModuleChatRoomActivity room = open(module);
        // Tapping a row that has a photo URL starts the image viewer rather than reply mode.
        shadowOf((ListView) room.findViewById(R.id.chatListView)).performItemClick(0);
        Intent view = shadowOf(room).getNextStartedActivity();
        assertEquals(ModuleChatImageViewActivity.class.getName(), view.getComponent().getClassName());
        ModuleChatImageViewActivity viewer = Robolectric.buildActivity(ModuleChatImageViewActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Broken rail", ((TextView) viewer.findViewById(R.id.chatEditText)).getText().toString());
        assertTrue(new File(app.getExternalFilesDir("Garmevo"), "ChatImages/fm1/u2_100.jpg").isFile());
        assertTrue(((ImageView) viewer.findViewById(R.id.chatImage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void openingTheDiscussionBringsItsUnreadCountToZero() throws Exception {
        // One unread message in the module chat fm1 and one in the document thread fd1 give an
        // overall count of 2.
        receive("fm1", "-k1", message("Hello all", "Asha", "100"));
        receive("fd1", "-k9", message("Nice doc", "Asha", "100"));
        ModuleDocumentsDetailsActivity module = openModule();
        waitFor(() -> ((TextView) module.findViewById(R.id.chat_count)).getVisibility() == View.VISIBLE);
        assertEquals(2, db.getModuleChatUnreadOverallCount());

        module.findViewById(R.id.chat_cardview).performClick();
        open(module);
        backToModule();
        // Opening the module chat removes its entry from the per-channel counts. The overall count
        // drops to 1, the document thread's, and the card's count view is hidden.
        assertNull(db.getModuleChatUnreadCount("fm1").get("fm1"));
        assertEquals(1, db.getModuleChatUnreadOverallCount());
        waitFor(() -> ((TextView) module.findViewById(R.id.chat_count)).getVisibility() == View.GONE);
    }

    @Test
    public void aMessageWrittenOfflineIsKeptAndSentByTheUploadService() throws Exception {
        ModuleDocumentsDetailsActivity module = openModule();
        module.findViewById(R.id.chat_cardview).performClick();
        ModuleChatRoomActivity room = open(module);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        send(room, "Sent from the tunnel");
        // Offline, nothing reaches Firebase. The message is still listed in the room and kept in
        // the pending upload list.
        assertNull(firebase("channels/fm1/messages"));
        assertEquals(1, ((ListView) room.findViewById(R.id.chatListView)).getAdapter().getCount());
        assertEquals("Sent from the tunnel", db.getAllPendingUploadChatList().get(0).getText());

        // Builds the upload service, gives it the test's database handler, and calls its private
        // resend method by reflection instead of waiting for a connectivity change.
        ConnectionPushDataToSever service = Robolectric.buildService(ConnectionPushDataToSever.class).create().get();
        service.garvezoDatabaseHandler = db;
        Method resend = ConnectionPushDataToSever.class.getDeclaredMethod("pendingChatListUploaded");
        resend.setAccessible(true);
        resend.invoke(service);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> messages = firebase("channels/fm1/messages");
        // The queued message now sits in fm1 and the pending list is empty. The room still shows
        // it once, not twice.
        assertEquals(1, messages.size());
        assertEquals("Sent from the tunnel", ((Map<String, Object>) messages.values().iterator().next()).get("text"));
        assertTrue(db.getAllPendingUploadChatList().isEmpty());
        assertEquals(1, ((ListView) room.findViewById(R.id.chatListView)).getAdapter().getCount());
    }
}
