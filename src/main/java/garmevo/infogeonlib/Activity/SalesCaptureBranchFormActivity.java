package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class SalesCaptureBranchFormActivity extends AppCompatActivity {
    // TODO(forms)
}
