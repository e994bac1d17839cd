package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class ModuleTopListActivity extends AppCompatActivity {
    // TODO(content)
}
