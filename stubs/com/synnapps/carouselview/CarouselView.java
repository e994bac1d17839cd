// Stand-in for carouselview's CarouselView: a ViewPager of pages built by the caller's listener,
// with page dots and optional automatic sliding.
package com.synnapps.carouselview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class CarouselView extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<View> pages = new ArrayList<View>();

    private ViewListener viewListener;
    private ImageListener imageListener;
    private int pageCount;
    private int slideInterval = 3500;
    private boolean autoPlay = true;
    private int strokeColor = 0xFFFFFFFF;
    private int pageColor = 0x00000000;
    private int fillColor = 0xFFFFFFFF;

    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (pageCount > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageCount, true);
            }
            scheduleSlide();
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagesAdapter());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(indicator, indicatorParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                // A page chosen by hand gets the full interval too.
                scheduleSlide();
            }
        });
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
        this.imageListener = null;
        if (pages.isEmpty() && pageCount > 0) {
            buildPages();
        }
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        this.viewListener = null;
        if (pages.isEmpty() && pageCount > 0) {
            buildPages();
        }
    }

    /** Builds every page at once, in order from 0, through the listener set before. */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        buildPages();
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setSlideInterval(int slideInterval) {
        this.slideInterval = slideInterval;
        scheduleSlide();
    }

    public void playCarousel() {
        autoPlay = true;
        scheduleSlide();
    }

    public void pauseCarousel() {
        autoPlay = false;
        removeCallbacks(slide);
    }

    public void stopCarousel() {
        pauseCarousel();
    }

    /** Pages always snap into place in this carousel. */
    public void setSnap(boolean snap) {
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        updateIndicator();
    }

    public void setPageColor(int color) {
        pageColor = color;
        updateIndicator();
    }

    public void setFillColor(int color) {
        fillColor = color;
        updateIndicator();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleSlide();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(slide);
        super.onDetachedFromWindow();
    }

    private void buildPages() {
        pages.clear();
        // With no listener set, this stub builds no pages and waits for one. The real CarouselView
        // throws a RuntimeException when it needs a page and neither listener is set.
        for (int i = 0; i < pageCount && (viewListener != null || imageListener != null); i++) {
            View page = null;
            if (viewListener != null) {
                page = viewListener.setViewForPosition(i);
            } else if (imageListener != null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageListener.setImageForPosition(i, imageView);
                page = imageView;
            }
            pages.add(page != null ? page : new View(getContext()));
        }
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        if (viewPager.getCurrentItem() >= pages.size()) {
            viewPager.setCurrentItem(0, false);
        }
        updateIndicator();
        scheduleSlide();
    }

    private void scheduleSlide() {
        removeCallbacks(slide);
        if (autoPlay && pageCount > 1 && isAttachedToWindow()) {
            postDelayed(slide, slideInterval);
        }
    }

    private void updateIndicator() {
        int count = pages.size() > 1 ? pages.size() : 0;
        while (indicator.getChildCount() > count) {
            indicator.removeViewAt(indicator.getChildCount() - 1);
        }
        while (indicator.getChildCount() < count) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicator.addView(dot, params);
        }
        for (int i = 0; i < count; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == viewPager.getCurrentItem() ? fillColor : pageColor);
            circle.setStroke(dp(1), strokeColor);
            indicator.getChildAt(i).setBackground(circle);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
