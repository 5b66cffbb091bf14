/*
 * Takes over a gesture in onInterceptTouchEvent only when the finger has moved forward along the
 * chosen axis by more than the touch slop and further than sideways, and no scrollable view under
 * the down point can still scroll back. From then on, onTouchEvent shifts every child by the
 * forward distance. Both handlers share downX, downY and dragging: ACTION_DOWN records the point,
 * and every distance is measured from it. On release the layout either tells the listener or
 * animates all children back to zero translation.
 */
package dorralin.pro.Widget.SwipeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Swipe to close: dragging the content right (LEFT_RIGHT) or down (TOP_BOTTOM) moves it along; let go past a
 * quarter of the way and the close listener is told, short of it the content springs back. A drag that a
 * scrolling view under the finger can still take stays with that view.
 */
public class SwipeForExitLayout extends FrameLayout {

    public enum Direction {
        LEFT_RIGHT, TOP_BOTTOM
    }

    public interface OnLayoutCloseListener {
        void onLayoutClose();
    }

    /**
     * Pixels scaled for the display; a move must go beyond it before any drag starts.
     */
    private final int touchSlop;
    private Direction direction = Direction.TOP_BOTTOM;
    private OnLayoutCloseListener closeListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeForExitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setOnLayoutCloseListener(OnLayoutCloseListener listener) {
        closeListener = listener;
    }

    // the distance dragged along the direction (negative: backwards)
    private float along(MotionEvent ev) {
        return direction == Direction.LEFT_RIGHT ? ev.getX() - downX : ev.getY() - downY;
    }

    private float across(MotionEvent ev) {
        return direction == Direction.LEFT_RIGHT ? ev.getY() - downY : ev.getX() - downX;
    }

    /**
     * Walks children topmost first, turning (x, y) into each child's coordinates by adding this
     * view's scroll and subtracting the child's left and top. A visible child that contains the
     * point and can scroll back wins; otherwise the view itself is asked. Backwards is -1, so for
     * TOP_BOTTOM this means content that is not at its top, which a downward drag would scroll
     * instead.
     */
    private boolean canScrollBack(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + view.getScrollX() - child.getLeft();
                int cy = y + view.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight() && canScrollBack(child, cx, cy)) {
                    return true;
                }
            }
        }
        return direction == Direction.LEFT_RIGHT ? view.canScrollHorizontally(-1) : view.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 16 px, a move of 40 down and 10 sideways in TOP_BOTTOM
                // passes both tests (40 > 16, 40 > 10), so the children are asked; a move of 40
                // down and 50 sideways is left to them. While dragging stays false, the test runs
                // again on every move.
                if (!dragging && along(ev) > touchSlop && along(ev) > Math.abs(across(ev))) {
                    boolean childTakes = false;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        childTakes |= canScrollBack(child, (int) downX - child.getLeft(), (int) downY - child.getTop());
                    }
                    dragging = !childTakes;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Clamped at zero, so a backward drag leaves the content in place rather than moving it
        // the other way.
        float distance = Math.max(0, along(ev));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || distance > touchSlop;
                if (dragging) moveContent(distance);
                return true;
            case MotionEvent.ACTION_UP:
                int size = direction == Direction.LEFT_RIGHT ? getWidth() : getHeight();
                // Releasing past a quarter of the size closes: a width of 1080 gives 270, so 300
                // px closes and 200 springs back. With no listener set, the content always springs
                // back.
                if (dragging && distance > size / 4f && closeListener != null) {
                    closeListener.onLayoutClose();
                    dragging = false;
                    return true;
                }
                // fall through: springs back
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).animate().translationX(0).translationY(0).start();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveContent(float distance) {
        for (int i = 0; i < getChildCount(); i++) {
            if (direction == Direction.LEFT_RIGHT) {
                getChildAt(i).setTranslationX(distance);
            } else {
                getChildAt(i).setTranslationY(distance);
            }
        }
    }
}
