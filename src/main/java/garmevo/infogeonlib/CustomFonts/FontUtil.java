package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garmevo.infogeonlib.R;

/**
 * The app font, assets/fonts/ + R.string.gotham_book, loaded once and shared.
 */
public class FontUtil {

    private static Typeface appFont;

    static synchronized Typeface getAppFont(Context context) {
        if (appFont == null) {
            appFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    "fonts/" + context.getString(R.string.gotham_book));
        }
        return appFont;
    }

    /** Applies the app font to every TextView (including buttons and edit texts) under view. */
    public static void overrideFonts(Context context, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(context, group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            applyAppFont(context, (TextView) view);
        }
    }

    /** Keeps the view's bold/italic style from its layout. */
    static void applyAppFont(Context context, TextView textView) {
        Typeface current = textView.getTypeface();
        textView.setTypeface(getAppFont(context), current == null ? Typeface.NORMAL : current.getStyle());
    }
}
