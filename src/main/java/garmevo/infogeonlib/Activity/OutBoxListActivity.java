package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class OutBoxListActivity extends AppCompatActivity {
    // TODO(forms)
}
