/*
 * Remote-control screen for a projection session. It reads the theme index, the device history and
 * the current device from shared preferences, builds the player, filter and playlist views, and
 * gets a ProjectionService.ProjectionController through an EventBus event. A ProjectionConnection
 * opened before that controller exists waits in pendingController and is handed over once the
 * controller or the connected callback arrives. Buttons, volume keys, seeking, typed text, filter
 * choices and playlist edits each become a sendParam call, and each is gated by isProjecting.
 * State pushed back by the connection reaches onStateUpdated, which redraws the media info and
 * playlist. New devices come from a QR scan, which first needs two runtime permissions.
 */
package dorralin.pro.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.duma.ld.mylibrary.SwitchView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.R;
import dorralin.pro.Service.ProjectionService;
import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Widget.projection.ProjectionConnection;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.Strings;

/**
 * Acts as the callback for its ProjectionConnection objects and as the shared click and long-click
 * listener for every playlist row built in renderTasks.
 */
public class ProjectionActivity extends BaseActivity implements ProjectionConnection.ConnectCallback, View.OnClickListener, View.OnLongClickListener {
    /**
     * Holds the controller only after projectionBinderToThisMethod accepts one with mode 600. It
     * is set back to null when the connection reports unconnected, which is why isProjecting
     * checks it before every send.
     */
    private ProjectionService.ProjectionController serviceBinder;
    /**
     * Its entries are the choices of the first filter dialog. The chosen text is shown as-is, then
     * trimmed and suffixed before it is sent.
     */
    public static final String[] optionsPrimary = {Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("")};
    /**
     * Indexed by the state's integer in updatePlaybackInfo, and the chosen index is sent as-is in
     * onOptionSelected. The device's values must therefore be valid indexes into these six
     * entries, in this order.
     */
    public static final String[] optionsSecondary = {Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("")};
    /**
     * The five entries map, in order, to cases 0 to 4 of onTaskMenuSelected.
     */
    private static final String[] contextMenuItems = {Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("")};
    /**
     * Read once in initViews, only for the theme index.
     */
    private SharedPreferences settingsPrefs;
    /**
     * Stores the device history and the current device as JSON text, written by saveHistory and
     * saveCurrent.
     */
    private SharedPreferences dataPrefs;

    /**
     * A connection opened before a controller is held, from onCreate or connectTo. It is passed to
     * the service in projectionBinderToThisMethod or in the connected case of
     * onConnectionStateChanged.
     */
    private ProjectionConnection pendingController;
    /**
     * Taken from the launch intent and sent once, under pendingKey, after a controller arrives; it
     * is then cleared so it is never resent.
     */
    private JSONObject pendingPayload;
    private String pendingKey;

    /**
     * Maps each device name to that device's JSON object. currentJson is the device last chosen or
     * scanned.
     */
    private JSONObject historyJson;
    private JSONObject currentJson;
    private LinearLayout headerLayout;

    private TextView statusText;
    private EditText inputEditText;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView playButton;
    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private LinearLayout filterLayout;
    private TextView firstOptionText;
    private TextView secondOptionText;
    private SwitchView switchView;
    private LinearLayout itemContainer;
    /**
     * Selects a row of ColorTable.palettes: column 1 tints the seek bar, the filter tags and the
     * scan dialog button, and column 2 tints the playlist reorder icons.
     */
    private int themeIndex;

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // All playback buttons below return early unless isProjecting is true, so taps made while
        // disconnected are ignored.
        switch (v.getId()) {
            case R.id.action_bar_back:
                // If the named activity is still running, finishing returns to it. Otherwise
                // HomeActivity is started first so that closing this screen still lands somewhere.
                // onKeyDown repeats the same logic for the back key.
                if (AppInfoUtil.activityIsRunning(this, getPackageName() + Strings.decode(""))) {
                    finish();
                } else {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
                return;
            case R.id.action_bar_settings:
                try {
                    showDeviceList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case R.id.playlist_item_layout:
                if (!isProjecting()) {
                    return;
                }
                // renderTasks tags each row with its task JSONObject, so a tap sends that whole
                // object to the device.
                JSONObject taskObj = (JSONObject) v.getTag();
                serviceBinder.sendParam(Strings.decode(""), taskObj);
                return;
            case R.id.action_bar_qr_code_scan:
                if (hasScanPermissions()) {
                    startQrScan();
                } else {
                    // The request code 1414 is checked again in onRequestPermissionsResult, which
                    // then starts the scan.
                    ActivityCompat.requestPermissions(this, new String[]{Strings.decode(""), Strings.decode("")}, 1414);
                }
                return;
            case R.id.media_fast_forward_button:
                if (!isProjecting()) {
                    return;
                }
                serviceBinder.sendParam(Strings.decode(""), Strings.decode(""));
                return;
            case R.id.media_play_or_pause_button:
                if (!isProjecting()) {
                    return;
                }
                // The selected flag stands for "playing", shown with the pause icon. The tap flips
                // the flag and icon at once, and the next state from the device may overwrite them
                // in updatePlaybackInfo.
                if (this.playButton.isSelected()) {
                    this.playButton.setSelected(false);
                    this.playButton.setImageResource(R.drawable.media_play_icon);
                    serviceBinder.sendParam(Strings.decode(""), Strings.decode(""));
                } else {
                    this.playButton.setSelected(true);
                    this.playButton.setImageResource(R.drawable.media_pause_icon);
                    serviceBinder.sendParam(Strings.decode(""), Strings.decode(""));
                }
                return;
            case R.id.media_volume_down_button:
                if (!isProjecting()) {
                    return;
                }
                // The boolean picks the direction: false is down and true is up, the same mapping
                // onKeyDown uses for the hardware keys.
                serviceBinder.sendParam(Strings.decode(""), false);
                return;
            case R.id.media_volume_up_button:
                if (!isProjecting()) {
                    return;
                }
                serviceBinder.sendParam(Strings.decode(""), true);
                return;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only playlist rows react, and only while projecting. Returning true consumes the long
        // press, so no click follows it.
        if (v.getId() != R.id.playlist_item_layout) {
            return false;
        } else if (!isProjecting()) {
            return false;
        } else {
            taskLongClickEvent(v);
            return true;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        // When the launch intent carries a task, its key and JSON payload are kept for
        // projectionBinderToThisMethod. If the payload does not parse, pendingPayload stays null
        // and nothing is sent.
        if (intent.hasExtra(Strings.decode(""))) {
            String stringExtra = intent.getStringExtra(Strings.decode(""));
            this.pendingKey = stringExtra;
            try {
                this.pendingPayload = new JSONObject(intent.getStringExtra(Strings.decode("")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Registration comes before startProjectionService below, so a controller posted after
        // that start can reach projectionBinderToThisMethod.
        EventBus.getDefault().register(this);
        headerLayout = findViewById(R.id.action_bar_layout);
        // Top padding equal to the status bar height keeps the action bar content below the status
        // bar.
        headerLayout.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
        initViews();
        // If the service already runs, starting it again leads to a controller event. Otherwise,
        // when a saved current device exists, a connection is opened directly, and its connected
        // callback starts the service later.
        if (ProjectionService.isServiceRunning(this)) {
            startProjectionService();
        } else {
            if (!currentJson.toString().equals(Strings.decode(""))) {
                pendingController = new ProjectionConnection(currentJson, this, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The service is stopped only when a controller is held but not connected. A connected
        // session keeps running after this screen is destroyed.
        if (serviceBinder != null) {
            if (!serviceBinder.isConnected()) {
                serviceBinder.stopService();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys go to the device only while projecting, and returning true then keeps
        // the phone's own volume unchanged. All other keys fall through to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (!isProjecting()) {
                    return super.onKeyDown(keyCode, event);
                }
                serviceBinder.sendParam(Strings.decode(""), true);
                return true;
            } else if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
                return super.onKeyDown(keyCode, event);
            } else {
                if (!isProjecting()) {
                    return super.onKeyDown(keyCode, event);
                }
                serviceBinder.sendParam(Strings.decode(""), false);
                return true;
            }
        } else if (AppInfoUtil.activityIsRunning(this, getPackageName() + Strings.decode(""))) {
            finish();
            return true;
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1212 is the request code used by startQrScan. A cancelled or empty scan is ignored.
        if (requestCode == 1212 && resultCode == RESULT_OK && data != null) {
            String qrReadString = data.getStringExtra(Strings.decode(""));
            handleScanResult(qrReadString);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1414) {
            return;
        }
        // Both permissions are checked again instead of reading grantResults, so the scan starts
        // only when both are granted.
        if (hasScanPermissions()) {
            startQrScan();
        } else {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void projectionBinderToThisMethod(ProjectionService.ProjectionController projectionController) {
        // Runs on the main thread because it updates views. Controllers whose mode is not 600, the
        // value startProjectionService puts in its intent, are ignored.
        if (projectionController.getMode() != 600) {
            return;
        }
        serviceBinder = projectionController;
        // A connection opened earlier is handed to the service and then dropped here. Without one,
        // the controller is asked to connect by itself, with this activity as its callback.
        if (pendingController != null) {
            serviceBinder.setProjection(pendingController);
            statusText.setText(pendingController.getName());
            pendingController = null;
        } else {
            projectionController.connect(this, true, this);
            statusText.setText(projectionController.getProjectionName());
        }
        // The launch task is sent only once, after the first accepted controller.
        if (pendingPayload != null) {
            projectionController.sendParam(pendingKey, pendingPayload);
            pendingPayload = null;
        }
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean retValue = false;
        // Only the IME Go action is handled. The typed text is stored under two keys along with
        // two fixed fields, and the field is cleared even when nothing was sent. Returning true
        // consumes the action.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            String editorText = inputEditText.getText().toString();
            try {
                JSONObject object = new JSONObject();
                object.put(Strings.decode(""), editorText);
                object.putOpt(Strings.decode(""), editorText);
                object.put(Strings.decode(""), Strings.decode(""));
                object.put(Strings.decode(""), false);
                if (isProjecting()) {
                    serviceBinder.sendParam(Strings.decode(""), object);
                }
                inputEditText.setText("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            retValue = true;
        }
        return retValue;
    }

    private void onFirstOptionClick(View v) {
        showOptionDialog(true);
    }

    private void onSecondOptionClick(View v) {
        showOptionDialog(false);
    }

    private void onSwitchChecked() {
        if (!isProjecting()) {
            return;
        }
        serviceBinder.sendParam(Strings.decode(""), switchView.isChecked());
    }

    private void onOptionSelected(boolean isPrimary, String[] options, DialogInterface dialog, int which) {
        if (!isProjecting()) {
            return;
        }
        // For the first filter, the label keeps the chosen option, but the value sent has one
        // decoded substring removed and a suffix appended. For the second filter, only the
        // option's index is sent.
        if (isPrimary) {
            String repeatOption = options[which];
            firstOptionText.setText(repeatOption);
            String optionValue = repeatOption
                    .replace(Strings.decode(""), "")
                    + Strings.decode("");
            serviceBinder.sendParam(Strings.decode(""), optionValue);
            return;
        }
        String orderOption = options[which];
        secondOptionText.setText(orderOption);
        serviceBinder.sendParam(Strings.decode(""), which);
    }

    private void onSwitchToggled() {
        if (!isProjecting()) {
            return;
        }
        // This is the listener updatePlaybackInfo reinstalls; it sends the same key and value as
        // onSwitchChecked.
        serviceBinder.sendParam(Strings.decode(""), switchView.isChecked());
    }

    /**
     * Disconnects, then passes an empty JSONObject to updatePlaybackInfo. That takes its no-media
     * branch, which resets the player, the second filter to entry 0 and the switch to off.
     */
    private void onDisconnectClick(View v) {
        serviceBinder.disconnect();
        statusText.setText(Strings.decode(""));
        try {
            updatePlaybackInfo(new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((AlertDialog) ((View) v.getParent()).getTag()).cancel();
    }

    private void onDeviceItemClick(View v) {
        // The device JSON sits on the name view's tag; the row's own tag is the dialog that gets
        // closed below.
        currentJson = (JSONObject) ((TextView) v.findViewById(R.id.device_name_tv)).getTag();
        saveCurrent();
        connectTo(currentJson);
        ((AlertDialog) v.getTag()).cancel();
    }

    /**
     * The delete icon's tag is the list container and its parent is the row. The history key is
     * read back from the shown name, which matches the name key handleScanResult stored it under.
     */
    private void removeHistoryItem(String currentDeviceName, View v) {
        LinearLayout container = (LinearLayout) v.getTag();
        View item = (View) v.getParent();
        container.removeView(item);
        String key = ((TextView) item.findViewById(R.id.device_name_tv)).getText().toString();
        historyJson.remove(key);
        // currentDeviceName was captured when the dialog was built. Deleting the current device
        // resets currentJson to an empty object and saves it.
        if (key.equals(currentDeviceName)) {
            currentJson = new JSONObject();
            saveCurrent();
        }
        saveHistory();
    }

    /**
     * index was captured when the menu opened. Case 0 removes the row, 1 moves it to the top, 2
     * moves it up one, 3 moves it down one and 4 clears all rows. For example, with rows A, B, C,
     * choosing 2 on index 2 removes C and inserts it at 1, giving A, C, B.
     */
    private void onTaskMenuSelected(int index, View view, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                itemContainer.removeViewAt(index);
                break;
            case 1:
                itemContainer.removeViewAt(index);
                itemContainer.addView(view, 0);
                break;
            case 2:
                if (index == 0) {
                    break;
                }
                itemContainer.removeViewAt(index);
                itemContainer.addView(view, index - 1);
                break;
            case 3:
                if (index == itemContainer.getChildCount() - 1) {
                    break;
                }
                itemContainer.removeViewAt(index);
                itemContainer.addView(view, index + 1);
                break;
            case 4:
                itemContainer.removeAllViews();
                break;
        }
        // The order is sent even when a move was skipped at the top or bottom edge.
        saveTaskOrder();
    }

    private void setupInputBackground() {
        GradientDrawable drawable = new GradientDrawable();
        // Called through post in initViews, because the height is 0 before layout. Half the height
        // as the radius gives a pill shape; a 96 px field gets a 48 px radius.
        int radius = inputEditText.getHeight() / 2;
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.parseColor(Strings.decode("")));
        inputEditText.setBackground(drawable);
    }

    public void showOptionDialog(boolean isFirst) {
        String title;
        String[] options;
        if (isFirst) {
            title = Strings.decode("");
            options = optionsPrimary;
        } else {
            title = Strings.decode("");
            options = optionsSecondary;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // The lambda captures isFirst and the matching array, so a selection reaches the right
        // branch of onOptionSelected.
        builder.setItems(options, (dialog, which) -> onOptionSelected(isFirst, options, dialog, which));
        builder.create().show();
    }

    @SuppressLint("")
    public void updatePlaybackInfo(JSONObject payload) throws JSONException {
        // A media object fills the title, subtitle, times and play state. Without one, every field
        // is reset and the play icon is shown.
        if (payload.has(Strings.decode(""))) {
            JSONObject media = payload.getJSONObject(Strings.decode(""));
            titleText.setText(media.optString(Strings.decode(""), Strings.decode("")));
            String subtitleValue = media.optString(Strings.decode(""), Strings.decode(""));
            String suffix = Strings.decode(media.optBoolean(Strings.decode("")) ? "" : "");
            subtitleText.setText(Strings.decode("")
                    + subtitleValue + " " + suffix);
            long duration = media.optLong(Strings.decode(""), 0);
            durationText.setText(formatDuration(duration));
            // The seek bar works in whole seconds. A duration of 185000 ms gives a max of 185, and
            // a position of 61500 ms gives a progress of 61.
            seekBar.setMax((int) (duration / 1000));
            long position = media.optLong(Strings.decode(""), 0);
            positionText.setText(formatDuration(position));
            seekBar.setProgress((int) (position / 1000));
            // Only two state values change the button; any other value leaves its current look.
            String state = media.optString(Strings.decode(""), Strings.decode(""));
            if (state.equals(Strings.decode(""))) {
                playButton.setSelected(false);
                playButton.setImageResource(R.drawable.media_play_icon);
            } else if (state.equals(Strings.decode(""))) {
                playButton.setSelected(true);
                playButton.setImageResource(R.drawable.media_pause_icon);
            }
        } else {
            titleText.setText(Strings.decode(""));
            subtitleText.setText(Strings.decode(""));
            durationText.setText(Strings.decode(""));
            seekBar.setMax(0);
            positionText.setText(Strings.decode(""));
            seekBar.setProgress(0);
            playButton.setSelected(false);
            playButton.setImageResource(R.drawable.media_play_icon);
        }
        firstOptionText.setText(payload.optString(Strings.decode(""), Strings.decode("")) + Strings.decode(""));
        secondOptionText.setText(optionsSecondary[payload.optInt(Strings.decode(""), 0)]);
        // The listener is detached around setChecked, so any callback it fires is not sent back to
        // the device as a user toggle.
        switchView.setOnClickCheckedListener(null);
        switchView.setChecked(payload.optBoolean(Strings.decode("")));
        switchView.setOnClickCheckedListener(this::onSwitchToggled);
        // The playlist is redrawn only when the payload carries the task array.
        if (payload.has(Strings.decode(""))) {
            JSONArray array = payload.getJSONArray(Strings.decode(""));
            renderTasks(array);
        }
    }

    public void showDeviceList() throws JSONException {
        // An empty history shows a toast instead of the dialog.
        if (historyJson.length() == 0) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(Strings.decode(""));
            View view = getLayoutInflater().inflate(R.layout.device_list_dialog_layout, null);
            LinearLayout deviceList = view.findViewById(R.id.device_list_lly);
            String currentDeviceName = currentJson.optString(Strings.decode(""), null);
            Iterator<String> historyIterator = historyJson.keys();
            while (historyIterator.hasNext()) {
                String name = historyIterator.next();
                JSONObject deviceJson = historyJson.getJSONObject(name);
                // Each row carries three tags that the handlers rely on: the row holds the dialog,
                // the name view holds the device JSON and the delete icon holds the list
                // container.
                View itemView = getLayoutInflater().inflate(R.layout.device_item_layout, deviceList, false);
                itemView.setTag(dialog);
                itemView.setOnClickListener(vv -> onDeviceItemClick(vv));
                String deviceName = deviceJson.getString(Strings.decode(""));
                TextView nameTextView = itemView.findViewById(R.id.device_name_tv);
                nameTextView.setText(deviceName);
                nameTextView.setTag(deviceJson);
                ImageView delHisIcon = itemView.findViewById(R.id.delete_device_iv);
                delHisIcon.setTag(deviceList);
                delHisIcon.setOnClickListener(vv -> removeHistoryItem(currentDeviceName, vv));
                // The row whose name matches the connected projection shows a disconnect label,
                // hides its delete icon and is placed first.
                boolean isConnected = (serviceBinder != null) && serviceBinder.isConnected();
                if (isConnected && deviceName.equals(serviceBinder.getProjectionName())) {
                    TextView deviceStatus = itemView.findViewById(R.id.device_connect_state_tv);
                    deviceStatus.setVisibility(View.VISIBLE);
                    deviceStatus.setOnClickListener(vv -> onDisconnectClick(vv));
                    delHisIcon.setVisibility(View.GONE);
                    deviceList.addView(itemView, 0);

                } else {
                    deviceList.addView(itemView);
                }
            }

            dialog.setView(view);
            dialog.show();
        }
    }

    public void startQrScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // 启动二维码扫描活动
        startActivityForResult(intent, 1212);
    }

    /**
     * Rebuilds the array from the row tags in their current child order, stores it on the
     * container's tag for renderTasks to compare against, and sends it to the device.
     */
    public void saveTaskOrder() {
        JSONArray array = new JSONArray();
        for (int index = 0; index < itemContainer.getChildCount(); index++) {
            View view = itemContainer.getChildAt(index);
            array.put(view.getTag());
        }
        itemContainer.setTag(array);
        serviceBinder.sendParam(Strings.decode(""), array);
    }

    public void saveHistory() {
        SharedPreferences.Editor dataEdit = dataPrefs.edit();
        String historyData = historyJson.toString();
        String historyKey = Strings.decode("");
        dataEdit.putString(historyKey, historyData);
        // apply writes in the background. initViews reads the same key back on the next creation.
        dataEdit.apply();
    }

    public void saveCurrent() {
        SharedPreferences.Editor dataEdit = dataPrefs.edit();
        String currentData = currentJson.toString();
        String currentKey = Strings.decode("");
        dataEdit.putString(currentKey, currentData);
        dataEdit.apply();
    }

    public void renderTasks(JSONArray array) throws JSONException {
        // If the array equals the one stored by saveTaskOrder, the rows are left as they are.
        if (array.equals(itemContainer.getTag())) {
            return;
        }
        itemContainer.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            View view = getLayoutInflater().inflate(R.layout.playlist_item, itemContainer, false);
            // Each row's tag is its task object, which is sent on tap and collected by
            // saveTaskOrder. This activity handles both the click and the long click.
            view.setTag(object);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            ((TextView) view.findViewById(R.id.playlist_remark)).setText(object.getString(Strings.decode("")));
            String sortText = object.optString(Strings.decode(""), Strings.decode(""));
            ((TextView) view.findViewById(R.id.playlist_sort_mark)).setText(Strings.decode("")
                    + sortText);
            String playlistName = object.optString(Strings.decode(""), Strings.decode(""));
            ((TextView) view.findViewById(R.id.playlist_name)).setText(Strings.decode("")
                    + playlistName + " " + Strings.decode(object.optBoolean(Strings.decode("")) ? "" : ""));
            ImageView imageView = view.findViewById(R.id.item_reorder_button);
            // Reorder icons use palette column 2 and are tagged with their index at render time.
            imageView.setBackgroundTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][2]));
            imageView.setTag(i);
            itemContainer.addView(view);
        }
    }

    public void connectTo(JSONObject obj) {
        // Only opens the connection. The service gets it later, in onConnectionStateChanged or
        // projectionBinderToThisMethod.
        pendingController = new ProjectionConnection(obj, this, this);
    }

    public void styleTag(TextView labelView) {
        GradientDrawable drawable = new GradientDrawable();
        // Uses the declared layout height, not the measured one, so this works before layout. A
        // height of 40 px gives a 20 px radius.
        drawable.setCornerRadius(labelView.getLayoutParams().height / 2);
        drawable.setColor((int) ColorTable.palettes[themeIndex][1]);
        labelView.setTextColor(Color.WHITE);
        labelView.setBackground(drawable);
    }

    @Override
    public void onConnectionStateChanged(ProjectionConnection.ConnectionState connectionState) {
        // unconnected stops the service and drops the controller. connecting only shows a toast.
        switch (connectionState) {
            case unconnected:
                if (serviceBinder != null) {
                    serviceBinder.stopService();
                    serviceBinder = null;
                }
                statusText.setText(Strings.decode(""));
                break;
            case connected:
                // When the service runs and a controller is held, the waiting connection is handed
                // over at once. Otherwise the service is started, and the handover happens in
                // projectionBinderToThisMethod.
                if (ProjectionService.isServiceRunning(this)) {
                    if (serviceBinder != null) {
                        serviceBinder.setProjection(pendingController);
                        statusText.setText(pendingController.getName());
                        break;
                    }
                }
                startProjectionService();
                return;
            case connecting:
                String string = Strings.decode("");
                Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    protected String formatDuration(long durationMs) {
        // Splits milliseconds into hours, minutes and seconds. For example, 3725000 ms gives h=1,
        // m=2, s=5, which are then filled into the decoded format.
        long s = durationMs / 1000 % 60;
        long m = (durationMs / 60000) % 60;
        long h = durationMs / 3600000;
        StringBuilder builder = new StringBuilder();
        String format = Strings.decode("");
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        builder.setLength(0);
        Object[] args = {h, m, s};
        return formatter.format(format, args).toString();
    }

    @Override
    public void onStateUpdated(JSONObject state) {
        try {
            updatePlaybackInfo(state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(boolean isError, String message) {
        // The error flag is appended to the message text as "true" or "false".
        Toast.makeText(this, message + isError, Toast.LENGTH_SHORT).show();
    }

    public void startProjectionService() {
        Intent serviceIntent = new Intent(this, ProjectionService.class);
        String modeKey = Strings.decode("");
        // Mode 600 is the value projectionBinderToThisMethod requires before it accepts the
        // controller.
        serviceIntent.putExtra(modeKey, 600);
        // From Android O on, the service is started as a foreground service; older versions use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    public void taskLongClickEvent(View view) {
        // The position is taken now and passed to onTaskMenuSelected. This menu uses the platform
        // AlertDialog, unlike the other dialogs.
        int position = itemContainer.indexOfChild(view);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(Strings.decode(""));
        builder.setItems(contextMenuItems, (dialog, which) -> onTaskMenuSelected(position, view, dialog, which));
        builder.create().show();
    }

    public void handleScanResult(String qrReadString) {
        String otherQrPattern = Strings.decode("");
        // A scan is accepted only if it matches the pattern, parses as JSON and has the decoded
        // flag set to true. It then becomes the current device, is stored in history under its
        // name, replacing an entry with the same name, and is connected. Anything else falls
        // through to the error dialog.
        if (qrReadString.matches(otherQrPattern)) {
            try {
                JSONObject qrCodeObject = new JSONObject(qrReadString);
                if (qrCodeObject.optBoolean(Strings.decode(""))) {
                    currentJson = qrCodeObject;
                    saveCurrent();
                    String name = qrCodeObject.optString(Strings.decode(""));
                    historyJson.putOpt(name, qrCodeObject);
                    saveHistory();
                    connectTo(qrCodeObject);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(Strings.decode(""));
        alertDialog.setMessage(Strings.decode(""));
        String okString = Strings.decode("");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okString, (dialog, which) -> {
        });
        alertDialog.show();
        // getButton is called after show because the dialog's buttons exist only once it has been
        // shown.
        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setTextColor((int) ColorTable.palettes[themeIndex][1]);
    }

    public boolean isProjecting() {
        // True only when the service runs, a controller is held and that controller reports a
        // connection.
        if (!ProjectionService.isServiceRunning(this) || serviceBinder == null) {
            return false;
        } else {
            if (serviceBinder.isConnected()) {
                return true;
            }
            return false;
        }
    }

    public boolean hasScanPermissions() {
        // Below Android M, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String firstPermission = Strings.decode("");
        String secondPermission = Strings.decode("");
        boolean hasFirstPermission = ContextCompat.checkSelfPermission(this, firstPermission) == PackageManager.PERMISSION_GRANTED;
        boolean hasSecondPermission = ContextCompat.checkSelfPermission(this, secondPermission) == PackageManager.PERMISSION_GRANTED;
        return hasFirstPermission && hasSecondPermission;
    }

    public void initViews() {
        String settingsName = Strings.decode("");
        settingsPrefs = getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        String themeKey = Strings.decode("");
        // The theme index defaults to row 0 of the palette table.
        themeIndex = settingsPrefs.getInt(themeKey, 0);
        ColorStateList primaryColor = ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][1]);
        dataPrefs = getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        // If stored text fails to parse, the exception is printed and the JSON fields keep their
        // earlier values.
        try {
            String deviceHist = Strings.decode("");
            String historyList = dataPrefs.getString(deviceHist, Strings.decode(""));
            historyJson = new JSONObject(historyList);
            String current = Strings.decode("");
            String currentJsonStr = dataPrefs.getString(current, Strings.decode(""));
            currentJson = new JSONObject(currentJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statusText = findViewById(R.id.action_bar_title);
        inputEditText = findViewById(R.id.send_task_edit_text);
        inputEditText.post(() -> setupInputBackground());
        inputEditText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
        titleText = findViewById(R.id.media_title);
        subtitleText = findViewById(R.id.media_sub);
        playButton = findViewById(R.id.media_play_or_pause_button);
        positionText = findViewById(R.id.media_cur_position);
        durationText = findViewById(R.id.media_duration);
        seekBar = findViewById(R.id.media_progress_sb);
        seekBar.setProgressTintList(primaryColor);
        seekBar.setThumbTintList(primaryColor);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in seconds, so it is converted back to milliseconds for display
                // while dragging.
                positionText.setText(formatDuration(progress * 1000));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position is sent in milliseconds only when the drag ends, so dragging itself
                // sends nothing; a progress of 61 is sent as 61000.
                long progress = seekBar.getProgress() * 1000;
                if (isProjecting()) {
                    serviceBinder.sendParam(Strings.decode(""), progress);
                }
            }
        });

        filterLayout = findViewById(R.id.filter_box);
        View firstFilter = LayoutInflater.from(this).inflate(R.layout.filter_item, filterLayout, false);
        firstOptionText = firstFilter.findViewById(R.id.filter_txv);
        firstOptionText.setText(Strings.decode(""));
        firstOptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        firstOptionText.setBackgroundColor(Color.parseColor(Strings.decode("")));
        // styleTag replaces the plain background just set with a rounded drawable in the palette
        // colour.
        styleTag(firstOptionText);
        firstFilter.setOnClickListener(v -> onFirstOptionClick(v));
        filterLayout.addView(firstFilter);

        View secondFilter = LayoutInflater.from(this).inflate(R.layout.filter_item, filterLayout, false);
        secondOptionText = secondFilter.findViewById(R.id.filter_txv);
        secondOptionText.setText(Strings.decode(""));
        secondOptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        secondOptionText.setBackgroundColor(Color.parseColor(Strings.decode("")));
        styleTag(secondOptionText);
        secondFilter.setOnClickListener(v -> onSecondOptionClick(v));
        filterLayout.addView(secondFilter);

        switchView = findViewById(R.id.filter_sv);
        // This first listener is replaced by onSwitchToggled after the first state update; both
        // send the switch's checked value.
        switchView.setOnClickCheckedListener(() -> onSwitchChecked());
        itemContainer = findViewById(R.id.playlist);
    }

}
