/*
 * Lets the user pick a color palette from ColorTable and flip two boolean options, all stored at
 * once in one SharedPreferences file. loadSettings reads the preferences into fields, updates the
 * option labels, and rebuilds the palette list; initViews keeps a copy of the first values read.
 * Every change calls updateChangedState to compare the current values with that copy, and if they
 * differ, onDestroy starts HomeActivity and ends the process. A reset dialog can clear the whole
 * preferences file, and pulling to refresh reloads it.
 */
package dorralin.pro.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorralin.pro.R;

import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.Strings;

public class ThemeActivity extends BaseActivity {
    private LinearLayout listContainer;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int themeIndex;
    /**
     * The saved fields hold the values first read in initViews, so any later changes can be
     * compared against them.
     */
    private int savedThemeIndex;
    private SwipeRefreshLayout refreshLayout;
    private boolean switchOne;
    private boolean savedSwitchOne;
    private boolean switchTwo;
    private boolean savedSwitchTwo;
    /**
     * Recomputed by updateChangedState after each change; only onDestroy reads it.
     */
    private boolean themeChanged;
    private TextView optionOneText;
    private TextView optionTwoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 设置有变化时重新打开首页并结束进程
        if (themeChanged) {
            startActivity(new Intent(this, HomeActivity.class));
            // The process is terminated right after HomeActivity is started, so nothing after this
            // line runs.
            System.exit(0);
        }
    }

    public void onClick(View v) {
        String key;
        TextView textView;
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.imageView6:
                showResetDialog();
                // show() does not block, so this reload happens before the user answers; the
                // dialog's positive button reloads again after clearing.
                loadSettings();
                break;
            case R.id.theme_item:
                // The tag is the palette index set in buildThemeList, which adds one child per
                // palette in order, so child i matches palette i.
                themeIndex = (int) v.getTag();
                prefsEditor.putInt(Strings.decode(""), themeIndex);
                // commit writes synchronously, so the value is stored before onDestroy can end the
                // process.
                prefsEditor.commit();
                updateChangedState();
                for (int i = 0; i < listContainer.getChildCount(); i++) {
                    View itemView = listContainer.getChildAt(i);
                    ImageView checkMark = itemView.findViewById(R.id.theme_mark);
                    // Only the chosen mark is tinted with the new palette color; the others become
                    // INVISIBLE here, whereas buildThemeList uses GONE.
                    if (i == themeIndex) {
                        checkMark.setVisibility(View.VISIBLE);
                        checkMark.setBackgroundTintList(ColorStateList.valueOf(((int) ColorTable.palettes[themeIndex][1])));
                    } else {
                        checkMark.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.textView_Option:
                key = Strings.decode("");
                textView = (TextView) v;
                toggleOption(textView, key);
                break;
            case R.id.textView_Switch:
                key = Strings.decode("");
                textView = (TextView) v;
                toggleOption(textView, key);
                break;
        }
    }

    public void toggleOption(TextView view, String optionKey) {
        // Unset options default to true, so the first toggle of a fresh option stores false.
        boolean newValue = !prefs.getBoolean(optionKey, true);
        prefsEditor.putBoolean(optionKey, newValue);
        prefsEditor.commit();
        String trueLabel, falseLabel;
        if (optionKey.equals(Strings.decode(""))) {
            trueLabel = Strings.decode("");
            falseLabel = Strings.decode("");
            switchOne = newValue;
        } else if (optionKey.equals(Strings.decode(""))) {
            trueLabel = Strings.decode("");
            falseLabel = Strings.decode("");
            switchTwo = newValue;
        } else {
            // Only the two option keys are accepted; any other key throws before the changed state
            // or the label is updated.
            throw new IllegalStateException(Strings.decode("") + optionKey);
        }
        updateChangedState();
        // The view shows the label for the new value, while the toast shows the other label.
        if (newValue) {
            view.setText(trueLabel);
            Toast.makeText(this, falseLabel, Toast.LENGTH_SHORT).show();
        } else {
            view.setText(falseLabel);
            Toast.makeText(this, trueLabel, Toast.LENGTH_SHORT).show();
        }
    }

    public void initViews() {
        LinearLayout toolbar = findViewById(R.id.theme_bar);
        toolbar.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
        listContainer = findViewById(R.id.theme_container);
        ((TextView) findViewById(R.id.action_bar_title)).setText(Strings.decode(""));
        prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        prefsEditor = prefs.edit();
        optionOneText = findViewById(R.id.textView_Option);
        optionTwoText = findViewById(R.id.textView_Switch);
        loadSettings();
        // The copy is taken after the first load, so values already in preferences count as
        // unchanged.
        savedThemeIndex = themeIndex;
        savedSwitchOne = switchOne;
        savedSwitchTwo = switchTwo;
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
        // The spinner alternates between the current palette's colors at indexes 2 and 1.
        refreshLayout.setColorSchemeColors((Integer) ColorTable.palettes[themeIndex][2], (Integer) ColorTable.palettes[themeIndex][1], (Integer) ColorTable.palettes[themeIndex][2], (Integer) ColorTable.palettes[themeIndex][1]);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Every change is committed at once, so refreshing only redraws from stored values
                // and never discards anything.
                ThemeActivity.this.loadSettings();
                ThemeActivity.this.refreshLayout.setRefreshing(false);
            }
        });
    }

    public void showResetDialog() {
        AlertDialog confirmDialog = new AlertDialog.Builder(this).create();
        confirmDialog.setMessage(Strings.decode(""));
        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // clear removes every key in this preferences file, so loadSettings falls back to
                // palette 0 and both options true.
                ThemeActivity.this.prefsEditor.clear();
                ThemeActivity.this.prefsEditor.commit();
                ThemeActivity.this.loadSettings();
                ThemeActivity.this.updateChangedState();
                Toast.makeText(ThemeActivity.this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        });
        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        confirmDialog.show();
        // The buttons are looked up only after show(), because AlertDialog creates them when it is
        // shown.
        confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
        confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][2]);
    }

    public void loadSettings() {
        themeIndex = prefs.getInt(Strings.decode(""), 0);
        switchOne = prefs.getBoolean(Strings.decode(""), true);
        switchTwo = prefs.getBoolean(Strings.decode(""), true);
        optionOneText.setText(switchOne ? Strings.decode("") : Strings.decode(""));
        optionTwoText.setText(switchTwo ? Strings.decode("") : Strings.decode(""));
        buildThemeList();
    }

    public void buildThemeList() {
        // The list is cleared first, so each call to loadSettings replaces the items instead of
        // adding duplicates.
        listContainer.removeAllViews();
        for (int i = 0; i < ColorTable.palettes.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.item_theme, null);
            TextView title = itemView.findViewById(R.id.theme_title);
            TextView description = itemView.findViewById(R.id.theme_info);
            ImageView colorBlock = itemView.findViewById(R.id.theme_color);
            LinearLayout itemContainer = itemView.findViewById(R.id.theme_item);
            ImageView checkMark = itemView.findViewById(R.id.theme_mark);

            title.setText((String) ColorTable.palettes[i][0]);
            description.setText((String) ColorTable.palettes[i][3]);

            GradientDrawable drawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{(Integer) ColorTable.palettes[i][1], (Integer) ColorTable.palettes[i][2]}
            );
            // Half the block's layout height gives a pill shape, e.g. a height of 40px gives a
            // 20px corner radius; the height must be a fixed size for this to work.
            drawable.setCornerRadius(colorBlock.getLayoutParams().height / 2);
            colorBlock.setBackground(drawable);

            itemContainer.setTag(i);
            // Every mark is tinted with the current palette's color at index 1, including the
            // hidden ones, so whichever mark is shown later already has that tint.
            checkMark.setBackgroundTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][1]));
            if (i == themeIndex) {
                checkMark.setVisibility(View.VISIBLE);
            } else {
                checkMark.setVisibility(View.GONE);
            }

            listContainer.addView(itemView);
        }
    }

    public void updateChangedState() {
        // Changes that are undone clear the flag again, e.g. moving from palette 0 to 2 and back
        // to 0 with both options unchanged gives false.
        themeChanged = savedThemeIndex != themeIndex || savedSwitchOne != switchOne || savedSwitchTwo != switchTwo;
    }
}
