package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class SetReminderActivity extends AppCompatActivity {
    // TODO(leads)
}
