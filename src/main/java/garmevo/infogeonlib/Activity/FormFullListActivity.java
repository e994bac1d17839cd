package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class FormFullListActivity extends AppCompatActivity {
    // TODO(forms)
}
