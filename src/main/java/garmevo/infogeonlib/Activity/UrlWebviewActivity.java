package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class UrlWebviewActivity extends AppCompatActivity {
    // TODO(content)
}
