package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class VideoPlayerActivity extends AppCompatActivity {
    // TODO(content)
}
