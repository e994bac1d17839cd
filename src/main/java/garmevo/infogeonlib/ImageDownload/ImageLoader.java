package garmevo.infogeonlib.ImageDownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import garmevo.infogeonlib.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads image URLs into ImageViews through Glide, which keeps a memory cache and, when fileCache
 * is set, a disk cache. size is the decode size: the image is subsampled but keeps its smaller
 * side at no less than size pixels; the ImageView's own scale type does the fitting.
 */
public class ImageLoader {

    private final Context context;
    private final boolean fileCache;

    public ImageLoader(Context context) {
        this(context, false);
    }

    public ImageLoader(Context context, boolean fileCache) {
        this.context = context;
        this.fileCache = fileCache;
    }

    /** A user picture; user_default shows while loading and when there is none. */
    public void DisplayImage(String url, ImageView imageView, int size) {
        request(url, size)
                .placeholder(R.drawable.user_default)
                .error(R.drawable.user_default)
                .into(imageView);
    }

    /**
     * A channel or module header image. Without an image it shows channels_default_image, or, when
     * letterView is given, the letter view instead of the image.
     */
    public void DisplayContentTopImage(String url, ImageView imageView, int size, TextView letterView) {
        if (letterView != null) {
            DisplayContentImage(url, imageView, size, letterView);
        } else {
            request(url, size)
                    .placeholder(R.drawable.channels_default_image)
                    .error(R.drawable.channels_default_image)
                    .into(imageView);
        }
    }

    /**
     * A content logo. When the image cannot be loaded the image view is hidden and letterView,
     * which the caller has set to the name's first letter, is shown; a loaded image hides it.
     */
    public void DisplayContentImage(String url, final ImageView imageView, int size, final TextView letterView) {
        request(url, size)
                .placeholder(R.drawable.channels_default_image)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setVisibility(View.GONE);
                        letterView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        letterView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(imageView);
    }

    private RequestBuilder<Drawable> request(String url, int size) {
        return Glide.with(context)
                .load(url)
                .diskCacheStrategy(fileCache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
                .downsample(DownsampleStrategy.AT_LEAST)
                .override(size)
                .dontTransform();
    }

    /** Downloads and decodes the image at url; null when that fails. Blocking. */
    public static Bitmap getProfileBitmapFromURL(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(16500);
            connection.setReadTimeout(16500);
            connection.setInstanceFollowRedirects(true);
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
