/*
 * Sends real touch sequences to a SwipeRefreshLayout that holds one child and is laid out at 480
 * by 800, and counts how often the refresh and load listeners fire in each mode.
 */
package dorralin.pro.Widget.SwipeView;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeRefreshLayoutTest {

    /**
     * The counters are bumped by the listeners set in setUp; JUnit makes a new instance for each
     * test, so they start at 0.
     */
    private SwipeRefreshLayout layout;
    private int refreshed;
    private int loaded;

    @Before
    public void setUp() {
        layout = new SwipeRefreshLayout(RuntimeEnvironment.getApplication(), null);
        layout.addView(new View(RuntimeEnvironment.getApplication()));
        // A fixed 480 by 800 measure and layout gives the layout a real size for the drags below
        // to be judged against.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.setOnRefreshListener(() -> refreshed++);
        layout.setOnLoadListener(() -> loaded++);
    }

    /**
     * Sends down, a move to the midpoint, a move to the end and up, all at x 240 and 50 ms apart;
     * drag(100, 500) passes through y 300 and is a 400 px pull down, while drag(700, 100) is a 600
     * px push up.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 240, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 240, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 240, toY, 0));
    }

    // HistoryActivity, ThemeActivity ...: pull down at the top refreshes, a short pull does not
    @Test
    public void pullDownRefreshes() {
        layout.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
        // A 30 px pull is too short to refresh, so the count stays 0.
        drag(100, 130);
        assertEquals(0, refreshed);
        drag(100, 500);
        assertEquals(1, refreshed);
        drag(100, 500); // still refreshing: no second call
        assertEquals(1, refreshed);
        layout.setRefreshing(false);
        // In PULL_FROM_START mode an upward push must not load more.
        drag(700, 100);
        assertEquals(0, loaded);
    }

    // ListingFragment (BOTH): pull up at the end loads more until setLoading(false)
    @Test
    public void pullUpInBothModeLoadsMore() {
        layout.setMode(SwipeRefreshLayout.RefreshMode.BOTH);
        drag(700, 100);
        assertEquals(1, loaded);
        drag(700, 100);
        assertEquals(1, loaded);
        // Loading stays latched after the first load until setLoading(false); only then does the
        // third push up load again, which makes the count 2.
        layout.setLoading(false);
        drag(700, 100);
        assertEquals(2, loaded);
        assertEquals(0, refreshed);
    }
}
