package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class CertificateFullScreenActivity extends AppCompatActivity {
    // TODO(quiz)
}
