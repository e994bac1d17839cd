package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class InviteActivityEmailOtp extends AppCompatActivity {
    // TODO(profile)
}
