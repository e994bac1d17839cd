/*
 * Builds, in its constructor, a RelativeLayout holding a 56dp white bar across the top with this
 * web view stretched below it. The activity must show getLayout(), not the web view itself, as its
 * content. Sizes are given in dp and converted with the display density. The bar's icon and text
 * views are exposed through getters so callers can attach click handlers.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.R;

/**
 * A WebView that builds its own screen: getLayout() holds a top bar (back arrow and "Back"
 * title, for the activity to wire up) with this web view below it filling the rest.
 */
public class HTML5WebView extends WebView {

    private final RelativeLayout layout;
    private final RelativeLayout webRelativeLayout;
    private final ImageView webImageView;
    private final TextView webTextView;

    public HTML5WebView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;

        layout = new RelativeLayout(context);

        webRelativeLayout = new RelativeLayout(context);
        // Generated ids are needed because the BELOW and RIGHT_OF rules refer to views by id.
        webRelativeLayout.setId(View.generateViewId());
        webRelativeLayout.setBackgroundColor(Color.WHITE);
        // 56 dp converted to pixels: at density 2.0 the bar is 112 px tall.
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * density));
        barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(webRelativeLayout, barParams);

        webImageView = new ImageView(context);
        webImageView.setId(View.generateViewId());
        // A 48 dp square with 12 dp padding on each side leaves a 24 dp icon.
        int iconPadding = (int) (12 * density);
        webImageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        webImageView.setImageResource(R.drawable.abc_ic_ab_back_material);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int) (48 * density), (int) (48 * density));
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        webRelativeLayout.addView(webImageView, imageParams);

        webTextView = new TextView(context);
        webTextView.setText("Back");
        webTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The label sits to the right of the arrow, both centred vertically in the bar.
        textParams.addRule(RelativeLayout.RIGHT_OF, webImageView.getId());
        webRelativeLayout.addView(webTextView, textParams);

        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParams.addRule(RelativeLayout.BELOW, webRelativeLayout.getId());
        // The web view is added last, placed below the bar by id, so it takes the remaining
        // height.
        layout.addView(this, webParams);
    }

    public View getLayout() {
        return layout;
    }

    public RelativeLayout getWebRelativelayout() {
        return webRelativeLayout;
    }

    public ImageView getWebImageView() {
        return webImageView;
    }

    public TextView getWebTextView() {
        return webTextView;
    }
}
