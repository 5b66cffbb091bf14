/*
 * Follows the app's launch chain in Robolectric and prints a START or SCREEN line for each step
 * instead of failing. start() runs the nested Screens test through JUnitCore and turns any failure
 * into a printed report. Screens has no @Config, so unlike the other tests it runs with the
 * application named in the manifest.
 */
package dorralin.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorralin.pro.Activity.FirstActivity;

import java.time.Duration;

/**
 * The program's start, with Robolectric as its host: the application named in the manifest is created,
 * the launcher activity started, and each activity it starts followed to the screen the user lands on.
 * Run it with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp {
    @Test
    public void start() {
        for (Failure failure : JUnitCore.runClasses(Screens.class).getFailures()) {
            report("the host", failure.getException());
        }
    }

    static void report(String where, Throwable e) {
        while (e.getCause() != null && e.getCause() != e) e = e.getCause();
        String line = "";
        // Keeps the first frame in the dorralin.pro package, so the report points at the app's own
        // code; if there is no such frame, the suffix stays empty.
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("dorralin.pro")) {
                line = " at " + frame;
                break;
            }
        }
        System.out.println("START stopped in " + where + ": " + e + line);
    }

    static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + activity.getClass().getName() + ":" + texts);
    }

    static void collect(View view, StringBuilder texts) {
        // isShown also requires every ancestor to be visible. Buttons and EditTexts are TextViews,
        // so their text is printed too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            // Recursion is depth-first in child order, so texts appear in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screens {
        @Test
        @SuppressWarnings("unchecked")
        public void run() throws Exception {
            System.out.println("START: application " + RuntimeEnvironment.getApplication().getClass().getName());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class);
            // At most ten steps, so activities that keep starting one another cannot loop forever.
            for (int step = 0; intent != null && step < 10; step++) {
                String name = intent.getComponent().getClassName();
                Activity activity;
                try {
                    activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
                    // Idling the main looper for ten seconds of clock time lets delayed posts,
                    // such as timed screen changes, run before the screen is printed.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                } catch (Throwable e) {
                    report(name, e);
                    // Stops after the first failure, since the chain has no activity to follow
                    // from.
                    return;
                }
                print(activity);
                intent = shadowOf(activity).getNextStartedActivity();
                // Starts made through the application context are queued on the application rather
                // than the activity, so both are checked.
                if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
    }
}
