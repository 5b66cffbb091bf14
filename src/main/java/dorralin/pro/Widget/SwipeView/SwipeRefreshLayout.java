/*
 * Adds two spinners as its own first children in the constructor, so the content is the first
 * other child added after them; both stay GONE until a pull or a state shows them. detectPull
 * claims a gesture, setting pull once per gesture from the first move past the touch slop, and
 * only while neither refreshing nor loading. During a pull the matching spinner follows the finger
 * at half speed. Releasing past the pull distance sets the state and calls the listener, and every
 * release or cancel puts both spinners back to what refreshing and loading say.
 */
package dorralin.pro.Widget.SwipeView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import dorralin.pro.Utils.DensityUtils;

/**
 * Pull down at the top of its content to refresh and, in BOTH mode, pull up at the end of it to load more.
 * The content is the child laid out in it; a spinner in the scheme's first colour shows at the top while
 * refreshing and at the bottom while loading.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public enum RefreshMode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private final int touchSlop;
    private final float pullDistance;
    private final ProgressBar header;
    private final ProgressBar footer;
    private RefreshMode mode = RefreshMode.PULL_FROM_START;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int pull; // 1 pulling down, -1 pulling up, 0 not pulling

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels, used both as the trigger distance on release and as the cap on how far
        // a spinner moves.
        pullDistance = DensityUtils.dpToPx(context, 64);
        header = addSpinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = addSpinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addSpinner(int gravity) {
        ProgressBar spinner = new ProgressBar(getContext());
        int size = DensityUtils.dpToPx(getContext(), 40);
        LayoutParams params = new LayoutParams(size, size, gravity);
        // A quarter of the 40 dp spinner, 10 dp, as margin from the top or bottom edge.
        params.topMargin = params.bottomMargin = size / 4;
        spinner.setVisibility(GONE);
        spinner.setTranslationZ(size); // above the content
        addView(spinner, params);
        return spinner;
    }

    public void setMode(RefreshMode mode) {
        this.mode = mode;
    }

    /**
     * Only the first colour is used, for both spinners; at least one colour is needed, since an
     * empty call fails on colors[0].
     */
    public void setColorSchemeColors(int... colors) {
        ColorStateList tint = ColorStateList.valueOf(colors[0]);
        header.setIndeterminateTintList(tint);
        footer.setIndeterminateTintList(tint);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        show(header, refreshing);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        show(footer, loading);
    }

    /**
     * Resets any offset left by a pull, so a shown spinner sits at its resting place.
     */
    private void show(ProgressBar spinner, boolean shown) {
        spinner.setTranslationY(0);
        spinner.setVisibility(shown ? VISIBLE : GONE);
    }

    // the content: the child that is not a spinner
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    // decides from a move whether the gesture pulls down from the top or up from the end
    private boolean detectPull(MotionEvent ev) {
        View target = getTarget();
        if (pull == 0 && !refreshing && !loading && target != null) {
            float dy = ev.getY() - downY;
            // A downward pull needs the content already at its top (it cannot scroll up); an
            // upward pull needs BOTH mode and the content at its end. Example: with a slop of 16,
            // dy 20 at the top gives 1, while dy -20 in PULL_FROM_START sets nothing.
            if (dy > touchSlop && !target.canScrollVertically(-1)) {
                pull = 1;
            } else if (dy < -touchSlop && mode == RefreshMode.BOTH && !target.canScrollVertically(1)) {
                pull = -1;
            }
        }
        return pull != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return detectPull(ev);
            default:
                // UP and CANCEL are kept only by a gesture that is already claimed.
                return pull != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before ACTION_DOWN updates downY; that case does not use it.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (detectPull(ev)) {
                    ProgressBar spinner = pull > 0 ? header : footer;
                    spinner.setVisibility(VISIBLE);
                    // Half the drag, clamped to plus or minus the pull distance: with 128 px, a
                    // drag of 200 moves the header 64 px, and a drag of -50 moves the footer up
                    // 25.
                    spinner.setTranslationY(Math.max(-pullDistance, Math.min(pullDistance, dy)) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pull > 0 && dy >= pullDistance) {
                    // The flag is set before the listener runs, so if the listener ends the
                    // refresh at once, the fall-through below shows the spinner according to the
                    // current flag.
                    setRefreshing(true);
                    if (refreshListener != null) refreshListener.onRefresh();
                } else if (pull < 0 && -dy >= pullDistance) {
                    setLoading(true);
                    if (loadListener != null) loadListener.onLoad();
                }
                // fall through: a short pull springs back
            case MotionEvent.ACTION_CANCEL:
                pull = 0;
                show(header, refreshing);
                show(footer, loading);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
