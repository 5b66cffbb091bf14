/*
 * Shows a grid of cards for the menu entries whose keys appear in a subscription JSON, each card
 * carrying a switch that records whether that key is selected. onCreate reads the intent extras
 * and preferences, sets the column count, and posts populateGrid so it runs once the grid has a
 * width. populateGrid loads the JSON from local preferences in local mode, or through WebLoader
 * and ResponseParser otherwise, and builds the cards. Switch changes go through updateSelection,
 * which edits the selected-key array in selectedJson and writes it back into the stored JSON under
 * subscribeName. A card tap opens SubscribeEditorActivity with that key's value, a long press in
 * local mode opens CustomJsonActivity, and the copy button puts a pretty-printed rootJson on the
 * clipboard and offers a share chooser.
 */
package dorralin.pro.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import dorralin.pro.R;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Utils.DensityUtils;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Widget.config.ResponseParser;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.Strings;
import dorralin.pro.webview.WebLoader;

public class SubscribeIndexActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private LayoutInflater inflater;
    private GridLayout gridLayout;

    private SharedPreferences themePrefs;
    private int themeIndex;

    private SharedPreferences subscribePrefs;

    private String subscribeName;
    private String title;
    private String storageKey;
    private String defaultJson;
    /**
     * Parsed once from the default JSON extra; isSelected reads its selected-key array, and
     * updateSelection changes that same object and then stores it.
     */
    private JSONObject selectedJson;

    private String prefKey;
    /**
     * Decides where the content comes from (preferences or WebLoader), whether the title is fixed
     * or the subscription name, and whether long presses are handled.
     */
    private boolean localMode;

    /**
     * Null until populateGrid parses the content; onClick and openEditor read it, and in local
     * mode openEditor replaces it with a fresh parse.
     */
    private JSONObject rootJson;

    // 菜单项 [key, label, description, iconResId]
    private Object[][] menuItems = {
            {Strings.decode(""), Strings.decode(""), Strings.decode(""), R.drawable.t_vip},
            {Strings.decode(""), Strings.decode(""), Strings.decode(""), R.drawable.custom_heal},
            {Strings.decode(""), Strings.decode(""), Strings.decode(""), R.drawable.t_style},
            {Strings.decode(""), Strings.decode(""), Strings.decode(""), R.drawable.t_bbs},
            {Strings.decode(""), Strings.decode(""), Strings.decode(""), R.drawable.t_time_lock},
            {Strings.decode(""), Strings.decode(""), Strings.decode(""), R.drawable.t_func},
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subscribe_index);

        // 初始化数据
        Intent intent = getIntent();
        subscribeName = intent.getStringExtra(Strings.decode(""));
        storageKey = intent.getStringExtra(Strings.decode(""));
        defaultJson = intent.getStringExtra(Strings.decode(""));
        prefKey = intent.getStringExtra(Strings.decode(""));
        // equals is called on prefKey, so the launching intent must supply this extra.
        localMode = prefKey.equals(Strings.decode(""));
        title = localMode ? Strings.decode("") : subscribeName;

        try {
            selectedJson = new JSONObject(defaultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        themePrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        themeIndex = themePrefs.getInt(Strings.decode(""), 0);
        subscribePrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        inflater = getLayoutInflater();

        // 设置状态栏和标题
        LinearLayout statusBar = findViewById(R.id.bar);
        statusBar.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
        statusBar.setBackgroundColor(Color.parseColor(Strings.decode("")));
        ((TextView) statusBar.findViewById(R.id.action_bar_title)).setText(title);

        // 设置网格布局
        gridLayout = findViewById(R.id.gridLayout2);
        // Integer division sets how many 180dp columns fit across the screen, e.g. a 1080px-wide
        // screen at density 3 gives 1080 / 540 = 2 columns.
        int columnCount = ScreenUtils.getScreenWidth(this) / DensityUtils.dpToPx(this, 180.0F);
        gridLayout.setColumnCount(columnCount);

        // 延迟填充网格项
        gridLayout.post(() -> populateGrid());
    }

    private void populateGrid() {
        // 加载内容
        String content = localMode
                ? subscribePrefs.getString(Strings.decode(""), null)
                : WebLoader.load(this, storageKey);

        // Both null (no stored value or nothing loaded) and "" end the screen with a toast before
        // any parsing.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        try {
            if (localMode) {
                rootJson = new JSONObject(content);
            } else {
                // Remote content is passed through ResponseParser together with its storage key,
                // and a null result also closes the screen.
                String parsed = ResponseParser.parseResponse(content, storageKey);
                if (parsed == null) {
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                rootJson = new JSONObject(parsed);
            }

            // 遍历JSON生成卡片
            Iterator<String> keys = rootJson.keys();
            // Cards follow rootJson's key order, not menuItems order; keys with no matching menu
            // entry get no card, and a key matching several menu entries would get one card each.
            while (keys.hasNext()) {
                String key = keys.next();

                for (Object[] item : menuItems) {
                    String menuKey = (String) item[0];
                    if (!key.equals(menuKey)) continue;

                    // 加载卡片布局
                    View card = inflater.inflate(R.layout.item, gridLayout, false);

                    // 设置卡片宽度
                    ViewGroup.LayoutParams lp = card.getLayoutParams();
                    // Each card gets an equal share of the measured grid width, e.g. 1080px over 2
                    // columns gives 540px.
                    lp.width = gridLayout.getWidth() / gridLayout.getColumnCount();
                    card.setLayoutParams(lp);

                    // 设置卡片内容
                    ((TextView) card.findViewById(R.id.item_name)).setText((String) item[1]);
                    ((TextView) card.findViewById(R.id.item_desc)).setText((String) item[2]);
                    ((ImageView) card.findViewById(R.id.item_img)).setImageResource((Integer) item[3]);

                    // 设置开关
                    SwitchCompat switchBtn = card.findViewById(R.id.item_switch);
                    // The checked state is set before the listener is attached, so this initial
                    // value does not call updateSelection or write preferences.
                    switchBtn.setChecked(isSelected(menuKey));
                    // The tag carries the menu key, which onClick, onLongClick and toggleOption
                    // read back to know which entry the card stands for.
                    switchBtn.setTag(menuKey);
                    switchBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        toggleOption(switchBtn, buttonView, isChecked);
                    });
                    switchBtn.setThumbTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][2]));
                    switchBtn.setTrackTintList(ColorStateList.valueOf(Color.parseColor(Strings.decode(""))));

                    // Both handlers check that the clicked view's id is R.id.item, so the root of
                    // the inflated card layout must keep that id.
                    card.setOnClickListener(this);
                    card.setOnLongClickListener(this);

                    gridLayout.addView(card);
                }
            }

            // 设置订阅信息文本
            TextView infoText = findViewById(R.id.textView_sRemarks);
            // The first field falls back to 1 if absent, but the other three use getString, which
            // throws; the catch below then shows a toast while the cards already added stay in the
            // grid.
            infoText.append(buildColoredText(Strings.decode("") + rootJson.optInt(Strings.decode(""), 1) + "\n"));
            infoText.append(buildColoredText(Strings.decode("") + rootJson.getString(Strings.decode("")) + "\n"));
            infoText.append(buildColoredText(Strings.decode("") + rootJson.getString(Strings.decode("")) + "\n"));
            infoText.append(buildColoredText(Strings.decode("") + rootJson.getString(Strings.decode(""))));
        } catch (JSONException e) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // 返回按钮点击
        if (viewId == R.id.action_back) {
            finish();
            return;
        }

        // 复制按钮点击
        if (viewId == R.id.imageView7) {
            // A missing flag counts as true, so copying is refused only when the flag is present
            // and false; openEditor applies the same gate.
            if (!rootJson.optBoolean(Strings.decode(""), true)) {
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                return;
            }
            // Round-trips through a fastjson LinkedHashMap to keep key order while
            // pretty-printing, with null-valued entries written out instead of dropped.
            String jsonStr = JSON.toJSONString(
                    JSON.parseObject(
                            rootJson.toString(),
                            new TypeReference<LinkedHashMap<String, Object>>() {
                            }
                    ),
                    SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteMapNullValue,
                    SerializerFeature.WriteDateUseDateFormat
            );

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Strings.decode(""));
            ClipData clip = ClipData.newPlainText(Strings.decode(""), jsonStr);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();

            // The share step is separate from the clipboard step, so when no activity can take the
            // share intent the copy and its toast have already happened.
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Strings.decode(""));
                shareIntent.setType(Strings.decode(""));
                shareIntent.putExtra(Strings.decode(""), jsonStr);
                startActivity(Intent.createChooser(shareIntent, Strings.decode("")));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }

        // 编辑按钮点击
        if (viewId == R.id.item) {
            // The card's key is read from the switch tag set in populateGrid.
            SwitchCompat switchBtn = v.findViewById(R.id.item_switch);
            String key = (String) switchBtn.getTag();
            try {
                openEditor(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false for any other view, or in remote mode, leaves the long press unconsumed.
        if (v.getId() != R.id.item) return false;

        if (!localMode) {
            return false;
        }
        SwitchCompat switchBtn = v.findViewById(R.id.item_switch);
        String key = (String) switchBtn.getTag();
        openJsonEditor(key);
        return true;
    }

    // 构建带颜色的彩色文本
    public SpannableString buildColoredText(String text) {
        SpannableString spannableString = new SpannableString(text);
        // Colors from index 0 up to and including the first occurrence of the decoded separator,
        // e.g. a separator at index 4 colors characters 0 to 4; if the separator is absent,
        // indexOf gives -1 and the span ends at 0.
        spannableString.setSpan(
                new ForegroundColorSpan(((int) ColorTable.palettes[themeIndex][1])),
                0,
                text.indexOf(Strings.decode("")) + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    // 检查某个key是否被选中
    public boolean isSelected(String key) {
        try {
            // A missing array throws JSONException, which is caught here, so the key counts as not
            // selected.
            JSONArray selectedArray = selectedJson.getJSONArray(Strings.decode(""));
            for (int i = 0; i < selectedArray.length(); i++) {
                if (key.equals(selectedArray.getString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 更新选择状态
    public void updateSelection(String key, boolean selected) {
        try {
            JSONArray selectedArray = selectedJson.getJSONArray(Strings.decode(""));

            // 先移除已存在的key
            for (int i = 0; i < selectedArray.length(); i++) {
                if (key.equals(selectedArray.getString(i))) {
                    selectedArray.remove(i);
                }
            }

            // 如果选中，添加到数组
            if (selected) {
                // put appends, so a newly selected key always goes to the end of the array after
                // any earlier copy is removed.
                selectedArray.put(key);
            }

            // 保存更新
            selectedJson.putOpt(Strings.decode(""), selectedArray);

            // Reads the whole stored JSON under prefKey, falling back to the default JSON, swaps
            // in the entry for subscribeName, and saves it asynchronously with apply.
            JSONObject updatedJson = new JSONObject(
                    subscribePrefs.getString(prefKey, defaultJson)
            );
            updatedJson.putOpt(subscribeName, selectedJson);

            SharedPreferences.Editor editor = subscribePrefs.edit();
            editor.putString(prefKey, updatedJson.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only through a long press in local mode, and passes just the menu key.
     */
    public void openJsonEditor(String key) {
        Intent intent = new Intent(this, CustomJsonActivity.class);
        intent.putExtra(Strings.decode(""), key);
        startActivity(intent);
    }

    public void openEditor(String key) throws JSONException {
        if (!rootJson.optBoolean(Strings.decode(""), true)) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }

        // Covers keys that have a card but are no longer present in rootJson.
        if (!rootJson.has(key)) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }

        // In local mode rootJson is parsed again from preferences so the editor gets the stored
        // value as it is now, not as it was when the grid was built.
        if (localMode) {
            String localJson = subscribePrefs.getString(Strings.decode(""), null);
            rootJson = new JSONObject(localJson);
        }

        // getString returns the key's value as a string, and the editor receives it along with the
        // title, the key and the local-mode flag.
        String config = rootJson.getString(key);
        Intent intent = new Intent(this, SubscribeEditorActivity.class);
        intent.putExtra(Strings.decode(""), title);
        intent.putExtra(Strings.decode(""), key);
        intent.putExtra(Strings.decode(""), config);
        intent.putExtra(Strings.decode(""), localMode);
        startActivity(intent);
    }

    // 切换开关状态
    private void toggleOption(SwitchCompat switchBtn, CompoundButton buttonView, boolean isChecked) {
        String key = (String) switchBtn.getTag();
        updateSelection(key, isChecked);
    }
}
