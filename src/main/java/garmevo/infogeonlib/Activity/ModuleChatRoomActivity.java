/*
 * Runs one Firebase discussion. onCreate reads the thread from the intent extras, attaches one
 * ChatListener to the messages child and one to the replies child, and registers
 * ModuleChatReceiver for key changes. Each arriving message is saved locally and merged by
 * addMessage into messages, which ChatAdapter draws. Sending goes to Firebase when online;
 * otherwise the message goes into the local database and the list under a temporary key, which the
 * receiver later swaps for the Firebase key. onDestroy must undo both listeners and the receiver
 * registered in onCreate.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A module's ("channels") or a document's ("ModuleDocuments") discussion at
 * <chat_type>/<firebaseId>/messages and /replies, oldest first. Every message shown is stored
 * locally as read; messages written offline stay in the database until the upload service sends
 * them.
 */
public class ModuleChatRoomActivity extends AppCompatActivity {

    /** Key of the newest message of the discussion seen here or resent by the upload service. */
    static String lastAccessKey;
    /** Set with the message ModuleChatImageSelectActivity stored locally; shown on return. */
    static boolean onImageattachsend;
    static String onImageattachsendReplyRef;
    /**
     * Messages handed over by the photo screen. onResume shows those of this thread and then
     * clears the list, and ModuleChatReceiver renames keys in it as well.
     */
    static List<ModuleChatDataBean> chats = new ArrayList<>();

    ListView chatListView;
    CustomFontEditTextView chatTextEdit;
    TextView chatSendButton;
    ImageView chatImageButton;
    /**
     * The list ChatAdapter draws, kept sorted by numeric timestamp with unique keys; every change
     * to it must be followed by notifyDataSetChanged.
     */
    List<ModuleChatDataBean> messages = new ArrayList<>();
    ArrayAdapter<ModuleChatDataBean> adapter;

    /**
     * Intent extras: firebaseId names the thread under chat_type, chatName is the toolbar title,
     * and mid is passed on to ChannelModuleInfoActivity.
     */
    String firebaseId, chat_type, chatName, mid;
    /** Key of the message being replied to, "" when none. */
    String chatReplyRef = "";
    /**
     * These references and listeners are kept so that onDestroy removes exactly the listeners
     * added in onCreate.
     */
    DatabaseReference dbReference, dbReplyReference;
    ChildEventListener messageListener, replyListener;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    ModuleChatReceiver moduleChatReceiver;
    private String userID, userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_chat_room_layout);
        firebaseId = getIntent().getStringExtra("firebaseId");
        chat_type = getIntent().getStringExtra("chat_type");
        chatName = getIntent().getStringExtra("chatName");
        mid = getIntent().getStringExtra("mid");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(chatName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title opens the module's information with its chat name.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModuleChatRoomActivity.this, ChannelModuleInfoActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("chid", mid);
                startActivity(intent);
            }
        });
        // The sender id and display name come from the "garvezo" prefs; with both names missing,
        // the display name is a single space.
        SharedPreferences sharedPreferences = getSharedPreferences("garvezo", 0);
        userID = sharedPreferences.getString("uid", "");
        userName = sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "");
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);

        chatListView = (ListView) findViewById(R.id.chatListView);
        chatTextEdit = (CustomFontEditTextView) findViewById(R.id.chatEditText);
        chatSendButton = (TextView) findViewById(R.id.chatSendButton);
        chatImageButton = (ImageView) findViewById(R.id.chatImageButton);
        adapter = new ChatAdapter();
        chatListView.setAdapter(adapter);

        // A photo message opens the photo full size.
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModuleChatDataBean bean = messages.get(position);
                if (bean.getPhotoURL() != null && !bean.getPhotoURL().isEmpty()) {
                    Intent intent = new Intent(ModuleChatRoomActivity.this, ModuleChatImageViewActivity.class);
                    intent.putExtra("chatPhotoUrl", bean.getPhotoURL());
                    intent.putExtra("firebaseId", firebaseId);
                    intent.putExtra("msgText", bean.getText());
                    startActivity(intent);
                }
            }
        });
        // A long press replies to the message; a second one on the same message stops replying.
        chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ModuleChatDataBean bean = messages.get(position);
                setReplyTo(chatReplyRef.equals(bean.getKeyId()) ? null : bean);
                return true;
            }
        });
        chatSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        chatImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModuleChatRoomActivity.this, ModuleChatImageSelectActivity.class);
                // The photo screen gets the reply target and the typed text so that its message
                // carries them. The text box here is cleared only when onResume sees
                // onImageattachsend.
                intent.putExtra("chatReplyRef", chatReplyRef);
                intent.putExtra("firebaseId", firebaseId);
                intent.putExtra("chat_type", chat_type);
                intent.putExtra("msgText", chatTextEdit.getText().toString());
                startActivity(intent);
            }
        });

        // A child listener first gets onChildAdded for every existing child and then for each new
        // one, so the whole history loads through ChatListener.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child(chat_type).child(firebaseId);
        dbReference = databaseReference.child("messages");
        dbReplyReference = databaseReference.child("replies");
        messageListener = dbReference.addChildEventListener(new ChatListener("0"));
        replyListener = dbReplyReference.addChildEventListener(new ChatListener("1"));

        moduleChatReceiver = new ModuleChatReceiver();
        // The key change for a message sent later arrives through this action with the default
        // category.
        IntentFilter filter = new IntentFilter("garmevo.garvezo.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(moduleChatReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A message sent from the photo screen is shown at once, before Firebase has it.
        if (onImageattachsend) {
            onImageattachsend = false;
            // Only entries with this thread's firebaseId are shown, but the whole list is cleared
            // afterwards.
            for (ModuleChatDataBean bean : chats) {
                if (firebaseId.equals(bean.getFirebaseId())) {
                    addMessage(bean);
                }
            }
            chats.clear();
            chatTextEdit.setText("");
            setReplyTo(null);
        }
    }

    @Override
    protected void onDestroy() {
        // This is paired with the registration in onCreate; without it the listeners and the
        // receiver would keep writing to the database and to this activity after it closes.
        dbReference.removeEventListener(messageListener);
        dbReplyReference.removeEventListener(replyListener);
        unregisterReceiver(moduleChatReceiver);
        super.onDestroy();
    }

    /** Online the text goes to Firebase; offline it is stored for the upload service. */
    private void sendText() {
        String text = chatTextEdit.getText().toString();
        // Empty text sends nothing and keeps the current reply target.
        if (text.isEmpty()) {
            return;
        }
        ModuleChatDataBean bean = new ModuleChatDataBean();
        bean.setTimestamp(GarvezoUtil.getUnixTime());
        bean.setText(text);
        bean.setSenderName(userName);
        bean.setSenderId(userID);
        // A reply records the replied-to key as messageId, which ChatAdapter later resolves to
        // that message's sender.
        if (!chatReplyRef.isEmpty()) {
            bean.setMessageId(chatReplyRef);
        }
        // When online, push() creates the Firebase key and the message is not added here; it shows
        // once the matching ChatListener receives it.
        if (GarvezoUtil.isOnline(this)) {
            (chatReplyRef.isEmpty() ? dbReference : dbReplyReference).push().setValue(bean);
        } else {
            // Offline, the timestamp is also used as the key until ModuleChatReceiver replaces it
            // with the Firebase key. The remaining fields are set the way ChatListener sets them
            // on received messages.
            bean.setKeyId(bean.getTimestamp());
            bean.setFirebaseId(firebaseId);
            bean.setStatus("1");
            bean.setIsLike("0");
            bean.setIsReply(chatReplyRef.isEmpty() ? "0" : "1");
            garvezoDatabaseHandler.insertModuleChatData(Collections.singletonList(bean));
            addMessage(bean);
        }
        chatTextEdit.setText("");
        setReplyTo(null);
    }

    private void setReplyTo(ModuleChatDataBean bean) {
        // A null bean clears the reply target and restores the "Message" hint.
        chatReplyRef = bean == null ? "" : bean.getKeyId();
        chatTextEdit.setHint(bean == null ? "Message" : "Reply to " + bean.getSenderName());
    }

    /**
     * This is a linear scan by key that returns -1 when the key is absent. It is used to skip
     * duplicates, to find a reply's target and to swap keys.
     */
    private int indexOfKey(String keyId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getKeyId().equals(keyId)) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the message in timestamp order, once per key. */
    private void addMessage(ModuleChatDataBean bean) {
        // A key already listed is ignored, so a message that arrives twice is shown once.
        if (indexOfKey(bean.getKeyId()) >= 0) {
            return;
        }
        // The insert point walks back from the end past every later timestamp. With 10, 20 and 30
        // listed, a new 25 stops at index 2, before 30, and an equal timestamp goes after the
        // existing ones. Timestamps must be numeric strings or parseLong throws.
        int i = messages.size();
        while (i > 0 && Long.parseLong(messages.get(i - 1).getTimestamp()) > Long.parseLong(bean.getTimestamp())) {
            i--;
        }
        messages.add(i, bean);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Messages ("0") or replies ("1") of the discussion, each stored as read when it arrives. */
    private class ChatListener implements ChildEventListener {

        /**
         * "0" for the messages listener and "1" for the replies listener; the value is copied into
         * each bean's isReply.
         */
        private final String isReply;

        ChatListener(String isReply) {
            this.isReply = isReply;
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            // The key, thread id, status and reply flag are set from the snapshot and from this
            // listener, so that stored rows match those written offline.
            ModuleChatDataBean bean = snapshot.getValue(ModuleChatDataBean.class);
            bean.setKeyId(snapshot.getKey());
            bean.setFirebaseId(firebaseId);
            bean.setStatus("1");
            bean.setIsReply(isReply);
            garvezoDatabaseHandler.insertReceivedModuleChatData(Collections.singletonList(bean));
            // Only top-level messages update lastAccessKey, so it ends at the last message
            // received under messages.
            if (isReply.equals("0")) {
                lastAccessKey = snapshot.getKey();
            }
            addMessage(bean);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }

    /** A message stored locally under oldKey is now in Firebase under newKey. */
    public class ModuleChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String oldKey = intent.getStringExtra("oldKey");
            String newKey = intent.getStringExtra("newKey");
            for (ModuleChatDataBean bean : chats) {
                if (bean.getKeyId().equals(oldKey)) {
                    bean.setKeyId(newKey);
                }
            }
            // If the Firebase copy is already listed, the local copy is dropped. Otherwise the
            // local copy takes the new key, so addMessage skips the Firebase copy when it arrives.
            int i = indexOfKey(oldKey);
            if (i >= 0) {
                // Firebase has usually delivered the message under newKey already.
                if (indexOfKey(newKey) >= 0) {
                    messages.remove(i);
                } else {
                    messages.get(i).setKeyId(newKey);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** Sender (and whom it replies to) over the text; a photo message carries a photo mark. */
    private class ChatAdapter extends ArrayAdapter<ModuleChatDataBean> {

        ChatAdapter() {
            // simple_list_item_2 supplies text1 and text2. The adapter shares the messages list,
            // so it sees each change after notifyDataSetChanged.
            super(ModuleChatRoomActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ModuleChatDataBean bean = messages.get(position);
            String sender = bean.getSenderName();
            // A reply shows "<sender>, reply to <target's sender>" when the target message is
            // loaded, and "<sender>, reply" when it is not.
            if (bean.getMessageId() != null && !bean.getMessageId().isEmpty()) {
                int i = indexOfKey(bean.getMessageId());
                sender += i >= 0 ? ", reply to " + messages.get(i).getSenderName() : ", reply";
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(sender);
            TextView text = (TextView) view.findViewById(android.R.id.text2);
            text.setText(bean.getText());
            boolean photo = bean.getPhotoURL() != null && !bean.getPhotoURL().isEmpty();
            // 0 removes the drawable. This matters because a reused row may still carry the
            // gallery mark from an earlier photo message.
            text.setCompoundDrawablesWithIntrinsicBounds(photo ? R.drawable.ic_gallery : 0, 0, 0, 0);
            return view;
        }
    }
}
