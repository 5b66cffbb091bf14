/*
 * Builds the profile-style tab: it reads theme preferences, wires menu rows to onClick, shows
 * counts from the item stores and from files on disk, and uses remote flags to show or hide rows.
 * initViews runs once from BaseFragment.onCreateView and sets viewsReady. After that, each true
 * visibility hint reruns refreshContent and reapplies the orientation layout. Colours come from
 * ColorTable.palettes[colorPosition], where column 1 is the accent and column 2 the secondary
 * colour. The static pendingRewardAd lets other code ask for the reward-loading flow, which starts
 * on the next refreshContent.
 */
package dorralin.pro.fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.kc.openset.k;
import com.kc.openset.p;
import com.wang.avi.AVLoadingIndicatorView;

import dorralin.pro.Utils.TextCodec;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.APPAplication;
import dorralin.pro.R;
import dorralin.pro.Activity.AboutActivity;
import dorralin.pro.Activity.DownloadActivity;
import dorralin.pro.Activity.EnshrineActivity;
import dorralin.pro.Activity.HistoryActivity;
import dorralin.pro.Activity.ProjectionActivity;
import dorralin.pro.Activity.SettingActivity;
import dorralin.pro.Activity.SubscribeActivity;
import dorralin.pro.Activity.SuggestActivity;
import dorralin.pro.Activity.ThemeActivity;
import dorralin.pro.Activity.ToolActivity;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.colors.LabelTable;
import dorralin.pro.data.ItemStore;
import dorralin.pro.data.ItemStoreV2;
import dorralin.pro.data.SubscriptionDao;
import dorralin.pro.data.TagDao;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.WebCodeManager;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = Strings.decode("");

    /**
     * Consumed by refreshContent: when true, loadRewardAd is started once and the flag is reset to
     * false straight after the call.
     */
    public static boolean pendingRewardAd = false;
    private SharedPreferences sharedPreferences;
    /**
     * Row index into ColorTable.palettes, read from preferences in initViews with a default of 0.
     * It must be read before any palette lookup.
     */
    private int colorPosition;
    /**
     * A preference that defaults to true. Only when it is false does refreshContent tint each
     * row's end icon with the accent colour.
     */
    private boolean defaultEndIconColor;
    /**
     * A preference that defaults to true. Only when it is false does refreshContent tint each
     * row's leading icon, its child 0.
     */
    private boolean defaultStartIconColor;

    private ImageLoader pictureLoader;
    private ImageView headerImage;
    private ImageView refreshBtn;
    /**
     * Set only at the end of initViews. It keeps setUserVisibleHint from touching views before
     * they exist, since visibility hints can arrive before onCreateView.
     */
    private boolean viewsReady = false;
    private LinearLayout contentLayout;
    private LinearLayout userLayout;
    private LinearLayout menuLinearLayout;
    private AVLoadingIndicatorView loadingView;

    private static final String[] LABELS = new String[]{Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("")};

    /**
     * Called from the onLoad callback in loadRewardAd, so A on k.w() runs only after that
     * callback.
     */
    private void showAd() {
        k.w().A(getActivity());
    }

    /**
     * The loading indicator's visibility is the in-flight marker. Callbacks c and onError hide it
     * and bring back refreshBtn, which re-enables the guard below. Callback a does not restore the
     * views.
     */
    private void loadRewardAd() {
        // 正在加载时不重复请求
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        refreshBtn.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        k w2 = k.w();
        // Passes the host activity, a key and a p callback whose methods drive the view state and
        // the preference writes below.
        w2.y(getActivity(), Strings.decode(""), new p() {
            @Override
            public void a(String s) {
                String TAG = Strings.decode("");
                String message = Strings.decode("") + s;
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(Strings.decode(""), sdf.format(date));
                editor.apply();
                APPAplication.loadFailed = true;
                Toast.makeText(getActivity(), Strings.decode(""), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void b(String s, String s1) {
            }

            @Override
            public void c(String s) {
                String TAG = Strings.decode("");
                String message = Strings.decode("") + s;
                // Calls r on k.w() before putting the refresh button back and hiding the
                // indicator.
                k.w().r();
                refreshBtn.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);

            }

            @Override
            public void d(String s) {
                String TAG = Strings.decode("");
                String message = Strings.decode("") + s;
            }

            @Override
            public void onClick() {
                // 广告点击
                String TAG = Strings.decode("");
                String message = Strings.decode("");
            }

            @Override
            public void onError(String s, String s1) {
                String TAG = Strings.decode("");
                String message = Strings.decode("") + s + Strings.decode("") + s1;
                // Hiding the indicator here lets a later loadRewardAd call pass the visibility
                // guard, so the user can retry.
                refreshBtn.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoad() {
                // 广告加载成功
                showAd();
            }

            @Override
            public void onShow() {
                // 广告曝光
                String TAG = Strings.decode("");
                String message = Strings.decode("");
            }

            @Override
            public void onVideoStart() {
                // 视频播放
                String TAG = Strings.decode("");
                String message = Strings.decode("");
            }
        });
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup throws.
     * showUpdateDialog compares this value with the remote version.
     */
    private String getAppVersion() {
        PackageInfo pinfo = null;
        PackageManager pm = getContext().getPackageManager();
        try {
            pinfo = pm.getPackageInfo(getContext().getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Order matters here: the preferences are read first, because applyGradientBackground and
     * setIndicatorColor both index palettes with colorPosition. refreshContent needs the views
     * found above. viewsReady is set only after that, and then the current configuration is
     * applied so the layout matches the starting orientation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initViews(View rootView) {
        sharedPreferences = getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        colorPosition = sharedPreferences.getInt(Strings.decode(""), 0);
        defaultEndIconColor = sharedPreferences.getBoolean(Strings.decode(""), true);
        defaultStartIconColor = sharedPreferences.getBoolean(Strings.decode(""), true);

        // The ImageLoader singleton is initialised here with the configuration built by
        // ImageUtils.
        ImageLoaderConfiguration config = ImageUtils.createConfiguration(getContext());
        pictureLoader = ImageLoader.getInstance();
        pictureLoader.init(config);

        ImageView iconView = rootView.findViewById(R.id.mine_icon);
        iconView.setImageResource(R.drawable.icon);
        applyGradientBackground(iconView);
        contentLayout = rootView.findViewById(R.id.linear1);
        userLayout = rootView.findViewById(R.id.userContent);
        headerImage = rootView.findViewById(R.id.mine_header);
        menuLinearLayout = rootView.findViewById(R.id.ll_menu_main);
        // When APPAplication.sdkReady is true, a fixed string follows the prefix. Otherwise the
        // app's version name follows it.
        String versionText = Strings.decode("") + (APPAplication.sdkReady ? Strings.decode("") : AppInfoUtil.getVersionName(getActivity()));
        ((TextView) rootView.findViewById(R.id.user_name)).setText(versionText);
        // The refresh button is the child with id set inside the ad row. refreshContent also finds
        // each menu row's end icon by that same id.
        refreshBtn = rootView.findViewById(R.id.ad).findViewById(R.id.set);
        loadingView = rootView.findViewById(R.id.ls_loading_ad);
        // Palette entries are read as Objects and cast to Integer colour values, both here and in
        // every other palette lookup.
        loadingView.setIndicatorColor((Integer) ColorTable.palettes[colorPosition][1]);
        refreshContent();
        viewsReady = true;
        onConfigurationChanged(getActivity().getResources().getConfiguration());
    }

    /**
     * Left empty: the data refresh runs in initViews and in setUserVisibleHint instead of through
     * the lazy-load hook.
     */
    @Override
    protected void onFirstVisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    //检查更新
    public void checkUpdate() {
        // A successful response goes to showUpdateDialog. An error is ignored, so the user sees no
        // feedback on a failed check.
        WebCodeManager getCode = WebCodeManager.getInstance(getContext());
        getCode.request(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                showUpdateDialog(object);
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * The positive button removes several cache and external-files directories and the rows of two
     * DAOs, then shows a toast. The negative button only dismisses.
     */
    public void showClearCacheDialog() {
        // 显示确认对话框
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setTitle(Strings.decode(""));
        dialog.setMessage(Strings.decode(""));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), new DialogInterface.OnClickListener() {
            // Deletes depth-first, children before their parent, because File.delete cannot remove
            // a non-empty directory.
            public void deleteRecursive(File fileOrDirectory) {
                if (fileOrDirectory.isDirectory())
                    for (File child : fileOrDirectory.listFiles())
                        deleteRecursive(child);
                fileOrDirectory.delete();
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 清理cache
                File dir = new File(getContext().getCacheDir().getAbsolutePath());
                deleteRecursive(dir);
                File dir1 = new File(getContext().getExternalFilesDir(Strings.decode("")).getAbsolutePath());
                deleteRecursive(dir1);
                File dir2 = new File(getContext().getExternalCacheDir().getAbsolutePath());
                deleteRecursive(dir2);
                File dir3 = new File(getContext().getExternalFilesDir(Strings.decode("")).getAbsolutePath());
                deleteRecursive(dir3);
                // Builds ids 0 to count-1 in order. For example, a count of 3 gives [0, 1, 2],
                // which is passed to deleteByIds. The tag table below is handled the same way.
                SubscriptionDao subscriptionDao = new SubscriptionDao(getContext());
                Integer count = subscriptionDao.count();
                Integer[] ids = new Integer[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = i;
                }
                subscriptionDao.deleteByIds(ids);

                TagDao tagDao = new TagDao(getContext());
                Integer tagCount = tagDao.count();
                Integer[] ids2 = new Integer[tagCount];
                for (int i = 0; i < tagCount; i++) {
                    ids2[i] = i;
                }
                tagDao.deleteByIds(ids2);
                Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
        // AlertDialog creates its buttons when it is shown, so getButton is called after show().
        // Before that it returns null.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[colorPosition][1]);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer) ColorTable.palettes[colorPosition][2]);
    }

    @Override
    public void onClick(View v) {
        // Cases that open a dialog or run inline leave intent null. Only a non-null intent is
        // launched after the switch, and a view id with no case does nothing. When
        // APPAplication.enabled is true, share and editions show a toast instead of their action.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.mine_download:
                intent = new Intent(getContext(), DownloadActivity.class);
                break;
            case R.id.mine_theme:
                intent = new Intent(getContext(), ThemeActivity.class);
                break;
            case R.id.share:
                if (APPAplication.enabled) {
                    Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                    break;
                }
                shareSettings();
                break;
            case R.id.ad:
                showClearDialog();
                break;
            case R.id.editions:
                if (APPAplication.enabled) {
                    Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                    break;
                }
                checkUpdate();
                break;
            case R.id.help:
                intent = new Intent(getContext(), ToolActivity.class);
                break;
            case R.id.MyBtnSetting:
                intent = new Intent(getContext(), SettingActivity.class);
                break;
            case R.id.feedback:
                intent = new Intent(getContext(), SuggestActivity.class);
                break;
            case R.id.history:
                intent = new Intent(getContext(), HistoryActivity.class);
                break;
            case R.id.enshrine:
                intent = new Intent(getContext(), EnshrineActivity.class);
                break;
            case R.id.cls:
                showClearCacheDialog();
                break;
            case R.id.screen:
                intent = new Intent(getContext(), ProjectionActivity.class);
                break;
            case R.id.about:
                intent = new Intent(getContext(), AboutActivity.class);
                break;
            case R.id.rqs:
                intent = new Intent(getContext(), SubscribeActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Landscape lays the content out in a horizontal row with side padding of one eighth of the
     * screen width. For example, a width of 1600 px gives 200 px on each side. It hides the header
     * and gives userLayout weight 1. Portrait stacks the content vertically with weight 0 and
     * shows the header. Any other orientation value changes nothing but the reapplied params.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The status bar height is used as top padding in both orientations, so content starts
        // below the status bar.
        int statusBarHeight = (int) ResourceDimenUtil.getStatusBarHeight(getContext());
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) userLayout.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            int dx = ScreenUtils.getScreenWidth(getContext()) / 8;
            contentLayout.setPadding(dx, statusBarHeight, dx, 0);
            rootView.findViewById(R.id.sb_pt).setVisibility(View.GONE);
            rootView.findViewById(R.id.sb_ls).setVisibility(View.VISIBLE);
            linearParams.weight = 1;
            headerImage.setVisibility(View.GONE);
            menuLinearLayout.setPadding(0, 0, 0, 0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(0, statusBarHeight, 0, 0);
            rootView.findViewById(R.id.sb_ls).setVisibility(View.GONE);
            rootView.findViewById(R.id.sb_pt).setVisibility(View.VISIBLE);
            linearParams.weight = 0;
            headerImage.setVisibility(View.VISIBLE);
            // 等布局完成后再按头图高度设置菜单的上边距
            headerImage.post(() -> menuLinearLayout.setPadding(0, headerImage.getHeight(), 0, 0));
        }
        // Reassigning the params makes the weight change take effect on the next layout pass.
        userLayout.setLayoutParams(linearParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the fragment is destroyed, r is called on k.w(), the same call the c callback
        // makes.
        k w2 = k.w();
        w2.r();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs first so BaseFragment still updates its own visible flag and lazy-load check.
        super.setUserVisibleHint(isVisibleToUser);
        // A true hint before initViews has finished is ignored here. initViews itself performs the
        // first refresh.
        if (viewsReady && isVisibleToUser) {
            refreshContent();
            onConfigurationChanged(getActivity().getResources().getConfiguration());
        }
    }


    /**
     * Can run many times. It starts any pending reward flow and reattaches click listeners to
     * every child of both menus. It tints icons, applies the enabled-mode layout, and fills in the
     * favourite, history and file counts. It also sends two remote flag requests.
     */
    public void refreshContent() {
        if (pendingRewardAd) {
            loadRewardAd();
            // The flag is cleared even if loadRewardAd returned early because a load was already
            // in progress.
            pendingRewardAd = false;
        }
        LinearLayout ll = rootView.findViewById(R.id.ll_menu_main);
        int i = 0;
        while (i < ll.getChildCount()) {
            ViewGroup linearLayout = (ViewGroup) ll.getChildAt(i);
            linearLayout.setOnClickListener(this);
            // Each menu row must be a ViewGroup whose child 0 is an ImageView. Otherwise the casts
            // here throw.
            if (!defaultStartIconColor) {
                ((ImageView) linearLayout.getChildAt(0)).setColorFilter((Integer) ColorTable.palettes[colorPosition][1]);
            }
            if (!defaultEndIconColor) {
                ((ImageView) linearLayout.findViewById(R.id.set)).setColorFilter((Integer) ColorTable.palettes[colorPosition][1]);
            }
            i++;
        }

        LinearLayout ll2 = rootView.findViewById(R.id.ll_menu);
        i = 0;
        while (i < ll2.getChildCount()) {
            View child = ll2.getChildAt(i);
            child.setOnClickListener(this);
            // When enabled, every child except index 2 is hidden, and index 2 switches to a
            // horizontal layout. For example, with five children only the third stays visible.
            if (APPAplication.enabled) {
                if (i == 2) {
                    ((LinearLayout)ll2.getChildAt(2)).setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    ll2.getChildAt(i).setVisibility(View.GONE);
                }
            }

            i++;
        }
        if (APPAplication.enabled) {
            ((TextView) rootView.findViewById(R.id.mine_label)).setText(
                    Strings.decode(""));
        }


        ItemStore enshrineStore = new ItemStore(getContext());
        int enshrineCount = enshrineStore.count();
        ((TextView) rootView.findViewById(R.id.enshrineCount)).setText(String.valueOf(enshrineCount));

        ItemStoreV2 historyItemStore = new ItemStoreV2(getContext());
        Integer historyCount = historyItemStore.count();
        ((TextView) rootView.findViewById(R.id.historyCount)).setText(String.valueOf(historyCount));

        // 存储内文件数量
        try {
            // Counts the entries two directory levels down. For example, folders A and B, where A
            // holds subfolders with 3 and 2 entries and B holds none, give 5. A missing directory,
            // or a non-directory entry whose listing is null, throws NullPointerException. The
            // toast then shows and the count text stays as it was.
            File dir = getContext().getExternalFilesDir(Strings.decode(""));
            int fileCount = 0;
            for (File folder : dir.listFiles()) {
                for (File subfolder : folder.listFiles()) {
                    fileCount += subfolder.list().length;
                }
            }
            ((TextView) rootView.findViewById(R.id.newd)).setText(String.valueOf(fileCount));
        } catch (NullPointerException e) {
            Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
        }



        // The two requests are independent, and their callbacks may arrive in either order. Each
        // toggles one row, and on error that row keeps its current visibility.
        WebCodeManager get = WebCodeManager.getInstance(getContext());
        get.request(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if (object.optBoolean(Strings.decode(""), false)) {
                    rootView.findViewById(R.id.feedback).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.feedback).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorMsg) {
                String TAG = Strings.decode("");
                String message = Strings.decode("") + errorMsg;
            }
        });
        get.request(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if (object.optBoolean(Strings.decode(""), false)) {
                    rootView.findViewById(R.id.ad).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.ad).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorMsg) {
                String TAG = Strings.decode("");
                String message = Strings.decode("") + errorMsg;
            }
        });
    }

    /**
     * A dialog appears only when the remote version differs from getAppVersion() and the show flag
     * is true. Otherwise a toast is shown. The version is read with getString before the flag is
     * checked, so a missing version key ends in the JSONException branch and shows nothing.
     */
    public void showUpdateDialog(JSONObject object) {
        try {
            String version = object.getString(Strings.decode(""));
            boolean show = object.optBoolean(Strings.decode(""), false);
            if (!version.equals(getAppVersion()) && show) {
                String msg = object.getString(Strings.decode(""));
                String url = object.getString(Strings.decode(""));
                String title = object.getString(Strings.decode(""));
                AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                // The message text is parsed as HTML, so markup in the remote message is rendered.
                dialog.setMessage(Html.fromHtml(msg));
                dialog.setTitle(title);
                // The positive button opens the remote url with an intent. If no activity can
                // handle it, a toast is shown instead of a crash.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialog1, which) -> {
                    Intent intent = null;
                    try {
                        intent = new Intent();
                        intent.setAction(Strings.decode(""));
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[colorPosition][1]);
                // The return skips the toast below, which is only for the no-update case.
                return;
            }
            Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a diagonal top-right to bottom-left gradient from palette column 2 to column 1. The
     * corner radius is half the layout height, giving rounded ends. For example, a height of 120
     * px gives a radius of 60.
     */
    public void applyGradientBackground(View view) {
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TR_BL;
        final int startColor = (Integer) ColorTable.palettes[colorPosition][2];
        final int endColor = (Integer) ColorTable.palettes[colorPosition][1];
        int[] gradientColors = new int[]{startColor, endColor};
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, gradientColors);

        // 设置渐变圆弧
        int cornerRadius = view.getLayoutParams().height / 2;
        gradientDrawable.setCornerRadius(cornerRadius);

        // 应用视图
        view.setBackground(gradientDrawable);
    }

    /**
     * Uses requestCached with true. On success it reads a JSON object from preferences and encodes
     * each entry's nested object with TextCodec behind a prefix, collecting the results into an
     * array. It URL-encodes that array and combines it with the encoded remote url into the share
     * text. The text is copied to the clipboard and offered through a chooser. A JSON or encoding
     * failure is printed and nothing is shared.
     */
    public void shareSettings() {
        WebCodeManager getCode = WebCodeManager.getInstance(getContext());
        getCode.requestCached(Strings.decode(""), true,  new ObjectCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
                    // A missing preference falls back to the default string, which must parse as a
                    // JSON object. Otherwise the catch below ends the share.
                    JSONObject jsonObject = new JSONObject(sharedPreferences.getString(Strings.decode(""), Strings.decode("")));

                    Iterator<String> iterator = jsonObject.keys();
                    JSONArray newArray = new JSONArray();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject jsonObject2 = jsonObject.getJSONObject(key);
                        String m = Strings.decode("") + TextCodec.encode(jsonObject2.getJSONObject(Strings.decode("")).toString());
                        newArray.put(m);
                    }

                    // The whole array is URL-encoded as one string before it is wrapped and
                    // encoded again with TextCodec.
                    String channelMessage = URLEncoder.encode(newArray.toString(), Strings.decode(""));
                    String keyMessage = Strings.decode("") + channelMessage;

                    String url = object.getString(Strings.decode(""));
                    String shareMessage = LabelTable.getShareHeading() + Strings.decode("") + TextCodec.encode(url) + Strings.decode("") + TextCodec.encode(keyMessage);

                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Strings.decode(""));
                    ClipData data = ClipData.newPlainText(Strings.decode(""), shareMessage);
                    cm.setPrimaryClip(data);

                    Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                    Intent share_intent = new Intent();
                    share_intent.setAction(Strings.decode(""));
                    share_intent.setType(Strings.decode(""));
                    share_intent.putExtra(Strings.decode(""), shareMessage);  // 分享内容
                    share_intent = Intent.createChooser(share_intent, Strings.decode(""));
                    startActivity(share_intent);
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * The positive button starts loadRewardAd, which shows the loading indicator. The negative
     * button only dismisses the dialog. The button colours are set after show() for the same
     * reason as in showClearCacheDialog.
     */
    public void showClearDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setTitle(Strings.decode(""));
        dialog.setMessage(Strings.decode(""));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialog1, which) -> loadRewardAd());
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.decode(""), (dialog12, which) -> {
        });
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[colorPosition][1]);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer) ColorTable.palettes[colorPosition][2]);
    }
}
