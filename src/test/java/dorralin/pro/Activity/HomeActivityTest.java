/*
 * Checks that a HomeActivity whose onCreate takes the early return under APPAplication.enabled
 * still leaves no EventBus registration behind once destroyed.
 */
package dorralin.pro.Activity;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import dorralin.pro.APPAplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeActivityTest {

    @Test
    public void destroyAfterRestrictedStartLeavesEventBus() {
        // with the flag on, onCreate returns before it loads the remote config and tab list
        APPAplication.enabled = true;
        // The flag is a static field, so the finally block resets it even when an assertion fails.
        // Left on, it would change how every later HomeActivity in the same run starts.
        try {
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
            controller.destroy();
            // EventBus.getDefault is one process-wide bus, so a registration that survived destroy
            // would keep the destroyed activity reachable from it.
            assertFalse(EventBus.getDefault().isRegistered(controller.get()));
        } finally {
            APPAplication.enabled = false;
        }
    }
}
