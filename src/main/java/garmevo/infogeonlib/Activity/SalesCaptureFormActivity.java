package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class SalesCaptureFormActivity extends AppCompatActivity {
    // TODO(forms)
}
