package com.dravonia.lib;

/**
 * Resource identifiers: styleable attribute indexes, style ids and string ids.
 */
public final class R {

    private R() {}

    public static final class styleable {
        /**
         * Attributes that can be used with a CircleFlowIndicator.
         *
         * <p>
         * Includes the following attributes:
         *
         * <table border="2" width="85%" align="center" cellpadding="5">
         * <colgroup align="left" />
         * <colgroup align="left" />
         *
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         *
         * <tr>
         * <td><code>{@link #CircleFlowIndicator_fillColor com.dravonia.lib.R.styleable.CircleFlowIndicator_fillColor}</code>
         * </td>
         * <td></td>
         * </tr>
         *
         * <tr>
         * <td><code>{@link #CircleFlowIndicator_radius com.dravonia.lib.R.styleable.CircleFlowIndicator_radius}</code>
         * </td>
         * <td></td>
         * </tr>
         *
         * <tr>
         * <td><code>{@link #CircleFlowIndicator_strokeColor com.dravonia.lib.R.styleable.CircleFlowIndicator_strokeColor}</code>
         * </td>
         * <td></td>
         * </tr>
         *
         * </table>
         *
         * @see #CircleFlowIndicator_fillColor
         * @see #CircleFlowIndicator_radius
         * @see #CircleFlowIndicator_strokeColor
         */
        public static final int[] CircleFlowIndicator = {
            0x7f0200fc, 0x7f0201a2, 0x7f0201f2
        };

        public static final int CircleFlowIndicator_fillColor = 0;

        public static final int CircleFlowIndicator_radius = 1;

        public static final int CircleFlowIndicator_strokeColor = 2;

        public static final int[] CountdownView = {
            0x7f02013d, 0x7f02013f, 0x7f020140, 0x7f020141,
            0x7f020142, 0x7f020143, 0x7f020144, 0x7f020145,
            0x7f020146, 0x7f020147, 0x7f0201fa, 0x7f0201fb,
            0x7f0201fc, 0x7f0201fd, 0x7f0201fe, 0x7f0201ff,
            0x7f020200, 0x7f020201, 0x7f020202, 0x7f020203,
            0x7f020204, 0x7f020205, 0x7f020206, 0x7f020207,
            0x7f020208, 0x7f020209, 0x7f02020a, 0x7f02020b,
            0x7f02020c, 0x7f020278, 0x7f020279, 0x7f02027a,
            0x7f02027b, 0x7f02027c, 0x7f02027d, 0x7f02027e
        };

        public static final int CountdownView_isHideTimeBackground = 0;

        public static final int CountdownView_isShowDay = 1;

        public static final int CountdownView_isShowHour = 2;

        public static final int CountdownView_isShowMillisecond = 3;

        public static final int CountdownView_isShowMinute = 4;

        public static final int CountdownView_isShowOver24Hour = 5;

        public static final int CountdownView_isShowSecond = 6;

        public static final int CountdownView_isShowTimeBgDivisionLine = 7;

        public static final int CountdownView_isSuffixTextBold = 8;

        public static final int CountdownView_isTimeTextBold = 9;

        public static final int CountdownView_suffix = 10;

        public static final int CountdownView_suffixDay = 11;

        public static final int CountdownView_suffixDayLeftMargin = 12;

        public static final int CountdownView_suffixDayRightMargin = 13;

        public static final int CountdownView_suffixGravity = 14;

        public static final int CountdownView_suffixHour = 15;

        public static final int CountdownView_suffixHourLeftMargin = 16;

        public static final int CountdownView_suffixHourRightMargin = 17;

        public static final int CountdownView_suffixLRMargin = 18;

        public static final int CountdownView_suffixMillisecond = 19;

        public static final int CountdownView_suffixMillisecondLeftMargin = 20;

        public static final int CountdownView_suffixMinute = 21;

        public static final int CountdownView_suffixMinuteLeftMargin = 22;

        public static final int CountdownView_suffixMinuteRightMargin = 23;

        public static final int CountdownView_suffixSecond = 24;

        public static final int CountdownView_suffixSecondLeftMargin = 25;

        public static final int CountdownView_suffixSecondRightMargin = 26;

        public static final int CountdownView_suffixTextColor = 27;

        public static final int CountdownView_suffixTextSize = 28;

        public static final int CountdownView_timeBgColor = 29;

        public static final int CountdownView_timeBgDivisionLineColor = 30;

        public static final int CountdownView_timeBgDivisionLineSize = 31;

        public static final int CountdownView_timeBgRadius = 32;

        public static final int CountdownView_timeBgSize = 33;

        public static final int CountdownView_timeTextColor = 34;

        public static final int CountdownView_timeTextSize = 35;

        public static final int[] CustomTheme = {
            0x7f02010d
        };

        public static final int CustomTheme_gifViewStyle = 0;

        public static final int[] Gallery = {
            0x0101004c
        };

        public static final int Gallery_android_galleryItemBackground = 0;

        public static final int[] GifView = {
            0x7f02010c, 0x7f020194
        };

        public static final int GifView_gif = 0;

        public static final int GifView_paused = 1;

        public static final int[] NavigationView = {
            0x010100d4, 0x010100dd, 0x0101011f,
            0x7f02006a, 0x7f0200d4, 0x7f020111,
            0x7f020148, 0x7f020149, 0x7f02014b,
            0x7f02014d, 0x7f020150, 0x7f020153,
            0x7f02017c, 0x7f0201aa, 0x7f0201ab,
            0x7f0201ac, 0x7f02022e, 0x7f02022f,
            0x7f020281, 0x7f020283
        };

        public static final int NavigationView_android_background = 0;

        public static final int NavigationView_android_fitsSystemWindows = 1;

        public static final int NavigationView_android_maxWidth = 2;

        public static final int NavigationView_changdu_tabPadding = 3;

        public static final int NavigationView_elevation = 4;

        public static final int NavigationView_headerLayout = 5;

        public static final int NavigationView_itemBackground = 6;

        public static final int NavigationView_itemHorizontalPadding = 7;

        public static final int NavigationView_itemIconPadding = 8;

        public static final int NavigationView_itemIconTint = 9;

        public static final int NavigationView_itemTextAppearance = 10;

        public static final int NavigationView_itemTextColor = 11;

        public static final int NavigationView_menu = 12;

        public static final int NavigationView_rightBg = 13;

        public static final int NavigationView_rightColor = 14;

        public static final int NavigationView_rightText = 15;

        public static final int NavigationView_tabTextSize = 16;

        public static final int NavigationView_tabTexts = 17;

        public static final int NavigationView_title = 18;

        public static final int NavigationView_titleGravity = 19;

        public static final int[] PagerIndicator = {
            0x7f02011d, 0x7f02011f, 0x7f020133, 0x7f020134, 0x7f020172
        };

        public static final int PagerIndicator_hintSelColor = 0;

        public static final int PagerIndicator_hintUnSelColor = 1;

        public static final int PagerIndicator_indicator_radius = 2;

        public static final int PagerIndicator_indicator_space = 3;

        public static final int PagerIndicator_location = 4;

        public static final int[] PullToRefresh = {
            0x7f020024, 0x7f020110, 0x7f020112
        };

        public static final int PullToRefresh_adapterViewBackground = 0;

        public static final int PullToRefresh_headerBackground = 1;

        public static final int PullToRefresh_headerTextColor = 2;

        public static final int[] SwitchButton = {
            0x7f02002e, 0x7f020137, 0x7f020139, 0x7f02013a,
            0x7f02013b, 0x7f02017a, 0x7f020183, 0x7f020184,
            0x7f020185, 0x7f020186, 0x7f020214, 0x7f020268,
            0x7f020269, 0x7f02026a, 0x7f02026e, 0x7f02026f,
            0x7f020270, 0x7f020271, 0x7f020272, 0x7f020273,
            0x7f020274
        };

        public static final int SwitchButton_animationVelocity = 0;

        public static final int SwitchButton_insetBottom = 1;

        public static final int SwitchButton_insetLeft = 2;

        public static final int SwitchButton_insetRight = 3;

        public static final int SwitchButton_insetTop = 4;

        public static final int SwitchButton_measureFactor = 5;

        public static final int SwitchButton_offColor = 6;

        public static final int SwitchButton_offDrawable = 7;

        public static final int SwitchButton_onColor = 8;

        public static final int SwitchButton_onDrawable = 9;

        public static final int SwitchButton_switch_radius = 10;

        public static final int SwitchButton_thumbColor = 11;

        public static final int SwitchButton_thumbDrawable = 12;

        public static final int SwitchButton_thumbPressedColor = 13;

        public static final int SwitchButton_thumb_height = 14;

        public static final int SwitchButton_thumb_margin = 15;

        public static final int SwitchButton_thumb_marginBottom = 16;

        public static final int SwitchButton_thumb_marginLeft = 17;

        public static final int SwitchButton_thumb_marginRight = 18;

        public static final int SwitchButton_thumb_marginTop = 19;

        public static final int SwitchButton_thumb_width = 20;

        public static final int[] ViewFlow = {
            0x7f0201c1
        };

        public static final int ViewFlow_sidebuffer = 0;

        private styleable() {}
    }

    public static final class style {

        public static final int Animation_Waitting = 0x7f100008;

        public static final int Dialog = 0x7f1000cd;

        public static final int ListScrollBar = 0x7f1000d6;

        public static final int NotificationContent = 0x7f1000d9;

        public static final int NotificationTitle = 0x7f1000da;

        public static final int PopupAnimation = 0x7f1000eb;

        public static final int ProgressStyle = 0x7f1000ec;

        public static final int RealVoiceSeekStyle = 0x7f1000ed;

        public static final int Recharge_popupwindow = 0x7f1000ee;

        public static final int SeekStyle = 0x7f100100;

        public static final int SettingChildLabelStyle = 0x7f100101;

        public static final int SettingHintStyle = 0x7f100102;

        public static final int SettingHintStyle_2 = 0x7f100103;

        public static final int SettingHorizontalStyle = 0x7f100104;

        public static final int SettingHorizontalStyle2 = 0x7f100105;

        public static final int SettingLabelStyle = 0x7f100106;

        public static final int TextSeekStyle = 0x7f10015e;

        public static final int Theme = 0x7f10015f;

        public static final int Theme_NoBackground = 0x7f100191;

        public static final int Theme_Transparent = 0x7f100192;

        public static final int Theme_Transparent_Chapter = 0x7f100193;

        public static final int Theme_Waitting = 0x7f100194;

        public static final int Theme_nd_Dialog = 0x7f100195;

        public static final int alert_dialog = 0x7f100223;

        public static final int btn_listen_notify_style = 0x7f10022b;

        public static final int nd_alert_dialog = 0x7f100232;

        public static final int new_dialog = 0x7f100233;

        public static final int settingTypeLabelStyle = 0x7f100235;

        public static final int ttsRadioButton = 0x7f100236;

        private style() {}
    }

    public static final class string {

        public static final int add_book_mark;

        public static final int after_chapter_all = 0x7f0f0035;

        public static final int availale_not_enough_shelf;

        public static final int back_default_setting = 0x7f0f005c;

        public static final int back_default_setting_label;

        public static final int back_to_lib;

        public static final int background_setting = 0x7f0f005f;

        public static final int batch_buy;

        public static final int batch_buy_all;

        public static final int batch_buy_all_book;

        public static final int batch_buy_all_fail;

        public static final int batch_buy_all_has_download;

        public static final int batch_buy_all_success;

        public static final int batch_buy_button_1;

        public static final int batch_buy_no_money = 0x7f0f0068;

        public static final int batch_download_progress;

        public static final int bold_type;

        public static final int bookMark_message_isDelAllBookMark;

        public static final int bookMark_message_isDelAllBookNote;

        public static final int bookMark_message_isDelTheBookMark;

        public static final int bookMark_message_isDelTheBookNote;

        public static final int book_note;

        public static final int book_note_old = 0x7f0f0079;

        public static final int book_size_title;

        public static final int book_sort_title;

        public static final int book_type_on_line;

        public static final int book_type_title;

        public static final int bookmark_detail;

        public static final int bookmark_none;

        public static final int booknote_detail;

        public static final int booknote_none;

        public static final int btn_no_download_end;

        public static final int btn_yes_download_end;

        public static final int button_exit;

        public static final int button_menu;

        public static final int button_pay;

        public static final int buy_chapter_num;

        public static final int can_not_open_ndb;

        public static final int cancle_search_hit = 0x7f0f00a0;

        public static final int changdu_app_name;

        public static final int changdu_cancel;

        public static final int changdu_day_mode = 0x7f0f00a3;

        public static final int changdu_delete = 0x7f0f00a4;

        public static final int changdu_download_fail;

        public static final int changdu_network_error;

        public static final int chapter_menu_last;

        public static final int chapter_name_control = 0x7f0f00aa;

        public static final int chapter_purchased;

        public static final int chapter_reward_comfirm = 0x7f0f00ac;

        public static final int chapter_reward_hint_checkbox = 0x7f0f00ad;

        public static final int chapter_reward_hint_txt;

        public static final int chapter_select_format;

        public static final int chm_parser_fail;

        public static final int close;

        public static final int cm_read_buy_price;

        public static final int color_picker = 0x7f0f00bc;

        public static final int comment_more;

        public static final int common_btn_confirm;

        public static final int common_btn_pay;

        public static final int common_button_cancel_2;

        public static final int common_button_clear;

        public static final int common_button_reset;

        public static final int common_button_return;

        public static final int common_button_search = 0x7f0f00c8;

        public static final int common_cardIsNotExist;

        public static final int common_label_bookStore;

        public static final int common_label_jump;

        public static final int common_label_jump_title;

        public static final int common_label_new;

        public static final int common_label_none;

        public static final int common_label_setting = 0x7f0f00cf;

        public static final int common_message_fileNotExist;

        public static final int common_message_isLoading;

        public static final int common_message_netConnectFail;

        public static final int confirm_exit_listenmode;

        public static final int content_download_end;

        public static final int content_jump;

        public static final int content_none;

        public static final int contents;

        public static final int contents_last_page;

        public static final int continue_last;

        public static final int cover_img_unuse;

        public static final int cover_img_use;

        public static final int custom_color;

        public static final int date_format_before_yesterday;

        public static final int date_format_hour;

        public static final int date_format_minute;

        public static final int date_format_second;

        public static final int date_format_today;

        public static final int date_format_yesterday;

        public static final int default_font_name;

        public static final int delete_hint;

        public static final int delete_success;

        public static final int demo_line2;

        public static final int demo_paragraph_1;

        public static final int demo_paragraph_2;

        public static final int display_end_listening;

        public static final int down_pdf_plugin_info;

        public static final int download_all = 0x7f0f0112;

        public static final int download_all_chapter_free = 0x7f0f0113;

        public static final int download_animation = 0x7f0f0114;

        public static final int download_fileexit_label;

        public static final int download_in_bookshelf_tip;

        public static final int download_sound = 0x7f0f011c;

        public static final int edit_long_click;

        public static final int empty_line_process_disable;

        public static final int empty_line_process_no_line;

        public static final int empty_line_process_one_line;

        public static final int end_chapter_download;

        public static final int end_recommend = 0x7f0f0130;

        public static final int end_scroll;

        public static final int epub_parser_fail;

        public static final int error_book_payer_init = 0x7f0f0133;

        public static final int error_iflytek_init;

        public static final int error_iflytek_online_cannt_chg;

        public static final int error_iflytek_online_no_connect;

        public static final int error_no_resource;

        public static final int eye_strain = 0x7f0f0148;

        public static final int file;

        public static final int file_count;

        public static final int file_head_to_pre;

        public static final int file_lib_import;

        public static final int file_lib_import_hit;

        public static final int file_not_exist;

        public static final int file_transfer_hint = 0x7f0f0154;

        public static final int fileoperationtitle;

        public static final int first_chapter;

        public static final int first_line_indent = 0x7f0f015b;

        public static final int font;

        public static final int fontSetting_label_fontType = 0x7f0f015d;

        public static final int font_max_tip;

        public static final int font_min_tip;

        public static final int font_pay_dialog_hasmoney;

        public static final int font_pay_dialog_need;

        public static final int font_pay_dialog_nomoney;

        public static final int font_pay_fail = 0x7f0f0163;

        public static final int font_pay_success;

        public static final int font_size;

        public static final int font_spacing;

        public static final int font_style = 0x7f0f0167;

        public static final int font_system_select;

        public static final int font_wifi_send;

        public static final int font_wifi_ttf = 0x7f0f016a;

        public static final int fontsize_setting = 0x7f0f016b;

        public static final int free;

        public static final int hint_booknote;

        public static final int hint_copy_success;

        public static final int hint_data_format_error;

        public static final int hint_deletebook;

        public static final int hint_exit_textviewer;

        public static final int hint_loading = 0x7f0f0183;

        public static final int hint_manipulating_input = 0x7f0f0184;

        public static final int hint_other_audio_palying;

        public static final int hint_shelf_sort_fname_time = 0x7f0f018a;

        public static final int hint_shelf_sort_lib_time = 0x7f0f018b;

        public static final int hint_shelf_sort_read_time = 0x7f0f018c;

        public static final int hint_stop_download;

        public static final int hint_typeface_error;

        public static final int history_none = 0x7f0f018f;

        public static final int hite_batch_download = 0x7f0f0190;

        public static final int hite_download_typeface;

        public static final int hite_humoral;

        public static final int hite_listen_goto = 0x7f0f0193;

        public static final int iflytek;

        public static final int iflytek2;

        public static final int iflytek_add_role;

        public static final int indent_one_char;

        public static final int indent_two_char;

        public static final int install_hint;

        public static final int italic_type;

        public static final int jump;

        public static final int keep_one_line = 0x7f0f01ae;

        public static final int keywordError;

        public static final int keywordLone;

        public static final int label_book;

        public static final int label_bookmark = 0x7f0f01b3;

        public static final int label_booknote;

        public static final int label_bright_touch_change = 0x7f0f01b5;

        public static final int label_cancel_download = 0x7f0f01b6;

        public static final int label_cartoon;

        public static final int label_confirm;

        public static final int label_confirm_network;

        public static final int label_content = 0x7f0f01ba;

        public static final int label_continue;

        public static final int label_copy = 0x7f0f01bc;

        public static final int label_create_time;

        public static final int label_download_ask = 0x7f0f01bf;

        public static final int label_download_background = 0x7f0f01c0;

        public static final int label_enable_network;

        public static final int label_install_immediately;

        public static final int label_keep_screen_on;

        public static final int label_menu_read = 0x7f0f01c4;

        public static final int label_message;

        public static final int label_more_setting = 0x7f0f01c6;

        public static final int label_news;

        public static final int label_novel;

        public static final int label_other;

        public static final int label_plugin;

        public static final int label_progress = 0x7f0f01cc;

        public static final int label_reader_book;

        public static final int label_ring;

        public static final int label_scheme_name;

        public static final int label_screen_scroll;

        public static final int label_software;

        public static final int label_subscribemanager;

        public static final int label_system_bright = 0x7f0f01d3;

        public static final int label_system_light = 0x7f0f01d4;

        public static final int label_tempo = 0x7f0f01d5;

        public static final int label_theme;

        public static final int label_third_plug;

        public static final int label_third_software;

        public static final int label_third_website_browser = 0x7f0f01d9;

        public static final int label_wait_for_chapter_split;

        public static final int label_wallpaper;

        public static final int lanel_notify_content = 0x7f0f01dc;

        public static final int lanel_notify_content_2 = 0x7f0f01dd;

        public static final int last_chapter;

        public static final int light_max_tip;

        public static final int light_min_tip;

        public static final int line_spacing;

        public static final int listen_notify_play = 0x7f0f01e5;

        public static final int listen_notify_stop = 0x7f0f01e6;

        public static final int loading_text = 0x7f0f01f1;

        public static final int local_directory_title;

        public static final int local_read = 0x7f0f01f3;

        public static final int local_read_shot = 0x7f0f01f4;

        public static final int local_read_snda = 0x7f0f01f5;

        public static final int low_version_font_loadtip;

        public static final int lr_scrollByLine;

        public static final int lr_scrollByPage;

        public static final int magazine_download_end;

        public static final int magazine_download_label;

        public static final int margin_setting = 0x7f0f0205;

        public static final int margin_setting_bottom;

        public static final int margin_setting_left;

        public static final int margin_setting_right;

        public static final int margin_setting_top;

        public static final int menu_exit;

        public static final int menu_present_send = 0x7f0f020b;

        public static final int menu_search_text;

        public static final int menu_short_cut = 0x7f0f020d;

        public static final int menu_up_level;

        public static final int menu_update = 0x7f0f020f;

        public static final int menu_update_tip = 0x7f0f0210;

        public static final int menu_update_tip2 = 0x7f0f0211;

        public static final int ndb_not_authorized;

        public static final int ndl_error;

        public static final int network_request_error;

        public static final int new_download_title;

        public static final int next_article;

        public static final int next_page;

        public static final int next_sort_page;

        public static final int noFound;

        public static final int no_chapter;

        public static final int no_hint = 0x7f0f0243;

        public static final int note_color;

        public static final int note_mark;

        public static final int note_plugin_listen;

        public static final int note_word_exceed;

        public static final int notify_me_by_new_chapter_error = 0x7f0f024d;

        public static final int operate_invalid;

        public static final int other;

        public static final int otherSetting_label_defaultScheme;

        public static final int otherSetting_label_scrollByLine;

        public static final int otherSetting_label_scrollByPage;

        public static final int otherSetting_label_scrollByPels;

        public static final int otherSetting_label_scrollStyle;

        public static final int pad_setting_theme_light = 0x7f0f0258;

        public static final int pad_text_complete;

        public static final int page_always_turn_next_label = 0x7f0f025a;

        public static final int page_setting;

        public static final int paragraph_distance = 0x7f0f025c;

        public static final int paragraph_distance1;

        public static final int paragraph_distance2;

        public static final int paragraph_distance3;

        public static final int paragraph_distance4;

        public static final int paragraph_distance5;

        public static final int parse_error;

        public static final int pay_fail;

        public static final int pay_need;

        public static final int payment_again;

        public static final int payment_seccuss;

        public static final int pdf_plugin_title;

        public static final int percent_zero = 0x7f0f027e;

        public static final int pg_setting_turn_by_soundkey = 0x7f0f028a;

        public static final int pic_picker = 0x7f0f0290;

        public static final int pick_pick_title = 0x7f0f0291;

        public static final int plugin_install_fail;

        public static final int plugin_install_success;

        public static final int plugin_installing;

        public static final int plugin_pause;

        public static final int pre_article;

        public static final int present_discount;

        public static final int present_yuebi;

        public static final int prev_page;

        public static final int prev_sort_page;

        public static final int read_author_title = 0x7f0f02b6;

        public static final int read_detail_control = 0x7f0f02ba;

        public static final int read_detail_info = 0x7f0f02bb;

        public static final int read_end;

        public static final int read_identity_chapter_fail;

        public static final int read_install_guid;

        public static final int read_online_label = 0x7f0f02c1;

        public static final int read_online_shot_label = 0x7f0f02c2;

        public static final int read_real_voice = 0x7f0f02c3;

        public static final int read_real_voice_default_begin = 0x7f0f02c4;

        public static final int read_real_voice_long = 0x7f0f02c5;

        public static final int read_real_voice_note = 0x7f0f02c6;

        public static final int read_time_120 = 0x7f0f02c7;

        public static final int read_time_30 = 0x7f0f02c8;

        public static final int read_time_60 = 0x7f0f02c9;

        public static final int read_time_90 = 0x7f0f02ca;

        public static final int read_time_custom = 0x7f0f02cb;

        public static final int read_time_notime = 0x7f0f02cc;

        public static final int read_time_notime_show;

        public static final int read_timing_title;

        public static final int read_ui_setting = 0x7f0f02cf;
    }
}
