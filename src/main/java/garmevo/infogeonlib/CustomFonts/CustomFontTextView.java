/*
 * A TextView that switches to the shared app typeface in each of its three constructors and keeps
 * the bold or italic style its layout set.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app font.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // Skipped in the layout editor preview, where isInEditMode is true, so the preview does
        // not load the font asset.
        if (!isInEditMode()) {
            FontUtil.applyAppFont(context, this);
        }
    }
}
