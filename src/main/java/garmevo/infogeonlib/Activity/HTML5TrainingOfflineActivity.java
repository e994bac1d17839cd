package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class HTML5TrainingOfflineActivity extends AppCompatActivity {
    // TODO(content)
}
