package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class LeadsActionForTheDayActivity extends AppCompatActivity {
    // TODO(leads)
}
