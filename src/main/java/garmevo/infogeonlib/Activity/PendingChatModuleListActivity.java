package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The modules whose discussion has unread messages, each with its unread count; a tap opens the
 * discussion. The list is reloaded on every return, so a discussion read drops out.
 */
public class PendingChatModuleListActivity extends AppCompatActivity {

    ListView pendingChatListView;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    List<ModulesDataBean> modulesList = new ArrayList<>();
    HashMap<String, Integer> chatAllValues = new HashMap<>();
    ArrayAdapter<ModulesDataBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_chat_module_list_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Discussions");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        pendingChatListView = (ListView) findViewById(R.id.pendingChatListView);
        pendingChatListView.setEmptyView(findViewById(android.R.id.empty));
        adapter = new ArrayAdapter<ModulesDataBean>(this, android.R.layout.simple_list_item_2, android.R.id.text1, modulesList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ModulesDataBean module = modulesList.get(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(module.getModule_name());
                ((TextView) view.findViewById(android.R.id.text2)).setText(chatAllValues.get(module.getFirebaseId()) + " unread");
                return view;
            }
        };
        pendingChatListView.setAdapter(adapter);
        pendingChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModulesDataBean module = modulesList.get(position);
                Intent intent = new Intent(PendingChatModuleListActivity.this, ModuleChatRoomActivity.class);
                intent.putExtra("firebaseId", module.getFirebaseId());
                intent.putExtra("chat_type", "channels");
                intent.putExtra("chid", module.getChid());
                intent.putExtra("chatName", module.getChatName());
                intent.putExtra("mid", module.getMid());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        chatAllValues = garvezoDatabaseHandler.getModuleChatUnreadCount("");
        modulesList.clear();
        for (ModulesDataBean module : garvezoDatabaseHandler.getAllModulesListByChid("")) {
            if (module.getChatStatus().equals("1") && chatAllValues.get(module.getFirebaseId()) != null) {
                modulesList.add(module);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
