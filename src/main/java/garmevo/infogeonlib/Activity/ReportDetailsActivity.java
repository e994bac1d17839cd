package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class ReportDetailsActivity extends AppCompatActivity {
    // TODO(forms)
}
