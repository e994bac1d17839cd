package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class ScormStreamingActivity extends AppCompatActivity {
    // TODO(content)
}
