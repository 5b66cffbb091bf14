/*
 * Types a playback speed into SettingActivity's speed field and confirms it with the keyboard's
 * Done action. It then reads the float back from the shared preferences, using the same
 * Strings.decode file and key names that PlayerActivity reads.
 */
package dorralin.pro.Activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dorralin.pro.R;
import dorralin.pro.Strings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingActivityTest {

    @Test
    public void speedChosenIsStoredWherePlayerReadsIt() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // and its listeners are set before the field is used.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        EditText speed = activity.findViewById(R.id.setting_speed);
        speed.setText("1.5");
        // onEditorAction with IME_ACTION_DONE dispatches to the field's editor action listener as
        // the Done key would; setText alone does not reach that listener.
        speed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // PlayerActivity.initPlayer: settings.getFloat(Strings.decode(""), 1.0f)
        assertEquals(1.5f, activity.getSharedPreferences(Strings.decode(""), 0).getFloat(Strings.decode(""), 1.0f), 0f);
    }
}
