package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class AccountSelectActivity extends AppCompatActivity {
    // TODO(forms)
}
