/*
 * Hosts a ResultFragment in a Robolectric FragmentActivity and exercises its view in two ways. One
 * test parses a one-item JSON array into the list and counts adapter items, headers and footers.
 * The other sends a swipe-down gesture to the refresh layout and checks that the spinner child
 * ends hidden. Destroying the activity controller after each test also tears down the fragment it
 * hosts.
 */
package dorralin.pro.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import dorralin.pro.R;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.Widget.WrapRecyclerView;

// SearchActivity's second page: the web results of a search. Its onStart stops at a hidden url (WebLoader.buildRequest),
// so the page is attached only up to created and its view made by a direct onCreateView.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultFragmentTest {

    private ActivityController<FragmentActivity> controller;
    private ResultFragment fragment;
    private View view;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the transaction at once.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new ResultFragment();
        // commitNow runs the transaction synchronously, so the fragment exists in the CREATED
        // state before onCreateView is called below; it is added with no container and a null tag.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, null)
                .setMaxLifecycle(fragment, Lifecycle.State.CREATED).commitNow();
        // The view is never attached to the activity's window, but findViewById on it still
        // reaches the children the layout inflated.
        view = fragment.onCreateView(fragment.getLayoutInflater(), null, null);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    // results that come before the cached config are listed, with the footer after them
    @Test
    public void resultsBeforeCachedConfigAreListedWithFooterLast() throws Exception {
        // One object with a single key whose name is empty; the assertions only check that it
        // becomes one item.
        fragment.parseItems(new JSONArray("[{\"\":\"a\"}]"));
        WrapRecyclerView list = view.findViewById(R.id.recycler_view);
        // The inner adapter counts only parsed items, so one item gives 1; the header and footer
        // are counted separately below.
        assertEquals(1, list.wrapAdapter.adapter.getItemCount());
        assertEquals(0, list.getHeaderCount());
        assertEquals(1, list.getFooterCount());
    }

    // a pull on the visible page before any search ends the refresh
    @Test
    public void pullBeforeAnySearchStopsRefreshing() {
        // Marks the page as visible to the user before the pull.
        fragment.setUserVisibleHint(true);
        SwipeRefreshLayout layout = view.findViewById(R.id.swipe_refresh);
        pullDown(layout);
        assertEquals(View.GONE, layout.getChildAt(0).getVisibility()); // the refresh spinner
    }

    /**
     * Sends one synthetic gesture: a down at y=10, moves to y=200 and y=400 over 100 ms, then an
     * up at y=400, which makes a 390-pixel drag downward.
     */
    static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        // All four events share the down time t, which ties them to one gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
