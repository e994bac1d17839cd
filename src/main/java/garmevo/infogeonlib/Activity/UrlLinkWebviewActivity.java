package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class UrlLinkWebviewActivity extends AppCompatActivity {
    // TODO(content)
}
