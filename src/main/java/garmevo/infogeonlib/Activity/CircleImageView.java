/*
 * Masks the drawn image to a circle. onSizeChanged rebuilds a path covering everything outside the
 * inscribed circle, and onDraw paints the image into an offscreen layer and then erases that
 * outside region.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to the largest circle that fits the view, with smooth edges.
 */
public class CircleImageView extends ImageView {

    private final Path outsideCircle = new Path();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearPaint.setColor(Color.BLACK);
        // DST_OUT removes destination pixels wherever the paint is opaque; the colour only
        // supplies the alpha.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Inverse fill makes the path cover the area outside the circle rather than inside it.
        outsideCircle.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outsideCircle.reset();
        // Example: a 200 by 100 view gets a circle centred at (100, 50) with radius 50, so its
        // sides are cut away.
        outsideCircle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer limits DST_OUT to the view's own pixels. Without it, the erase would
        // also clear whatever lies beneath the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawPath(outsideCircle, clearPaint);
        canvas.restoreToCount(layer);
    }
}
