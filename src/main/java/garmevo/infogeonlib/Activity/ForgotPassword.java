package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class ForgotPassword extends AppCompatActivity {
    // TODO(profile)
}
