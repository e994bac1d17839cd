// Stand-in for carouselview's image page filler: puts the picture of one page into an ImageView.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView);
}
