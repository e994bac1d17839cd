package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class QuizFullScreenVideoViewActivity extends AppCompatActivity {
    // TODO(quiz)
}
