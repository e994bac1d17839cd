package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class MoreLeadsActivity extends AppCompatActivity {
    // TODO(leads)
}
