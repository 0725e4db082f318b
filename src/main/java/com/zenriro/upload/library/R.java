package com.zenriro.upload.library;

public final class R {
	public static final class anim {
		public static final int community_animation_wait = 2130968576;
		public static final int load_animation = 2130968584;
		public static final int slide_in_right = 2130968597;
		public static final int slide_out_right = 2130968598;
		public static final int top_in = 2130968603;
		public static final int top_out = 2130968604;
	}

	public static final class color {
		public static final int ad_message = 2131296399;
		public static final int baise = 2131296327;
		public static final int bg = 2131296336;
		public static final int black = 2131296360;
		public static final int blue = 2131296380;
		public static final int book_message_detial_zi = 2131296361;
		public static final int calendar_color_black = 2131296383;
		public static final int calendar_color_gray = 2131296384;
		public static final int calendar_color_green = 2131296381;
		public static final int calendar_color_month_title = 2131296385;
		public static final int calendar_color_orange = 2131296382;
		public static final int calendar_color_white = 2131296386;
		public static final int card_bu_zi = 2131296342;
		public static final int card_centre_back = 2131296338;
		public static final int card_centre_zi = 2131296339;
		public static final int card_qianhei = 2131296341;
		public static final int card_shenhei = 2131296340;
		public static final int category_one_item_zi = 2131296363;
		public static final int comment_text_color = 2131296377;
		public static final int datebg = 2131296334;
		public static final int gray = 2131296349;
		public static final int home_biankuang = 2131296326;
		public static final int home_qianhui = 2131296328;
		public static final int home_title_zi = 2131296354;
		public static final int home_top = 2131296325;
		public static final int hotel_text = 2131296390;
		public static final int light_black = 2131296369;
		public static final int light_grey = 2131296366;
		public static final int lightyellow = 2131296333;
		public static final int lines_color = 2131296370;
		public static final int livenews_list_background = 2131296394;
		public static final int loading_background_color = 2131296374;
		public static final int login_text_hint_color = 2131296365;
		public static final int message_jieshao = 2131296358;
		public static final int new_bottom_zi1 = 2131296353;
		public static final int new_bottom_zi2 = 2131296352;
		public static final int new_headertop = 2131296335;
		public static final int new_home_item_time = 2131296376;
		public static final int new_home_item_title = 2131296375;
		public static final int new_my_color = 2131296331;
		public static final int new_page_button = 2131296329;
		public static final int new_xiaozi = 2131296330;
		public static final int o = 2131296378;
		public static final int o1 = 2131296379;
		public static final int person_lines = 2131296355;
		public static final int person_lines1 = 2131296357;
		public static final int person_zi = 2131296356;
		public static final int popwindow_background = 2131296387;
		public static final int popwindow_background1 = 2131296388;
		public static final int popwindow_text = 2131296389;
		public static final int possible_result_points = 2131296348;
		public static final int province_line_border = 2131296364;
		public static final int qianhui = 2131296398;
		public static final int red_for_group_2 = 2131296373;
		public static final int register_biank_color = 2131296393;
		public static final int register_hint_text = 2131296392;
		public static final int register_text = 2131296391;
		public static final int result_points = 2131296343;
		public static final int result_text = 2131296344;
		public static final int result_view = 2131296345;
		public static final int resutrant = 2131296332;
		public static final int sykblue = 2131296346;
		public static final int transparent = 2131296337;
		public static final int update_biank_color = 2131296371;
		public static final int update_text = 2131296372;
		public static final int user_conter_city = 2131296395;
		public static final int user_conter_text = 2131296396;
		public static final int user_conter_userlogin = 2131296397;
		public static final int video_detail_text_color = 2131296367;
		public static final int video_detail_title_color = 2131296359;
		public static final int viewfinder_mask = 2131296351;
		public static final int white = 2131296350;
		public static final int whitesmoke = 2131296347;
		public static final int yyrg_qianhui = 2131296368;
		public static final int yyrg_shouye_zi = 2131296362;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099664;
		public static final int activity_vertical_margin = 2131099665;
	}

	public static final class drawable {
		public static final int call_user = 2130837527;
		public static final int common_gallery_btn_more = 2130837552;
		public static final int community_refresh_1 = 2130837553;
		public static final int community_refresh_10 = 2130837554;
		public static final int community_refresh_11 = 2130837555;
		public static final int community_refresh_12 = 2130837556;
		public static final int community_refresh_2 = 2130837557;
		public static final int community_refresh_3 = 2130837558;
		public static final int community_refresh_4 = 2130837559;
		public static final int community_refresh_5 = 2130837560;
		public static final int community_refresh_6 = 2130837561;
		public static final int community_refresh_7 = 2130837562;
		public static final int community_refresh_8 = 2130837563;
		public static final int community_refresh_9 = 2130837564;
		public static final int default_thumbnail_photoalbum = 2130837574;
		public static final int dialog_biankuang = 2130837580;
		public static final int draglistview_arrow = 2130837602;
		public static final int gou_normal = 2130837780;
		public static final int gou_selected = 2130837781;
		public static final int grey_top_back = 2130837783;
		public static final int ic_launcher = 2130837793;
		public static final int icon_emotion = 2130837831;
		public static final int issue_tjtx = 2130837838;
		public static final int loading_icon = 2130837889;
		public static final int loading_icon_drawable = 2130837891;
		public static final int merchant_biankuang = 2130837928;
		public static final int music_item_wiki_cate = 2130838013;
		public static final int new_page_dianji = 2130838176;
		public static final int select_photo = 2130838259;
		public static final int select_picture_biankuang = 2130838260;
		public static final int shape_page = 2130838266;
		public static final int shape_page_1 = 2130838267;
		public static final int top_right_textview = 2130838293;
		public static final int update_biankuang = 2130838413;
		public static final int update_dialig_yuanjiao = 2130838414;
		public static final int update_dialig_yuanjiao_1 = 2130838415;
		public static final int white_back_icon = 2130838430;
		public static final int zw174 = 2130838431;
	}

	public static final class id {
		public static final int add_bask_image = 2131165225;
		public static final int add_image = 2131165229;
		public static final int body = 2131165761;
		public static final int btn_cancel = 2131165498;
		public static final int btn_pick_photo = 2131165818;
		public static final int btn_take_photo = 2131165817;
		public static final int btnback = 2131165759;
		public static final int btnright = 2131165760;
		public static final int comment_message = 2131165223;
		public static final int content_fragment = 2131165224;
		public static final int delete = 2131165765;
		public static final int dialog_layout = 2131165816;
		public static final int gridview = 2131165184;
		public static final int imageView = 2131165736;
		public static final int info = 2131165756;
		public static final int listView = 2131165437;
		public static final int loading = 2131165227;
		public static final int loadingLay = 2131165755;
		public static final int loading_icon = 2131165256;
		public static final int message = 2131165265;
		public static final int no_tuichu = 2131165823;
		public static final int num = 2131165757;
		public static final int queding_tuichu = 2131165824;
		public static final int re_yulan = 2131165762;
		public static final int right = 2131165215;
		public static final int right_text = 2131165872;
		public static final int selectImage = 2131165758;
		public static final int show_image_count = 2131165764;
		public static final int show_wancheng = 2131165767;
		public static final int title = 2131165408;
		public static final int toast_text = 2131165821;
		public static final int top = 2131165212;
		public static final int top_back = 2131165237;
		public static final int top_title = 2131165236;
		public static final int top_view = 2131165228;
		public static final int update_number = 2131165822;
		public static final int vp = 2131165766;
		public static final int yulan = 2131165763;
	}

	public static final class layout {
		public static final int activity_add_common_exchange = 2130903042;
		public static final int list_item_selectphotos = 2130903201;
		public static final int loading_dialog = 2130903202;
		public static final int picture_fragment_photofolder = 2130903213;
		public static final int picture_fragment_photoselect = 2130903214;
		public static final int picture_item_photofolder = 2130903215;
		public static final int picture_item_selectphoto = 2130903216;
		public static final int picture_select_bask_image = 2130903217;
		public static final int picture_show_select_image = 2130903218;
		public static final int select_pic_layout = 2130903237;
		public static final int toast_layout = 2130903241;
		public static final int tuichu_login = 2130903242;
		public static final int white_header_top_right = 2130903259;
	}

	public static final class string {
		public static final int action_settings = 2131231166;
		public static final int app_name = 2131231164;
		public static final int hello_world = 2131231165;
	}

	public static final class style {
		public static final int ActionBar_title_style = 2131361852;
		public static final int CustomDialogStyle = 2131361850;
		public static final int MyLoadingChineseTextStyle = 2131361851;
		public static final int popupanimation = 2131361848;
		public static final int toppopupanimation = 2131361849;
	}
}
