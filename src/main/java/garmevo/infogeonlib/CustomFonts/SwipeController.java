/*
 * Extends ItemTouchHelper.Callback so that a left swipe only slides a row and never completes: the
 * thresholds are Float.MAX_VALUE and onSwiped does nothing. onSelectedChanged records which row is
 * being swiped. onChildDraw then decides from the drag distance whether the button is shown and
 * holds the row open. clearView puts the open offset back after ItemTouchHelper resets it. The
 * methods share currentViewHolder, buttonShown and buttonRect. onDraw fills buttonRect and the
 * touch listener reads it, so onDraw has to run before a tap can hit the button.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.R;

/**
 * Swiping a row left opens it as far as an "Info" button on its right; the row never swipes away.
 * The button is drawn by onDraw(Canvas, Context), which an ItemDecoration calls. Tapping the
 * button calls onRightClicked with the row's adapter position; touching anywhere else closes the
 * row.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    private static final float BUTTON_WIDTH_DP = 80;

    private final SwipeControllerActions buttonsActions;
    private final RectF buttonRect = new RectF();
    private final RectF drawRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder currentViewHolder;
    /**
     * True while the current row is open far enough to show the whole button. The touch listener
     * acts on taps only while this is set.
     */
    private boolean buttonShown = false;

    public SwipeController(SwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags of 0 turn off reordering, so the only allowed gesture is a leftward swipe.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // With both the threshold and the escape velocity out of reach, ItemTouchHelper never
        // treats a swipe as complete. The row springs back unless clearView holds it open.
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Starting a new swipe closes any row that was open, so at most one row shows the
            // button.
            closeButton();
            currentViewHolder = viewHolder;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // onChildDraw is the callback that receives the RecyclerView on every frame.
        // attachTouchListener adds its listener only once for each RecyclerView.
        attachTouchListener(recyclerView);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder == currentViewHolder) {
            float buttonWidth = buttonWidth(recyclerView.getContext());
            if (isCurrentlyActive) {
                // While the finger is down, buttonShown follows the drag. At density 2 the button
                // is 160 px wide, so a dX of −170 opens it and −100 does not.
                buttonShown = dX <= -buttonWidth;
            } else if (buttonShown) {
                // Released past the button: the row settles open instead of sliding back.
                dX = Math.min(dX, -buttonWidth);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (buttonShown && viewHolder == currentViewHolder) {
            // The superclass clearView resets the translation to 0, and setting it back to
            // −buttonWidth keeps the released row open.
            viewHolder.itemView.setTranslationX(-buttonWidth(recyclerView.getContext()));
        }
    }

    /** Draws the button in the space the open (or opening) row uncovers. */
    public void onDraw(Canvas c, Context context) {
        // Nothing is drawn while no row is selected or while the row rests at 0 or has moved
        // right.
        if (currentViewHolder == null || currentViewHolder.itemView.getTranslationX() >= 0) {
            return;
        }
        View itemView = currentViewHolder.itemView;
        float density = context.getResources().getDisplayMetrics().density;
        // buttonRect covers the rightmost buttonWidth pixels of the row in RecyclerView
        // coordinates. These are the same coordinates the touch listener tests MotionEvent
        // positions against.
        buttonRect.set(itemView.getRight() - buttonWidth(context), itemView.getTop(), itemView.getRight(), itemView.getBottom());

        paint.setColor(ContextCompat.getColor(context, R.color.testColor));
        float inset = 4 * density;
        drawRect.set(buttonRect.left + inset, buttonRect.top + inset, buttonRect.right - inset, buttonRect.bottom - inset);
        c.drawRoundRect(drawRect, 6 * density, 6 * density, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and larger in size than descent, so subtracting half their sum moves
        // the baseline down and centres the text vertically.
        c.drawText("Info", buttonRect.centerX(), buttonRect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    private float buttonWidth(Context context) {
        return BUTTON_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }

    private void attachTouchListener(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only the DOWN of a gesture is checked. Inside the button it claims the gesture
                // so that onTouchEvent receives the UP. Anywhere else it closes the row and lets
                // the touch pass to the list.
                if (buttonShown && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (buttonRect.contains(e.getX(), e.getY())) {
                        return true;
                    }
                    closeButton();
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_UP && buttonRect.contains(e.getX(), e.getY())) {
                    // The position is read before closeButton. NO_POSITION, as for a row that has
                    // just been removed, skips the callback.
                    int position = currentViewHolder.getAdapterPosition();
                    closeButton();
                    if (position != RecyclerView.NO_POSITION) {
                        buttonsActions.onRightClicked(position);
                    }
                } else if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    closeButton();
                }
            }
        });
    }

    private void closeButton() {
        // Resets the row's translation and invalidates the list, so the next onDraw finds
        // translation 0 and stops drawing the button.
        buttonShown = false;
        if (currentViewHolder != null) {
            currentViewHolder.itemView.setTranslationX(0);
        }
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }
}
