/*
 * Plays the video named by the media_path extra in a full-screen ExoPlayer view. Playback starts
 * as soon as the player is prepared, pauses when the screen goes to the background, and the player
 * is released when the screen is destroyed.
 */
package garmevo.infogeonlib.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.R;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Plays a quiz question's video (a local file or a URL, extra "media_path") full screen.
 */
public class QuizFullScreenVideoViewActivity extends AppCompatActivity {

    PlayerView playerView;
    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before the layout is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_quiz_full_screen_video_layout);

        playerView = (PlayerView) findViewById(R.id.my_video_view);
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this),
                new DefaultTrackSelector(), new DefaultLoadControl());
        playerView.setPlayer(player);

        // Uri.parse accepts both a URL and a file path, but the extra must be present.
        Uri uri = Uri.parse(getIntent().getStringExtra("media_path"));
        // The string given to DefaultDataSourceFactory is the user agent sent on HTTP requests.
        player.prepare(new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, "exoplayer-codelab"))
                .createMediaSource(uri));
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback does not restart by itself when the screen comes back.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's decoders and buffers.
        player.release();
    }
}
