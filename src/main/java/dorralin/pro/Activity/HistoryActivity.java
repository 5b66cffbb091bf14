/*
 * Shows stored history items from ItemStoreV2 in a pull-to-refresh list, and lets the user play,
 * open or delete them. reloadHistory pulls every row from id 0 up to the store's max id, reverses
 * the list and hands it to refreshList. refreshList builds one BaseAdapter on first use and only
 * notifies it afterwards. Selection state lives in selectedIds, keyed by list position and holding
 * item ids. showSelectionMode, the row checkboxes, select_all and deleteSelected all read and
 * reset that map, and each change ends in a reload or a notify so the rows redraw. onClick
 * dispatches by view id: the logo leads to playback in PlayerActivity, and the row leads to
 * SearchActivity or PresentationActivity.
 */
package dorralin.pro.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import dorralin.pro.APPAplication;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.data.ItemStoreV2;
import dorralin.pro.data.ItemV2;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Replaced, not mutated, on each reload. The adapter reads this field on every call, so it
     * always sees the latest list.
     */
    private ArrayList<ItemV2> historyItems = new ArrayList<>();
    private BaseAdapter adapter;
    private ItemStoreV2 historyDb;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private SharedPreferences prefs;
    private boolean selectionMode;
    /**
     * Maps a list position to the item's database id. Position keys make re-checking the same row
     * overwrite its entry instead of duplicating it. The ids are what deleteSelected passes to the
     * store.
     */
    private HashMap<Integer, Integer> selectedIds;
    private SwipeRefreshLayout swipeRefresh;
    private Button selectAllButton;
    /**
     * Row index into ColorTable.palettes. Columns 1 and 2 of that row tint the dialog buttons,
     * checkboxes, labels and refresh spinner.
     */
    private int themeIndex;
    private boolean allSelected;
    /**
     * When false, reloadHistory returns at once, so the list is never filled or refreshed.
     */
    private boolean historyEnabled = true;

    /**
     * Taken from the launching intent in initViews. When false, openItem shows a toast instead of
     * opening anything.
     */
    private boolean canOpenItems = true;

    private void playFromDialog(View v, DialogInterface dialog, int which) {

        // The tag is the row position that getView stored on the logo.
        int position = (int) v.getTag();
        playItem(position);

    }

    private void playAndDisableWarning(View v, DialogInterface dialog, int which) {

        // Stores false in a boolean preference before playing. This button both plays and turns
        // off a warning flag.
        SharedPreferences.Editor ed = getSharedPreferences(Strings.decode(""), MODE_PRIVATE).edit();
        ed.putBoolean(Strings.decode(""), false);
        ed.apply();

        int position = (int) v.getTag();
        playItem(position);

    }

    private void onItemCheckedChanged(int position, ItemV2 item, CompoundButton b, boolean isChecked) {

        // Unchecking removes the position, so the map size always equals the number of checked
        // rows.
        if (isChecked) {
            selectedIds.put(position, item.getId());
        } else {
            selectedIds.remove(position);
        }

        // The select-all label and flag follow the count. For example, with 4 rows, checking the
        // fourth one makes the map size 4, which marks all as selected.
        if (selectedIds.size() == historyItems.size()) {
            selectAllButton.setText(Strings.decode(""));
            allSelected = true;
        } else {
            selectAllButton.setText(Strings.decode(""));
            allSelected = false;
        }

    }

    private boolean showDeleteDialog(CheckBox checkBox, ItemV2 item, View view) {

        AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setMessage(Strings.decode(""));

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A long press deletes the whole selection whenever one exists, or when this row
                // is checked. With 3 rows selected, long-pressing an unselected fourth row deletes
                // those 3, not the pressed row. Only with no selection is the pressed item alone
                // deleted.
                if (selectedIds.size() > 0 || checkBox.isChecked()) {
                    deleteSelected();
                } else {
                    Integer[] ids = {item.getId()};
                    historyDb.deleteByIds(ids);
                }
                reloadHistory();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Strings.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();

        // Button colors can only be set after show(), because the dialog's buttons do not exist
        // before then.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][2]);

        // Returning false tells the framework the long click was not consumed.
        return false;
    }

    private void onRefresh() {
        reloadHistory();
        // The reload runs synchronously, so the spinner is stopped right after it.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The name checked is the package name plus a suffix. If that activity is not running,
            // HomeActivity is started first so backing out still leaves a screen under the user.
            boolean homeRunning = AppInfoUtil
                    .activityIsRunning(this, getPackageName() + Strings.decode(""));

            if (!homeRunning) startActivity(new Intent(this, HomeActivity.class));
            finish();
            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.scroll_list_view);


        SharedPreferences tvPref = this.getSharedPreferences(Strings.decode(""), this.MODE_PRIVATE);

        // History is turned off only when the app loaded normally and the preference is false. In
        // that case reloadHistory becomes a no-op and a toast is shown.
        if (!APPAplication.loadFailed && (!tvPref.getBoolean(Strings.decode(""), true))) {
            if (!tvPref.getBoolean(Strings.decode(""), true)) {
                historyEnabled = false;
                Toast.makeText(this, Strings
                                .decode(""),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // initViews must come first, because it creates historyDb, selectedIds, swipeRefresh and
        // the image loader, which reloadHistory and getView use.
        initViews();
        reloadHistory();
    }

    public void showSelectionMode() {
        selectionMode = true;

        Button selectAll = findViewById(R.id.select_all);
        selectAll.setVisibility(View.VISIBLE);

        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        selectAll.setAnimation(fadeIn);

        ImageView deleteButton = findViewById(R.id.delete_select);
        deleteButton.setImageResource(R.drawable.set_delete);

        // Reloading rebinds every row, so the checkboxes now appear with selectionMode true.
        reloadHistory();
    }

    public void playItem(int position) {
        Intent intent = new Intent(this, PlayerActivity.class);

        intent.putExtra(Strings.decode(""), true);
        ItemV2 item = historyItems.get(position);
        String url = item.getNote();

        // The playable address comes from getNote(). With none, the user gets a toast and
        // PlayerActivity is not started.
        if (TextUtils.isEmpty(url)) {

            String msg = Strings.decode("");

            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

            return;
        }

        String webPlayer = Strings.decode("");

        // A default player value is used unless the address contains either of two markers, in
        // which case an alternative value is passed.
        if (url.contains(Strings.decode("")) ||
                url.contains(Strings.decode(""))) {

            webPlayer = Strings.decode("");
        }

        intent.putExtra(Strings.decode(""), webPlayer);
        intent.putExtra(Strings.decode(""), historyItems.get(position).getLabel());
        intent.putExtra(Strings.decode(""), url);
        intent.putExtra(Strings.decode(""), historyItems.get(position).getType());
        intent.putExtra(Strings.decode(""), historyItems.get(position).getValue());
        // The item's getUrl() travels as a separate extra from the note that is played.
        intent.putExtra(Strings.decode(""), item.getUrl());
        intent.putExtra(Strings.decode(""), true);

        startActivity(intent);

    }

    public void reloadHistory() {

        if (!historyEnabled) return;

        int max = historyDb.getMaxId();
        // The whole id range from 0 to the current max is fetched, then reversed before display.
        historyItems = historyDb.queryRange(0, max);

        Collections.reverse(historyItems);

        refreshList();

    }

    public void deleteSelected() {

        Collection<Integer> idsCollection = selectedIds.values();
        // Only the map's values, the database ids, are deleted. The position keys are dropped
        // along with the old map.
        Integer[] ids = idsCollection.toArray(new Integer[idsCollection.size()]);

        historyDb.deleteByIds(ids);
        // A fresh map, the trash icon and selectionMode false together leave selection mode.
        // reloadHistory then hides the row checkboxes.
        selectedIds = new HashMap<>();

        ImageView trash = findViewById(R.id.delete_select);
        trash.setImageResource(R.drawable.set_trash);
        selectionMode = false;

        selectAllButton.setVisibility(View.GONE);

        allSelected = false;
        reloadHistory();
    }


    public void bindCheckListener(final CheckBox box, final int position, final ItemV2 item) {
        box.setOnCheckedChangeListener((button, checked) -> onItemCheckedChanged(position, item, button, checked));
    }

    public void refreshList() {
        // With no items, search_layout is shown in place of the list.
        if (historyItems.size() <= 0) {
            View search = findViewById(R.id.search_layout);
            search.setVisibility(View.VISIBLE);

            swipeRefresh.setVisibility(View.GONE);
        } else {
            findViewById(R.id.search_layout).setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }

        // The adapter is created once and then only notified. This works because getCount and
        // getView read the historyItems field rather than a captured list.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return historyItems.size();
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    if (convertView == null) {
                        // New rows are inflated only when no recycled view is offered.
                        convertView = HistoryActivity.this.getLayoutInflater()
                                .inflate(R.layout.history_item, null);
                    }

                    ItemV2 item = historyItems.get(position);
                    TextView channelName = convertView.findViewById(R.id.channel_name);
                    TextView countryName = convertView.findViewById(R.id.country_name);
                    TextView urlView = convertView.findViewById(R.id.home_url);
                    ImageView logo = convertView.findViewById(R.id.channel_logo);
                    LinearLayout item_container = convertView.findViewById(R.id.item_container);
                    CheckBox checkBox = convertView.findViewById(R.id.check_box);
                    ImageView playBtn = convertView.findViewById(R.id.play_btn);
                    TextView chnlTxt = convertView.findViewById(R.id.chnl);
                    TextView lguTxt = convertView.findViewById(R.id.lgu);

                    chnlTxt.setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
                    lguTxt.setTextColor((Integer) ColorTable.palettes[themeIndex][1]);

                    checkBox.setButtonTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][1]));

                    channelName.setText(item.getLabel());
                    countryName.setText(item.getType());
                    urlView.setText(item.getValue());
                    // The position is stored in tags so onClick can find the item for the row and
                    // the logo.
                    item_container.setTag(position);
                    playBtn.setVisibility(View.VISIBLE);

                    logo.setTag(position);
                    logo.setOnClickListener(HistoryActivity.this);

                    // getCode() is used as the image address.
                    imageLoader.displayImage(item.getCode(), logo,
                            ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 0));

                    if (selectionMode) {
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }

                    // The listener is bound before setChecked, so setChecked triggers this row's
                    // own listener, not a stale one left on a recycled view. Because the checked
                    // state mirrors selectedIds, that call just puts the same id again or removes
                    // an absent key.
                    bindCheckListener(checkBox, position, item);

                    if (selectedIds.containsKey(position)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }

                    bindLongClick(item_container, checkBox, item);

                    return convertView;
                }
            };


            listView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }
    }


    public void bindLongClick(LinearLayout container, CheckBox checkBox, ItemV2 item) {
        container.setOnLongClickListener(v -> showDeleteDialog(checkBox, item, v));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
                // The tag holds the row position set in getView.
                int position = (int) v.getTag();
                openItem(position);
                break;

            case R.id.delete_select:
                // The same button toggles: the first press enters selection mode, and the next
                // press deletes what is selected.
                if (selectionMode) {
                    deleteSelected();
                } else {
                    showSelectionMode();
                }
                break;

            case R.id.back_btn:
                boolean homeRunning = AppInfoUtil
                        .activityIsRunning(this, getPackageName() + Strings.decode(""));

                if (!homeRunning) startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;

            case R.id.channel_logo:
                SharedPreferences prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
                // The warning dialog is shown while this preference is true, which is also the
                // default. Otherwise the logo plays immediately.
                boolean active = prefs.getBoolean(Strings.decode(""), true);

                if (active) {

                    AlertDialog dialog = new AlertDialog.Builder(this).create();

                    dialog.setMessage(Strings.decode(""));

                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.decode(""),
                            (dialogInterface, which) -> playFromDialog(v, dialogInterface, which));

                    // The negative button also plays, and also clears the warning preference
                    // through playAndDisableWarning.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Strings.decode(""),
                            (dialogInterface, which) -> playAndDisableWarning(v, dialogInterface, which));

                    dialog.show();

                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][2]);

                } else playItem((int) v.getTag());

                break;
            case R.id.select_all:
                // Each press starts from an empty map. When not all were selected, every position
                // is filled, so 5 rows give keys 0 to 4. Otherwise the map stays empty, which
                // clears the selection.
                selectedIds = new HashMap<>();
                if (!allSelected) {
                    for (int i = 0; i < historyItems.size(); i++)
                        selectedIds.put(i, historyItems.get(i).getId());
                    selectAllButton.setText(Strings.decode(""));
                    allSelected = true;
                } else {
                    selectAllButton.setText(Strings.decode(""));
                    allSelected = false;
                }
                // notifyDataSetChanged rebinds the rows, and their checkboxes pick up the new map.
                adapter.notifyDataSetChanged();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume picks up changes made while another screen was open. On first start
        // this reloads a second time after onCreate.
        reloadHistory();
    }

    public void openItem(int position) {

        if (!canOpenItems) {
            String msg = Strings.decode("");
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent;
        ItemV2 item = historyItems.get(position);

        String name = item.getName();

        // Items with an empty name open a search for their label. Otherwise the item opens in
        // PresentationActivity with its name, label, code and extra.
        if (name.isEmpty()) {
            intent = new Intent(this, SearchActivity.class);
            intent.putExtra(Strings.decode(""), item.getLabel());
            intent.putExtra(Strings.decode(""), true);
        } else {
            intent = new Intent(this, PresentationActivity.class);
            intent.putExtra(Strings.decode(""), name);
            intent.putExtra(Strings.decode(""), item.getLabel());
            intent.putExtra(Strings.decode(""), item.getCode());
            intent.putExtra(Strings.decode(""), item.getExtra());
        }

        startActivity(intent);
    }

    public void initViews() {
        Intent intent = getIntent();

        // The flag is overwritten only when the extra is present, so it stays true by default.
        if (intent.hasExtra(Strings.decode(""))) {
            canOpenItems = intent.getBooleanExtra(Strings.decode(""), true);
        }


        prefs = this.getSharedPreferences(Strings.decode(""), this.MODE_PRIVATE);
        themeIndex = prefs.getInt(Strings.decode(""), 0);
        selectAllButton = findViewById(R.id.select_all);

        Drawable drawable = selectAllButton.getBackground();
        // The select-all background is tinted with the theme's primary color from palette column
        // 1.
        drawable.setTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][1]));
        selectAllButton.setBackground(drawable);
        
        LinearLayout toolbarLayout = findViewById(R.id.layout);
        // Top padding equal to the status bar height keeps the toolbar clear of the status bar.
        toolbarLayout.setPadding(0, (int) ResourceDimenUtil
                .getStatusBarHeight(this), 0, 0);
        TextView searchMaskTitle = toolbarLayout.findViewById(R.id.name);
        searchMaskTitle.setText(Strings.decode(""));

        historyDb = new ItemStoreV2(this);
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = ImageUtils.createConfiguration(this);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(config);

        selectedIds = new HashMap<>();

        listView = findViewById(R.id.list_view);
        swipeRefresh = findViewById(R.id.refresh_layout);
        swipeRefresh
                .setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
        swipeRefresh
                .setColorSchemeColors((Integer) ColorTable.palettes[themeIndex][2],
                        (Integer) ColorTable.palettes[themeIndex][1],
                        (Integer) ColorTable.palettes[themeIndex][2],
                        (Integer) ColorTable.palettes[themeIndex][1]);
        // A pull from the top reloads the history through onRefresh.
        swipeRefresh.setOnRefreshListener(() -> onRefresh());

    }

}
