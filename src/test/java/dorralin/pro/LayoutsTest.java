/*
 * Reads the layout table line by line, inflates each named layout once and checks every id, class,
 * root id and ancestor rule listed for it against the inflated tree. The loop keeps three values
 * across lines: the current layout name, its inflated root and the last class read. Because of
 * that, continuation lines and ids after a line break keep applying to the same layout and class.
 * Resource ids come from the generated R classes by reflection, and class names are resolved
 * through the package list, so a renamed id, layout or widget fails with the missing name.
 */
package dorralin.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Each layout inflates, with the views its code looks up. A table line starts with a layout; "Class:" is the class
// the code casts the ids after it to; "id^n" means the n-th parent is the root, "id^n:Class" / "id^n=other" give
// that parent's class / id (the code walks up to it); "@id" means the root carries the id.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

    /**
     * After the text block strips its common indentation, layout lines start at the first column
     * and continuation lines keep four leading spaces. Tokens must be separated by exactly one
     * space: a doubled space yields an empty token, which reaches the id lookup and fails as a
     * missing field. A layout name with nothing after it, as with dialog_rememeber_choice, only
     * checks that the layout inflates.
     */
    private static final String TABLE = """
        abnormal_layout LinearLayout: titleLayout TextView: abnormal_title_text ViewGroup: webPanel
            abnormal_title_text^1=titleLayout
        about_layout LinearLayout: titleLayout TextView: titleText about_text Button: closeBtn backHomeBtn
            titleText^1=titleLayout
        activity_custom_json LinearLayout: ctjsActionBar TextView: ctjsActionBarTitle EditText: inputArea Button: save
        activity_download LinearLayout: cusomInputZone emptyView finished downloading TextView: appTitle download_path
            AVLoadingIndicatorView: loing ImageView: emptyIcon SwipeRefreshLayout: swipeRefresh
        activity_enshrine LinearLayout: efActionBar TextView: efActionBarTitle ImageView: efEditButton Button: selectAll
            ListView: efListView SwipeRefreshLayout: efRefresh efActionBarTitle^1=efActionBar
        activity_home ViewPager: vp LinearLayout: ll_bottom_tab_2
        activity_main LinearLayout: action_bar_layout filter_box playlist main_controls loading_view prompt_layout
            danmu_list my_ctrl tail_load_ad main_container TextView: action_bar_title media_title media_sub
            media_cur_position media_duration title_url title_sub EditText: send_task_edit_text ImageView:
            media_play_or_pause_button SeekBar: media_progress_sb SwitchView: filter_sv FlexboxLayout: options_flex
            FrameLayout: video_container SwipeForExitLayout: container DKVideoView: player GridLayout: container_flex
        activity_search LinearLayout: header_layout content_layout results_container history_layout hot_search_container
            history_list FrameLayout: adContainer FlexboxLayout: suggest_layout SwipeRefreshLayout: result_layout
            SearchView: search_view SearchView$SearchAutoComplete: search_src_text ScrollView: suggestion_layout
            ViewPager: view_pager TextView: content
        activity_setting LinearLayout: setting_bar SwitchCompat: setting_dlna EditText: setting_speed setting_path
            Spinner: setting_engine setting_scale
        activity_suggest LinearLayout: suggest_bar TextView: action_bar_title ViewGroup: md_container
            action_bar_title^1=suggest_bar
        activity_theme LinearLayout: theme_bar theme_container TextView: action_bar_title textView_Option
            textView_Switch SwipeRefreshLayout: refreshLayout
        activity_tool LinearLayout: ll_top TextView: tv_title FlexboxLayout: flexbox_layout EditText: et_input
            et_act_command ImageView: iv_clear_input
        addition_layout LinearLayout: titleLayout SearchView: search SearchView$SearchAutoComplete: search_src_text
            ViewGroup: webPanel
        channal_view LinearLayout: ll_item ImageView: iv_icon TextView: tv_title
        device_item_layout TextView: device_name_tv device_connect_state_tv ImageView: delete_device_iv
            delete_device_iv^1 device_connect_state_tv^1
        device_list_dialog_layout LinearLayout: device_list_lly
        dialog_add_item Button: submitButton EditText: urlInput topicInput headersInput episodeInput submitButton^1
        dialog_add_subscribe Button: dialog_subscribe_confirm TextView: input_subscribe
        dialog_qr_show ImageView: qr_show
        dialog_rememeber_choice
        dk_layout_control_view Button: tiny LinearLayout: title_panel seek_panel scale ViewGroup: channel_container
            TextView: speed_hint EditText: minute_input second_input FlexboxLayout: speed_container scale_container
            GridLayout: menu ImageView: rotate lock AVLoadingIndicatorView: loading lock^1:FrameLayout
            channel_container^2=title_panel speed_container^1=seek_panel scale_container^1=seek_panel menu^1=scale
        feed_fragment WrapRecyclerView: recycler_view SwipeRefreshLayout: swipe_refresh_layout LinearLayout:
            status_layout TextView: message ImageView: image message^1=status_layout image^1=status_layout
        filter_item TextView: filter_txv
        fragment_home LinearLayout: root_layout channel_list placeholder_view header_layout FlexboxLayout: tag_list
            TextView: header_title SwipeRefreshLayout: home_swipe_refresh header_title^1=header_layout
        fragment_listing WrapRecyclerView: recycler_view LinearLayout: ll_load_refresh_view SwipeRefreshLayout:
            swipe_layout
        fragment_mine LinearLayout: linear1 userContent ll_menu_main ll_menu TextView: user_name enshrineCount
            historyCount newd mine_label ViewGroup: ad ImageView: set mine_icon mine_header AVLoadingIndicatorView:
            ls_loading_ad userContent^1:LinearLayout mine_download^1=ll_menu_main ad^1=ll_menu_main set^1=mine_download
            mine_theme^1=ll_menu mine_label^1:LinearLayout
        fragment_result_list WrapRecyclerView: recycler_view SwipeRefreshLayout: swipe_refresh LinearLayout:
            result_empty_view TextView: status_text ImageView: status_image status_text^1=result_empty_view
            status_image^1=result_empty_view
        fragment_tab LinearLayout: landscapeContainer portraitContainer tabBar indicator bottomBar ViewPager: viewPager
            indicator^1:LinearLayout indicatorView^1=indicator
        fragment_video_list LinearLayout: videolist_title RootLinearLayout videoList video_load_error TextView:
            toolbar_title FlexboxLayout: labelList SwipeRefreshLayout: videoListLoader toolbar_title^1=videolist_title
        header_home TextView: text_view
        history_item TextView: channel_name country_name home_url chnl lgu ImageView: channel_logo play_btn
            LinearLayout: item_container CheckBox: check_box
        item TextView: item_name item_desc ImageView: item_img SwitchCompat: item_switch @item
        item_actionable TextView: source_button
        item_danmu TextView: danmu_date danmu_content
        item_efpack TextView: efTitle efLive efPreview efLabel1 efLabel2 ImageView: efImg efIvIcon LinearLayout:
            efItemParent CheckBox: efCheckbox
        item_episode TextView: text_number sourceText text_number^1
        item_episode_opener TextView: item_name item_name^1
        item_episode_opt TextView: item_title
        item_filter Button: filter_term filter_term^1
        item_history TextView: title @history_item
        item_hot_search TextView: hot_search_text ImageView: hot_search_icon
        item_more TextView: recom_word card_word card_word^1=recom_card
        item_option TextView: options_label @options_label
        item_single_channel ImageView: image_logo TextView: text_channel_name text_episodes text_latest_episode
            LinearLayout: date_container Button: button_schedule text_channel_name^2=card_channel_info
        item_single_date TextView: date_text time_text
        item_single_tag TextView: tag_text
        item_suggest TextView: suggestion_item
        item_task_progress TextView: category pageNum pageSize state Button: button ProgressBar: progress
        item_theme TextView: theme_title theme_info ImageView: theme_color theme_mark LinearLayout: theme_item
        item_tool TextView: tv_tool_title
        item_topic TextView: topic_name total_nums episode_nums toggle_button ImageView: imageView3 LinearLayout:
            videos_layout GridLayout: episode_layout videos_layout^3 episode_layout^3
        itemcustomdialogview TextView: editView Button: itemCustomFinish itemCustomCancel itemCustomFinish^2
        itemview TextView: itemTag SwitchCompat: itemSwitch @itemView
        itemviewdialogview TextView: itemViewEdit editTag Button: itemViewFinish itemViewCancel itemViewFinish^2
        itme_poster ImageView: poster_image favorite_icon TextView: title_text year_text genre_text rating_text
            duration_text GridLayout: source_grid
        layout_cast_cell ImageView: ivCastAvatar TextView: tvCastName tvCastRole @castItem
        layout_controller_control ImageView: lock_button pause_play_button fast_forward fast_rewind next_play
            LinearLayout: bottom_container SeekBar: seekBar TextView: total_time curr_time open_menu ProgressBar:
            bottom_progress ijk_5x5^1:FrameLayout
        layout_fragment_0 TextView: tvGoDetailPage tvHeaderTitle tvSynopsis tvEpisodeCount tvHeaderUrl tvToolbarTitle
            tvDownloadCount ImageView: ivCover ivBack ivDownload ivFavorite ivSettings ivBackground LinearLayout:
            tabContainer infoContainer castContainer recommendContainer topBar mainContainer detailContainer
            landscapeContainer portraitContainer AVLoadingIndicatorView: avLoadingIndicatorView GridLayout: episodeGrid
            recommendGrid ScrollView: scrollView2 rootScroll SwipeRefreshLayout: swipeRefresh FrameLayout: adContainer
            ViewGroup: btnDownload tabContainer^2:HorizontalScrollView detailContainer^1:LinearLayout
            ivDownload^1=btnDownload
        layout_grid_cell TextView: tvEpisodeId ImageView: tvDownloadFlag tvEpisodeId^2
        layout_item_linear TextView: menutext
        layout_listview_footer TextView: text
        layout_notification_bar
        layout_recommendation_cell ImageView: recommendImage TextView: recommendTitle recommendScore
        layout_site_cell TextView: tvSiteType @siteCell
        layout_subscribe_index LinearLayout: bar TextView: action_bar_title textView_sRemarks GridLayout: gridLayout2
            action_bar_title^1=bar
        layout_vod_header LinearLayout: vod_details TextView: vod_name ImageView: vod_cover
        page_header TextView: user_title watch_now ImageView: user_avatar user_header
        page_item TextView: tag_item
        page_list ImageView: videoimg TextView: videotitle videostars videodate @video_item
        page_list_more ImageView: load_more_icon @load_more_video
        pager_tab_item Button: tabBtn
        pannel_filter LinearLayout: av_tabs_container
        playlist_item TextView: playlist_remark playlist_sort_mark playlist_name ImageView: item_reorder_button
            @playlist_item_layout
        recyclerview_item_basic ImageView: image TextView: title line1 line2 line3
        recyclerview_item_cards ImageView: card_image_view TextView: card_title_text card_subtitle_text
        scroll_list_view Button: select_all ImageView: delete_select LinearLayout: layout TextView: name ListView:
            list_view SwipeRefreshLayout: refresh_layout name^1=layout
        splash_container FrameLayout: splash_container LinearLayout: splash_layout
        start_page TextView: project_label
        subscribe_a_row TextView: sb_parent_title sb_parent_major sb_parent_minor SwitchCompat: sb_parent_switch
            @sb_parent
        subscribe_main LinearLayout: title_subscribe subscribe_conjunction TextView: main_sub_title main_sub_level
            ImageView: main_sub_boss_icon main_add_subscribe AVLoadingIndicatorView: sub_loading
        subscribeeditoractivity LinearLayout: head_root TextView: head_title ImageView: back_to_service ListView: list
            head_title^1=head_root back_to_service^1=head_root
        tvmodel DKVideoView: video_view LinearLayout: loading_msg playerPanel errorGroup FrameLayout: controlsLayout
            ImageView: qrImage
        widget_version_dialog TextView: tv_content
        """;

    /**
     * Searched in this order, and the first hit wins. So SearchView resolves to
     * androidx.appcompat.widget.SearchView even though android.widget.SearchView also exists.
     * android.widget and android.view come last as the fallback for framework classes.
     */
    private static final String[] PACKAGES = {"androidx.appcompat.widget.", "androidx.viewpager.widget.",
            "com.google.android.flexbox.", "com.wang.avi.", "com.duma.ld.mylibrary.", "dorralin.pro.Widget.",
            "dorralin.pro.Widget.SwipeView.", "dorralin.pro.Widget.DKVideoPlayer.", "android.widget.", "android.view."};

    @Test
    public void everyLayoutHoldsTheViewsItsCodeLooksUp() throws Exception {
        // Wrapping the application in R.style.AppTheme makes theme attribute references inside the
        // layouts resolve against the app's theme instead of the bare application context.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        String layout = null;
        View root = null;
        Class<?> type = null;
        // layout, root and type are set on earlier lines and read on later ones, so a continuation
        // line carries on with the previous line's layout and class. For example, activity_main's
        // second line checks danmu_list as a LinearLayout.
        for (String line : TABLE.split("\n")) {
            String[] tokens = line.trim().split(" ");
            int i = 0;
            // A layout line is recognised by having no leading space. Only then is the first token
            // taken as the layout name and a new tree inflated.
            if (!line.startsWith(" ")) {
                layout = tokens[i++];
                // Passing a FrameLayout as parent with attachToRoot false lets the root's
                // layout_width and layout_height be read. The returned root stays unattached,
                // though, so its getParent() is null and a walk that goes past it throws.
                root = LayoutInflater.from(context).inflate(id(R.layout.class, layout), new FrameLayout(context), false);
            }
            // i starts at 1 on a layout line, to skip the name, and at 0 on a continuation line.
            for (; i < tokens.length; i++) {
                String token = tokens[i];
                // where names the layout and token in every assertion message, e.g. "fragment_mine
                // set^1=mine_download".
                String where = layout + " " + token;
                // The branches are tried in this order: class header, root id, ancestor rule, and
                // otherwise a plain id. A token such as lock^1:FrameLayout contains a colon but
                // does not end with one, so it reaches the ancestor branch.
                if (token.endsWith(":")) {
                    // Nested classes are written with their binary name, as in
                    // SearchView$SearchAutoComplete, because Class.forName needs the dollar form.
                    type = type(token.substring(0, token.length() - 1));
                } else if (token.startsWith("@")) {
                    // Comparing root.getId() requires the top view itself to carry the id, whereas
                    // findViewById would also accept a descendant.
                    assertEquals(where, id(R.id.class, token.substring(1)), root.getId());
                } else if (token.contains("^")) {
                    // The split gives two or three parts. delete_device_iv^1 becomes
                    // [delete_device_iv, 1], lock^1:FrameLayout becomes [lock, 1, FrameLayout],
                    // and channel_container^2=title_panel becomes [channel_container, 2,
                    // title_panel].
                    String[] parts = token.split("[\\^:=]");
                    // parent starts as the named view itself and is replaced by its ancestors in
                    // the loop below.
                    View parent = root.findViewById(id(R.id.class, parts[0]));
                    assertNotNull(where, parent);
                    // Each step moves one level up. With n of 2, channel_container goes to its
                    // parent and then to that parent's parent, which must carry the id
                    // title_panel.
                    for (int n = Integer.parseInt(parts[1]); n > 0; n--) {
                        parent = (View) parent.getParent();
                    }
                    // Two parts means no class or id follows, so the ancestor reached must be the
                    // very root object that was inflated.
                    if (parts.length == 2) {
                        assertSame(where, root, parent);
                    } else if (token.contains(":")) {
                        assertTrue(where, type(parts[2]).isInstance(parent));
                    } else {
                        // Resource ids are compared, so the ancestor must itself carry that exact
                        // id, not merely contain a view that has it.
                        assertEquals(where, id(R.id.class, parts[2]), parent.getId());
                    }
                } else {
                    // A plain token must be found somewhere in the tree and be an instance of the
                    // last class header, subclasses included. So ViewGroup: webPanel accepts any
                    // kind of ViewGroup.
                    View view = root.findViewById(id(R.id.class, token));
                    assertNotNull(where, view);
                    // The message adds the actual class, so a mismatch shows what the layout
                    // really uses.
                    assertTrue(where + " is a " + view.getClass(), type.isInstance(view));
                }
            }
        }
    }

    /**
     * Reads the static int field of that name from a generated R class; getInt(null) works because
     * the field is static. A missing name throws NoSuchFieldException carrying that name, which
     * fails the test.
     */
    private static int id(Class<?> type, String name) throws Exception {
        return type.getField(name).getInt(null);
    }

    /**
     * Returns the class from the first package where it loads. ClassNotFoundException only moves
     * on to the next package, and if no package matches, an AssertionError names the class.
     */
    private static Class<?> type(String name) {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new AssertionError("no class " + name);
    }
}
