/*
 * Sets window and decor-view flags on an Activity. setupWindow is called once to get a transparent
 * status bar, applyDefaultWindow or applyFullWindow shows or hides that bar, and the two
 * status-bar calls switch the icon colour. The show and hide calls replace all system-UI flags, so
 * the icon colour must be set after them.
 */
package dorralin.pro.Widget.window;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The window of every screen: content drawn under a transparent status bar (the toolbars pad themselves by its
 * height), the status bar hidden for the full-screen player, and dark or light status-bar icons.
 */
public class WindowHelper {

    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only when the translucent flag is cleared and the window
        // draws the system bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // status bar shown, content laid out under it
    public static void applyDefaultWindow(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This replaces every system-UI flag, the light-status-bar one included, so
        // useLightStatusBar must follow it to keep dark icons.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // status bar hidden
    public static void applyFullWindow(Activity activity) {
        // The bar is hidden by both the window flag and the decor flag; applyDefaultWindow clears
        // both.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    // dark icons, for a light page behind the status bar
    public static void useLightStatusBar(Activity activity) {
        setLightStatusBar(activity, true);
    }

    // light icons, for a dark page behind the status bar
    public static void useDarkStatusBar(Activity activity) {
        setLightStatusBar(activity, false);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        // Only the light-status-bar bit changes; the layout and fullscreen bits already set are
        // kept.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
