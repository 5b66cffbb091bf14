/*
 * Holds integer IDs for drawable resources as static int fields on a final class that cannot be
 * instantiated. Code reads a field by name and passes the int to Android calls that take a
 * drawable resource ID, such as ImageView.setImageResource or View.setBackgroundResource. Most
 * fields get their value in the declaration, which makes them compile-time constants that the
 * compiler copies into every class that reads them. Thirteen fields are blank finals filled in by
 * the static initializer; these are read at run time, and the first such read initializes this
 * class. The numbers form consecutive runs broken by gaps, so no ID can be derived from another by
 * arithmetic.
 */
package com.kc.openset;

/**
 * The class is final and its only constructor is private, so it is neither subclassed nor
 * instantiated. Every member is a static int read directly as R$drawable.name. The values have to
 * agree with the drawables packaged in the app. An Android lookup given a number that matches no
 * packaged drawable throws Resources.NotFoundException, and one that matches a different entry
 * quietly shows the wrong image.
 */
public final class R$drawable {
    /**
     * From here through abc_vector_test the values run without a break from 0x7f070006 to
     * 0x7f07005b. That is 0x56, or 86, numbers for the 86 fields in between. Each value is one
     * more than the one above, in the alphabetical order of the names.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    /**
     * The numeric suffixes in these names are part of the names, not offsets. The _000 and _015
     * fields hold 0x7f07000b and 0x7f07000c, which differ by 1 although the suffixes differ by 15.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    /**
     * The same holds here: _00001 is 0x7f070013 and _00012 is 0x7f070014, adjacent numbers for
     * suffixes that differ by 11. A frame must be chosen by naming its field.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    /**
     * The 16dp, 36dp and 48dp variants hold 0x7f070027, 0x7f070028 and 0x7f070029. The size in the
     * name does not appear in the value, so picking a size means picking a field, for example
     * through a switch on the wanted size.
     */
    public static final int abc_ic_star_black_16dp = 0x7f070027;
    public static final int abc_ic_star_black_36dp = 0x7f070028;
    public static final int abc_ic_star_black_48dp = 0x7f070029;
    public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
    public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
    public static final int abc_ic_voice_search_api_material = 0x7f07002d;
    /**
     * Each dark/light pair sits one apart with dark first, as 0x7f07002e and 0x7f07002f show. The
     * order follows from the names sorting alphabetically, so a renamed variant could land
     * elsewhere.
     */
    public static final int abc_item_background_holo_dark = 0x7f07002e;
    public static final int abc_item_background_holo_light = 0x7f07002f;
    public static final int abc_list_divider_material = 0x7f070030;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
    public static final int abc_list_focused_holo = 0x7f070032;
    public static final int abc_list_longpressed_holo = 0x7f070033;
    public static final int abc_list_pressed_holo_dark = 0x7f070034;
    public static final int abc_list_pressed_holo_light = 0x7f070035;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
    public static final int abc_list_selector_holo_dark = 0x7f07003a;
    public static final int abc_list_selector_holo_light = 0x7f07003b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
    public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
    public static final int abc_ratingbar_indicator_material = 0x7f07003e;
    public static final int abc_ratingbar_material = 0x7f07003f;
    public static final int abc_ratingbar_small_material = 0x7f070040;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
    public static final int abc_seekbar_thumb_material = 0x7f070046;
    public static final int abc_seekbar_tick_mark_material = 0x7f070047;
    public static final int abc_seekbar_track_material = 0x7f070048;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
    public static final int abc_spinner_textfield_background_material = 0x7f07004a;
    public static final int abc_switch_thumb_material = 0x7f07004b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
    public static final int abc_tab_indicator_material = 0x7f07004d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
    public static final int abc_text_cursor_material = 0x7f07004f;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
    public static final int abc_textfield_search_material = 0x7f07005a;
    /**
     * This is the last field of the first run. The next field jumps to 0x7f070071, so no field
     * here holds 0x7f07005c through 0x7f070070, which are 21 numbers. Stepping one past 0x7f07005b
     * therefore reaches no drawable named in this class.
     */
    public static final int abc_vector_test = 0x7f07005b;
    /**
     * Two adjacent IDs, 0x7f070071 and 0x7f070072. The hide variant sorts and numbers first.
     */
    public static final int avd_hide_password = 0x7f070071;
    public static final int avd_show_password = 0x7f070072;
    /**
     * After a gap of 23 numbers (0x7f070073 to 0x7f070089), the eight btn_ fields take 0x7f07008a
     * through 0x7f070091 without a break. Checkbox states come before radio states because of name
     * order.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f07008a;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07008b;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f07008c;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07008d;
    /**
     * Because the names sort alphabetically, the off state, the off-to-on transition, the on state
     * and the on-to-off transition take four consecutive numbers, 0x7f07008e to 0x7f070091.
     */
    public static final int btn_radio_off_mtrl = 0x7f07008e;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07008f;
    public static final int btn_radio_on_mtrl = 0x7f070090;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070091;
    /**
     * The six design_ fields hold 0x7f070095 through 0x7f07009a. The three numbers 0x7f070092 to
     * 0x7f070094 between this group and the btn_ group belong to no field here.
     */
    public static final int design_bottom_navigation_item_background = 0x7f070095;
    public static final int design_fab_background = 0x7f070096;
    /**
     * The visibility and visibility_off fields are adjacent, 0x7f070097 and 0x7f070098. Toggling
     * between them means choosing one of the two names, not adding or subtracting 1.
     */
    public static final int design_ic_visibility = 0x7f070097;
    public static final int design_ic_visibility_off = 0x7f070098;
    public static final int design_password_eye = 0x7f070099;
    public static final int design_snackbar_background = 0x7f07009a;
    /**
     * The gdt_ fields run without a break from 0x7f0700c4 to 0x7f0700df, which is 28 values for
     * the 28 fields through gdt_ic_volume_on. A wide gap after design_snackbar_background comes
     * before them.
     */
    public static final int gdt_ic_back = 0x7f0700c4;
    public static final int gdt_ic_browse = 0x7f0700c5;
    public static final int gdt_ic_download = 0x7f0700c6;
    public static final int gdt_ic_enter_fullscreen = 0x7f0700c7;
    public static final int gdt_ic_exit_fullscreen = 0x7f0700c8;
    /**
     * The express variants sort into the middle of the gdt_ run, so the paired plain icon sits far
     * away. gdt_ic_express_pause is 0x7f0700cc while gdt_ic_pause is 0x7f0700d7, eleven apart.
     */
    public static final int gdt_ic_express_back_to_port = 0x7f0700c9;
    public static final int gdt_ic_express_close = 0x7f0700ca;
    public static final int gdt_ic_express_enter_fullscreen = 0x7f0700cb;
    public static final int gdt_ic_express_pause = 0x7f0700cc;
    public static final int gdt_ic_express_play = 0x7f0700cd;
    public static final int gdt_ic_express_volume_off = 0x7f0700ce;
    public static final int gdt_ic_express_volume_on = 0x7f0700cf;
    public static final int gdt_ic_gesture_arrow_down = 0x7f0700d0;
    public static final int gdt_ic_gesture_arrow_right = 0x7f0700d1;
    public static final int gdt_ic_gesture_hand = 0x7f0700d2;
    /**
     * The native variants form their own adjacent block from 0x7f0700d3 to 0x7f0700d6.
     * gdt_ic_native_volume_off and gdt_ic_volume_off hold different IDs, 0x7f0700d5 and
     * 0x7f0700de, and are not interchangeable.
     */
    public static final int gdt_ic_native_back = 0x7f0700d3;
    public static final int gdt_ic_native_download = 0x7f0700d4;
    public static final int gdt_ic_native_volume_off = 0x7f0700d5;
    public static final int gdt_ic_native_volume_on = 0x7f0700d6;
    public static final int gdt_ic_pause = 0x7f0700d7;
    public static final int gdt_ic_play = 0x7f0700d8;
    public static final int gdt_ic_progress_thumb_normal = 0x7f0700d9;
    public static final int gdt_ic_replay = 0x7f0700da;
    public static final int gdt_ic_seekbar_background = 0x7f0700db;
    public static final int gdt_ic_seekbar_progress = 0x7f0700dc;
    public static final int gdt_ic_video_detail_close = 0x7f0700dd;
    public static final int gdt_ic_volume_off = 0x7f0700de;
    public static final int gdt_ic_volume_on = 0x7f0700df;
    /**
     * Three ic_mtrl_ fields hold 0x7f070104 to 0x7f070106, alone between two gaps. The next field
     * starts at 0x7f07012f.
     */
    public static final int ic_mtrl_chip_checked_black = 0x7f070104;
    public static final int ic_mtrl_chip_checked_circle = 0x7f070105;
    public static final int ic_mtrl_chip_close_circle = 0x7f070106;
    /**
     * A long unbroken run starts here and continues through ksad_widget_ad_resume_2. It covers
     * 0x7f07012f to 0x7f0702c5, which is 407 values for the 407 fields in between, across the
     * ifly_, jz_, kasd_ and ksad_ prefixes.
     */
    public static final int ifly_ad_background_circle = 0x7f07012f;
    public static final int ifly_ad_btn_pause = 0x7f070130;
    public static final int ifly_ad_btn_start = 0x7f070131;
    public static final int ifly_ad_icon_download = 0x7f070132;
    public static final int ifly_ad_jz_bottom_progress = 0x7f070133;
    public static final int ifly_ad_jz_bottom_seek_progress = 0x7f070134;
    public static final int ifly_ad_jz_bottom_seek_thumb = 0x7f070135;
    /**
     * The pause, play and replay selector fields are consecutive (0x7f070136 to 0x7f070138). Their
     * normal and pressed images sit further down at 0x7f07013e to 0x7f070143, so the groups are
     * not adjacent.
     */
    public static final int ifly_ad_jz_click_pause_selector = 0x7f070136;
    public static final int ifly_ad_jz_click_play_selector = 0x7f070137;
    public static final int ifly_ad_jz_click_replay_selector = 0x7f070138;
    public static final int ifly_ad_jz_close_volume = 0x7f070139;
    public static final int ifly_ad_jz_enlarge = 0x7f07013a;
    /**
     * ifly_ad_jz_loading (0x7f07013b) and the jz_loading field below (0x7f070148) end in the same
     * words but are separate fields with separate values. Code must use the full name it means.
     */
    public static final int ifly_ad_jz_loading = 0x7f07013b;
    public static final int ifly_ad_jz_loading_bg = 0x7f07013c;
    public static final int ifly_ad_jz_open_volume = 0x7f07013d;
    public static final int ifly_ad_jz_pause_normal = 0x7f07013e;
    public static final int ifly_ad_jz_pause_pressed = 0x7f07013f;
    public static final int ifly_ad_jz_play_normal = 0x7f070140;
    public static final int ifly_ad_jz_play_pressed = 0x7f070141;
    public static final int ifly_ad_jz_replay_normal = 0x7f070142;
    public static final int ifly_ad_jz_replay_pressed = 0x7f070143;
    public static final int ifly_ad_jz_seek_thumb_normal = 0x7f070144;
    public static final int ifly_ad_jz_seek_thumb_pressed = 0x7f070145;
    public static final int ifly_ad_jz_shrink = 0x7f070146;
    public static final int ifly_ad_jz_square_bg = 0x7f070147;
    /**
     * These two fields carry on the same run at 0x7f070148 and 0x7f070149, directly after
     * ifly_ad_jz_square_bg at 0x7f070147.
     */
    public static final int jz_loading = 0x7f070148;
    public static final int jz_loading_bg = 0x7f070149;
    /**
     * The kasd_ prefix is used exactly as spelled. It sorts before ksad_, which is why these two
     * take 0x7f07014a and 0x7f07014b ahead of every ksad_ field. A lookup by name has to use this
     * spelling.
     */
    public static final int kasd_news_detail_expand_icon = 0x7f07014a;
    public static final int kasd_news_more_icon = 0x7f07014b;
    /**
     * The ksad_ fields occupy 0x7f07014c through 0x7f0702c5, which is 378 values for the 378
     * fields ending at ksad_widget_ad_resume_2, each one more than the last.
     */
    public static final int ksad_ad_dislike_bottom = 0x7f07014c;
    public static final int ksad_ad_dislike_gray = 0x7f07014d;
    public static final int ksad_ad_dislike_white = 0x7f07014e;
    public static final int ksad_ad_label = 0x7f07014f;
    public static final int ksad_ad_label_white = 0x7f070150;
    public static final int ksad_app_download_icon = 0x7f070151;
    public static final int ksad_app_score_gray = 0x7f070152;
    public static final int ksad_app_score_half = 0x7f070153;
    public static final int ksad_app_score_yellow = 0x7f070154;
    public static final int ksad_arrow_left = 0x7f070155;
    public static final int ksad_author_live_tip = 0x7f070156;
    public static final int ksad_bottom_ad_tag_icon = 0x7f070157;
    public static final int ksad_bottom_adtag_bg = 0x7f070158;
    public static final int ksad_btn_arrow_gray = 0x7f070159;
    public static final int ksad_btn_arrow_light = 0x7f07015a;
    public static final int ksad_comment_bottom_ad_bg = 0x7f07015b;
    /**
     * Many ksad_ images come in a plain and a _night form that sort next to each other, such as
     * 0x7f07015b here and 0x7f07015c below. Switching themes means choosing the other field, not
     * adding 1.
     */
    public static final int ksad_comment_bottom_ad_night_bg = 0x7f07015c;
    public static final int ksad_comment_bottom_ad_panel_close_img = 0x7f07015d;
    public static final int ksad_comment_bottom_ad_panel_close_img_night = 0x7f07015e;
    public static final int ksad_comment_bottom_link_btn_bg = 0x7f07015f;
    public static final int ksad_compliance_view_bg = 0x7f070160;
    public static final int ksad_content_ad_dislike_bottom = 0x7f070161;
    public static final int ksad_content_aggregate_close_btn = 0x7f070162;
    public static final int ksad_content_alliance_detail_bottom_bg = 0x7f070163;
    public static final int ksad_content_detail_wallpaper_enter_bg = 0x7f070164;
    public static final int ksad_content_feed_home_item_bg = 0x7f070165;
    public static final int ksad_content_feed_item_close = 0x7f070166;
    public static final int ksad_content_feed_item_close_night = 0x7f070167;
    public static final int ksad_content_feed_item_video_bottom_bg = 0x7f070168;
    public static final int ksad_content_feed_item_video_dislike_img = 0x7f070169;
    public static final int ksad_content_feed_item_video_play_img = 0x7f07016a;
    public static final int ksad_content_feed_item_video_title_bg = 0x7f07016b;
    public static final int ksad_content_feed_play = 0x7f07016c;
    public static final int ksad_content_feed_right_arrow = 0x7f07016d;
    public static final int ksad_content_gray_bg = 0x7f07016e;
    public static final int ksad_content_logo_bg = 0x7f07016f;
    public static final int ksad_content_more_report_dislike_content_item_bg = 0x7f070170;
    public static final int ksad_content_more_report_dislike_content_item_bg_night = 0x7f070171;
    public static final int ksad_content_navi_back = 0x7f070172;
    public static final int ksad_content_network_error = 0x7f070173;
    public static final int ksad_convert_app_icon_blank = 0x7f070174;
    public static final int ksad_convert_app_icon_white = 0x7f070175;
    public static final int ksad_convert_app_small_icon_blue = 0x7f070176;
    public static final int ksad_convert_h5_icon_blank = 0x7f070177;
    public static final int ksad_convert_h5_icon_white = 0x7f070178;
    public static final int ksad_convert_h5_small_icon_blue = 0x7f070179;
    public static final int ksad_coupon_entry_close_img = 0x7f07017a;
    /**
     * The five status fields are consecutive from 0x7f07017b, so status n equals 0x7f07017b + n
     * only for n from 0 to 4. For example, 3 gives 0x7f07017e. An n of 5 would give 0x7f070180,
     * which is ksad_default_ad_author_icon, not a status image.
     */
    public static final int ksad_coupon_entry_status_0 = 0x7f07017b;
    public static final int ksad_coupon_entry_status_1 = 0x7f07017c;
    public static final int ksad_coupon_entry_status_2 = 0x7f07017d;
    public static final int ksad_coupon_entry_status_3 = 0x7f07017e;
    public static final int ksad_coupon_entry_status_4 = 0x7f07017f;
    public static final int ksad_default_ad_author_icon = 0x7f070180;
    public static final int ksad_default_app_icon = 0x7f070181;
    public static final int ksad_dialog_left_button_bg = 0x7f070182;
    public static final int ksad_dialog_panel_bg = 0x7f070183;
    public static final int ksad_dialog_right_button_bg = 0x7f070184;
    public static final int ksad_download_progress_mask_bg = 0x7f070185;
    public static final int ksad_draw_bottom_bg = 0x7f070186;
    public static final int ksad_draw_card_close = 0x7f070187;
    public static final int ksad_draw_card_white_bg = 0x7f070188;
    public static final int ksad_draw_concert_light_bg = 0x7f070189;
    public static final int ksad_draw_convert_light_press = 0x7f07018a;
    public static final int ksad_draw_convert_light_unpress = 0x7f07018b;
    public static final int ksad_draw_convert_normal_bg = 0x7f07018c;
    public static final int ksad_draw_download_progress = 0x7f07018d;
    public static final int ksad_draw_float_white_bg = 0x7f07018e;
    public static final int ksad_duration_bg = 0x7f07018f;
    public static final int ksad_ec_new_good_left_icon = 0x7f070190;
    public static final int ksad_ec_new_good_right_icon = 0x7f070191;
    public static final int ksad_edittext_background = 0x7f070192;
    public static final int ksad_emotion_loading = 0x7f070193;
    public static final int ksad_enter_5_like = 0x7f070194;
    public static final int ksad_entry_5_video_bg = 0x7f070195;
    public static final int ksad_entry_arrow = 0x7f070196;
    public static final int ksad_entry_bg_black = 0x7f070197;
    public static final int ksad_entry_bg_black_pressed = 0x7f070198;
    /**
     * The base, _pressed and _selector forms sort in that order and take 0x7f070197, 0x7f070198
     * and 0x7f070199. The same three-step layout repeats for the gray entries below.
     */
    public static final int ksad_entry_bg_black_selector = 0x7f070199;
    public static final int ksad_entry_bg_gray = 0x7f07019a;
    public static final int ksad_entry_bg_gray_pressed = 0x7f07019b;
    public static final int ksad_entry_bg_gray_selector = 0x7f07019c;
    public static final int ksad_entry_blur_def_bg = 0x7f07019d;
    public static final int ksad_entry_item_ad_button_bg = 0x7f07019e;
    public static final int ksad_entry_item_ad_button_bg_selector = 0x7f07019f;
    public static final int ksad_entry_item_ad_button_focus_bg = 0x7f0701a0;
    public static final int ksad_entry_item_ad_button_focus_pressed_bg = 0x7f0701a1;
    public static final int ksad_entry_like = 0x7f0701a2;
    public static final int ksad_entry_play = 0x7f0701a3;
    public static final int ksad_entry_play_pressed = 0x7f0701a4;
    public static final int ksad_entry_play_selector = 0x7f0701a5;
    public static final int ksad_entrybig_play = 0x7f0701a6;
    public static final int ksad_entrybig_play_pressed = 0x7f0701a7;
    public static final int ksad_entrybig_play_selector = 0x7f0701a8;
    /**
     * The digit inside these names is not a count in the value: entryitem4 is 0x7f0701a9 and
     * entryitem5 is 0x7f0701aa.
     */
    public static final int ksad_entryitem4_play = 0x7f0701a9;
    public static final int ksad_entryitem5_play = 0x7f0701aa;
    public static final int ksad_entryitem_top_bg = 0x7f0701ab;
    public static final int ksad_entrytitle_arrow = 0x7f0701ac;
    public static final int ksad_entrytitle_arrow_night = 0x7f0701ad;
    public static final int ksad_feed_app_download_before_bg = 0x7f0701ae;
    public static final int ksad_feed_download_progress = 0x7f0701af;
    public static final int ksad_feed_immerse_image_bg = 0x7f0701b0;
    public static final int ksad_feed_item_cover_bg = 0x7f0701b1;
    /**
     * The day and night cover images alternate in pairs: 0x7f0701b1 with 0x7f0701b2, 0x7f0701b3
     * with 0x7f0701b4, and 0x7f0701b5 with 0x7f0701b6.
     */
    public static final int ksad_feed_item_cover_bg_night = 0x7f0701b2;
    public static final int ksad_feed_item_cover_large_bg = 0x7f0701b3;
    public static final int ksad_feed_item_cover_large_bg_night = 0x7f0701b4;
    public static final int ksad_feed_item_cover_small_bg = 0x7f0701b5;
    public static final int ksad_feed_item_cover_small_bg_night = 0x7f0701b6;
    /**
     * The idle and finish button images interleave their _night, _normal and _selected variants by
     * name order, so no fixed offset links a state to its night form. For example, idle_bg is
     * 0x7f0701ba and idle_bg_night 0x7f0701bb, but idle_normal_bg_night is 0x7f0701bd.
     */
    public static final int ksad_feed_item_covert_btn_finish_bg = 0x7f0701b7;
    public static final int ksad_feed_item_covert_btn_finish_normal_bg = 0x7f0701b8;
    public static final int ksad_feed_item_covert_btn_finish_selected_bg = 0x7f0701b9;
    public static final int ksad_feed_item_covert_btn_idle_bg = 0x7f0701ba;
    public static final int ksad_feed_item_covert_btn_idle_bg_night = 0x7f0701bb;
    public static final int ksad_feed_item_covert_btn_idle_normal_bg = 0x7f0701bc;
    public static final int ksad_feed_item_covert_btn_idle_normal_bg_night = 0x7f0701bd;
    public static final int ksad_feed_item_covert_btn_idle_selected_bg = 0x7f0701be;
    public static final int ksad_feed_item_covert_btn_idle_selected_bg_night = 0x7f0701bf;
    public static final int ksad_feed_item_single_large_covert_btn_bg = 0x7f0701c0;
    public static final int ksad_feed_item_single_large_covert_btn_normal_bg = 0x7f0701c1;
    public static final int ksad_feed_item_single_large_covert_btn_selected_bg = 0x7f0701c2;
    public static final int ksad_feed_wallpaper_like_selected = 0x7f0701c3;
    public static final int ksad_feed_wallpaper_like_unselected = 0x7f0701c4;
    public static final int ksad_feed_wallpaper_video_like_item = 0x7f0701c5;
    public static final int ksad_feedback_submit_btn_gb = 0x7f0701c6;
    public static final int ksad_feedback_submit_btn_gb_pressed = 0x7f0701c7;
    public static final int ksad_feedback_submit_btn_gb_selector = 0x7f0701c8;
    public static final int ksad_front_page_close = 0x7f0701c9;
    public static final int ksad_front_page_float_close = 0x7f0701ca;
    public static final int ksad_func_button_media_share = 0x7f0701cb;
    public static final int ksad_func_button_media_share_night = 0x7f0701cc;
    public static final int ksad_func_button_photo_report_dislike = 0x7f0701cd;
    public static final int ksad_func_button_photo_report_dislike_night = 0x7f0701ce;
    public static final int ksad_func_button_photo_report_dislike_panel_close = 0x7f0701cf;
    public static final int ksad_func_button_photo_report_dislike_panel_close_night = 0x7f0701d0;
    /**
     * photo_share_2 (0x7f0701d1) and photo_share_night (0x7f0701d2) are neighbours only because of
     * name order. The day counterpart of the night image is this _2 field, which is not named to
     * match.
     */
    public static final int ksad_func_button_photo_share_2 = 0x7f0701d1;
    public static final int ksad_func_button_photo_share_night = 0x7f0701d2;
    public static final int ksad_h5_detail_icon = 0x7f0701d3;
    public static final int ksad_home_banner_ad_link_btn = 0x7f0701d4;
    public static final int ksad_home_banner_ad_link_btn_v2 = 0x7f0701d5;
    public static final int ksad_home_banner_bg = 0x7f0701d6;
    public static final int ksad_home_banner_close_img = 0x7f0701d7;
    public static final int ksad_home_feed_item_like_icon = 0x7f0701d8;
    public static final int ksad_home_tab_color = 0x7f0701d9;
    public static final int ksad_horizontal_back_btn = 0x7f0701da;
    public static final int ksad_horizontal_detail_ad_close = 0x7f0701db;
    public static final int ksad_horizontal_detail_bottom_bg = 0x7f0701dc;
    public static final int ksad_horizontal_detail_item_video_watch_item = 0x7f0701dd;
    public static final int ksad_horizontal_detail_kuaikandian_water_mark = 0x7f0701de;
    public static final int ksad_horizontal_detail_related_cover_bg = 0x7f0701df;
    public static final int ksad_horizontal_detail_top_bg = 0x7f0701e0;
    public static final int ksad_horizontal_detail_video_bottom_progress_thumb = 0x7f0701e1;
    public static final int ksad_horizontal_detail_video_error_btn_bg = 0x7f0701e2;
    public static final int ksad_horizontal_detail_video_feed_divider_bg = 0x7f0701e3;
    public static final int ksad_horizontal_detail_video_pause_img = 0x7f0701e4;
    public static final int ksad_horizontal_detail_video_play_img = 0x7f0701e5;
    public static final int ksad_horizontal_detail_video_progress_bg = 0x7f0701e6;
    public static final int ksad_horizontal_detail_video_related_arrow = 0x7f0701e7;
    public static final int ksad_horizontal_detail_video_related_divider_bg = 0x7f0701e8;
    public static final int ksad_horizontal_detail_video_replay_img = 0x7f0701e9;
    public static final int ksad_horizontal_feed_item_video_like_item_like = 0x7f0701ea;
    public static final int ksad_horizontal_feed_item_video_like_item_unlike = 0x7f0701eb;
    public static final int ksad_horizontal_feed_item_video_watch_item = 0x7f0701ec;
    public static final int ksad_horizontal_feed_news_divider_bg = 0x7f0701ed;
    public static final int ksad_horizontal_video_like_item = 0x7f0701ee;
    public static final int ksad_ic_ad_logo_weak = 0x7f0701ef;
    public static final int ksad_ic_arrow_right = 0x7f0701f0;
    public static final int ksad_ic_relate_vide_play = 0x7f0701f1;
    public static final int ksad_ic_shopping = 0x7f0701f2;
    public static final int ksad_icon_ad_logo = 0x7f0701f3;
    public static final int ksad_install_tips_bg = 0x7f0701f4;
    public static final int ksad_install_tips_btn_install_bg = 0x7f0701f5;
    public static final int ksad_install_tips_ic_close = 0x7f0701f6;
    public static final int ksad_interstitial_actionbar_app_progress = 0x7f0701f7;
    public static final int ksad_interstitial_btn_bg = 0x7f0701f8;
    public static final int ksad_interstitial_btn_voice = 0x7f0701f9;
    public static final int ksad_interstitial_close = 0x7f0701fa;
    public static final int ksad_interstitial_mute = 0x7f0701fb;
    public static final int ksad_interstitial_unmute = 0x7f0701fc;
    public static final int ksad_interstitial_video_play = 0x7f0701fd;
    public static final int ksad_live_current_introduce_goods_left_icon = 0x7f0701fe;
    public static final int ksad_live_end_logo = 0x7f0701ff;
    public static final int ksad_live_goods_bg = 0x7f070200;
    public static final int ksad_live_goods_cover_bg = 0x7f070201;
    public static final int ksad_live_goods_item_button_bg = 0x7f070202;
    public static final int ksad_live_goods_item_index_tag_bg = 0x7f070203;
    public static final int ksad_live_goods_item_introducing_tag_bg = 0x7f070204;
    public static final int ksad_live_goods_item_playback_button_bg = 0x7f070205;
    public static final int ksad_live_kwai_logo = 0x7f070206;
    public static final int ksad_live_playback_back_live_container_bg = 0x7f070207;
    public static final int ksad_live_playback_back_live_icon = 0x7f070208;
    public static final int ksad_live_shop_yellow_car = 0x7f070209;
    public static final int ksad_live_top_back = 0x7f07020a;
    public static final int ksad_live_top_logo = 0x7f07020b;
    /**
     * Names sort as text, so ksad_loading_10 (0x7f07020e) falls between ksad_loading_1
     * (0x7f07020d) and ksad_loading_2 (0x7f07020f). Frame n is therefore not 0x7f07020d + (n - 1):
     * with n = 2 that formula gives 0x7f07020e, the tenth frame. An ordered animation needs the
     * fields listed by name in frame order.
     */
    public static final int ksad_loading = 0x7f07020c;
    public static final int ksad_loading_1 = 0x7f07020d;
    public static final int ksad_loading_10 = 0x7f07020e;
    public static final int ksad_loading_2 = 0x7f07020f;
    public static final int ksad_loading_3 = 0x7f070210;
    public static final int ksad_loading_4 = 0x7f070211;
    public static final int ksad_loading_5 = 0x7f070212;
    public static final int ksad_loading_6 = 0x7f070213;
    public static final int ksad_loading_7 = 0x7f070214;
    public static final int ksad_loading_8 = 0x7f070215;
    public static final int ksad_loading_9 = 0x7f070216;
    /**
     * The loading frames end at ksad_loading_9 (0x7f070216), and the unrelated button backgrounds
     * carry on at 0x7f070217. Stepping past frame 9 by arithmetic reaches a different drawable.
     */
    public static final int ksad_loading_btn_bg = 0x7f070217;
    public static final int ksad_loading_btn_rect_bg = 0x7f070218;
    public static final int ksad_loading_entry = 0x7f070219;
    public static final int ksad_login_back = 0x7f07021a;
    public static final int ksad_logo_gray = 0x7f07021b;
    public static final int ksad_logo_white = 0x7f07021c;
    public static final int ksad_look_related_close_btn = 0x7f07021d;
    public static final int ksad_lookmore_black_bg = 0x7f07021e;
    public static final int ksad_message_toast_2_bg = 0x7f07021f;
    public static final int ksad_message_toast_bg = 0x7f070220;
    public static final int ksad_native_video_duration_bg = 0x7f070221;
    public static final int ksad_nav_btn_back_white_normal = 0x7f070222;
    public static final int ksad_nav_btn_back_white_shadow = 0x7f070223;
    public static final int ksad_navi_back_selector = 0x7f070224;
    public static final int ksad_navi_close_selector = 0x7f070225;
    public static final int ksad_navigation_back = 0x7f070226;
    public static final int ksad_navigation_back_pressed = 0x7f070227;
    public static final int ksad_navigation_close = 0x7f070228;
    public static final int ksad_navigation_close_pressed = 0x7f070229;
    /**
     * The doubled underscore is part of the field name and has to appear as written wherever it is
     * referenced.
     */
    public static final int ksad_new_goods_up_buy__icon = 0x7f07022a;
    public static final int ksad_news_back_icon = 0x7f07022b;
    public static final int ksad_news_detail_expand_bg = 0x7f07022c;
    public static final int ksad_news_web_expand_bg = 0x7f07022d;
    public static final int ksad_notification_control_btn_bg_checked = 0x7f07022e;
    public static final int ksad_notification_control_btn_bg_unchecked = 0x7f07022f;
    public static final int ksad_notification_default_icon = 0x7f070230;
    public static final int ksad_notification_install_bg = 0x7f070231;
    public static final int ksad_notification_progress = 0x7f070232;
    public static final int ksad_notification_small_icon = 0x7f070233;
    public static final int ksad_page_close = 0x7f070234;
    public static final int ksad_page_loading_error_retry_dark_bg = 0x7f070235;
    public static final int ksad_page_loading_error_retry_light_bg = 0x7f070236;
    public static final int ksad_page_loading_network_error = 0x7f070237;
    public static final int ksad_patch_ad_actionbar_bg = 0x7f070238;
    public static final int ksad_patch_ad_close_btn = 0x7f070239;
    public static final int ksad_photo_bottom_panel_bg = 0x7f07023a;
    public static final int ksad_photo_bottom_panel_night_bg = 0x7f07023b;
    public static final int ksad_photo_comment_ad_item_link_img = 0x7f07023c;
    public static final int ksad_photo_comment_ad_item_link_img_night = 0x7f07023d;
    public static final int ksad_photo_comment_button_2 = 0x7f07023e;
    public static final int ksad_photo_comment_button_bg = 0x7f07023f;
    public static final int ksad_photo_comment_button_normal = 0x7f070240;
    public static final int ksad_photo_comment_button_pressed = 0x7f070241;
    public static final int ksad_photo_comment_item_self = 0x7f070242;
    public static final int ksad_photo_comment_like_button_2_normal = 0x7f070243;
    public static final int ksad_photo_comment_like_button_2_selected = 0x7f070244;
    public static final int ksad_photo_comment_list_panel_close_btn_night = 0x7f070245;
    public static final int ksad_photo_comment_list_panel_close_btn_normal = 0x7f070246;
    public static final int ksad_photo_default_author_icon = 0x7f070247;
    public static final int ksad_photo_default_author_icon_2 = 0x7f070248;
    public static final int ksad_photo_detail_bottom_mask_bg = 0x7f070249;
    public static final int ksad_photo_detail_top_mask_bg = 0x7f07024a;
    public static final int ksad_photo_hot_bg = 0x7f07024b;
    public static final int ksad_photo_hot_enter_label = 0x7f07024c;
    public static final int ksad_photo_like_button_2_normal = 0x7f07024d;
    public static final int ksad_photo_like_button_2_selected = 0x7f07024e;
    public static final int ksad_photo_look_related_bottom_button = 0x7f07024f;
    public static final int ksad_photo_more_button_2_bg = 0x7f070250;
    public static final int ksad_photo_more_button_bg = 0x7f070251;
    public static final int ksad_photo_more_button_normal = 0x7f070252;
    public static final int ksad_photo_more_button_pressed = 0x7f070253;
    public static final int ksad_photo_related_cover_bg = 0x7f070254;
    public static final int ksad_photo_video_play_icon = 0x7f070255;
    public static final int ksad_photo_video_play_icon_2 = 0x7f070256;
    public static final int ksad_profile_author_icon = 0x7f070257;
    public static final int ksad_profile_like_icon = 0x7f070258;
    public static final int ksad_profile_nav_btn_back_shadow = 0x7f070259;
    public static final int ksad_profile_nav_btn_back_white = 0x7f07025a;
    public static final int ksad_profile_watched_icon = 0x7f07025b;
    public static final int ksad_progress_panel_bg = 0x7f07025c;
    /**
     * The spelling "realted" is the name as it stands and decides its place. It sorts before
     * "related", giving 0x7f07025d ahead of ksad_related_item_bottom_bg at 0x7f07025e.
     */
    public static final int ksad_realted_video_cover_bg = 0x7f07025d;
    public static final int ksad_related_item_bottom_bg = 0x7f07025e;
    public static final int ksad_related_panel_bg = 0x7f07025f;
    public static final int ksad_reward_apk_rating_bar = 0x7f070260;
    public static final int ksad_reward_apk_stars_divider = 0x7f070261;
    public static final int ksad_reward_apk_tags_divider = 0x7f070262;
    public static final int ksad_reward_call_bg = 0x7f070263;
    public static final int ksad_reward_card_bg = 0x7f070264;
    public static final int ksad_reward_card_tag_bg = 0x7f070265;
    public static final int ksad_reward_dialog_image = 0x7f070266;
    public static final int ksad_reward_icon_detail = 0x7f070267;
    public static final int ksad_reward_icon_end = 0x7f070268;
    public static final int ksad_reward_install_btn_bg = 0x7f070269;
    public static final int ksad_reward_step_big_icon_forground = 0x7f07026a;
    public static final int ksad_reward_step_icon_bg_unchecked = 0x7f07026b;
    public static final int ksad_reward_step_icon_checked = 0x7f07026c;
    public static final int ksad_reward_task_dialog_bg = 0x7f07026d;
    public static final int ksad_round_light = 0x7f07026e;
    public static final int ksad_sdk_logo = 0x7f07026f;
    public static final int ksad_skip_view_bg = 0x7f070270;
    public static final int ksad_slide_profile_corner_left_bottom = 0x7f070271;
    public static final int ksad_slide_profile_corner_left_top = 0x7f070272;
    public static final int ksad_slide_profile_corner_right_bottom = 0x7f070273;
    public static final int ksad_slide_profile_corner_right_top = 0x7f070274;
    public static final int ksad_slide_profile_item_bg = 0x7f070275;
    public static final int ksad_slide_profile_item_bg_normal = 0x7f070276;
    public static final int ksad_slide_profile_item_bg_selected = 0x7f070277;
    public static final int ksad_slide_profile_item_play_icon = 0x7f070278;
    public static final int ksad_slide_profile_pause = 0x7f070279;
    public static final int ksad_slide_profile_play = 0x7f07027a;
    public static final int ksad_splash_actionbar_bg = 0x7f07027b;
    public static final int ksad_splash_logo = 0x7f07027c;
    public static final int ksad_splash_logo_bg = 0x7f07027d;
    public static final int ksad_splash_mute = 0x7f07027e;
    public static final int ksad_splash_mute_pressed = 0x7f07027f;
    public static final int ksad_splash_preload = 0x7f070280;
    public static final int ksad_splash_sound_selector = 0x7f070281;
    public static final int ksad_splash_unmute = 0x7f070282;
    public static final int ksad_splash_unmute_pressed = 0x7f070283;
    public static final int ksad_splash_vplus_close = 0x7f070284;
    public static final int ksad_star_checked = 0x7f070285;
    public static final int ksad_star_unchecked = 0x7f070286;
    public static final int ksad_toast_text = 0x7f070287;
    /**
     * The three trend list logos are consecutive, 0x7f070288 to 0x7f07028a, so logo k equals
     * 0x7f070287 + k only for k from 1 to 3. With k = 4 the result would be 0x7f07028b, the panel
     * background.
     */
    public static final int ksad_trend_list_logo_1 = 0x7f070288;
    public static final int ksad_trend_list_logo_2 = 0x7f070289;
    public static final int ksad_trend_list_logo_3 = 0x7f07028a;
    public static final int ksad_trend_list_panel_bg = 0x7f07028b;
    public static final int ksad_trend_list_panel_close_button = 0x7f07028c;
    public static final int ksad_trend_panel_item_cover_bg = 0x7f07028d;
    public static final int ksad_trend_title_bg = 0x7f07028e;
    public static final int ksad_trends_rolling_bg = 0x7f07028f;
    public static final int ksad_trends_rolling_up_arrow = 0x7f070290;
    public static final int ksad_tube_detail_tag_bg = 0x7f070291;
    public static final int ksad_tube_enter_arrow = 0x7f070292;
    public static final int ksad_tube_enter_icon = 0x7f070293;
    public static final int ksad_tube_episode_cover_bg = 0x7f070294;
    public static final int ksad_tube_episode_more_button = 0x7f070295;
    public static final int ksad_tube_fragment_loading_masker = 0x7f070296;
    public static final int ksad_tube_hot_episode_name_right_drawable = 0x7f070297;
    public static final int ksad_tube_name_shape_circle = 0x7f070298;
    public static final int ksad_tube_trend_episode_cover_marker_bg = 0x7f070299;
    public static final int ksad_tube_trend_title_drawable = 0x7f07029a;
    public static final int ksad_universal_icon_closepanel_grey_s_normal = 0x7f07029b;
    public static final int ksad_video_actionbar_app_progress = 0x7f07029c;
    public static final int ksad_video_actionbar_cover_bg = 0x7f07029d;
    public static final int ksad_video_actionbar_cover_normal = 0x7f07029e;
    public static final int ksad_video_actionbar_cover_pressed = 0x7f07029f;
    public static final int ksad_video_actionbar_h5_bg = 0x7f0702a0;
    public static final int ksad_video_app_12_bg = 0x7f0702a1;
    public static final int ksad_video_app_16_bg = 0x7f0702a2;
    public static final int ksad_video_app_20_bg = 0x7f0702a3;
    public static final int ksad_video_btn_bg = 0x7f0702a4;
    public static final int ksad_video_closedialog_bg = 0x7f0702a5;
    public static final int ksad_video_install_bg = 0x7f0702a6;
    public static final int ksad_video_play = 0x7f0702a7;
    public static final int ksad_video_play_continue_bg = 0x7f0702a8;
    public static final int ksad_video_player_back_btn = 0x7f0702a9;
    public static final int ksad_video_player_exit_fullscreen_btn = 0x7f0702aa;
    public static final int ksad_video_player_fullscreen_btn = 0x7f0702ab;
    public static final int ksad_video_player_pause_btn = 0x7f0702ac;
    public static final int ksad_video_player_pause_center = 0x7f0702ad;
    public static final int ksad_video_player_play_btn = 0x7f0702ae;
    public static final int ksad_video_player_play_center = 0x7f0702af;
    public static final int ksad_video_progress = 0x7f0702b0;
    public static final int ksad_video_progress_normal = 0x7f0702b1;
    public static final int ksad_video_reward_icon = 0x7f0702b2;
    public static final int ksad_video_seek_line = 0x7f0702b3;
    public static final int ksad_video_seek_thumb = 0x7f0702b4;
    public static final int ksad_video_skip_icon = 0x7f0702b5;
    public static final int ksad_video_sound_close = 0x7f0702b6;
    public static final int ksad_video_sound_open = 0x7f0702b7;
    public static final int ksad_video_sound_selector = 0x7f0702b8;
    public static final int ksad_video_water_mark_icon = 0x7f0702b9;
    public static final int ksad_wallpaper_icon = 0x7f0702ba;
    public static final int ksad_water_logo = 0x7f0702bb;
    public static final int ksad_web_exit_intercept_dialog_bg = 0x7f0702bc;
    public static final int ksad_web_exit_intercept_negative_btn_bg = 0x7f0702bd;
    public static final int ksad_web_exit_intercept_positive_btn_bg = 0x7f0702be;
    public static final int ksad_web_tip_bar_close_button = 0x7f0702bf;
    public static final int ksad_webview_titlebar_back = 0x7f0702c0;
    public static final int ksad_webview_titlebar_back_normal = 0x7f0702c1;
    /**
     * These four fields close the long run at 0x7f0702c2 to 0x7f0702c5. No field here holds
     * 0x7f0702c6 through 0x7f0702cc, seven numbers.
     */
    public static final int ksad_widget_ad_ongoing_1 = 0x7f0702c2;
    public static final int ksad_widget_ad_ongoing_2 = 0x7f0702c3;
    public static final int ksad_widget_ad_resume_1 = 0x7f0702c4;
    public static final int ksad_widget_ad_resume_2 = 0x7f0702c5;
    /**
     * The mobad_ fields hold 0x7f0702cd to 0x7f0702d3, seven consecutive values. The spelling
     * "cancle" in two of the names is used as it stands.
     */
    public static final int mobad_back = 0x7f0702cd;
    public static final int mobad_bg_btn = 0x7f0702ce;
    public static final int mobad_bg_cancle = 0x7f0702cf;
    public static final int mobad_border_btn = 0x7f0702d0;
    public static final int mobad_border_line = 0x7f0702d1;
    public static final int mobad_cancle = 0x7f0702d2;
    public static final int mobad_close = 0x7f0702d3;
    /**
     * A nine-number gap, 0x7f0702d4 to 0x7f0702dc, separates this field from mobad_close.
     * navigation_empty_icon follows at 0x7f0702de.
     */
    public static final int mtrl_tabs_default_indicator = 0x7f0702dd;
    public static final int navigation_empty_icon = 0x7f0702de;
    /**
     * 0x7f0702df is skipped between navigation_empty_icon and this field. The twelve notification
     * entries then run 0x7f0702e0 to 0x7f0702eb without a break.
     */
    public static final int notification_action_background = 0x7f0702e0;
    public static final int notification_bg = 0x7f0702e1;
    public static final int notification_bg_low = 0x7f0702e2;
    public static final int notification_bg_low_normal = 0x7f0702e3;
    public static final int notification_bg_low_pressed = 0x7f0702e4;
    public static final int notification_bg_normal = 0x7f0702e5;
    public static final int notification_bg_normal_pressed = 0x7f0702e6;
    public static final int notification_icon_background = 0x7f0702e7;
    public static final int notification_template_icon_bg = 0x7f0702e8;
    public static final int notification_template_icon_low_bg = 0x7f0702e9;
    public static final int notification_tile_bg = 0x7f0702ea;
    public static final int notify_panel_notification_icon_bg = 0x7f0702eb;
    /**
     * The od_ fields take 0x7f0702ec to 0x7f0702f0 and lead straight into the oset_ run, with no
     * gap between them.
     */
    public static final int od_background_circle = 0x7f0702ec;
    public static final int od_background_time = 0x7f0702ed;
    public static final int od_down = 0x7f0702ee;
    public static final int od_jump = 0x7f0702ef;
    public static final int od_time_round = 0x7f0702f0;
    /**
     * The 65 oset_ fields cover 0x7f0702f1 through 0x7f070331, one value each. 52 of them are set
     * in their declarations and 13 in the static initializer below, and the two groups interleave
     * so the sequence stays unbroken.
     */
    public static final int oset_ad_label_gray = 0x7f0702f1;
    public static final int oset_back = 0x7f0702f2;
    public static final int oset_background_ad = 0x7f0702f3;
    public static final int oset_background_time = 0x7f0702f4;
    /**
     * This field has no initializer, so it is a blank final that the static initializer must
     * assign exactly once. It is not a compile-time constant, so it cannot be a switch case label
     * or an annotation value. Readers fetch it at run time rather than having the number copied
     * in. Its value, 0x7f0702f5, fits between oset_background_time and oset_bg_constellatory.
     */
    public static final int oset_baiyang;
    public static final int oset_bg_constellatory = 0x7f0702f6;
    public static final int oset_bg_dialog_rule = 0x7f0702f7;
    public static final int oset_bg_item_weather = 0x7f0702f8;
    public static final int oset_bg_round_black = 0x7f0702f9;
    public static final int oset_bg_round_width = 0x7f0702fa;
    public static final int oset_bg_search = 0x7f0702fb;
    public static final int oset_bg_task_btn_check = 0x7f0702fc;
    /**
     * This is a blank final like oset_baiyang. Its value, 0x7f0702fd, falls between
     * oset_bg_task_btn_check (0x7f0702fc) and oset_bg_task_center_benefits (0x7f0702fe), keeping
     * the run unbroken.
     */
    public static final int oset_bg_task_btn_uncheck;
    public static final int oset_bg_task_center_benefits = 0x7f0702fe;
    public static final int oset_bg_task_center_module = 0x7f0702ff;
    public static final int oset_bg_task_center_top = 0x7f070300;
    public static final int oset_bg_video = 0x7f070301;
    public static final int oset_bg_weather_btn_one = 0x7f070302;
    public static final int oset_bg_weather_btn_three = 0x7f070303;
    public static final int oset_bg_weather_btn_two = 0x7f070304;
    public static final int oset_bg_xmly_left_progress = 0x7f070305;
    public static final int oset_bg_xmly_search = 0x7f070306;
    public static final int oset_bg_yd_ad_down = 0x7f070307;
    /**
     * This is a blank final, assigned 0x7f070308 in the static block. That places it between
     * oset_bg_yd_ad_down (0x7f070307) and oset_close (0x7f070309).
     */
    public static final int oset_chunv;
    public static final int oset_close = 0x7f070309;
    public static final int oset_constellatory_bg = 0x7f07030a;
    public static final int oset_constellatory_bg_one = 0x7f07030b;
    public static final int oset_constellatory_bg_two = 0x7f07030c;
    public static final int oset_constellatory_progress = 0x7f07030d;
    public static final int oset_constellatory_progress_bg = 0x7f07030e;
    /**
     * The seven assembly images are consecutive, so assemblyN equals 0x7f07030e + N only for N
     * from 1 to 7. For example, N = 4 gives 0x7f070312. N = 8 would give 0x7f070316, which is
     * oset_dial_back.
     */
    public static final int oset_dial_assembly1 = 0x7f07030f;
    public static final int oset_dial_assembly2 = 0x7f070310;
    public static final int oset_dial_assembly3 = 0x7f070311;
    public static final int oset_dial_assembly4 = 0x7f070312;
    public static final int oset_dial_assembly5 = 0x7f070313;
    public static final int oset_dial_assembly6 = 0x7f070314;
    public static final int oset_dial_assembly7 = 0x7f070315;
    public static final int oset_dial_back = 0x7f070316;
    public static final int oset_dial_close_dialog = 0x7f070317;
    public static final int oset_dial_dialog_dial_close = 0x7f070318;
    /**
     * The gold and rule pairs are each adjacent (0x7f070319/0x7f07031a and 0x7f07031c/0x7f07031d),
     * with oset_dial_prosit between the two pairs at 0x7f07031b.
     */
    public static final int oset_dial_gold1 = 0x7f070319;
    public static final int oset_dial_gold2 = 0x7f07031a;
    public static final int oset_dial_prosit = 0x7f07031b;
    public static final int oset_dial_rule1 = 0x7f07031c;
    public static final int oset_dial_rule2 = 0x7f07031d;
    public static final int oset_dialog_close_bg = 0x7f07031e;
    public static final int oset_ifly_down = 0x7f07031f;
    public static final int oset_image_back = 0x7f070320;
    /**
     * This field and oset_juxie are blank finals that the static block sets to the adjacent values
     * 0x7f070321 and 0x7f070322, just before oset_loading at 0x7f070323.
     */
    public static final int oset_jinniu;
    public static final int oset_juxie;
    public static final int oset_loading = 0x7f070323;
    /**
     * This is a blank final, set to 0x7f070324. That is the single number between oset_loading and
     * oset_native_item_btn_bg.
     */
    public static final int oset_mojie;
    public static final int oset_native_item_btn_bg = 0x7f070325;
    public static final int oset_selector_btn_bg = 0x7f070326;
    /**
     * This field and the four below it are blank finals that the static block sets to 0x7f070327
     * through 0x7f07032b in this same order.
     */
    public static final int oset_sheshou;
    public static final int oset_shizi;
    public static final int oset_shuangyu;
    public static final int oset_shuangzi;
    public static final int oset_shuiping;
    public static final int oset_test_item_floating_bg = 0x7f07032c;
    /**
     * This field and oset_tianxie are blank finals set to 0x7f07032d and 0x7f07032e. They sit on
     * either side of nothing new: oset_test_item_floating_bg keeps 0x7f07032c just above.
     */
    public static final int oset_tiancheng;
    public static final int oset_tianxie;
    public static final int oset_video_sound_close = 0x7f07032f;
    public static final int oset_video_sound_open = 0x7f070330;
    /**
     * This is the last oset_ field, at 0x7f070331. The next field, stars, is at 0x7f070336, so
     * 0x7f070332 to 0x7f070335 belong to no field here.
     */
    public static final int oset_xmly_bg_progress = 0x7f070331;
    public static final int stars = 0x7f070336;
    /**
     * The tooltip pair is 0x7f070338 and 0x7f070339. Single numbers are skipped on each side:
     * 0x7f070337 before and 0x7f07033a to 0x7f07033b after.
     */
    public static final int tooltip_frame_dark = 0x7f070338;
    public static final int tooltip_frame_light = 0x7f070339;
    /**
     * The tt_appdownloader_ and ttdownloader_ fields together form one unbroken run from
     * 0x7f07033c to 0x7f07034d, which is 18 values for 18 fields.
     */
    public static final int tt_appdownloader_action_bg = 0x7f07033c;
    public static final int tt_appdownloader_action_new_bg = 0x7f07033d;
    public static final int tt_appdownloader_ad_detail_download_progress = 0x7f07033e;
    public static final int tt_appdownloader_detail_download_success_bg = 0x7f07033f;
    public static final int tt_appdownloader_download_progress_bar_horizontal = 0x7f070340;
    public static final int tt_appdownloader_download_progress_bar_horizontal_new = 0x7f070341;
    public static final int tt_appdownloader_download_progress_bar_horizontal_night = 0x7f070342;
    /**
     * The ttdownloader_ fields continue directly from 0x7f070342 with 0x7f070343. They sort after
     * every tt_appdownloader_ name because 'd' comes after '_' in character order.
     */
    public static final int ttdownloader_bg_appinfo_btn = 0x7f070343;
    public static final int ttdownloader_bg_appinfo_dialog = 0x7f070344;
    public static final int ttdownloader_bg_button_blue_corner = 0x7f070345;
    public static final int ttdownloader_bg_kllk_btn1 = 0x7f070346;
    public static final int ttdownloader_bg_kllk_btn2 = 0x7f070347;
    public static final int ttdownloader_bg_transparent = 0x7f070348;
    public static final int ttdownloader_bg_white_corner = 0x7f070349;
    public static final int ttdownloader_dash_line = 0x7f07034a;
    public static final int ttdownloader_icon_back_arrow = 0x7f07034b;
    public static final int ttdownloader_icon_download = 0x7f07034c;
    /**
     * This is the highest value in the class, 0x7f07034d. It closes the tt run.
     */
    public static final int ttdownloader_icon_yes = 0x7f07034d;

    static {
        // The static initializer runs once, when the class is initialized, and gives each of the
        // thirteen blank finals its value. Reading a constant field set in its declaration does
        // not trigger that initialization, but reading any of these thirteen does. The compiler
        // rejects the class if one of these assignments is removed, repeated, or paired with an
        // initializer at the declaration.
        oset_baiyang = 0x7f0702f5;
        oset_bg_task_btn_uncheck = 0x7f0702fd;
        // This is 0x7f070308, matching the slot between oset_bg_yd_ad_down and oset_close.
        oset_chunv = 0x7f070308;
        // These two assignments give neighbouring values, 0x7f070321 and 0x7f070322, matching the
        // order of their declarations.
        oset_jinniu = 0x7f070321;
        oset_juxie = 0x7f070322;
        oset_mojie = 0x7f070324;
        // These five assignments give 0x7f070327 to 0x7f07032b in declaration order, each one more
        // than the last.
        oset_sheshou = 0x7f070327;
        oset_shizi = 0x7f070328;
        oset_shuangyu = 0x7f070329;
        oset_shuangzi = 0x7f07032a;
        oset_shuiping = 0x7f07032b;
        // These two skip 0x7f07032c, which oset_test_item_floating_bg already holds, and take
        // 0x7f07032d and 0x7f07032e.
        oset_tiancheng = 0x7f07032d;
        oset_tianxie = 0x7f07032e;
    }

    /**
     * The empty private constructor stops any instance from being created outside this class. It
     * also replaces the default public constructor that Java would otherwise add.
     */
    private R$drawable() {
    }
}
