/*
 * Shows a screen of text tools: a command field, a result field and a row of generated buttons
 * whose titles pick the operation. A click on a button reaches runTool through onClick, which
 * reads both fields, usually prefers the command text, and writes its output into the result
 * field. Network fetches run asynchronously and return as EventBus page events that only this
 * instance accepts, so registration in onCreate and removal in onDestroy must stay paired. Button
 * backgrounds cycle through the gradient pairs from a random start, and the saved theme and
 * gradient switch decide the colors.
 */
package dorralin.pro.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import dorralin.pro.APPAplication;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.JniUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Utils.UnicodeEscaper;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.webview.WebLoader;
import dorralin.pro.webview.WebPageLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.Utils.TextCodec;

public class ToolActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Button labels; runTool compares the clicked label with these same decoded strings, so a
     * label and its branch must stay identical.
     */
    private static final String[] toolTitles = new String[]{Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("")};
    private WebLoader requestHelper;
    private EditText inputField, commandField;
    private FlexboxLayout toolContainer;
    /**
     * startIndex is only the random first position; gradientIndex advances once per styled button
     * and wraps to zero in setItemBackground.
     */
    private int startIndex, gradientIndex, themeIndex;
    private SharedPreferences prefs;
    private boolean useGradient;
    /**
     * Each pair holds two color strings for Color.parseColor, which throws on an unparseable
     * value, so every entry must be a valid color.
     */
    private String[][] gradientPairs = new String[][]{{Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        ((LinearLayout) findViewById(R.id.ll_top)).setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
        ((TextView) findViewById(R.id.tv_title)).setText(Strings.decode(""));
        // Registration must happen before any request is sent, or the page events carrying results
        // would be missed.
        EventBus.getDefault().register(this);
        requestHelper = new WebLoader(this, this);
        toolContainer = findViewById(R.id.flexbox_layout);
        inputField = findViewById(R.id.et_input);
        commandField = findViewById(R.id.et_act_command);
        // Posting defers the styling until after layout, when getHeight is no longer zero; half
        // the height gives a pill shape.
        commandField.post(() -> styleCommandField());
        ImageView clearButton = findViewById(R.id.iv_clear_input);
        clearButton.post(() -> {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(clearButton.getHeight() / 2);
            gradientDrawable.setColor(Color.parseColor(Strings.decode("")));
            clearButton.setBackground(gradientDrawable);
        });
        prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        themeIndex = prefs.getInt(Strings.decode(""), 0);
        useGradient = prefs.getBoolean(Strings.decode(""), true);
        // Math.random is below 1, so the start stays in 0 to length minus 1. With 10 pairs, 11
        // buttons and a start of 7, the pairs used are 7, 8, 9, then 0 through 7.
        startIndex = (int) (Math.random() * gradientPairs.length);
        gradientIndex = startIndex;
        addToolButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        // The event bus is global, so results tagged with another receiver are ignored here.
        if (event.getTag() != this) {
            return;
        }
        inputField.setText(normalizeHtml(event.getContent()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        if (event.getTag() != this) {
            return;
        }
        inputField.setText(normalizeHtml(event.getError().toString()));
    }

    /**
     * Every element must be an object, or getJSONObject throws. An element that has the
     * nested-array key gets that array processed recursively and written back into the same
     * element, because putOpt returns the object it changed; other elements go through
     * processJsonObject.
     */
    public JSONArray processJsonArray(JSONArray jsonArray) throws JSONException {
        JSONArray processedArray = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.has(Strings.decode(""))) {
                processedArray.put(jsonObject.putOpt(Strings.decode(""), processJsonArray(jsonObject.getJSONArray(Strings.decode("")))));
            } else {
                processedArray.put(processJsonObject(jsonObject));
            }
        }
        return processedArray;
    }

    public String buildRequestUrl(String input) {
        // Replaces fixed tokens with their URL-encoded forms, then lets WidgetLoader resolve the
        // remaining placeholders. If the charset is unsupported, the raw input is returned.
        try {
            return WidgetLoader.resolvePlaceholders(this, input.replace(Strings.decode(""), URLEncoder.encode(Strings.decode(""), Strings.decode("")))
                    .replace(Strings.decode(""), URLEncoder.encode(Strings.decode(""), Strings.decode("")))
                    .replace(Strings.decode(""), URLEncoder.encode(Strings.decode(""), Strings.decode("")))
                    .replace(Strings.decode(""), Strings.decode("")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return input;
        }
    }

    public void showRegexMatches(String pattern, String text) {
        // Both checks show a toast and stop before compiling, so an empty text or pattern never
        // opens the dialog.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pattern)) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder matches = new StringBuilder();
        try {
            Matcher matcher = Pattern.compile(pattern).matcher(text);
            // A match without groups adds the whole match and a blank line. With groups, each
            // group goes on its own line, and a blank line follows the last one. A group that did
            // not take part is appended as the text null by string concatenation.
            while (matcher.find()) {
                int groupCount = matcher.groupCount();
                if (groupCount == 0) {
                    matches.append(matcher.group() + "\n\n");
                } else {
                    for (int i = 1; i <= groupCount; i++) {
                        matches.append(matcher.group(i) + "\n");
                        if (i == groupCount) {
                            matches.append("\n");
                        }
                    }
                }
            }
            if (matches.length() == 0) {
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                return;
            }
            // Every match ends in two newlines, so removing the last two characters trims only the
            // final separator. For the pattern (a)(b) on abab, the result is a, b, blank line, a,
            // b.
            matches.delete(matches.length() - 2, matches.length());
        } catch (PatternSyntaxException e) {
            // An invalid pattern is not an error here: the exception text becomes the dialog
            // message.
            matches.append(e.toString());
        }

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(matches.toString());
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialogInterface, i) -> {
            copyToClipboard(matches, dialogInterface, i);
        });
        dialog.show();
        // The positive button exists only after show, so it must be fetched afterwards; its color
        // is entry 1 of the saved theme's palette.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
    }

    private void styleCommandField() {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(commandField.getHeight() / 2);
        bg.setColor(Color.parseColor(Strings.decode("")));
        commandField.setBackground(bg);
    }

    public static String normalizeHtml(String html) {
        try {
            // Parsing as a body fragment and returning the body's inner HTML gives the text back
            // with Jsoup's normalized markup. On any parse failure, the text is returned
            // unchanged.
            Document body = Jsoup.parseBodyFragment(html);
            return body.body().html();
        } catch (Exception e) {
            e.printStackTrace();
            return html;
        }
    }

    private void copyToClipboard(StringBuilder matches, DialogInterface dialogInterface, int i) {
        // Copies the same text the dialog displayed and confirms with a toast.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Strings.decode(""));
        ClipData data = ClipData.newPlainText(Strings.decode(""), matches.toString());
        clipboard.setPrimaryClip(data);
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    public boolean tryDecodeInput(String input) {
        // Returns false for empty text or when decoding throws a RuntimeException, and in both
        // cases leaves the result field untouched, so the caller can try another source.
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        try {
            inputField.setText(TextCodec.decode(input));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void setItemBackground(View itemView) {
        if (gradientIndex >= gradientPairs.length) {
            gradientIndex = 0;
        }
        // Gradient mode uses the current pair with the second color first; otherwise it uses
        // entries 2 and 1 of the theme palette. Gradients are drawn at alpha 200 of 255, solid
        // colors fully opaque.
        int[] colors = useGradient ? new int[]{Color.parseColor(gradientPairs[gradientIndex][1]), Color.parseColor(gradientPairs[gradientIndex][0])} :
                new int[]{(Integer) ColorTable.palettes[themeIndex][2], (Integer) ColorTable.palettes[themeIndex][1]};
        int alpha = useGradient ? 200 : 255;
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
        gradientDrawable.setCornerRadius(15);
        gradientDrawable.setAlpha(alpha);
        itemView.setBackground(gradientDrawable);
        gradientIndex++;
    }

    @SuppressLint("")
    public void runTool(String title) {
        // The command field feeds "input" and the result field feeds "output". Most branches use
        // input when it is not empty and otherwise output, and every result is written to the
        // result field.
        String input = commandField.getText().toString();
        String output = inputField.getText().toString();
        // The tool runs only if at least one field has text.
        if (TextUtils.isEmpty(input) && TextUtils.isEmpty(output)) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        if (title.equals(Strings.decode(""))) {
            sendRequest(false, input);
        } else if (title.equals(Strings.decode(""))) {
            sendRequest(true, input);
        } else if (title.equals(Strings.decode(""))) {
            showRegexMatches(input, output);
        } else if (title.equals(Strings.decode(""))) {
            inputField.setText(UnicodeEscaper.escapeUnicode(TextUtils.isEmpty(input) ? output : input));
        } else if (title.equals(Strings.decode(""))) {
            inputField.setText(UnicodeEscaper.unescapeUnicode(TextUtils.isEmpty(input) ? output : input));
        } else if (title.equals(Strings.decode(""))) {
            // Decoding is tried on the command text first and then on the result text; a toast
            // appears only when both fail.
            if (tryDecodeInput(input)) {
                return;
            }
            if (tryDecodeInput(output)) {
                return;
            }
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        } else if (title.equals(Strings.decode(""))) {
            inputField.setText(TextCodec.encode(TextUtils.isEmpty(input) ? output : input));
        } else if (title.equals(Strings.decode(""))) {
            try {
                inputField.setText(URLDecoder.decode(TextUtils.isEmpty(input) ? output : input, Strings.decode("")));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                inputField.setText(e.toString());
            }
        } else if (title.equals(Strings.decode(""))) {
            try {
                inputField.setText(URLEncoder.encode(TextUtils.isEmpty(input) ? output : input, Strings.decode("")));
            } catch (UnsupportedEncodingException e) {
                inputField.setText(e.toString());
            }
        } else if (title.equals(Strings.decode(""))) {
            formatJson(TextUtils.isEmpty(input) ? output : input);
        } else if (title.equals(Strings.decode(""))) {
            // This path needs both fields and a command starting with the expected prefix. The
            // text after the first marker chooses the JNI call, and the result field supplies the
            // data. If the text matches neither marker, nothing changes.
            if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(output) && input.startsWith(Strings.decode(""))) {
                String result = input.substring(input.indexOf(Strings.decode("")) + 1);
                try {
                    if (result.contains(Strings.decode(""))) {
                        inputField.setText(JniUtil.encrypt(result, output));
                    } else if (result.contains(Strings.decode(""))) {
                        inputField.setText(JniUtil.decrypt(result, output));
                    }
                } catch (Exception e) {
                    inputField.setText(e.getMessage());
                }
            } else {
                // Otherwise the text is classified by pattern as an object or an array before
                // parsing; anything else gets a fixed message and skips formatting.
                try {
                    String processedInput = TextUtils.isEmpty(input) ? output : input;
                    String formattedOutput;
                    if (processedInput.matches(Strings.decode(""))) {
                        JSONObject finalJsonObject = new JSONObject();
                        boolean modified = false;
                        JSONObject jsonObject = new JSONObject(processedInput);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Three key names hold arrays for processJsonArray, and two hold
                            // objects of objects for processNestedObject. Any other key whose
                            // value is an object is processed only if it contains encrypted keys.
                            // Non-object values raise JSONException in getJSONObject and are
                            // copied unchanged.
                            if (key.equals(Strings.decode("")) || key.equals(Strings.decode("")) || key.equals(Strings.decode(""))) {
                                finalJsonObject.put(key, processJsonArray(jsonObject.getJSONArray(key)));
                                modified = true;
                            } else if (key.equals(Strings.decode("")) || key.equals(Strings.decode(""))) {
                                finalJsonObject.put(key, processNestedObject(jsonObject.getJSONObject(key)));
                                modified = true;
                            } else {
                                try {
                                    JSONObject jsonObject3 = jsonObject.getJSONObject(key);
                                    if (hasEncryptedKeys(jsonObject3)) {
                                        jsonObject3 = processJsonObject(jsonObject3);
                                    }
                                    finalJsonObject.put(key, jsonObject3);
                                    modified = true;
                                } catch (JSONException e) {
                                    finalJsonObject.put(key, jsonObject.get(key));
                                }
                            }
                        }
                        // modified is set only when some key held an object or a handled array. If
                        // none did, the whole top-level object goes through processJsonObject
                        // instead.
                        formattedOutput = modified ? finalJsonObject.toString() : processJsonObject(jsonObject).toString();
                    } else if (processedInput.matches(Strings.decode(""))) {
                        formattedOutput = processJsonArray(new JSONArray(processedInput)).toString();
                    } else {
                        inputField.setText(Strings.decode(""));
                        return;
                    }
                    // Each successful transformation is pretty-printed before being shown.
                    formatJson(formattedOutput);
                } catch (JSONException e) {
                    inputField.setText(e.toString());
                }
            }
        }
    }

    public void formatJson(String jsonStr) {
        try {
            // Parsing into a LinkedHashMap keeps the original key order. WriteMapNullValue keeps
            // entries whose value is null. Any failure, including text that is not JSON, shows the
            // exception text.
            if (jsonStr.matches(Strings.decode(""))) {
                LinkedHashMap<String, Object> jsonMap = JSON.parseObject(jsonStr, new TypeReference<LinkedHashMap<String, Object>>() {
                });
                inputField.setText(JSON.toJSONString(jsonMap, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat));
            } else if (jsonStr.matches(Strings.decode(""))) {
                com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(jsonStr);
                inputField.setText(JSON.toJSONString(jsonArray, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat));
            } else {
                inputField.setText(Strings.decode(""));
            }
        } catch (Exception e) {
            inputField.setText(e.toString());
        }
    }

    public void sendRequest(boolean useWebView, String input) {
        // Text without one of the two accepted prefixes only shows a toast. Otherwise the result
        // field is cleared first, and the page content arrives later through onGetWebCodeSuccess
        // or onGetWebCodeFailure.
        if (!input.startsWith(Strings.decode("")) && !input.startsWith(Strings.decode(""))) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        } else {
            inputField.setText(Strings.decode(""));
            if (useWebView) {
                new WebPageLoader(this, this, 0, buildRequestUrl(input), null, 0);
            } else {
                requestHelper.load(0, buildRequestUrl(input));
            }
        }
    }

    public boolean hasEncryptedKeys(JSONObject jsonObject) {
        // True if any of the five marker keys is present; this decides both whether
        // processJsonObject encrypts and whether runTool processes an object.
        return jsonObject.has(Strings.decode("")) || jsonObject.has(Strings.decode("")) || jsonObject.has(Strings.decode("")) ||
                jsonObject.has(Strings.decode("")) || jsonObject.has(Strings.decode(""));
    }

    // Encrypts the values of matching keys with the app key, or wraps the object when none are present
    public JSONObject processJsonObject(JSONObject jsonObject) throws JSONException {
        // Values are turned into text with String.valueOf before encryption, so nested objects or
        // numbers are encrypted as their text. Keys are matched by two suffixes or one exact name,
        // and every processed object gets a boolean flag set to true.
        JSONObject result = new JSONObject();
        if (!hasEncryptedKeys(jsonObject)) {
            result.put(Strings.decode(""), jsonObject);
            return result;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (key.endsWith(Strings.decode("")) || key.endsWith(Strings.decode("")) || key.equals(Strings.decode(""))) {
                value = JniUtil.encrypt(APPAplication.appKey, String.valueOf(value));
            }
            result.put(key, value);
        }
        result.putOpt(Strings.decode(""), true);
        return result;
    }

    /**
     * Every value must itself be an object. Otherwise getJSONObject throws, and runTool shows the
     * exception text.
     */
    public JSONObject processNestedObject(JSONObject jsonObject) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, processJsonObject(jsonObject.getJSONObject(key)));
        }
        return result;
    }

    public void addToolButtons() {
        // Each title gets its own inflated view, and each call to setItemBackground moves the
        // gradient index, so buttons get consecutive pairs.
        for (int i = 0; i < toolTitles.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.item_tool, toolContainer, false);
            TextView toolTitle = itemView.findViewById(R.id.tv_tool_title);
            toolTitle.setText(toolTitles[i]);
            setItemBackground(toolTitle);
            toolContainer.addView(itemView);
        }
    }

    @Override
    public void onClick(View view) {
        // The result-field clear button empties inputField, and the other clear button empties
        // commandField. A tool button is dispatched by the text it displays.
        switch (view.getId()) {
            case R.id.iv_clear_output:
                inputField.setText("");
                break;
            case R.id.iv_clear_input:
                commandField.setText("");
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_tool_title:
                runTool(((TextView) view).getText().toString());
                break;
        }
    }
}
