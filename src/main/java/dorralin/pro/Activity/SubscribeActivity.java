/*
 * Manages a list of subscriptions kept as JSON in SharedPreferences: it shows one row per entry
 * and lets the user add, toggle, reorder, delete, export and share them. New subscriptions arrive
 * as encoded links or raw JSON. Links are decoded in subscribeFromLink and fetched through
 * WebLoader, whose results come back as EventBus PageEvent or PageErrorEvent and are routed by an
 * integer mode to applyVersionedSubscription or addSubscription. Entries whose level differs from
 * APPAplication.retryLimit are refetched from refreshList instead of being shown. pendingCount
 * tracks outstanding fetches; when it drops to zero the spinner hides and fetchRemoteConfig merges
 * a remote config into the stored data.
 */
package dorralin.pro.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import dorralin.pro.Utils.TextCodec;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.wang.avi.AVLoadingIndicatorView;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.APPAplication;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.Utils.AssetUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Widget.config.ConfigManager;
import dorralin.pro.Widget.config.JsonMerger;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.ResponseParser;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

/**
 * The activity is itself the click, long-click and switch listener, so every view registers this
 * object and the handlers tell views apart by id or by tag.
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Preferences read only in onCreate, to get the theme index.
     */
    private SharedPreferences configPrefs;
    /**
     * Row index into ColorTable.palettes. Column 1 colours accents such as buttons and the
     * spinner, and column 2 colours switch thumbs and row dividers.
     */
    private int themeIndex;
    /**
     * Created with this activity as both context and tag, so the EventBus handlers can ignore
     * events whose tag is another object.
     */
    private WebLoader webLoader;
    private SharedPreferences subscribePrefs;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView addButton;
    private LinearLayout listContainer;
    /**
     * Number of fetches started through onTaskStarted and not yet closed by onTaskDone. The
     * spinner is visible exactly while it is above zero.
     */
    private int pendingCount;
    /**
     * Title of the row last long-clicked. onItemMenuClick, reorderEntries and the QR save button
     * all act on it, so it must be set by subscribeParentOnLongClick before the item menu opens.
     */
    private String selectedName;
    /**
     * Field names looked up in a fetched response. addSubscription records in the new entry the
     * names that the response actually contains.
     */
    private static final String[] copyFields = {
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode("") };

    /**
     * Labels for showTopMenu. Their positions must match cases 0 to 3 in onTopMenuClick.
     */
    private static final String[] topMenuItems = {
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode("") };

    /**
     * Labels for the per-row menu. Their positions must match cases 0 to 6 in onItemMenuClick.
     */
    private static final String[] itemMenuItems = {
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode("") };

    /**
     * Dispatches the top menu by position: open the custom JSON editor, export the stored data,
     * reset it from a bundled asset, or open the add dialog.
     */
    private void onTopMenuClick(DialogInterface dialog, int which){
        switch (which){
            case 0:
                Intent intent = new Intent(this, CustomJsonActivity.class);
                startActivity(intent);
                break;
            case 1:
                // The bundled asset is the fallback when nothing is stored, so an export always
                // has content.
                String data = subscribePrefs.getString(Strings.decode(""), AssetUtil.readAsset(this, Strings.decode("")));
                try {
                    // The text goes through org.json first to validate it. It is then read into a
                    // fastjson LinkedHashMap so that key order survives the pretty-printed output,
                    // which also keeps null values.
                    LinkedHashMap<String, Object> object = JSON.parseObject(new JSONObject(data).toString(), new TypeReference<LinkedHashMap<String, Object>>() {
                    });
                    data = JSON.toJSONString(object, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
                    ClipboardManager cm = (ClipboardManager) getSystemService(Strings.decode(""));
                    ClipData cData = ClipData.newPlainText(Strings.decode(""), data);
                    cm.setPrimaryClip(cData);
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();

                    // After copying, the same text is offered to a share chooser.
                    // ActivityNotFoundException from this step is only logged.
                    Intent share = new Intent();
                    share.setAction(Strings.decode(""));
                    share.setType(Strings.decode(""));
                    share.putExtra(Strings.decode(""), data);
                    startActivity(Intent.createChooser(share, Strings.decode("")));
                } catch (JSONException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // Overwrites the stored value with the bundled asset. The list is not refreshed
                // here.
                SharedPreferences.Editor e1 = subscribePrefs.edit();

                e1.putString(Strings.decode(""), AssetUtil.readAsset(this, Strings.decode("")));
                e1.apply();
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                showAddDialog();
                break;
        }
    }

    /**
     * Positive-button handler of the QR dialog. The bitmap is saved under the selected name, so
     * that name becomes the file name.
     */
    private void onQrSaveClick(Bitmap bitmap, DialogInterface dialog, int which) {
        saveBitmap(bitmap, selectedName);
    }

    /**
     * Applies one row-menu action to selectedName. The map is parsed once up front. If the name is
     * missing, getJSONObject throws and the JSONException is only logged, so no action runs. Each
     * action that changes the map writes it back and calls refreshList.
     */
    private void onItemMenuClick(DialogInterface dialog, int which){
        try {
            JSONObject subscribeMap = new JSONObject(subscribePrefs.getString(Strings.decode(""), Strings.decode("")));
            JSONObject subscribe = subscribeMap.getJSONObject(selectedName);
            JSONObject newSubscribeMap;
            SharedPreferences.Editor e;
            switch (which) {
                case 0:
                    // Delete: the key is dropped and the rest keep their order.
                    subscribeMap.remove(selectedName);
                    e = subscribePrefs.edit();

                    e.putString(Strings.decode(""), subscribeMap.toString());
                    e.apply();
                    refreshList();
                    break;
                case 1:
                    // The flags (true, true) move the selected entry to the front. See
                    // reorderEntries.
                    newSubscribeMap = reorderEntries(subscribeMap, true, true);
                    e = subscribePrefs.edit();

                    e.putString(Strings.decode(""), newSubscribeMap.toString());
                    e.apply();
                    refreshList();
                    break;
                case 2:
                    // The flags (false, true) swap the entry with its previous neighbour.
                    newSubscribeMap = reorderEntries(subscribeMap, false, true);
                    e = subscribePrefs.edit();

                    e.putString(Strings.decode(""), newSubscribeMap.toString());
                    e.apply();
                    refreshList();
                    break;
                case 3:
                    // The flags (false, false) swap the entry with its next neighbour.
                    newSubscribeMap = reorderEntries(subscribeMap, false, false);
                    e = subscribePrefs.edit();

                    e.putString(Strings.decode(""), newSubscribeMap.toString());
                    e.apply();
                    refreshList();
                    break;
                case 4:
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.dialog_qr_show, null);
                    ImageView imageView = layout.findViewById(R.id.qr_show);
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.qr_icon);
                    // The QR payload is a prefix plus the TextCodec-encoded text of one nested
                    // object of the entry, drawn at 900 by 900 pixels with the app logo in the
                    // centre.
                    final Bitmap bitmap = CodeCreator.createQRCode(Strings.decode("") + TextCodec.encode(subscribe.getJSONObject(Strings.decode("")).toString()), 900, 900, logo);
                    imageView.setImageBitmap(bitmap);

                    AlertDialog dialog1 = new AlertDialog.Builder(this).create();
                    dialog1.setTitle(Strings.decode(""));
                    dialog1.setView(layout);
                    dialog1.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialog2, which1) -> onQrSaveClick(bitmap, dialog2, which1));
                    dialog1.show();
                    // The button exists only after show(), so its colour can only be set after
                    // that call.
                    dialog1.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
                    // The map is written back unchanged and the list redrawn. The QR dialog stays
                    // on top.
                    e = subscribePrefs.edit();

                    e.putString(Strings.decode(""), subscribeMap.toString());
                    e.apply();
                    refreshList();
                    break;
                case 5:
                    // Builds the same encoded payload as the QR action, copies it and offers it to
                    // a share chooser.
                    String finalCode = Strings.decode("") + TextCodec.encode(subscribe.getJSONObject(Strings.decode("")).toString());
                    ClipboardManager cm = (ClipboardManager) getSystemService(Strings.decode(""));
                    ClipData cData = ClipData.newPlainText(Strings.decode(""), finalCode);
                    cm.setPrimaryClip(cData);
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    try {

                        Intent share = new Intent();
                        share.setAction(Strings.decode(""));
                        share.setType(Strings.decode(""));
                        share.putExtra(Strings.decode(""), finalCode);
                        startActivity(Intent.createChooser(share, Strings.decode("")));
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 6:
                    e = subscribePrefs.edit();

                    // Replaces the stored value with an empty JSON object, so refreshList then
                    // renders no rows.
                    e.putString(Strings.decode(""), (new JSONObject()).toString());
                    e.apply();
                    refreshList();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app's external files directory, creating
     * parent folders first. On success a long toast shows the full path; an IOException gives a
     * short toast instead.
     */
    private void saveBitmap(Bitmap bitmap, String fileName){
        File file = new File(getExternalFilesDir(Strings.decode("")).getAbsolutePath(), fileName + Strings.decode(""));
        String s;
        int i;
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so saving under the same name replaces
            // the earlier image.
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            s = Strings.decode("") + file.toString();
            i = Toast.LENGTH_LONG;
        } catch (IOException e) {
            s = Strings.decode("");
            i = Toast.LENGTH_SHORT;
        }
        Toast.makeText(this, s, i).show();
    }

    /**
     * Handles the add dialog's confirm button. Empty input, or input matching the decoded pattern,
     * only gets a toast. Input starting with the link prefix is fetched. Anything else must be a
     * JSON subscription at the app's current level. The dialog closes only on the paths that do
     * not return early.
     */
    private void onAddDialogConfirm(View layout, View v){
        String strData = ((TextView)layout.findViewById(R.id.input_subscribe)).getText().toString();
        if(!strData.equals("") && !strData.matches(Strings.decode(""))) {
            if (strData.startsWith(Strings.decode(""))) {
                subscribeFromLink(strData);
            } else {
                try {
                    JSONObject newSubscribe = new JSONObject(strData);
                    JSONObject originSubscribeMap = new JSONObject(subscribePrefs.getString(Strings.decode(""), Strings.decode("")));
                    // A missing level counts as 1, the same default used wherever a level is read
                    // in this class.
                    int level = newSubscribe.optInt(Strings.decode(""), 1);
                    // Only a config built for exactly APPAplication.retryLimit is accepted. For
                    // example, level 1 against a limit of 2 is refused and the dialog stays open.
                    if (APPAplication.retryLimit != level) {
                        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The pasted config is merged into the stored map by JsonMerger. The level and
                    // three required strings are then copied over; getString throws if any of them
                    // is absent, which lands in the catch.
                    JSONObject finalData = JsonMerger.mergeConfigs(originSubscribeMap, newSubscribe);
                    finalData.putOpt(Strings.decode(""), level);
                    finalData.putOpt(Strings.decode(""), newSubscribe.getString(Strings.decode("")));
                    finalData.putOpt(Strings.decode(""), newSubscribe.getString(Strings.decode("")));
                    finalData.putOpt(Strings.decode(""), newSubscribe.getString(Strings.decode("")));
                    SharedPreferences.Editor e = subscribePrefs.edit();

                    e.putString(Strings.decode(""), finalData.toString());
                    e.apply();
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            ((AlertDialog) v.getTag()).cancel();
        }else{
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks WebCodeManager for the remote config and hands a successful result to
     * saveRemoteSubscription. Errors are ignored, so the stored data stays as it was.
     */
    public void fetchRemoteConfig() {
        WebCodeManager.getInstance(this).request(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onSuccess(JSONObject remoteConfig) {
                saveRemoteSubscription(remoteConfig);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Fallback after a failed or empty fetch. If the extra object carries a non-empty alternative
     * URL, mode 0 retries it as mode 1 and mode 2 retries it as mode 3, and true is returned.
     * Modes 1 and 3 never retry, so each chain gets at most one fallback. A false result tells the
     * caller to close the task itself.
     */
    public boolean handleCodeFetch(JSONObject extra, int mode) {
        String codeUrl = extra.optString(Strings.decode(""));
        if (!TextUtils.isEmpty(codeUrl)) {
            switch (mode) {
                case 0:
                    webLoader.load(1, codeUrl, extra);
                    return true;
                case 2:
                    // The retry for a refresh uses NET_RETURN_AND_SAVE_LOCAL, the same load mode
                    // refreshList uses for the first attempt.
                    webLoader.load(3, codeUrl, WebLoader.LoadMode.NET_RETURN_AND_SAVE_LOCAL, extra, 0);
                    return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds all rows from the stored map, keeping its key order. An entry whose level differs
     * from APPAplication.retryLimit gets no row; it is refetched in mode 2 and counted as a
     * pending task. A JSONException from any entry ends the loop, so entries after it get no row.
     */
    public void refreshList(){
        listContainer.removeAllViews();
        try {
            String s = subscribePrefs.getString(Strings.decode(""), Strings.decode(""));
            JSONObject mainJson = new JSONObject(s);
            Iterator<String> keys = mainJson.keys();
            View convertView;
            TextView textView;
            LayoutInflater inflater = getLayoutInflater();
            // Tint lists are built once and shared by every row.
            ColorStateList thumbTintList = ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][2]);
            ColorStateList trackTintList = ColorStateList.valueOf(Color.parseColor(Strings.decode("")));
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject subscribeData = mainJson.getJSONObject(name);
                String major = subscribeData.getString(Strings.decode(""));
                String minor = subscribeData.getString(Strings.decode(""));
                int level = subscribeData.optInt(Strings.decode(""), 1);
                if(APPAplication.retryLimit != level){
                    // The task is opened before the load is issued, so the matching onTaskDone
                    // from the event handlers cannot drive pendingCount below zero.
                    onTaskStarted();
                    webLoader.load(2, subscribeData.getString(Strings.decode("")), WebLoader.LoadMode.NET_RETURN_AND_SAVE_LOCAL, subscribeData, 0);
                    continue;
                }
                convertView = inflater.inflate(R.layout.subscribe_a_row, listContainer, false);
                convertView.setOnLongClickListener(this);
                textView = convertView.findViewById(R.id.sb_parent_title);
                textView.setText(name);
                textView = convertView.findViewById(R.id.sb_parent_major);
                textView.setText(Strings.decode("") + major);
                textView = convertView.findViewById(R.id.sb_parent_minor);
                textView.setText(Strings.decode("") + minor);
                SwitchCompat switcher = convertView.findViewById(R.id.sb_parent_switch);
                // The switch carries the entry name as its tag; onCheckedChanged uses it to find
                // the entry to update.
                switcher.setTag(name);
                // The state is set before the listener is attached, so filling in the row does not
                // write back to preferences. The switch defaults to on when no flag is stored.
                switcher.setChecked(subscribeData.optBoolean(Strings.decode(""), true));
                switcher.setThumbTintList(thumbTintList);
                switcher.setTrackTintList(trackTintList);
                switcher.setOnCheckedChangeListener(this);
                convertView.findViewById(R.id.sb_parent_divide).setBackgroundTintList(thumbTintList);
                listContainer.addView(convertView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens SubscribeIndexActivity for one entry of the map stored under keyBase. It passes the
     * key, the name, a title and the entry's full JSON. The title is the name itself when it
     * equals the decoded constant, otherwise a field of the entry. A missing entry is only logged.
     */
    public void openSubscribeIndex(String keyBase, String name){
        try {
            String s = subscribePrefs.getString(keyBase, Strings.decode(""));
            JSONObject mainJson = new JSONObject(s);
            JSONObject subscribeData = mainJson.getJSONObject(name);
            Intent intent = new Intent(SubscribeActivity.this, SubscribeIndexActivity.class);
            intent.putExtra(Strings.decode(""), keyBase);
            intent.putExtra(Strings.decode(""), name);
            intent.putExtra(Strings.decode(""), name.equals(Strings.decode("")) ? name : subscribeData.optString(Strings.decode("")));
            intent.putExtra(Strings.decode(""), subscribeData.toString());
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes one pending fetch. When the last one finishes, the spinner gives way to the add
     * button and the remote config is fetched. That fetch can call refreshList, which may start
     * new fetches.
     */
    public void onTaskDone(){
        pendingCount--;
        if(pendingCount == 0){
            loadingIndicator.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            fetchRemoteConfig();
        }
    }

    /**
     * Only the change from zero to one toggles the views, so nested starts leave the spinner as it
     * is.
     */
    public void onTaskStarted(){
        pendingCount++;
        if(pendingCount == 1){
            loadingIndicator.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Merges a fetched remote config into the stored data through JsonMerger. One rule set is
     * always applied. Three more are applied only when the config's code differs from the stored
     * code, and that code is then saved, so those three run once per new code.
     */
    public void saveRemoteSubscription(JSONObject remoteConfig){
        try {
            String code = remoteConfig.getString(Strings.decode(""));
            SharedPreferences.Editor e;
            JSONObject oldConf = new JSONObject(subscribePrefs.getString(Strings.decode(""), Strings.decode("")));
            JSONObject newConf = JsonMerger.applyRules(this, Strings.decode(""), remoteConfig, oldConf);
            String oldCode = subscribePrefs.getString(Strings.decode(""), "");
            if(!oldCode.equals(code)){
                newConf = JsonMerger.applyRules(this, Strings.decode(""), remoteConfig, newConf);
                newConf = JsonMerger.applyRules(this, Strings.decode(""), remoteConfig, newConf);
                newConf = JsonMerger.applyRules(this, Strings.decode(""), remoteConfig, newConf);
            }
            e = subscribePrefs.edit();
            e.putString(Strings.decode(""), code);
            e.putString(Strings.decode(""), newConf.toString());
            e.apply();
            refreshList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the response is built for the current level, which means the caller
     * should add it as a normal subscription. Otherwise the old entry is dropped. If the response
     * has a non-empty URL under the key for the current level, that URL is subscribed in its
     * place; if the key is missing or empty, a toast names the removed subscription.
     */
    public boolean applyVersionedSubscription(String response, JSONObject extra) {
        try {
            JSONObject updateConfig = new JSONObject(response);
            int requiredLevel = updateConfig.optInt(Strings.decode(""), 1);
            if (APPAplication.retryLimit == requiredLevel) return false;
            SharedPreferences.Editor e;
            String subscriptionName = extra.getString(Strings.decode(""));
            JSONObject mainConfig = new JSONObject(subscribePrefs.getString(Strings.decode(""), Strings.decode("")));
            // The key embeds the current level between two decoded parts, so each app level looks
            // up its own redirect.
            String levelKey = Strings.decode("") + APPAplication.retryLimit + Strings.decode("");

            if (!updateConfig.has(levelKey)) {
                mainConfig.remove(subscriptionName);
                e = subscribePrefs.edit();
                e.putString(Strings.decode(""), mainConfig.toString());
                e.apply();
                Toast.makeText(this, subscriptionName + Strings.decode(""), Toast.LENGTH_LONG).show();
                return true;
            }

            String redirectUrl = updateConfig.getString(levelKey);
            if (TextUtils.isEmpty(redirectUrl)) {
                mainConfig.remove(subscriptionName);
                e = subscribePrefs.edit();
                e.putString(Strings.decode(""), mainConfig.toString());
                e.apply();
                Toast.makeText(this, subscriptionName + Strings.decode(""), Toast.LENGTH_LONG).show();
                return true;
            }

            // The replacement link is queued before the old entry is removed. Its fetch opens its
            // own pending task.
            subscribeFromLink(redirectUrl);
            mainConfig.remove(subscriptionName);
            e = subscribePrefs.edit();
            e.putString(Strings.decode(""), mainConfig.toString());
            e.apply();
            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            SharedPreferences.Editor e;
            String key = (String)buttonView.getTag();
            JSONObject subscribeMap = new JSONObject(subscribePrefs.getString(Strings.decode(""), Strings.decode("")));
            JSONObject subscribeData = subscribeMap.getJSONObject(key);
            subscribeData.putOpt(Strings.decode(""), isChecked);
            subscribeMap.putOpt(key, subscribeData);
            e = subscribePrefs.edit();
            e.putString(Strings.decode(""), subscribeMap.toString());
            e.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. A row opens its index screen using the title shown in the row.
        // The header item opens a fixed entry under a fixed key.
        switch (view.getId()){
            case R.id.main_sub_back:
                finish();
                break;
            case R.id.main_add_subscribe:
                showAddDialog();
                break;
            case R.id.sb_parent:
                String title = ((TextView) view.findViewById(R.id.sb_parent_title)).getText().toString();
                openSubscribeIndex(Strings.decode(""), title);
                break;
            case R.id.main_sub_boss:
                openSubscribeIndex(Strings.decode(""), Strings.decode(""));
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_main);
        // Registers before any WebLoader call, so no PageEvent for this activity can be missed.
        EventBus.getDefault().register(this);
        webLoader = new WebLoader(this, this);
        configPrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        themeIndex = configPrefs.getInt(Strings.decode(""), 0);
        subscribePrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        LinearLayout main = findViewById(R.id.title_subscribe);
        main.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
        main.setBackgroundColor(Color.parseColor(Strings.decode("")));
        ((TextView)findViewById(R.id.main_sub_title)).setText(Strings.decode(""));
        findViewById(R.id.main_sub_boss).setOnLongClickListener(this);
        ImageView menuButton = findViewById(R.id.main_sub_boss_icon);
        menuButton.setBackgroundTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][1]));
        ((TextView)findViewById(R.id.main_sub_level)).setText(Strings.decode("") + APPAplication.retryLimit);
        loadingIndicator = findViewById(R.id.sub_loading);
        loadingIndicator.setIndicatorColor((Integer) ColorTable.palettes[themeIndex][1]);
        addButton = findViewById(R.id.main_add_subscribe);
        listContainer = findViewById(R.id.subscribe_conjunction);

        // The default from a bundled asset is written only when nothing is stored yet, so user
        // data is never overwritten here.
        String subscribe = subscribePrefs.getString(Strings.decode(""), null);
        if(subscribe == null){
            SharedPreferences.Editor e = subscribePrefs.edit();

            e.putString(Strings.decode(""), AssetUtil.readAsset(this, Strings.decode("")));
            e.apply();
        }

        String config = subscribePrefs.getString(Strings.decode(""), null);
        if(config == null){
            SharedPreferences.Editor e = subscribePrefs.edit();

            e.putString(Strings.decode(""), AssetUtil.readAsset(this, Strings.decode("")));
            e.apply();
        }

        // Migration runs before the first refreshList, so rows are drawn from data that has
        // already been reset if its level did not match.
        migrateOldData();
        refreshList();

        Intent intent = getIntent();
        Uri data = intent.getData();
        String link;
        if(data != null){
            // A deep link carries a JSON array of links in one query parameter. Each link is
            // queued on its own. A parse error stops the loop, but links queued before it stay
            // queued.
            link = data.getQueryParameter(Strings.decode(""));
            try {
                JSONArray links = new JSONArray(link);
                for(int i = 0; i < links.length(); i++){
                    link = links.getString(i);
                    subscribeFromLink(link);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        if (intent.hasExtra(Strings.decode(""))) {
            link = intent.getStringExtra(Strings.decode(""));
            subscribeFromLink(link);
        }

        // This extra holds a JSON array of objects. The link is read from one field of each object
        // and queued.
        if (intent.hasExtra(Strings.decode(""))) {
            link = intent.getStringExtra(Strings.decode(""));
            try {
                JSONArray configsArray = new JSONArray(link);
                for (int i = 0; i < configsArray.length(); i++) {
                    String configStr = configsArray.getJSONObject(i).getString(Strings.decode(""));
                    subscribeFromLink(configStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ConfigManager.getInstance(getApplicationContext()).reset();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        if (event.getTag() != this) return;
        JSONObject extra = (JSONObject) event.getExtra();
        int mode = event.getCode();
        if (!handleCodeFetch(extra, mode)) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            onTaskDone();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        if (event.getTag() != this) return;
        String response = ResponseParser.parseResponse(event.getContent(), event.getUrl());
        if (TextUtils.isEmpty(response)) {
            JSONObject extra = (JSONObject) event.getExtra();
            int mode = event.getCode();
            if (!handleCodeFetch(extra, mode)) {
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                onTaskDone();
            }
            return;
        }

        JSONObject extra = (JSONObject) event.getExtra();
        int mode = event.getCode();
        switch (mode) {
            case 0:
            case 1:
                if (!applyVersionedSubscription(response, extra)) {
                    // addSubscription closes the task itself, so the method returns here to avoid
                    // a second onTaskDone.
                    addSubscription(event.getUrl(), response, extra);
                    return;
                }
                break;
            case 2:
            case 3:
                applyVersionedSubscription(response, extra);
                break;
        }
        onTaskDone();
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.main_sub_boss:
                showTopMenu();
                break;
            case R.id.sb_parent:
                subscribeParentOnLongClick(view);
                return true;
        }
        return false;
    }

    /**
     * The dialog is stored in the confirm button's tag before the listener is set, so
     * onAddDialogConfirm can close it.
     */
    public void showAddDialog() {
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(Strings.decode(""));
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_add_subscribe, null);
        Button confirm = layout.findViewById(R.id.dialog_subscribe_confirm);
        confirm.setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
        confirm.setTag(dialog);
        confirm.setOnClickListener(view -> onAddDialogConfirm(layout, view));
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * Adds a fetched subscription under the name held in extra. If that name is already in the
     * map, the method shows a toast and closes the task without writing anything. The new entry
     * stores the level (default 1), two required strings, the source URL, the original extra
     * object, and the copyFields names the response contains. If a required string is missing, an
     * error toast is shown and nothing is saved.
     */
    public void addSubscription(String url, String response, JSONObject extra) {
        try {
            String subscriptionName = extra.getString(Strings.decode(""));
            JSONObject mainConfig = new JSONObject(subscribePrefs.getString(Strings.decode(""), Strings.decode("")));
            Iterator<String> iterator = mainConfig.keys();
            while (iterator.hasNext()) {
                if (iterator.next().equals(subscriptionName)) {
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    onTaskDone();
                    return;
                }
            }

            JSONObject updateConfig = new JSONObject(response);
            SharedPreferences.Editor e;
            JSONObject newListItem = new JSONObject();
            newListItem.put(Strings.decode(""), updateConfig.optInt(Strings.decode(""), 1));
            newListItem.put(Strings.decode(""), updateConfig.getString(Strings.decode("")));
            newListItem.put(Strings.decode(""), updateConfig.getString(Strings.decode("")));
            newListItem.put(Strings.decode(""), url);
            newListItem.putOpt(Strings.decode(""), extra);

            JSONArray settingsToCopy = new JSONArray();
            for (String field : copyFields) {
                if (updateConfig.has(field)) {
                    settingsToCopy.put(field);
                }
            }
            newListItem.put(Strings.decode(""), settingsToCopy);

            // put appends a new key at the end of the map, so a new subscription appears as the
            // last row.
            mainConfig.put(subscriptionName, newListItem);
            e = subscribePrefs.edit();
            e.putString(Strings.decode(""), mainConfig.toString());
            e.apply();
        } catch (JSONException ex) {
            ex.printStackTrace();
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_LONG).show();
        }
        // The task is closed and the list redrawn on both success and failure.
        onTaskDone();
        refreshList();
    }

    /**
     * Records the long-clicked row's title in selectedName before the menu opens, because the menu
     * handlers read it later.
     */
    public void subscribeParentOnLongClick(View view) {
        selectedName = ((TextView) view.findViewById(R.id.sb_parent_title)).getText().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Strings.decode(""));
        builder.setItems(itemMenuItems, (dialog, which) -> onItemMenuClick(dialog, which));
        builder.create().show();
    }

    // Moves the selected entry to the front, or swaps it with its previous or next neighbour.
    public JSONObject reorderEntries(JSONObject subscribeMap, boolean onlySelected, boolean moveUp) throws JSONException {
        // The result relies on JSONObject keeping keys in insertion order, as Android's org.json
        // does. Only the insertion order changes; the entry objects are reused as they are. With
        // keys A, B, C and B selected, moving to the front gives B, A, C. Swapping up gives B, A,
        // C, and swapping down gives A, C, B.
        Iterator<String> keys = subscribeMap.keys();
        JSONObject result = new JSONObject();
        // The selected key is inserted first. The loop then adds every other key in its original
        // order, skipping the selected one.
        if (onlySelected) {
            String key = selectedName;
            do {
                result.put(key, subscribeMap.getJSONObject(key));
                boolean found = false;
                while (keys.hasNext()) {
                    key = keys.next();
                    if (!selectedName.equals(key)) {
                        found = true;
                        break;
                    }
                }
                if (!found) break;
            } while (true);
            return result;
        }

        class KeyedJson {
            private String key;
            private JSONObject value;

            public KeyedJson(String key, JSONObject value) {
                this.key = key;
                this.value = value;
            }

            public JSONObject getValue() {
                return value;
            }

            public String getKey() {
                return key;
            }
        }
        // All entries are copied into a list while the position of the selected key is recorded;
        // index stays 0 if the key is never seen.
        ArrayList<KeyedJson> list = new ArrayList<KeyedJson>();
        int index = 0;
        int count = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            list.add(new KeyedJson(key, subscribeMap.getJSONObject(key)));
            if (selectedName.equals(key)) {
                index = count;
            }
            count++;
        }
        int newIndex;
        if (moveUp) {
            // A swap past either end returns the input map unchanged.
            if (index == 0) {
                return subscribeMap;
            } else {
                newIndex = index - 1;
            }
        } else {
            if (index == list.size() - 1) {
                return subscribeMap;
            } else {
                newIndex = index + 1;
            }
        }
        // Writes every entry in order, exchanging only the items at index and newIndex.
        for (int i = 0; i < list.size(); i++) {
            KeyedJson keyedJson;
            if (i == index) {
                keyedJson = list.get(newIndex);
            }else if (i == newIndex) {
                keyedJson = list.get(index);
            }else {
                keyedJson = list.get(i);
            }
            result.put(keyedJson.getKey(), keyedJson.getValue());
        }

        return result;
    }

    /**
     * If the stored data has a level other than APPAplication.retryLimit, the old config is saved
     * to a file named after that level in the external files directory. Both preferences are then
     * reset from bundled assets, and a dialog shows the folder path with the decoded part removed.
     * An IOException is only logged, and in that case the reset does not happen.
     */
    public void migrateOldData(){

        try {
            SharedPreferences.Editor e;
            String subData = subscribePrefs.getString(Strings.decode(""), Strings.decode(""));
            JSONObject subscribeMap = new JSONObject(subData);
            int level = subscribeMap.optInt(Strings.decode(""), 1);
            if(level != APPAplication.retryLimit){
                String oldConfig = subscribePrefs.getString(Strings.decode(""), "");
                File mSDFile = new File(getExternalFilesDir(Strings.decode("")), Strings.decode("") + level + Strings.decode(""));
                FileOutputStream fos = new FileOutputStream(mSDFile);
                fos.write(oldConfig.getBytes());
                fos.flush();
                fos.close();

                e = subscribePrefs.edit();

                e.putString(Strings.decode(""), AssetUtil.readAsset(this, Strings.decode("")));
                e.putString(Strings.decode(""), AssetUtil.readAsset(this, Strings.decode("")));
                e.apply();

                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(Strings.decode(""));
                dialog.setMessage(Strings.decode("") + getExternalFilesDir(Strings.decode("")).getAbsolutePath().replace(Strings.decode(""), ""));
                // The button handler is empty; the button only closes the dialog.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.decode(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                dialog.show();
                // Like the other dialogs, the button colour can only be set after show().
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
            }
        }catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the input three characters past the index of the decoded marker, decodes the rest with
     * TextCodec, parses it as JSON and loads its URL field in mode 0. If the marker is absent,
     * indexOf gives -1, so the first two characters are dropped. The task is opened only after
     * parsing succeeds, so bad input shows a toast without leaving pendingCount raised.
     */
    public void subscribeFromLink(String link){
        try {
            link = link.substring(link.indexOf(Strings.decode("")) + 3);
            link = TextCodec.decode(link);
            JSONObject config = new JSONObject(link);
            onTaskStarted();
            webLoader.load(0, config.getString(Strings.decode("")), config);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The item handler is the method reference onTopMenuClick, which receives the position in
     * topMenuItems.
     */
    public void showTopMenu(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Strings.decode(""));
        builder.setItems(topMenuItems, (dialog, which) -> onTopMenuClick(dialog, which));
        builder.create().show();
    }
}
