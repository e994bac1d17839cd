package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class AccountDetailsActivityParallaxView extends AppCompatActivity {
    // TODO(accounts)
}
