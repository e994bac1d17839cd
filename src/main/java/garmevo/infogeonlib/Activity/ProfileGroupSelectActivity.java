package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileGroupSelectActivity extends AppCompatActivity {
    // TODO(profile)
}
