/*
 * Loads the image at the "url" extra into a single ImageView with Glide, which fetches it off the
 * main thread and ties the request to this activity's lifecycle.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.R;

import com.bumptech.glide.Glide;

/**
 * Shows the module certificate image (extra "url") full screen.
 */
public class CertificateFullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_full_screen_layout);

        ImageView certificateImage = (ImageView) findViewById(R.id.certificateImage);
        Glide.with(this).load(getIntent().getStringExtra("url")).into(certificateImage);
    }
}
