/*
 * The whole view tree is built in the constructor, so the title, message and button exist before
 * show() and the chained setters can run at any time, before or after show. The view is a vertical
 * LinearLayout with a white rounded background inside a window made transparent, which gives the
 * rounded card look. The confirm button either hands the dialog to the registered
 * OnSweetClickListener or, when none is set, runs dismissWithAnimation, which animates the root
 * view before calling dismiss.
 */
package garmevo.infogeonlib.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import garmevo.infogeonlib.R;

/**
 * A rounded alert built in code: an error mark (for ERROR_TYPE), a title, a message and one
 * confirm button. Without a confirm listener the button just closes the dialog.
 */
public class SweetAlertDialog extends Dialog {

    /**
     * Only this value adds the cross mark in the constructor; every other int gives the layout
     * without it.
     */
    public static final int ERROR_TYPE = 1;

    private final LinearLayout root;
    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    /**
     * Not final and may stay null; the button's click handler reads it at click time, so a
     * listener set after show() still takes effect.
     */
    private OnSweetClickListener confirmClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // Must run before setContentView, because Dialog rejects window features requested after
        // its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 24 dp in pixels; at density 2.0 this is 48 px on every side.
        int padding = (int) (24 * density);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        root.setBackground(background);

        if (alertType == ERROR_TYPE) {
            TextView errorMark = new TextView(context);
            errorMark.setText("\u2715");
            errorMark.setTextColor(Color.parseColor("#F27474"));
            errorMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            errorMark.setGravity(Gravity.CENTER);
            root.addView(errorMark);
        }

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#575757"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, (int) (8 * density), 0, 0);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#797979"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, (int) (8 * density), 0, (int) (16 * density));
        root.addView(contentView);

        confirmButton = new Button(context);
        confirmButton.setTextColor(Color.WHITE);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(ContextCompat.getColor(context, R.color.testColor));
        buttonBackground.setCornerRadius(4 * density);
        confirmButton.setBackground(buttonBackground);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, closing is up to it: the dialog stays open unless the
                // listener dismisses it.
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismissWithAnimation();
                }
            }
        });
        root.addView(confirmButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fixes the width at 280 dp, for example 840 px at density 3.0, while the height follows
        // the content.
        setContentView(root, new ViewGroup.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        // The transparent window background lets the rounded white drawable of root show its
        // corners instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Each setter returns this so calls can be chained, for example new SweetAlertDialog(ctx,
     * ERROR_TYPE).setTitleText(t).setContentText(m).show().
     */
    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    /** Fades and shrinks the dialog, then dismisses it if its window is still attached. */
    public void dismissWithAnimation() {
        root.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The end action runs after 200 ms; this check skips dismiss when the view has
                // already left its window, for example after the dialog was dismissed another way
                // in the meantime.
                if (root.isAttachedToWindow()) {
                    dismiss();
                }
            }
        });
    }
}
