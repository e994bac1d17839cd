package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class AccountsNewActivity extends AppCompatActivity {
    // TODO(accounts)
}
