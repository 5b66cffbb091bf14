/*
 * Runs FirstActivity's onCreate once under Robolectric with a plain Application. It checks that
 * the start goes straight to AboutActivity while FirstActivity finishes itself.
 */
package dorralin.pro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// a phone (portrait screen, no TV feature) on its first run
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirstActivityTest {

    @Test
    public void firstRunOpensAbout() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).create().get();
        // getNextStartedActivity takes the intent that startActivity queued during onCreate. If
        // nothing was started it returns null, and the next line throws instead of failing an
        // assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
