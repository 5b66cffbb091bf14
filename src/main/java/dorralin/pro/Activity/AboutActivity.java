/*
 * Shows an about page built from an HTML asset tinted with the theme colour, in one of two forms
 * chosen by a stored boolean flag. While that flag is true, which is its default, a button panel
 * offers closing the app or going home. Going home clears the flag, so later visits show only the
 * alternate title. Any TV remote key instead sets another flag and switches to TvModelActivity.
 */
package dorralin.pro.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import dorralin.pro.R;

import java.io.IOException;
import java.io.InputStream;

import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.Strings;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout rootLayout;
    private SharedPreferences prefs;
    private SharedPreferences themePrefs;
    private int themeIndex;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeBtn:
                finish();
                // After finish, System.exit ends the whole process, not only this screen.
                System.exit(1);
                break;
            case R.id.backHomeBtn:
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(Strings.decode(""), false);
                // apply writes to disk in the background, but the new value is visible at once to
                // later reads in this process.
                editor.apply();
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        themePrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        // The theme index selects a row of ColorTable.palettes; 0 is used when none is saved.
        themeIndex = themePrefs.getInt(Strings.decode(""), 0);
        rootLayout = findViewById(R.id.titleLayout);
        rootLayout.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this),0 , 0);
        rootLayout.setBackgroundColor(Color.parseColor(Strings.decode("")));
        TextView titleTextView = rootLayout.findViewById(R.id.titleText);
        TextView about_text = findViewById(R.id.about_text);
        about_text.setText(Html.fromHtml(loadAboutHtml()));
        Button home_button;
        Button close_button;
        if (prefs.getBoolean(Strings.decode(""), true)) {
            titleTextView.setText(Strings.decode(""));
            findViewById(R.id.page_button_panel).setVisibility(View.VISIBLE);
            close_button = findViewById(R.id.closeBtn);
            home_button = findViewById(R.id.backHomeBtn);
            close_button.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
            // Close stays grey while home takes column 1 of the current palette.
            home_button.setBackgroundTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][1]));
        } else {
            titleTextView.setText(Strings.decode(""));
        }
    }

    // Menu and D-pad keys indicate a TV remote, so switch to the TV mode
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            SharedPreferences prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The flag is stored before TvModelActivity starts, so the choice persists across
            // later launches.
            editor.putBoolean(Strings.decode(""), true);
            editor.apply();
            Intent intent = new Intent(this, TvModelActivity.class);
            startActivity(intent);
            finish();
        }
        // The key still goes to the default handler even after finish has been requested.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the whole asset into one buffer sized by available(), then replaces every match of the
     * configured pattern with the palette colour as a signed decimal int; for example an opaque
     * red 0xFFFF0000 becomes -65536. Returns null when the asset cannot be opened or read.
     */
    public String loadAboutHtml() {
        String fileName = Strings.decode("");
        String htmlCode = null;
        try {
            InputStream inputStream = getAssets().open(fileName);
            int size = inputStream.available();
            byte[] bytes = new byte[size];
            inputStream.read(bytes);
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String rawStr = new String(bytes);
            htmlCode = rawStr.replaceAll(Strings.decode(""), String.valueOf(((Integer) ColorTable.palettes[themeIndex][1]).intValue()));
        } catch (IOException e) {
        }
        return htmlCode;
    }
}
