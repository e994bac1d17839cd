package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class DraftFormListActivity extends AppCompatActivity {
    // TODO(forms)
}
