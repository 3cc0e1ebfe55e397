package com.dravonia.lib;

public final class R {

	/**
	 * <p>
	 * 尺寸
	 * </p>
	 */
	public static final class dimen {
		public static final int alert_dialog_padding_left = 0x7f07004b;
		public static final int back_text_size = 0x7f070052;
		public static final int book_detail_pop_font_size = 0x7f070053;
		public static final int book_detail_pop_tip_font_size = 0x7f070054;
		/** 书籍详情页面title的左右间距 */
		public static final int book_detail_title_padding = 0x7f070055;
		public static final int book_dialog_button = 0x7f070056;
		public static final int book_dialog_text = 0x7f070057;
		public static final int book_dialog_text_left = 0x7f070058;
		public static final int book_dialog_text_topbottom = 0x7f070059;
		public static final int book_dialog_title = 0x7f07005a;
		public static final int book_dialog_title_left = 0x7f07005b;
		public static final int book_dialog_view = 0x7f07005c;
		public static final int book_list_coin = 0x7f07005d;
		public static final int book_list_content = 0x7f07005e;
		public static final int book_list_content_lineSpacing = 0x7f07005f;
		public static final int book_list_content_top = 0x7f070060;
		public static final int book_list_label = 0x7f070061;
		public static final int book_list_label_2 = 0x7f070062;
		public static final int book_list_padding = 0x7f070063;
		public static final int book_list_padding_left = 0x7f070064;
		public static final int book_list_star_info = 0x7f070065;
		public static final int book_list_star_info_2 = 0x7f070066;
		public static final int book_list_star_padding = 0x7f070067;
		public static final int book_list_star_top = 0x7f070068;
		public static final int book_list_subtitle_padding = 0x7f070069;
		public static final int book_list_titele = 0x7f07006a;
		public static final int cash_plan_charge_size = 0x7f07008a;
		public static final int cash_plan_discribe_size = 0x7f07008b;
		/** 现金及礼金计划Pannel分割线高度 */
		public static final int cash_plan_divider_height = 0x7f07008c;
		/** 现金及礼金计划Pannel布局左边边距 */
		public static final int cash_plan_layout_left_padding = 0x7f07008d;
		/** 现金及礼金计划Pannel标题大小 */
		public static final int cash_plan_title_size = 0x7f07008e;
		public static final int category_tag_radius = 0x7f07008f;
		public static final int chapter_list_height;
		public static final int chapter_menu_height;
		public static final int chapter_menu_margin_left;
		public static final int chapter_menu_padding_left;
		public static final int chapter_reward_drawable_padding = 0x7f070094;
		public static final int chapter_reward_left_right_padding = 0x7f070095;
		public static final int chapter_reward_marging_left = 0x7f070096;
		public static final int chapter_reward_marging_left_1 = 0x7f070097;
		/** pop书架弹层item左边间距 */
		public static final int chk_label_push_shelf_padding_left = 0x7f070098;
		/** pop书架弹层文本字号 */
		public static final int chk_label_push_shelf_text_size = 0x7f070099;
		/** 评论child文本间距 */
		public static final int comment_child_text_space = 0x7f07009a;
		/** 页面通用的控件距离顶部空间 */
		public static final int common_margin_top = 0x7f07009b;
		/** 封面资源和底部的间距 */
		public static final int cover_margin_bottom = 0x7f0700a5;
		/** 封面之间的空隙 */
		public static final int cover_spacing = 0x7f0700a6;
		public static final int default_hero_icon_size = 0x7f0700a7;
		public static final int default_hero_level_height = 0x7f0700a8;
		public static final int default_hero_level_width = 0x7f0700a9;
		public static final int default_icon_height = 0x7f0700aa;
		public static final int default_icon_width = 0x7f0700ab;
		public static final int detail_pop_item_height = 0x7f0700d8;
		public static final int dialog_btn_height = 0x7f0700d9;
		public static final int dialog_btn_padding;
		public static final int end_recommend_height = 0x7f0700de;
		public static final int end_recommend_height2 = 0x7f0700df;
		public static final int end_recommend_height_landscape = 0x7f0700e0;
		public static final int first_gender_height = 0x7f0700e6;
		public static final int first_gender_width = 0x7f0700e7;
		public static final int font_size_shelf_sort = 0x7f0700e8;
		public static final int guide_button_height = 0x7f0700e9;
		public static final int guide_button_width = 0x7f0700ea;
		public static final int h5_menu_padding = 0x7f0700eb;
		public static final int h5_menu_size = 0x7f0700ec;
		public static final int hero_view_need = 0x7f0700ed;
		public static final int label_search_content_margin_top = 0x7f0700f9;
		public static final int line_height = 0x7f0700fa;
		public static final int lk_icon = 0x7f0700fb;
		public static final int lk_icon_ = 0x7f0700fc;
		public static final int loading_wh = 0x7f0700fd;
		public static final int mark_margin_top = 0x7f0700ff;
		public static final int mock_tab_flower_egg_lpad = 0x7f070100;
		public static final int mock_tab_flower_egg_lpad_first = 0x7f070101;
		public static final int msg_count_size = 0x7f070102;
		public static final int new_dialog_title = 0x7f070134;
		public static final int padding_bottom_meta = 0x7f070144;
		public static final int padding_left_meta = 0x7f070145;
		public static final int padding_right_meta = 0x7f070146;
		public static final int padding_top_meta = 0x7f070147;
		public static final int panel_push_shelf_padding_left = 0x7f070148;
		public static final int radius = 0x7f070149;
		public static final int read_reward_height = 0x7f07014a;
		public static final int read_ui_preview_height = 0x7f07014b;
		public static final int read_ui_preview_margin_bottom = 0x7f07014c;
		public static final int read_ui_preview_margin_top = 0x7f07014d;
		public static final int read_ui_preview_width = 0x7f07014e;
		public static final int read_ui_real_chapter_name_height;
		public static final int read_ui_real_chapter_name_padding_tb;
		public static final int read_ui_real_padding_lr;
		public static final int read_ui_real_read_detail_height;
		public static final int read_ui_real_read_detail_padding_tb;
		public static final int read_ui_real_textsize;
		/** 控件详细 推荐 宫格默认宽高 */
		public static final int recommend_default_height;
		public static final int recommend_default_width;
		public static final int rectify_setting_margin_top = 0x7f070157;
		public static final int reward_list_header = 0x7f070159;
		public static final int save_power_item_bg_height = 0x7f07015a;
		/** 搜索联想词删除键 内间距 */
		public static final int search_delete_padding = 0x7f07015c;
		/** 标签筛选button上面的控件 距离顶部的距离 */
		public static final int search_filter_content_margin_top = 0x7f07015d;
		/** 标签筛选页内容内容边的距离 */
		public static final int search_filter_content_padding_lr = 0x7f07015e;
		/** 标签筛选divider 左右的距离 */
		public static final int search_filter_divider_margin_lr = 0x7f07015f;
		/** 标签筛选divider 顶部的距离 */
		public static final int search_filter_divider_margin_top = 0x7f070160;
		/** 标签筛选 fotter 的padding 上下左右的距离 */
		public static final int search_filter_footer_padding_lr = 0x7f070161;
		public static final int search_filter_footer_padding_tb = 0x7f070162;
		/** 标签筛选item内容内容边的距离 */
		public static final int search_filter_padding_lr = 0x7f070163;
		/** 标签筛选item内容内容上下的距离 */
		public static final int search_filter_padding_tb = 0x7f070164;
		/** 标签筛选 文字大小 */
		public static final int search_filter_textsize = 0x7f070165;
		public static final int search_filter_toolbar_btn_height = 0x7f070166;
		public static final int search_filter_toolbar_btn_textsize = 0x7f070167;
		public static final int search_filter_toolbar_btn_width = 0x7f070168;
		public static final int search_filter_toolbar_padding_lr = 0x7f070169;
		public static final int search_filter_toolbar_padding_tb = 0x7f07016a;
		public static final int search_filter_top_icon_height = 0x7f07016b;
		public static final int search_filter_top_icon_width = 0x7f07016c;
		public static final int search_filter_top_label_margin_left = 0x7f07016d;
		public static final int search_filter_top_label_textsize = 0x7f07016e;
		/** 标签筛选 最上面的内容 距离顶部的距离 */
		public static final int search_filter_top_margin_top = 0x7f07016f;
		/** 标签筛选址 内容 的左右距离 */
		public static final int search_filter_top_padding_lr = 0x7f070170;
		public static final int seekbar_height;
		public static final int seekbar_thumb_offset;
		public static final int setting_hint_padding_right = 0x7f070175;
		public static final int setting_hint_text_size = 0x7f070176;
		public static final int setting_horizontal_height = 0x7f070177;
		public static final int setting_horizontal_height2 = 0x7f070178;
		public static final int setting_horizontal_padding_lr = 0x7f070179;
		public static final int setting_label_child_text_size = 0x7f07017a;
		public static final int setting_label_text_size = 0x7f07017b;
		public static final int setting_tab_color = 0x7f07017c;
		public static final int setting_tab_other = 0x7f07017d;
		public static final int setting_tab_padding_left = 0x7f07017e;
		public static final int setting_tab_text_size = 0x7f07017f;
		public static final int shelf_cover_margin_bottom = 0x7f070181;
		public static final int shelf_cover_margin_top = 0x7f070182;
		public static final int shelf_list_top_height = 0x7f070183;
		public static final int shelf_logo_height = 0x7f070184;
		public static final int shelf_scroll_distance = 0x7f070185;
		public static final int shelf_search_btn_margin_left = 0x7f070186;
		public static final int shelf_search_distance = 0x7f070187;
		public static final int shelf_search_panel_margin = 0x7f070188;
		public static final int shelf_search_panel_margin_bottom = 0x7f070189;
		/** 搜索框显示坐标 */
		public static final int shelf_search_panel_margin_left = 0x7f07018a;
		/** 搜索框显示坐标 */
		public static final int shelf_search_panel_margin_right = 0x7f07018b;
		/** 显示距离 */
		public static final int shelf_search_panel_margin_top = 0x7f07018c;
		/** logo 显示距离 */
		public static final int shelf_search_panel_margin_top_logo = 0x7f07018d;
		public static final int shelf_top_height = 0x7f07018e;
		public static final int sign_book_height = 0x7f07018f;
		public static final int sign_book_width = 0x7f070190;
		public static final int sign_day_image = 0x7f070191;
		public static final int sign_day_paddingTop = 0x7f070192;
		public static final int sign_day_size = 0x7f070193;
		public static final int sign_future = 0x7f070194;
		/** 签到图像距离 */
		public static final int sign_image_margin_top = 0x7f070195;
		public static final int sign_last_size = 0x7f070196;
		public static final int sign_lottery_margin = 0x7f070197;
		public static final int sign_lottery_size = 0x7f070198;
		public static final int sign_passed = 0x7f070199;
		public static final int sign_present_size = 0x7f07019a;
		/** 表格圆角 */
		public static final int sign_radius = 0x7f07019b;
		public static final int sign_row_height = 0x7f07019c;
		/** 表体大小 */
		public static final int sign_table_cell_size = 0x7f07019d;
		/** 表内行高 */
		public static final int sign_tablerow_height = 0x7f07019e;
		public static final int sign_tablerow_padding = 0x7f07019f;
		public static final int sign_tablerow_padding1 = 0x7f0701a0;
		/** 星期高度 */
		public static final int sign_weekdays_height = 0x7f0701a1;
		/** 星期size */
		public static final int sign_weekdays_size = 0x7f0701a2;
		/** 会员头像尺寸 */
		public static final int size_avatar = 0x7f0701a3;
		public static final int size_meta = 0x7f0701a4;
		public static final int size_meta_coin = 0x7f0701a5;
		public static final int size_sign_coin = 0x7f0701a6;
		/** 图标尺寸 */
		public static final int size_sms_avatar = 0x7f0701a7;
		public static final int smiley_node_size = 0x7f0701a8;
		/** 状态文本大小 */
		public static final int state_text_size;
		public static final int store_top_bar_height = 0x7f0701aa;
		public static final int style_win_ad_banner_height = 0x7f0701ab;
		public static final int synopsis_book_info_top_padding = 0x7f0701b0;
		public static final int syt_connent_top = 0x7f0701b1;
		public static final int syt_gift_item_height = 0x7f0701b2;
		public static final int syt_item_height = 0x7f0701b3;
		public static final int syt_item_padding_left = 0x7f0701b4;
		public static final int syt_label_text_size = 0x7f0701b5;
		public static final int syt_padding_left = 0x7f0701b6;
		public static final int syt_padding_right = 0x7f0701b7;
		public static final int syt_padding_top_bar_left = 0x7f0701b8;
		public static final int syt_right_label_text_size = 0x7f0701b9;
		public static final int syt_title_bar_height = 0x7f0701ba;
		public static final int syt_title_text_size = 0x7f0701bb;
		public static final int syt_top_bar_height;
		public static final int syt_top_bar_height_2 = 0x7f0701bd;
		public static final int title_text_size = 0x7f0701da;
		public static final int uniform_list_padding_left = 0x7f0701e3;
		public static final int uniform_list_padding_right = 0x7f0701e4;
		public static final int upgrade_start_bottom = 0x7f0701e5;
		public static final int upgrade_start_bottom_ldpi = 0x7f0701e6;
		public static final int user_login_search_id_wh = 0x7f0701e7;
		/** 消息的页距离 */
		public static final int usermessage_margin = 0x7f0701e8;
		/** 用户消息页内边距 */
		public static final int usermessage_padding = 0x7f0701e9;
		/** Vip图标宽度 */
		public static final int vip_icon_width = 0x7f0701ea;
		public static final int vip_star_margin = 0x7f0701eb;
		public static final int vip_star_size = 0x7f0701ec;
		public static final int warp_style_view_top = 0x7f0701ed;
		public static final int win_form_author_height = 0x7f0701ee;
		public static final int win_form_author_width = 0x7f0701ef;
		public static final int win_form_introduce_lines_space = 0x7f0701f0;
		public static final int win_form_introduce_padding_top = 0x7f0701f1;
		public static final int wizard_book_shelf_file = 0x7f0701f2;
		public static final int wizard_book_shelf_foder = 0x7f0701f3;
		public static final int wizard_mycomment_higth = 0x7f0701f4;
		public static final int wizard_mycomment_width = 0x7f0701f5;
		public static final int wizard_zero_bottom = 0x7f0701f6;
		public static final int zero_square_img_width = 0x7f0701f7;

		static {
			chapter_list_height = 0x7f070090;
			chapter_menu_height = 0x7f070091;
			chapter_menu_margin_left = 0x7f070092;
			chapter_menu_padding_left = 0x7f070093;
			dialog_btn_padding = 0x7f0700da;
			read_ui_real_chapter_name_height = 0x7f07014f;
			read_ui_real_chapter_name_padding_tb = 0x7f070150;
			read_ui_real_padding_lr = 0x7f070151;
			read_ui_real_read_detail_height = 0x7f070152;
			read_ui_real_read_detail_padding_tb = 0x7f070153;
			read_ui_real_textsize = 0x7f070154;
			recommend_default_height = 0x7f070155;
			recommend_default_width = 0x7f070156;
			seekbar_height = 0x7f070173;
			seekbar_thumb_offset = 0x7f070174;
			state_text_size = 0x7f0701a9;
			syt_top_bar_height = 0x7f0701bc;
		}

		private dimen() {
		}
	}
}
