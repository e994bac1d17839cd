package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class DocumentDownloadManagerActivity extends AppCompatActivity {
    // TODO(content)
}
