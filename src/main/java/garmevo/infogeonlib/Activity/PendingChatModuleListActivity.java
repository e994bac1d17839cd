package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class PendingChatModuleListActivity extends AppCompatActivity {
    // TODO(chat)
}
