/*
 * Routes the launch: home when the "already_login" flag in the "garvezo" preferences is set,
 * passing on the "bottom_pos" extra (0 when absent), otherwise login.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("garvezo", MODE_PRIVATE);
        Intent intent;
        if (sharedPreferences.getBoolean("already_login", false)) {
            intent = new Intent(this, HomePageActivity.class);
            intent.putExtra("bottom_pos", getIntent().getIntExtra("bottom_pos", 0));
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finished at once so Back does not return here.
        finish();
    }
}
