/*
 * Binds three tables of preference rows to the settings screen: switches to booleans, text fields
 * to floats, ints or a path string, and spinners to one string from a fixed list. onCreate walks
 * each table, opens the row's preferences file, shows the stored value or the row's default, and
 * installs a listener that writes back on change. Every row is read once when the screen opens and
 * is written only by its own view. A row is {view id, file name, key, default}, and column 3's
 * runtime type picks the getter and setter. A value already stored under the same key with another
 * type makes the SharedPreferences getter throw ClassCastException.
 */
package dorralin.pro.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Arrays;

import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Widget.DKVideoPlayer.DKControlView;

/**
 * Writes the preferences that the rest of the app only reads: each row names its view, the preferences file and
 * key that its reader uses, and the reader's default.
 */
public class SettingActivity extends BaseActivity {
    // the player engines, in the order APPAplication.initSdk and PlayerActivity compare them
    private static final String[] ENGINES = {Strings.decode(""), Strings.decode(""), Strings.decode("")};

    /**
     * Column 3 is the Boolean default; the view with the row's id must be a SwitchCompat or the
     * assignment in onCreate fails with a ClassCastException.
     */
    private static final Object[][] SWITCHES = {
            {R.id.setting_dlna, Strings.decode(""), Strings.decode(""), false},        // PlayerActivity.startProjectionOrPlay
            {R.id.setting_ask_cast, Strings.decode(""), Strings.decode(""), true},     // PlayerActivity: ask before casting
            {R.id.setting_metered, Strings.decode(""), Strings.decode(""), false},     // PlayerActivity.onCreate: metered network
            {R.id.setting_orientation, Strings.decode(""), Strings.decode(""), true},  // PlayerActivity: setEnableOrientation
            {R.id.setting_collapse, Strings.decode(""), Strings.decode(""), false},    // DKControlView: collapsed controls
            {R.id.setting_splash, Strings.decode(""), Strings.decode(""), true},       // FirstActivity: splash
            {R.id.setting_auto_load, Strings.decode(""), Strings.decode(""), true},    // WidgetLoader.isAutoLoadEnabled
            {R.id.setting_notify, Strings.decode(""), Strings.decode(""), true},       // WidgetLoader.isNotificationEnabled
            {R.id.setting_move_files, Strings.decode(""), Strings.decode(""), false},  // DownloadService: merge and move
            {R.id.setting_banner_ad, Strings.decode(""), Strings.decode(""), true},    // the two ad switches
            {R.id.setting_insert_ad, Strings.decode(""), Strings.decode(""), true},
            {R.id.setting_hide_video, Strings.decode(""), Strings.decode(""), false},  // HomeActivity: tabs
            {R.id.setting_hide_live, Strings.decode(""), Strings.decode(""), false},
            {R.id.setting_hide_tabs, Strings.decode(""), Strings.decode(""), false},
            {R.id.setting_tab_order, Strings.decode(""), Strings.decode(""), false}
    };

    /**
     * The default's type decides the stored type: Float rows store floats and Integer rows store
     * ints. The null row stores a string whose default is built at runtime from the app's external
     * files directory, since it cannot be a constant.
     */
    private static final Object[][] FIELDS = {
            {R.id.setting_speed, Strings.decode(""), Strings.decode(""), 1.0f},        // PlayerActivity: default speed
            {R.id.setting_boost_speed, Strings.decode(""), Strings.decode(""), 3.0f},  // PlayerActivity, DKControlView: long press
            {R.id.setting_cache, Strings.decode(""), Strings.decode(""), 4},           // PlayerActivity: HLS cache capacity
            {R.id.setting_threads, Strings.decode(""), Strings.decode(""), 12},        // DownloadService: threads
            {R.id.setting_concurrent, Strings.decode(""), Strings.decode(""), 2},      // DownloadService: tasks at once
            {R.id.setting_path, Strings.decode(""), Strings.decode(""), null}          // DownloadService, DownloadActivity, FileUtils
    };

    /**
     * Column 3 is the option list, not a default; the first option acts as the default. The chosen
     * option's text, not its index, is stored, so a stored value that is no longer in the list
     * shows as the first entry.
     */
    private static final Object[][] CHOICES = {
            {R.id.setting_engine, Strings.decode(""), Strings.decode(""), ENGINES},    // APPAplication.initSdk, PlayerActivity
            {R.id.setting_local_engine, Strings.decode(""), Strings.decode(""), ENGINES},
            {R.id.setting_scale, Strings.decode(""), Strings.decode(""), DKControlView.SCALE_LABELS}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Pads the bar by the status bar height, truncated to whole pixels, so its content starts
        // below the status bar.
        findViewById(R.id.setting_bar).setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
        for (Object[] row : SWITCHES) {
            // prefs is fetched per row and captured by that row's listener, so each view writes to
            // its own file; rows naming the same file share one SharedPreferences instance and see
            // each other's writes.
            SharedPreferences prefs = getSharedPreferences((String) row[1], MODE_PRIVATE);
            SwitchCompat view = findViewById((Integer) row[0]);
            view.setChecked(prefs.getBoolean((String) row[2], (Boolean) row[3]));
            // apply() writes to disk asynchronously but updates the in-memory value at once, so
            // readers in this process see the change immediately.
            view.setOnCheckedChangeListener((button, checked) -> prefs.edit().putBoolean((String) row[2], checked).apply());
        }
        for (Object[] row : FIELDS) {
            SharedPreferences prefs = getSharedPreferences((String) row[1], MODE_PRIVATE);
            EditText view = findViewById((Integer) row[0]);
            // E.g. a Float row with default 1.0f and nothing stored shows "1.0"; an Integer row
            // with default 4 shows "4".
            if (row[3] instanceof Float) {
                view.setText(String.valueOf(prefs.getFloat((String) row[2], (Float) row[3])));
            } else if (row[3] instanceof Integer) {
                view.setText(String.valueOf(prefs.getInt((String) row[2], (Integer) row[3])));
            } else {
                // The path row's default is the absolute path of the app-specific external files
                // directory, resolved each time the screen opens.
                view.setText(prefs.getString((String) row[2], getExternalFilesDir(Strings.decode("")).getAbsolutePath()));
            }
            // The value is saved only on an IME action such as Done; text left without one is not
            // stored. Returning false lets the default action handling still run.
            view.setOnEditorActionListener((v, actionId, event) -> {
                saveField(prefs, row, v.getText().toString());
                return false;
            });
        }
        for (Object[] row : CHOICES) {
            SharedPreferences prefs = getSharedPreferences((String) row[1], MODE_PRIVATE);
            String[] values = (String[]) row[3];
            Spinner view = findViewById((Integer) row[0]);
            view.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, values));
            // When the stored value is not in the list, indexOf gives -1 and Math.max turns it
            // into 0, the first option; false skips the selection animation.
            view.setSelection(Math.max(0, Arrays.asList(values).indexOf(prefs.getString((String) row[2], values[0]))), false);
            view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                    prefs.edit().putString((String) row[2], values[position]).apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Parses the text according to row[3]'s type. For an Integer row "8" stores 8, while "8.0" or
     * "3000000000" throws and nothing is written. A Float row accepts "2" as 2.0. The path row
     * stores the text unparsed, including blank text.
     */
    private void saveField(SharedPreferences prefs, Object[] row, String text) {
        SharedPreferences.Editor editor = prefs.edit();
        try {
            if (row[3] instanceof Float) {
                editor.putFloat((String) row[2], Float.parseFloat(text));
            } else if (row[3] instanceof Integer) {
                editor.putInt((String) row[2], Integer.parseInt(text));
            } else {
                editor.putString((String) row[2], text);
            }
            editor.apply();
        } catch (NumberFormatException e) {
            // an empty field keeps the saved value
        }
    }

    /**
     * Only the back button is handled; clicks from any other view are ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.setting_back) {
            finish();
        }
    }
}
