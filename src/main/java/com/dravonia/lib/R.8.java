package com.dravonia.lib;

public final class R {

	public static final class array {
		public static final int all_player_name_list = 0x7f030000;
		public static final int all_player_name_list_param = 0x7f030001;
		public static final int bookShelfFilter = 0x7f030002;
		public static final int bookShelfIncludeFolder = 0x7f030003;
		public static final int book_cover_name_list = 0x7f030004;
		public static final int book_type = 0x7f030005;
		public static final int cachePath = 0x7f030006;
		public static final int chapter_autobuy = 0x7f030007;
		public static final int chapter_ch = 0x7f030008;
		public static final int chapter_free = 0x7f030009;
		public static final int chapter_residual = 0x7f03000a;
		public static final int chapter_sale = 0x7f03000b;
		public static final int china_mobile_value = 0x7f03000c;
		public static final int commentScore = 0x7f03000e;
		public static final int default_books_filename = 0x7f03000f;
		public static final int default_books_name = 0x7f030010;
		public static final int default_books_tag = 0x7f030011;
		public static final int effect_speed_option = 0x7f030012;
		public static final int fileEndingCBR = 0x7f030013;
		public static final int fileEndingCBZ = 0x7f030014;
		public static final int fileEndingHTML = 0x7f030015;
		public static final int fileEndingImage = 0x7f030016;
		public static final int fileEndingNDB = 0x7f030017;
		public static final int fileEndingPDF = 0x7f030018;
		public static final int fileEndingSO = 0x7f030019;
		public static final int fileEndingTTF = 0x7f03001a;
		public static final int fileEndingText = 0x7f03001b;
		public static final int fileEndingUMD = 0x7f03001c;
		public static final int fileEndingWebText = 0x7f03001d;
		public static final int font_size = 0x7f03001e;
		public static final int forbid_url_ndspod = 0x7f03001f;
		public static final int gender = 0x7f030020;
		public static final int guest_delete_download = 0x7f030021;
		public static final int h_spacing = 0x7f030022;
		public static final int history_operation = 0x7f030023;
		public static final int history_operation_2 = 0x7f030024;
		public static final int list_file = 0x7f030025;
		public static final int list_image = 0x7f030026;
		public static final int list_note_color_label = 0x7f030027;
		public static final int list_sort = 0x7f030028;
		public static final int list_whole_search = 0x7f030029;
		public static final int options_cumulate_time = 0x7f03002a;
		public static final int options_keep_screen_on = 0x7f03002b;
		public static final int options_space_setting = 0x7f03002c;
		public static final int orientation_option = 0x7f03002d;
		public static final int player_name_list = 0x7f03002e;
		public static final int player_name_list_param = 0x7f03002f;
		public static final int postfix_url = 0x7f030030;
		public static final int present_num_list = 0x7f030031;
		public static final int rewardComment = 0x7f030032;
		public static final int rotate = 0x7f030033;
		public static final int scheme_operation = 0x7f030034;
		public static final int search_file_size = 0x7f030035;
		public static final int search_file_size_tip = 0x7f030036;
		public static final int search_file_sort_tip = 0x7f030037;
		public static final int sms_detail_menu = 0x7f030038;
		public static final int sound_type = 0x7f030039;
		public static final int text_menu_bottom_item = 0x7f03003a;
		public static final int ticketComment = 0x7f03003b;
		public static final int user_vip = 0x7f03003c;
		public static final int v_spacing = 0x7f03003d;
		public static final int weixin_menu = 0x7f03003e;

		private array() {}
	}

	public static final class anim {
		public static final int changdu_fade_in_eye = 0x7f01000c;
		public static final int changdu_fade_in_text_top = 0x7f01000d;
		public static final int changdu_fade_in_waitting = 0x7f01000e;
		public static final int changdu_fade_out_eye = 0x7f01000f;
		public static final int changdu_fade_out_text_top = 0x7f010010;
		public static final int changdu_fade_out_waitting = 0x7f010011;
		public static final int changdu_hide_anim = 0x7f010012;
		public static final int changdu_hide_jump_bottom_anim = 0x7f010013;
		public static final int changdu_hide_jump_bottom_text_anim = 0x7f010014;
		public static final int changdu_hide_jump_top_anim = 0x7f010015;
		public static final int changdu_hide_left_anim = 0x7f010016;
		public static final int changdu_hide_right_anim = 0x7f010017;
		public static final int changdu_hold = 0x7f010018;
		public static final int changdu_in_from_bottom = 0x7f010019;
		public static final int changdu_in_from_left = 0x7f01001a;
		public static final int changdu_in_from_right = 0x7f01001b;
		public static final int changdu_in_from_top = 0x7f01001c;
		public static final int changdu_out_to_bottom = 0x7f01001d;
		public static final int changdu_out_to_left = 0x7f01001e;
		public static final int changdu_out_to_right = 0x7f01001f;
		public static final int changdu_out_to_top = 0x7f010020;
		public static final int changdu_popup_enter = 0x7f010021;
		public static final int changdu_popup_exit = 0x7f010022;
		public static final int changdu_push_right_out = 0x7f010023;
		public static final int changdu_recharge_pop_in = 0x7f010024;
		public static final int changdu_recharge_pop_out = 0x7f010025;
		public static final int changdu_scale_in_from_center = 0x7f010026;
		public static final int changdu_scale_out_from_center = 0x7f010027;
		public static final int changdu_show_anim = 0x7f010028;
		public static final int changdu_show_jump_top_anim = 0x7f010029;
		public static final int changdu_show_left_anim = 0x7f01002a;
		public static final int changdu_show_right_anim = 0x7f01002b;
		public static final int changdu_show_right_end = 0x7f01002c;

		private anim() {}
	}
}
