/*
 * Builds a home screen that fetches a JSON array through ConfigManager and turns each entry into a
 * gradient-colored tag chip or a channel card, skipping entries of any other type. initViews must
 * run first. It registers with EventBus, reads the color settings from preferences, sets up the
 * image loader and wires pull-to-refresh to requestRefresh, which reruns onFirstVisible. A
 * schedule button asks WebLoader for that channel's schedule, and the answer comes back as a
 * PageEvent on the main thread, where renderDates fills the card's date container. Tapping a tag
 * or card opens PlayerActivity with the entry's JSON text.
 */
package dorralin.pro.fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Activity.PlayerActivity;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.Widget.config.ArrayCallback;
import dorralin.pro.Widget.config.ConfigManager;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

/**
 * One click handler serves tag chips, schedule buttons and channel cards, telling them apart by
 * view id.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * rootLayout changes orientation on rotation, channelContainer holds channel cards, and
     * placeholderLayout is shown only after a failed config request.
     */
    private LinearLayout rootLayout, channelContainer, placeholderLayout;
    /**
     * Flex container that wraps tag chips; its justification follows the screen orientation.
     */
    private FlexboxLayout tagContainer;

    private ImageLoader imageLoader;
    private WebLoader webCodeLoader;
    /**
     * prefs supplies colorIndex and useNightColors.
     */
    private SharedPreferences prefs, settingsPrefs;

    private TextView titleView;
    private LinearLayout headerLayout;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * isLoading stops a second refresh from starting while one is in flight; both config callbacks
     * clear it.
     */
    private boolean useNightColors, isLoading;
    /**
     * colorIndex picks a row of ColorTable.palettes, gradientIndex is the cursor into
     * gradientColors that advances once per tag, and randomIndex is the start point chosen once in
     * initViews.
     */
    private int colorIndex, gradientIndex, randomIndex;

    private static final String LOG_TAG= Strings.decode("");

    /**
     * Ten color pairs, used only in night mode; applyGradientBackground parses index 1 as the
     * first gradient color and index 0 as the second.
     */
    private String[][] gradientColors = {
            {Strings.decode(""),Strings.decode("")},
            {Strings.decode(""),Strings.decode("")},
            {Strings.decode(""),Strings.decode("")},
            {Strings.decode(""),Strings.decode("")},
            {Strings.decode(""),Strings.decode("")},
            {Strings.decode(""),Strings.decode("")},
            {Strings.decode(""),Strings.decode("")},
            {Strings.decode(""),Strings.decode("")},
            {Strings.decode(""),Strings.decode("")},
            {Strings.decode(""),Strings.decode("")}
    };
    /**
     * A pull that arrives while loading is dropped. Resetting gradientIndex to randomIndex gives
     * the tags the same colors on every refresh; without it the colors would shift by the number
     * of tags each time.
     */
    private void requestRefresh() {
        if (isLoading) return;
        isLoading = true;
        gradientIndex = randomIndex;
        onFirstVisible();
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initViews(View rootView) {

        // Must happen before any schedule load so that PageEvents reach onGetWebCodeSuccess;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);

        rootLayout = rootView.findViewById(R.id.root_layout);
        channelContainer = rootView.findViewById(R.id.channel_list);
        tagContainer = rootView.findViewById(R.id.tag_list);
        placeholderLayout = rootView.findViewById(R.id.placeholder_view);

        // The loader receives this fragment, and onGetWebCodeSuccess only handles events whose tag
        // is this fragment.
        webCodeLoader = new WebLoader(this, getContext());
        prefs = getActivity().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        settingsPrefs = getActivity().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        // Defaults to 0; it indexes ColorTable.palettes directly, so a stored value must be a
        // valid row.
        colorIndex = prefs.getInt(Strings.decode(""), 0);
        // Defaults to true, so with no saved value the tags use gradientColors rather than the
        // palette.
        useNightColors = prefs.getBoolean(Strings.decode(""), true);

        ImageLoaderConfiguration options = ImageUtils.createConfiguration(getContext());
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton and must be initialized before populateList
        // calls displayImage.
        imageLoader.init(options);

        headerLayout = rootView.findViewById(R.id.header_layout);
        // Top padding equal to the status bar height pushes the header content below the status
        // bar.
        headerLayout.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(getContext()), 0, 0);
        headerLayout.setBackgroundColor(Color.parseColor(Strings.decode("")));
        titleView = headerLayout.findViewById(R.id.header_title);

        titleView.setText(Strings.decode(""));

        swipeRefresh = rootView.findViewById(R.id.home_swipe_refresh);
        swipeRefresh.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
        // The spinner alternates palette entries 2 and 1, the same pair used for light-mode tag
        // gradients and for the schedule button text.
        swipeRefresh.setColorSchemeColors(
                (Integer) ColorTable.palettes[colorIndex][2],
                (Integer) ColorTable.palettes[colorIndex][1],
                (Integer) ColorTable.palettes[colorIndex][2],
                (Integer) ColorTable.palettes[colorIndex][1]
        );
        swipeRefresh.setOnRefreshListener(
                () -> requestRefresh()
        );

        // Math.random is in [0,1), so with ten pairs this yields 0 to 9; for example 0.37 gives 3.
        randomIndex = (int) (Math.random() * gradientColors.length);
        gradientIndex = randomIndex;

    }

    @Override
    protected void onFirstVisible() {
        //加载 contain

        swipeRefresh.setRefreshing(true);
        // The placeholder is hidden before each request and shown again only in onError, so a
        // successful retry clears the error view.
        placeholderLayout.setVisibility(View.GONE);

        // Both callback branches stop the spinner and clear isLoading, so the next pull can start
        // whatever the outcome.
        ConfigManager.getInstance(getContext().getApplicationContext()).requestConfig(
                Strings.decode(""),
                new ArrayCallback() {
                    @Override
                    public void onError(String message) {
                        swipeRefresh.setRefreshing(false);
                        isLoading = false;
                        placeholderLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(JSONArray array) {
                        // The list is rebuilt before the spinner stops; populateList clears both
                        // containers first.
                        populateList(array);
                        swipeRefresh.setRefreshing(false);
                        isLoading = false;
                    }
                }
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * The event extra is the date container that onClick passed to WebLoader.load, and the content
     * is parsed as a JSON object holding a schedule array. A row is bolded at 13dip when start <=
     * now <= end; the bounds are inclusive, so with start 1000, end 2000 and now 2000 the row is
     * highlighted. A JSONException stops the loop but keeps the rows already added.
     */
    public void renderDates(PageEvent event){

        LinearLayout view = (LinearLayout)event.getExtra();
        view.removeAllViews();
        view.setVisibility(View.VISIBLE);
        String html = event.getContent();
        Date date1 = new Date();
        long current = date1.getTime();

        try {

            JSONObject jsonObject = new JSONObject(html);

            JSONArray schedule = jsonObject.getJSONArray(Strings.decode(""));

            for (int i = 0; i < schedule.length(); i++) {

                JSONObject item = schedule.getJSONObject(i);

                // The timestamp text has a fixed decoded suffix appended before parsing, and Date
                // treats the result as epoch milliseconds; a non-numeric result throws
                // NumberFormatException, which this catch does not handle.
                long startTimestamp = Long.parseLong(item.getString(Strings.decode("")) + Strings.decode(""));
                long endTimestamp = Long.parseLong(item.getString(Strings.decode("")) + Strings.decode(""));
                View child = getLayoutInflater().inflate(R.layout.item_single_date, view, false);

                TextView dateTextView = child.findViewById(R.id.date_text);
                TextView titleTextView = child.findViewById(R.id.time_text);

                Date date = new Date(startTimestamp);
                SimpleDateFormat formatter = new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
                String formattedDate = formatter.format(date);

                dateTextView.setText(formattedDate);
                titleTextView.setText(item.getString(Strings.decode("")));

                view.addView(child);

                // The row is added before the highlight check, so highlighting restyles views that
                // are already in place.
                if (startTimestamp <= current && current <= endTimestamp) {
                    dateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The corner radius is half the layout height, for example 96 gives 48, which draws a circle
     * when width equals height; the view must already have layout params, as inflated views do.
     */
    public void applyCircleBackground(ImageView imageView) {
        GradientDrawable drawable = new GradientDrawable();

        // 设置背景形状为圆形
        drawable.setCornerRadius(imageView.getLayoutParams().height / 2);

        drawable.setColor(Color.parseColor(Strings.decode("")));

        // 设置ImageView的背景为绘制的Drawable
        imageView.setBackground(drawable);
    }

    /**
     * Wraps gradientIndex to 0 at the array length and increments it after each use, so tags step
     * through the pairs; starting at 8, four tags get pairs 8, 9, 0 and 1. Light mode uses two
     * opaque palette colors, and night mode uses gradientColors at alpha 200 of 255.
     */
    public void applyGradientBackground(View textView) {

        if (gradientIndex >= gradientColors.length) {
            gradientIndex=0;
        }
        GradientDrawable drawable;
        int alpha;
        if (!useNightColors) {
            drawable = new GradientDrawable(
                    GradientDrawable.Orientation.TR_BL,
                    new int[]{
                            (Integer) ColorTable.palettes[colorIndex][2],
                            (Integer) ColorTable.palettes[colorIndex][1]
                    });
            alpha = 255;
        } else {
            drawable = new GradientDrawable(
                    GradientDrawable.Orientation.TR_BL,
                    new int[]{
                            Color.parseColor(gradientColors[gradientIndex][1]),
                            Color.parseColor(gradientColors[gradientIndex][0])
                    });
            alpha = 200;
        }
        drawable.setCornerRadius(15);
        drawable.setAlpha(alpha);

        textView.setBackground(drawable);
        gradientIndex++;
    }

    /**
     * Rebuilds both containers from scratch. Each entry has its own try, and a malformed entry
     * throws before its view is added, so it is simply left out while later entries still render.
     */
    public void populateList(JSONArray data) {
        channelContainer.removeAllViews();
        tagContainer.removeAllViews();
        Strings.decode("");

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject channel = data.getJSONObject(i);
                String type = channel.getString(Strings.decode(""));

                if (type.equals(Strings.decode(""))) {
                    View tagView = getLayoutInflater().inflate(R.layout.item_single_tag, tagContainer, false);
                    TextView tagText = tagView.findViewById(R.id.tag_text);
                    tagText.setText(channel.getString(Strings.decode("")));
                    applyGradientBackground(tagText);
                    // The tag holds the JSONObject itself; onClick calls toString on it, so
                    // PlayerActivity receives JSON text.
                    tagText.setTag(channel);
                    tagText.setOnClickListener(this);
                    tagContainer.addView(tagView);
                } else if (type.equals(Strings.decode(""))) {
                    View channelView = getLayoutInflater().inflate(R.layout.item_single_channel, channelContainer, false);
                    ImageView logoView = channelView.findViewById(R.id.image_logo);
                    applyCircleBackground(logoView);
                    String logoURL = channel.getString(Strings.decode(""));
                    // A logo URL that lacks the expected leading part gets a fixed base prepended
                    // before loading.
                    if (!logoURL.startsWith(Strings.decode(""))){
                        logoURL = Strings.decode("") + logoURL;
                    }
                    imageLoader.displayImage(logoURL, logoView, ImageUtils.displayOptions(ImageUtils.ImageAlignment.CIRCLE, 0));
                    TextView channelName = channelView.findViewById(R.id.text_channel_name);
                    channelName.setText(channel.getString(Strings.decode("")));
                    // The card click reads this tag, which carries the channel JSON from the name
                    // view to openPlayer.
                    channelName.setTag(channel.toString());
                    TextView episodesNumber = channelView.findViewById(R.id.text_episodes);
                    episodesNumber.setText(Strings.decode("") + channel.getJSONArray(Strings.decode("")).length());
                    TextView latestEpisode = channelView.findViewById(R.id.text_latest_episode);
                    // Reads the first element of the array, so an empty array throws JSONException
                    // and the whole channel is skipped.
                    latestEpisode.setText(Strings.decode("") + channel.getJSONArray(Strings.decode("")).getJSONObject(0).getString(Strings.decode("")));
                    LinearLayout dateContainer = channelView.findViewById(R.id.date_container);
                    // The container's tag holds the per-channel part of the schedule URL that
                    // onClick builds.
                    dateContainer.setTag(channel.getString(Strings.decode("")));
                    Button buttonSchedule = channelView.findViewById(R.id.button_schedule);
                    // The button keeps a reference to its own date container, so onClick reaches
                    // it without searching.
                    buttonSchedule.setTag(dateContainer);
                    buttonSchedule.setOnClickListener(this);
                    buttonSchedule.setTextColor((Integer) ColorTable.palettes[colorIndex][1]);
                    View card = channelView.findViewById(R.id.card_channel_info);
                    card.setOnClickListener(this);
                    channelContainer.addView(channelView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.button_schedule:
                LinearLayout scheduleContainer = (LinearLayout) view.getTag();
                Button scheduleButton = (Button) view;

                // The button's label doubles as toggle state: if it shows the open label, the
                // schedule collapses; otherwise all schedules close and this one loads.
                if (scheduleButton.getText().toString().equals(Strings.decode(""))) {
                    scheduleContainer.removeAllViews();
                    scheduleContainer.setVisibility(View.GONE);
                    scheduleButton.setText(Strings.decode(""));
                } else {

                    // Every child of channelContainer is an inflated channel view, so the lookup
                    // finds a button and a container; closing them all leaves at most one schedule
                    // open.
                    for (int i = 0; i < channelContainer.getChildCount(); i++) {
                        View childView = channelContainer.getChildAt(i);
                        Button otherScheduleButton = childView.findViewById(R.id.button_schedule);
                        otherScheduleButton.setText(Strings.decode(""));
                        childView.findViewById(R.id.date_container).setVisibility(View.GONE);
                    }
                    String url = (String) scheduleContainer.getTag();
                    SimpleDateFormat formatter = new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
                    String formattedDate = formatter.format(new Date());
                    // The URL is a fixed prefix, then the channel part, then today's date in the
                    // decoded format.
                    String finalUrl = Strings.decode("")+url+formattedDate;
                    // The container goes along as the extra so that renderDates gets it back from
                    // the PageEvent.
                    webCodeLoader.load(2302753, finalUrl,scheduleContainer);
                    // The label changes at once, before any result arrives.
                    scheduleButton.setText(Strings.decode(""));
                }
                break;

            case R.id.card_channel_info:
                // the channel data is kept on the name view inside the card
                openPlayer(view.findViewById(R.id.text_channel_name).getTag().toString());
                break;

            case R.id.text_channel_name:
            case R.id.tag_text:
                openPlayer(view.getTag().toString());
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // In landscape, each side gets one eighth of the screen width as padding (1920 gives 240)
        // and tags align to the end; other orientation values leave the layout unchanged.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            int side=ScreenUtils.getScreenWidth(getContext()) / 8;
            rootLayout.setPadding(side,0,side,0);
            tagContainer.setJustifyContent(JustifyContent.FLEX_END);
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setPadding(0,0,0,0);
            tagContainer.setJustifyContent(JustifyContent.FLEX_START);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews; without it, EventBus would keep delivering to
        // a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        event.getTag();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        // Ignores PageEvents that belong to other subscribers.
        if (event.getTag() != this) return;
        renderDates(event);
    }

    /**
     * Starts PlayerActivity with the given text plus a fixed string extra and two boolean flags.
     */
    public void openPlayer(String url) {

        Intent playIntent = new Intent(getActivity(), PlayerActivity.class);
        playIntent.putExtra(Strings.decode(""), Strings.decode(""));
        playIntent.putExtra(Strings.decode(""), url);
        playIntent.putExtra(Strings.decode(""), false);
        playIntent.putExtra(Strings.decode(""), true);
        startActivity(playIntent);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible after its view exists and it has loaded once, the
        // layout is reapplied for the current orientation.
        if (isVisibleToUser && isViewCreated && hasLoadOnce){
            onConfigurationChanged(getActivity().getResources().getConfiguration());
        }
    }
}
