package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class OnDemandFromBranchActivity extends AppCompatActivity {
    // TODO(forms)
}
