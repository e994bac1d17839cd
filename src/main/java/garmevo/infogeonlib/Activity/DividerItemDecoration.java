/*
 * Gives every RecyclerView item a fixed empty gap beneath it, sized by the value passed to the
 * constructor, by setting only the bottom offset.
 */
package garmevo.infogeonlib.Activity;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private boolean mShowFirstDivider = false;
    private boolean mShowLastDivider = false;
    private final int mVerticalSpaceHeight;

    public DividerItemDecoration(int mVerticalSpaceHeight) {
        this.mVerticalSpaceHeight = mVerticalSpaceHeight;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The other sides keep the zero values RecyclerView passes in, so items get no space above
        // or beside them; the value is in pixels.
        outRect.bottom = mVerticalSpaceHeight;
    }

}
