package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class InstantAlertDetailsActivity extends AppCompatActivity {
    // TODO(alerts)
}
