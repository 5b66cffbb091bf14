/*
 * Calls TvModelActivity.setSpeed, as the remote control would, on a resumed activity that has
 * nothing loaded. The test passes as long as no exception is thrown.
 */
package dorralin.pro.Activity;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvModelActivityTest {

    @Test
    public void speedFromRemoteWhileNothingPlays() {
        ActivityController<TvModelActivity> controller = Robolectric.buildActivity(TvModelActivity.class).setup();
        try {
            // the remote control's speed command, sent before any item is played
            controller.get().setSpeed(1.5f);
        } finally {
            // Destroying in finally lets the activity tear down what it set up even when setSpeed
            // throws, before the failure is reported.
            controller.destroy();
        }
    }
}
