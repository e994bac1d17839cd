package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class LeaderBoardPointsActivity extends AppCompatActivity {
    // TODO(profile)
}
