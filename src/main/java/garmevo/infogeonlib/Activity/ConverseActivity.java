package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class ConverseActivity extends AppCompatActivity {
    // TODO(alerts)
}
