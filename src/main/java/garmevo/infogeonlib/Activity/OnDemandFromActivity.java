package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class OnDemandFromActivity extends AppCompatActivity {
    // TODO(forms)
}
