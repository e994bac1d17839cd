/*
 * Scales a bitmap into a new ARGB_8888 bitmap in two steps: it works out a source rectangle and a
 * destination rectangle, then draws one into the other on a Canvas with bitmap filtering. The two
 * rectangle helpers each handle one mode and return the plain full rectangle for the other mode.
 * As a result, CROP changes only which part of the source is read, and FIT changes only the size
 * of the output.
 */
package garmevo.infogeonlib.Util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a destination size. CROP fills the destination and cuts off the overflow
 * around the centre; FIT keeps the whole image and shrinks the destination to the image's aspect
 * ratio.
 */
public class ImageScalingUtilities {

    public enum ScalingLogic {
        CROP, FIT
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        // The output is sized from dstRect, not from the requested size, so a FIT result can be
        // smaller than asked on one side.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            // A source wider than the target keeps its full height and is trimmed left and right.
            // For example, a 400x200 source (aspect 2) into a 100x100 target (aspect 1) gives
            // width 200*1 = 200 and left (400-200)/2 = 100, so the rect spans 100..300 by 0..200.
            if (srcAspect > dstAspect) {
                int srcRectWidth = (int) (srcHeight * dstAspect);
                int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                // A source as wide or narrower than the target keeps its full width and is trimmed
                // top and bottom. The int cast truncates, so the region can be a pixel short.
                int srcRectHeight = (int) (srcWidth / dstAspect);
                int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                // For a wider source the full target width is kept and the height shrinks: a
                // 400x200 source into 100x100 gives 100 / 2 = 50, so the output is 100x50.
                return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
            } else {
                // For a taller or equally shaped source the target height is kept and the width is
                // cut to height times the source aspect.
                return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
            }
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
