/*
 * Shows one section of a stored JSON configuration, picked by the type extra, as a list of named
 * entries with on/off switches, and lets the user change it. A section is either a JSON array
 * whose entries carry a name field or a JSON object keyed by entry name; getKeyName, getItemArray
 * and getItemObject tell which. The whole configuration is held in config, read once in loadData
 * and written back to SharedPreferences as one string after each change, after which reloadList
 * re-parses the section and refreshes the adapter. In local mode the list comes from the stored
 * section and entries can be added, deleted and copied through a long-press menu. Otherwise the
 * list comes from the data extra, passed with the stored section through JsonMerger, and only
 * editing and switching are offered.
 */
package dorralin.pro.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AssetUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Widget.config.JsonMerger;
import dorralin.pro.colors.ColorTable;

public class SubscribeEditorActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private static final String tag = Strings.decode("");

    private ListView listView;
    /**
     * Whole stored configuration, keyed by type; getItemObject and getItemArray hand out the
     * containers held inside it, so edits to those change config directly.
     */
    private JSONObject config;
    /**
     * Chooses where the list comes from (stored section or data extra), what the header button
     * does and whether rows respond to long press.
     */
    private boolean localMode;

    private String type;
    /**
     * Original section JSON passed in by the caller; parsed as an array or object depending on
     * type in parseItems and saveConfig.
     */
    private String data;
    private String title;

    /**
     * Row into ColorTable.palettes; column 1 colours confirm buttons, column 2 colours cancel
     * buttons, switch thumbs and row lines.
     */
    private int themeIndex;
    private SharedPreferences prefs;
    private SharedPreferences themePrefs;

    /**
     * Set by a long press before the menu opens, and read by deleteSelected and copySelectedJson.
     */
    private SubscribeItem selectedItem;
    private BaseAdapter adapter;
    /**
     * Backing list for the adapter; reassigned, not mutated, by loadData and reloadList, and
     * indexed by the switch position tags.
     */
    private List<SubscribeItem> items;

    /**
     * Four menu labels whose order must match the positions handled in onMenuItemSelected: delete,
     * copy name, copy JSON, clear all.
     */
    private static final String[] menuItems = {Strings.decode(""), Strings.decode(""), Strings.decode(""),
            Strings.decode("")};
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribeeditoractivity);

        Intent intent = getIntent();
        localMode = intent.getBooleanExtra(Strings.decode(""), false);
        title = intent.getStringExtra(Strings.decode(""));
        type = intent.getStringExtra(Strings.decode(""));
        data = intent.getStringExtra(Strings.decode(""));
        // load prefs
        themePrefs = getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        themeIndex = themePrefs.getInt(Strings.decode(""), 0);
        prefs = getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        LinearLayout layout = findViewById(R.id.head_root);
        // Pads the header down by the status bar height so its content sits below the status bar.
        layout.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this),0,0);
        layout.setBackgroundColor(Color.parseColor(Strings.decode("")));
        ((TextView)layout.findViewById(R.id.head_title)).setText(title);
        // In local mode the header button becomes an add button, matching the branch in onClick
        // that opens the add dialog.
        if (localMode) {
            ((ImageView)(layout.findViewById(R.id.back_to_service))).setImageResource(R.drawable.addsubtitle);
        }
        // load data
        loadData();
    }


    @Override
    public void onClick(View view) {
        // Both dialog confirm buttons and the list rows route here because they are given this
        // activity as their click listener.
        switch (view.getId()) {
            case R.id.itemCustomFinish:
                customEditFinishEvent(view);
                break;
            case R.id.itemViewFinish:
                addItemViewFinishEvent(view);
                break;
            case R.id.back_to_service:
                if (localMode) {
                    showAddDialog();
                    break;
                }
                showClearDialog();
                break;
            case R.id.finish:
                finish();
                break;
            case R.id.itemView:
                showEditDialog(view);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only list rows are consumed; returning false for anything else lets normal long-press
        // handling continue.
        switch (view.getId()) {
            case R.id.itemView:
                customItemViewOnLongClick(view);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * One list row: key is the displayed name, enable drives the switch, and object is the entry's
     * JSON that gets written back into config.
     */
    class SubscribeItem {
        private JSONObject object;
        private final String key;
        /**
         * Written directly by setItemEnabled alongside the matching flag in object, so the two
         * stay in step.
         */
        private boolean enable;

        public SubscribeItem(String name, boolean enable, JSONObject object) {
            this.key = name;
            this.enable = enable;
            this.object = object;
        }

        public JSONObject getObject() {
            return this.object;
        }

        public String getKey() {
            return this.key;
        }

        public boolean isEnabled() {
            return this.enable;
        }

        public void setObject(JSONObject object) {
            this.object = object;
        }
    }

    private void onMenuItemSelected(View clickedView, DialogInterface dialog, int position) {
        switch (position) {
            case 0:
                deleteSelected();
                break;
            case 3:
                clearAll();
                break;
            case 2:
                copySelectedJson();
                break;
            case 1: {
                // Copies the name text shown in the pressed row, which getView fills from the
                // item's key.
                TextView key = (clickedView.findViewById(R.id.itemTag));
                String url = (key.getText().toString());
                ClipboardManager manager = (ClipboardManager) getSystemService(Strings.decode(""));
                manager.setPrimaryClip(ClipData.newPlainText(Strings.decode(""), url));
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;
        }
    }

    public void customItemViewOnLongClick(View view) {
        // Remembers the pressed row's item because the menu callbacks act on selectedItem rather
        // than on the view.
        selectedItem = (SubscribeItem) view.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Strings.decode(""));
        builder.setItems(menuItems, (dialog, position) -> onMenuItemSelected(view, dialog, position));
        builder.create().show();
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {
        // A failed save is only logged; the toast below is shown either way.
        try {
            saveConfig();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    public void showClearDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(Strings.decode(""));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.decode(""), (dialog1, which) -> onClearConfirmed(dialog1, which));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Strings.decode(""), (dialog1, which) ->{} );
        // The buttons are recoloured only after show(), because AlertDialog creates its buttons
        // when shown and getButton would return null before that.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor((int) ColorTable.palettes[themeIndex][1]);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor((int) ColorTable.palettes[themeIndex][2]);
    }

    public void showEditDialog(View view) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(Strings.decode(""));
        // Keeps a tap outside from throwing away unsaved text.
        dialog.setCanceledOnTouchOutside(false);
        SubscribeItem item = (SubscribeItem) view.getTag();
        View mView = getLayoutInflater().inflate(R.layout.itemcustomdialogview, null);
        // customEditFinishEvent reaches this root through the confirm button's grandparent and
        // reads the item from this tag, so the layout must keep that nesting.
        mView.setTag(item);
        // Parsing into a LinkedHashMap keeps the key order, and WriteMapNullValue keeps null
        // fields, so the pretty text lists the same fields in the same order.
        String json = JSON.toJSONString(
                JSON.parseObject(item.getObject().toString(), new TypeReference<LinkedHashMap<String, Object>>() {
                }),
                SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
        TextView textView = mView.findViewById(R.id.editView);
        // The unedited text is kept as a tag so the confirm handler can tell whether anything
        // changed.
        textView.setTag(json);
        textView.setText(json);
        Button confirmBtn = mView.findViewById(R.id.itemCustomFinish);
        confirmBtn.setTextColor((int) ColorTable.palettes[themeIndex][1]);
        // The confirm handler gets the dialog from this tag so it can close it on success.
        confirmBtn.setTag(dialog);
        confirmBtn.setOnClickListener(this);
        Button cancelBtn = mView.findViewById(R.id.itemCustomCancel);
        cancelBtn.setTextColor((int) ColorTable.palettes[themeIndex][2]);
        cancelBtn.setTag(dialog);
        cancelBtn.setOnClickListener((v) -> ((AlertDialog) v.getTag()).cancel());
        dialog.setView(mView);
        dialog.show();
    }

    public void showAddDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(Strings.decode(""));
        dialog.setCanceledOnTouchOutside(false);
        View mView = getLayoutInflater().inflate(R.layout.itemviewdialogview, null);
        // Template text read from an asset whose path is built from type; addItemViewFinishEvent
        // re-reads the same asset to detect an untouched template.
        String json = AssetUtil.readAsset(this, Strings.decode("") + this.type + Strings.decode(""));
        TextView textView = mView.findViewById(R.id.itemViewEdit);
        textView.setTag(json);
        textView.setText(json);
        Button confirmBtn = mView.findViewById(R.id.itemViewFinish);
        confirmBtn.setTextColor((int) ColorTable.palettes[themeIndex][1]);
        confirmBtn.setTag(dialog);
        confirmBtn.setOnClickListener(this);
        Button cancelBtn = mView.findViewById(R.id.itemViewCancel);
        cancelBtn.setTextColor((int) ColorTable.palettes[themeIndex][2]);
        cancelBtn.setTag(dialog);
        cancelBtn.setOnClickListener((v) -> ((AlertDialog) v.getTag()).cancel());
        dialog.setView(mView);
        dialog.show();
    }

    /**
     * Builds rows for one section: three keys are read as arrays named by a per-key field, three
     * as objects keyed by name, and any other key yields an empty list. On a JSON error the rows
     * added before it are still returned.
     */
    public List<SubscribeItem> parseItems(String key, String json) {
        final List<SubscribeItem> list = new ArrayList<>();
        try {
            String nameTag = "";
            JSONArray dataArray = null;
            JSONObject dataObj = null;
            if (key.equals(Strings.decode(""))) {
                nameTag = Strings.decode("");
                dataArray = new JSONArray(json);
            } else if (key.equals(Strings.decode(""))) {
                nameTag = Strings.decode("");
                dataArray = new JSONArray(json);
            } else if (key.equals(Strings.decode(""))) {
                nameTag = Strings.decode("");
                dataArray = new JSONArray(json);
            } else if (key.equals(Strings.decode("")) || key.equals(Strings.decode(""))
                    || key.equals(Strings.decode(""))) {
                dataObj = new JSONObject(json);
            }
            if (dataArray != null) {
                // Outside local mode the caller's entries are combined with the stored section
                // through JsonMerger before rows are built.
                if (!this.localMode && this.config.has(key)) {
                    dataArray = JsonMerger.arrayDifference(nameTag, this.config.getJSONArray(key), dataArray);
                }
                // Declared outside the loop, so an entry lacking the name field takes the previous
                // entry's name, or the empty string if it is first.
                String name = "";
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject child = dataArray.getJSONObject(i);
                    if (child.has(nameTag)) {
                        name = child.getString(nameTag);
                    }
                    list.add(new SubscribeItem(name,
                            child.optBoolean(Strings.decode(""), true),
                            child));
                }
            }
            if (dataObj != null) {
                if (!this.localMode && this.config.has(key)) {
                    dataObj = JsonMerger.removeKeysFrom(this.config.getJSONObject(key), dataObj);
                }
                for (Iterator<String> iter = dataObj.keys(); iter.hasNext(); ) {
                    String name = iter.next();
                    // Throws if a value is not an object, which ends the loop and leaves the rows
                    // built so far.
                    JSONObject child = dataObj.getJSONObject(name);
                    list.add(new SubscribeItem(name,
                            child.optBoolean(Strings.decode(""), true),
                            child));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Handles the add dialog's confirm button; view's grandparent must be the dialog content
     * holding the text and name fields.
     */
    public void addItemViewFinishEvent(View view) {
        AlertDialog dialog = (AlertDialog) view.getTag();
        ViewGroup viewRoot = (ViewGroup) view.getParent().getParent();

        String json = ((TextView) viewRoot.findViewById(R.id.itemViewEdit)).getText().toString();

        String defaultJson = AssetUtil.readAsset(this, Strings.decode("") + type + Strings.decode(""));
        // An unchanged template is rejected and the dialog stays open.
        if (json.equals(defaultJson)) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        } else {
            // Matches of this pattern are removed from the text before parsing.
            Pattern pattern = Pattern.compile(Strings.decode(""));
            json = pattern.matcher(json).replaceAll("");
            try {
                JSONObject newItemObj = new JSONObject(json);
                JSONObject dataObj = getItemObject();
                JSONArray dataJSONArray = getItemArray();
                String keyName = getKeyName();
                // name input
                TextView nameEt = viewRoot.findViewById(R.id.editTag);
                String name = nameEt.getText().toString();
                boolean nameInvalid = (TextUtils.isEmpty(name) || name.matches(Strings.decode("")));
                // For object sections the typed name is required; for array sections an invalid
                // typed name is accepted if the new JSON already has the name field. Example:
                // empty name box plus JSON holding the name field "A" is stored as "A".
                if (nameInvalid && (keyName == null || TextUtils.isEmpty(newItemObj.optString(keyName, "")))) {
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                } else {
                    if (keyName != null) {
                        // An existing name field in the JSON wins; the typed name is used only
                        // when the field is absent.
                        newItemObj.putOpt(keyName, newItemObj.optString(keyName, name));
                        // Appended without a duplicate check, so an array can hold two entries
                        // with the same name.
                        dataJSONArray.put(newItemObj);
                    } else {
                        // Put replaces any existing entry of the same name.
                        dataObj.putOpt(name, newItemObj);
                    }
                    config.putOpt(type, keyName != null ? dataJSONArray : dataObj);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(Strings.decode(""), config.toString());
                    editor.apply();

                    reloadList();

                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void customEditFinishEvent(View view) {
        ViewGroup viewRoot = (ViewGroup) view.getParent().getParent();
        SubscribeItem item = (SubscribeItem) viewRoot.getTag();
        TextView editView = viewRoot.findViewById(R.id.editView);
        String currentJson = editView.getText().toString();
        String originJson = (String) editView.getTag();
        AlertDialog dialog = (AlertDialog) view.getTag();
        // Nothing is written when the text matches the tag set in showEditDialog.
        if (currentJson.equals(originJson)) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            dialog.cancel();
        } else {
            try {
                // The item is changed before updateItem runs, so a failure there leaves the
                // in-memory item edited but unsaved.
                item.setObject(new JSONObject(currentJson));
                updateItem(item, false);

                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                dialog.cancel();

                reloadList();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the stored object for object-kind types, a new empty object if none is stored yet,
     * and null for other types.
     */
    public JSONObject getItemObject() throws JSONException {
        JSONObject ret = null;

        if (type.equals(Strings.decode("")) || type.equals(Strings.decode(""))
                || type.equals(Strings.decode(""))) {
            if (config.has(type)) {
                ret = config.getJSONObject(type);
            } else {
                ret = new JSONObject();
            }
        }

        return ret;
    }

    /**
     * Array counterpart of getItemObject; a stored value of the wrong kind makes getJSONArray
     * throw.
     */
    public JSONArray getItemArray() throws JSONException {
        JSONArray ret = null;
        if (type.equals(Strings.decode("")) || type.equals(Strings.decode(""))
                || type.equals(Strings.decode(""))) {
            if (config.has(type)) {
                ret = config.getJSONArray(type);
            } else {
                ret = new JSONArray();
            }
        }
        return ret;
    }

    /**
     * Name field of array entries for each array type; null marks an object-kind type for the
     * callers.
     */
    public String getKeyName() {
        String ret = null;
        if (type.equals(Strings.decode(""))) {
            ret = Strings.decode("");
        } else if (type.equals(Strings.decode(""))) {
            ret = Strings.decode("");
        } else if (type.equals(Strings.decode(""))) {
            ret = Strings.decode("");
        }
        return ret;
    }

    /**
     * Rewrites the stored section from the data extra and the current stored section through
     * JsonMerger, saves and reloads.
     */
    public void saveConfig() throws JSONException {
        JSONObject dataObj = getItemObject();
        JSONArray dataJSONArray = getItemArray();
        String keyName = getKeyName();

        JSONObject originDataObj = null;
        JSONArray originDataJSONArray = null;
        if (type.equals(Strings.decode("")) || type.equals(Strings.decode(""))
                || type.equals(Strings.decode(""))) {
            originDataJSONArray = new JSONArray(data);
        } else if (type.equals(Strings.decode("")) || type.equals(Strings.decode(""))
                || type.equals(Strings.decode(""))) {
            originDataObj = new JSONObject(data);
        }

        if (keyName != null) {
            // The array branch relies on type being one of the array types, so originDataJSONArray
            // and dataJSONArray are set.
            config.putOpt(type, JsonMerger.arrayDifference(keyName, originDataJSONArray, dataJSONArray));
        } else {
            config.putOpt(type, JsonMerger.removeKeysFrom(originDataObj, dataObj));
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Strings.decode(""), config.toString());
        editor.apply();

        reloadList();
    }

    public void reloadList() {
        try {
            if (this.localMode) {
                // Local mode reads rows from the stored section; if none is stored, getString
                // throws and the list keeps its previous rows.
                this.items = parseItems(this.type, this.config.getString(this.type));
            } else {
                this.items = parseItems(this.type, this.data);
            }
            refreshAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearAll() {
        try {
            // Keeps the section's kind: array types get an empty array, object types an empty
            // object.
            if (this.getKeyName() != null) {
                this.config.putOpt(this.type, new JSONArray());
            } else {
                this.config.putOpt(this.type, new JSONObject());
            }
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString(Strings.decode(""), this.config.toString());
            editor.apply();

            reloadList();

            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteSelected() {
        try {
            JSONObject dataObj = getItemObject();
            JSONArray dataJSONArray = getItemArray();
            String keyName = getKeyName();
            // Rebuilds the array without every entry whose name equals the selected key, so
            // duplicates go too; an entry lacking the name field throws and nothing is saved.
            if (dataJSONArray != null) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < dataJSONArray.length(); i++) {
                    JSONObject obj = dataJSONArray.getJSONObject(i);
                    if (!obj.getString(keyName).equals(selectedItem.getKey())) {
                        arr.put(obj);
                    }
                }
                config.putOpt(type, arr);
            }
            if (dataObj != null) {
                String currentKey = selectedItem.getKey();
                if (dataObj.has(currentKey)) {
                    dataObj.remove(currentKey);
                }
                config.putOpt(type, dataObj);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Strings.decode(""), config.toString());
            editor.apply();

            reloadList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the toast also appears when deletion failed.
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes one item into the stored section and saves, without reloading. Local mode replaces
     * the matching entry. Otherwise the entry is removed, and re-added with the item's JSON only
     * when needReload is false.
     */
    public void updateItem(SubscribeItem item, boolean needReload) throws JSONException {
        JSONObject dataObj = getItemObject();
        JSONArray dataJSONArray = getItemArray();
        String keyName = getKeyName();

        if (dataJSONArray != null) {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < dataJSONArray.length(); i++) {
                JSONObject obj = dataJSONArray.getJSONObject(i);
                if (obj.getString(keyName).equals(item.getKey())) {
                    // Every array entry named like the item is replaced or dropped, not just the
                    // first.
                    if (this.localMode) {
                        obj = item.getObject();
                    } else {
                        continue;
                    }
                }
                arr.put(obj);
            }
            if (!this.localMode && !needReload) {
                arr.put(item.getObject());
            }
            config.putOpt(type, arr);
        }
        if (dataObj != null) {
            // Example outside local mode: switching item "A" on removes "A" from the stored
            // object, switching it off stores A's JSON with the flag off.
            if (!this.localMode && needReload) {
                dataObj.remove(item.getKey());
            } else {
                dataObj.putOpt(item.getKey(), item.getObject());
            }
            config.putOpt(type, dataObj);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Strings.decode(""), config.toString());
        editor.apply();
    }

    /**
     * The position comes from the switch tag set in getView; the switch already shows the new
     * state, so no reload follows.
     */
    public void setItemEnabled(int checkBoxPosition, boolean checked) {
        SubscribeItem item = items.get(checkBoxPosition);
        item.enable = checked;
        try {
            item.getObject().putOpt(Strings.decode(""), checked);
            // Passing checked as needReload decides whether updateItem removes or stores the entry
            // outside local mode.
            updateItem(item, checked);

            if (!checked && !this.localMode) {
                Toast.makeText(SubscribeEditorActivity.this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void copySelectedJson() {
        // Uses the same ordered pretty formatting as the edit dialog so the copied text matches
        // what is shown there.
        String textToCopy = JSON.toJSONString(
                JSON.parseObject(this.selectedItem.getObject().toString(), new TypeReference<LinkedHashMap<String, Object>>() {
                }),
                SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
        ClipboardManager manager = (ClipboardManager) getSystemService(Strings.decode(""));
        manager.setPrimaryClip(ClipData.newPlainText(Strings.decode(""), textToCopy));
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    public void refreshAdapter() {
        // The adapter is created once and reads the items field on every call, so a list
        // reassigned by reloadList shows after notifyDataSetChanged.
        if (this.adapter == null) {
            this.adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public Object getItem(int i) {
                    return items.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                private void onSwitchChanged(CompoundButton switchView, boolean isChecked) {
                    setItemEnabled((int) switchView.getTag(), isChecked);
                }

                @Override
                public View getView(int i, View convertView, ViewGroup viewGroup) {
                    SubscribeItem item = items.get(i);
                    // A new row view is inflated each time; convertView is not reused.
                    View view = getLayoutInflater().inflate(R.layout.itemview, viewGroup, false);
                    view.setTag(item);
                    ((TextView) (view.findViewById(R.id.itemTag))).setText(item.getKey());
                    SwitchCompat switchBtn = view.findViewById(R.id.itemSwitch);
                    switchBtn.setChecked(item.isEnabled());
                    // Position stored as the tag lets onSwitchChanged find the item in items.
                    switchBtn.setTag(i);
                    // The listener is attached after setChecked so setting the initial state does
                    // not call setItemEnabled.
                    switchBtn.setOnCheckedChangeListener((switchView, isChecked) -> onSwitchChanged(switchView, isChecked));
                    ColorStateList stateList = ColorStateList.valueOf((int) ColorTable.palettes[themeIndex][2]);
                    switchBtn.setThumbTintList(stateList);
                    switchBtn.setTrackTintList(ColorStateList.valueOf(Color.parseColor(Strings.decode(""))));
                    (view.findViewById(R.id.itemLine)).setBackgroundTintList(stateList);
                    view.setOnClickListener(SubscribeEditorActivity.this);
                    // The long-press menu, and with it delete and clear, is available only in
                    // local mode.
                    if (SubscribeEditorActivity.this.localMode) {
                        view.setOnLongClickListener(SubscribeEditorActivity.this);
                    }
                    return view;
                }
            };
            this.listView.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void loadData() {
        try {
            // Rows start from the data extra in both modes; local mode switches to the stored
            // section on the first reloadList.
            this.config = new JSONObject(this.prefs.getString(Strings.decode(""), Strings.decode("")));
            this.listView = findViewById(R.id.list);
            this.items = parseItems(this.type, this.data);
            refreshAdapter();
        } catch (JSONException e) {
            // Invalid stored JSON only shows a toast, leaving the list and its adapter unset.
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_LONG).show();
        }
    }
}
