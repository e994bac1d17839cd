package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationListActivity extends AppCompatActivity {
    // TODO(home)
}
