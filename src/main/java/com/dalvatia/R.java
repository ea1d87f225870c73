package com.dalvatia;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131034145;

    public static int color_2B90F6 = 2131034179;

    public static int color_CCCCCC = 2131034180;

    public static int purple_200 = 2131035002;

    public static int purple_500 = 2131035003;

    public static int purple_700 = 2131035004;

    public static int teal_200 = 2131035094;

    public static int teal_700 = 2131035095;

    public static int theme = 2131035189;

    public static int white = 2131035190;

    private color() {}
  }

  public static final class drawable {
    public static int arrow_right_back = 2131165326;

    public static int back = 2131165341;

    public static int bg_app_update_top = 2131165425;

    public static int bg_balance_dialog_top = 2131165426;

    public static int bg_first_nickname_top = 2131165427;

    public static int bg_home_top_bar = 2131165428;

    public static int bg_home_top_img = 2131165429;

    public static int bg_home_top_service = 2131165430;

    public static int bg_login_top = 2131165431;

    public static int bg_mine_task = 2131165432;

    public static int bg_mine_top = 2131165433;

    public static int bg_my_balance_top = 2131165434;

    public static int black_back = 2131165437;

    public static int brake_off = 2131165439;

    public static int brake_on = 2131165440;

    public static int car_end = 2131165457;

    public static int car_progress = 2131165458;

    public static int club_selected = 2131165459;

    public static int club_top_bg = 2131165460;

    public static int club_unselected = 2131165461;

    public static int contact_us = 2131165481;

    public static int dial = 2131165490;

    public static int enroll_success = 2131165494;

    public static int exit = 2131165495;

    public static int focus = 2131165496;

    public static int gas_off = 2131165497;

    public static int gas_on = 2131165498;

    public static int home_selected = 2131165505;

    public static int home_unselected = 2131165506;

    public static int ic_balance_record = 2131165508;

    public static int ic_checkbox_checked = 2131165515;

    public static int ic_checkbox_unchecked = 2131165516;

    public static int ic_dialog_close = 2131165519;

    public static int ic_float_service = 2131165520;

    public static int ic_game_audio_all_off = 2131165521;

    public static int ic_game_audio_all_on = 2131165522;

    public static int ic_game_audio_car_off = 2131165523;

    public static int ic_game_audio_car_on = 2131165524;

    public static int ic_game_barrage_count1 = 2131165525;

    public static int ic_game_barrage_count2 = 2131165526;

    public static int ic_game_barrage_count3 = 2131165527;

    public static int ic_game_barrage_off = 2131165528;

    public static int ic_game_barrage_on = 2131165529;

    public static int ic_game_input_edit = 2131165530;

    public static int ic_game_input_voice = 2131165531;

    public static int ic_game_live_off = 2131165532;

    public static int ic_game_live_on = 2131165533;

    public static int ic_game_refresh = 2131165534;

    public static int ic_game_shoot_off = 2131165535;

    public static int ic_game_shoot_on = 2131165536;

    public static int ic_game_voice_cancel = 2131165537;

    public static int ic_game_voice_record = 2131165538;

    public static int ic_go_play = 2131165539;

    public static int ic_home_ad_img = 2131165540;

    public static int ic_login_code = 2131165542;

    public static int ic_login_email = 2131165543;

    public static int ic_login_phone = 2131165544;

    public static int ic_mine_account = 2131165548;

    public static int ic_mine_arrow = 2131165549;

    public static int ic_mine_level_1 = 2131165550;

    public static int ic_mine_level_2 = 2131165551;

    public static int ic_mine_level_3 = 2131165552;

    public static int ic_mine_order = 2131165553;

    public static int ic_mine_privacy = 2131165554;

    public static int ic_mine_ranking = 2131165555;

    public static int ic_mine_service = 2131165556;

    public static int ic_mine_task_video = 2131165557;

    public static int ic_qrcode_samll = 2131165562;

    public static int ic_recharge_record = 2131165563;

    public static int ic_small_live_dy = 2131165565;

    public static int ic_small_live_ks = 2131165566;

    public static int ic_small_live_play = 2131165567;

    public static int ic_small_live_wx = 2131165568;

    public static int ic_tank_arrows_off = 2131165570;

    public static int ic_tank_arrows_on = 2131165571;

    public static int ic_tank_battery = 2131165572;

    public static int ic_tank_subject = 2131165573;

    public static int ic_tank_turn_off = 2131165574;

    public static int ic_tank_turn_on = 2131165575;

    public static int icon_notice = 2131165576;

    public static int icon_order = 2131165577;

    public static int icon_time = 2131165578;

    public static int img = 2131165579;

    public static int img_recharge_alipay = 2131165580;

    public static int img_recharge_paypal = 2131165581;

    public static int img_recharge_payuni = 2131165582;

    public static int img_recharge_stripe = 2131165583;

    public static int img_recharge_wechat = 2131165584;

    public static int in_operation = 2131165585;

    public static int invite_bg = 2131165587;

    public static int learn_more = 2131165823;

    public static int left_off = 2131165824;

    public static int left_on = 2131165825;

    public static int mall = 2131165839;

    public static int membership = 2131165851;

    public static int message = 2131165852;

    public static int my_recharge = 2131165890;

    public static int my_team = 2131165891;

    public static int pay_0 = 2131165906;

    public static int pay_1 = 2131165907;

    public static int pay_2 = 2131165908;

    public static int profile_selected = 2131165913;

    public static int profile_unselected = 2131165914;

    public static int progress_end = 2131165915;

    public static int progress_start = 2131165916;

    public static int ranking_selected = 2131165979;

    public static int ranking_unselected = 2131165980;

    public static int record = 2131165981;

    public static int right_off = 2131166000;

    public static int right_on = 2131166001;

    public static int setting = 2131166002;

    public static int settings = 2131166003;

    public static int splash_welcome = 2131166181;

    public static int top_1 = 2131166182;

    public static int top_1_bg = 2131166183;

    public static int top_1_icon = 2131166184;

    public static int top_2 = 2131166185;

    public static int top_2_bg = 2131166186;

    public static int top_2_icon = 2131166187;

    public static int top_3 = 2131166188;

    public static int top_3_bg = 2131166189;

    public static int top_3_icon = 2131166190;

    public static int top_4 = 2131166191;

    public static int top_4_bg = 2131166192;

    public static int top_4_icon = 2131166193;

    public static int vehicle = 2131166352;

    private drawable() {}
  }

  public static final class font {
    public static int my_custom_font = 2131230721;

    private font() {}
  }

  public static final class id {
    public static int frame_layout = 2131296632;

    public static int icon_club = 2131296667;

    public static int icon_home = 2131296669;

    public static int icon_mine = 2131296670;

    public static int icon_ranking = 2131296672;

    public static int iv_float_service = 2131296705;

    public static int nav_contact = 2131297462;

    public static int nav_home = 2131297464;

    public static int nav_mine = 2131297465;

    public static int nav_ranking = 2131297466;

    public static int root_view = 2131297589;

    public static int text_contact = 2131297708;

    public static int text_home = 2131297710;

    public static int text_mine = 2131297717;

    public static int text_ranking = 2131297718;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131492892;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;

    private mipmap() {}
  }

  public static final class string {
    public static int about_us = 2131886107;

    public static int account_and_security = 2131886108;

    public static int account_balance = 2131886109;

    public static int account_cancellation = 2131886110;

    public static int account_cancellation_success = 2131886111;

    public static int account_manage = 2131886112;

    public static int accumulative_drive_duration = 2131886113;

    public static int acknowledge_and_drive = 2131886114;

    public static int add_group_get_battery = 2131886116;

    public static int agree_and_submit = 2131887393;

    public static int agree_terms_text = 2131886126;

    public static int agreement = 2131886127;

    public static int and = 2131886128;

    public static int app_name = 2131886130;

    public static int arena = 2131886145;

    public static int avatar = 2131886148;

    public static int back = 2131887394;

    public static int balance = 2131886149;

    public static int balance_deficiency = 2131886150;

    public static int balance_deficiency_tip = 2131886151;

    public static int balance_low_tip = 2131886152;

    public static int balance_pay_success = 2131886153;

    public static int balance_recharge = 2131886154;

    public static int balance_record = 2131886155;

    public static int battery_consumption = 2131886158;

    public static int bracket_off = 2131886165;

    public static int business_hours_with_placeholder = 2131886166;

    public static int cancel = 2131886174;

    public static int car = 2131886175;

    public static int change_avatar = 2131886176;

    public static int change_nickname = 2131886177;

    public static int change_nickname_tip = 2131886178;

    public static int check_new_version = 2131886182;

    public static int choose_billing_method = 2131886183;

    public static int club = 2131886187;

    public static int commonly_used_function = 2131886206;

    public static int completed_game = 2131886207;

    public static int confirm = 2131887395;

    public static int consume_electric_quantity = 2131886208;

    public static int contact = 2131886209;

    public static int contact_service = 2131886210;

    public static int continue_to_drive = 2131886211;

    public static int continue_to_experience = 2131886212;

    public static int continue_unlimited = 2131887396;

    public static int copy = 2131886213;

    public static int copy_to_clipboard = 2131886214;

    public static int currency_symbol = 2131886216;

    public static int current_ranking = 2131886217;

    public static int current_use_time = 2131886218;

    public static int custom_money = 2131886219;

    public static int detailed_information = 2131886224;

    public static int device_offline = 2131886225;

    public static int device_snoozing = 2131886226;

    public static int drive_level_1 = 2131886229;

    public static int drive_level_2 = 2131886230;

    public static int drive_level_3 = 2131886231;

    public static int driving = 2131886232;

    public static int driving_age = 2131886233;

    public static int driving_instruction = 2131886234;

    public static int encounter_problems = 2131886236;

    public static int enroll_success = 2131886237;

    public static int enroll_tips = 2131886238;

    public static int error_invalid_email = 2131886244;

    public static int error_invalid_phone_number = 2131886245;

    public static int event_title = 2131886247;

    public static int exit = 2131886248;

    public static int exit_game = 2131886249;

    public static int file_upload_fail = 2131886259;

    public static int football_club = 2131886260;

    public static int free_space = 2131886261;

    public static int game_confirm = 2131886263;

    public static int game_loading = 2131886264;

    public static int get_ad_reward = 2131886265;

    public static int get_verification_code = 2131886266;

    public static int go_deposit = 2131887398;

    public static int go_experience = 2131886267;

    public static int goto_change = 2131886268;

    public static int have_read = 2131886270;

    public static int home = 2131886272;

    public static int id = 2131886275;

    public static int idle_num = 2131886276;

    public static int in_operation = 2131886277;

    public static int input_barrage = 2131886281;

    public static int input_custom_amount = 2131886282;

    public static int invite = 2131886285;

    public static int learn_more = 2131886327;

    public static int left_angle_bracket = 2131886328;

    public static int level = 2131886329;

    public static int line_person_num = 2131886330;

    public static int living = 2131886336;

    public static int ljjr = 2131887402;

    public static int loading = 2131886341;

    public static int local_cache = 2131886344;

    public static int login = 2131886345;

    public static int logout = 2131886346;

    public static int mall = 2131886471;

    public static int membership = 2131886495;

    public static int message = 2131886496;

    public static int min_recharge_money = 2131886497;

    public static int mine = 2131886498;

    public static int mine_task_desc = 2131886499;

    public static int mine_task_title = 2131886500;

    public static int minute = 2131886501;

    public static int mobile_number_verification_code_login = 2131886502;

    public static int money_unit = 2131886503;

    public static int more_features = 2131886508;

    public static int msg_send_fail = 2131886509;

    public static int my_account = 2131886572;

    public static int my_balance = 2131886573;

    public static int my_order = 2131886574;

    public static int my_recharge = 2131886575;

    public static int my_team = 2131886576;

    public static int name = 2131886577;

    public static int name_2 = 2131886578;

    public static int network_error = 2131886579;

    public static int new_account = 2131886580;

    public static int nickname = 2131886581;

    public static int no = 2131887403;

    public static int no_data_available = 2131886582;

    public static int notice_content = 2131886584;

    public static int notification = 2131887404;

    public static int num = 2131886585;

    public static int ok = 2131887405;

    public static int onekey_login = 2131886586;

    public static int order_message = 2131887406;

    public static int other_money = 2131886587;

    public static int over = 2131886588;

    public static int pay_0 = 2131886594;

    public static int pay_1 = 2131886595;

    public static int pay_2 = 2131886596;

    public static int pay_3 = 2131886597;

    public static int pay_4 = 2131886598;

    public static int pay_5 = 2131886599;

    public static int pay_cancel = 2131886600;

    public static int pay_error = 2131886601;

    public static int pay_failed = 2131886602;

    public static int pay_method = 2131886603;

    public static int pay_now = 2131886604;

    public static int period_info = 2131886605;

    public static int personal_info = 2131886606;

    public static int photograph = 2131886607;

    public static int please_enter_your_email = 2131886608;

    public static int please_enter_your_phone_number = 2131886609;

    public static int please_get_verification_code_first = 2131886610;

    public static int please_input_nickname = 2131886611;

    public static int please_login_first = 2131886612;

    public static int please_look = 2131886613;

    public static int please_look_2 = 2131886614;

    public static int points = 2131886615;

    public static int popular = 2131886616;

    public static int preerence = 2131886617;

    public static int press_send_voice = 2131886618;

    public static int privacy_management = 2131886619;

    public static int privacy_policy = 2131886620;

    public static int privacy_policy_2 = 2131886621;

    public static int profile = 2131886622;

    public static int purchase_notice = 2131886700;

    public static int rank = 2131886703;

    public static int ranking = 2131886704;

    public static int read_recharge_agreement_and_recharge_safety = 2131886705;

    public static int read_service_agreement_and_privacy_policy = 2131886706;

    public static int recharge = 2131886707;

    public static int recharge_agreement = 2131886708;

    public static int recharge_money = 2131886709;

    public static int recharge_now = 2131886710;

    public static int recharge_now_pay = 2131886711;

    public static int recharge_record = 2131886712;

    public static int recharge_safety = 2131886713;

    public static int recommend = 2131886714;

    public static int recommendation_reason = 2131886715;

    public static int record = 2131886716;

    public static int refresh_too_often = 2131886717;

    public static int refreshing = 2131886718;

    public static int registration_count = 2131886719;

    public static int request_avatar_camera_permission = 2131886721;

    public static int request_avatar_storage_permission = 2131886722;

    public static int request_game_permission = 2131886723;

    public static int request_permissions = 2131886724;

    public static int request_permissions_tips = 2131886725;

    public static int return_text = 2131886726;

    public static int right_angle_bracket = 2131886728;

    public static int save_image = 2131886729;

    public static int save_image_miss_permisson = 2131886730;

    public static int save_image_success = 2131886731;

    public static int scan_qr_add = 2131886732;

    public static int select_from_album = 2131886737;

    public static int select_into_live_room = 2131886738;

    public static int select_year_month = 2131886739;

    public static int send_barrage = 2131886741;

    public static int setting = 2131886742;

    public static int settings = 2131886743;

    public static int start_countdown = 2131886751;

    public static int start_game = 2131886752;

    public static int status_not_started = 2131886758;

    public static int sure = 2131887178;

    public static int sure_exit_game = 2131887179;

    public static int tab_title_race = 2131887182;

    public static int tab_title_ship = 2131887183;

    public static int take_a_break = 2131887184;

    public static int task_get_fail = 2131887185;

    public static int team_club = 2131887186;

    public static int time = 2131887188;

    public static int time_billing_method = 2131887189;

    public static int tips = 2131887190;

    public static int to_complete = 2131887191;

    public static int to_experience = 2131887192;

    public static int today_exchange_rate = 2131887193;

    public static int top = 2131887196;

    public static int unleash_your_imagination_and_be_free = 2131887370;

    public static int unlive = 2131887371;

    public static int update_now = 2131887372;

    public static int use_time = 2131887373;

    public static int user_info = 2131887374;

    public static int user_service_agreement = 2131887375;

    public static int vehicle = 2131887376;

    public static int vehicle_2 = 2131887377;

    public static int verification_code = 2131887378;

    public static int verification_code_cannot_be_empty = 2131887379;

    public static int version_update = 2131887380;

    public static int voice_cancel_tips = 2131887381;

    public static int voice_duration_tips = 2131887382;

    public static int voice_record_tips = 2131887383;

    public static int warm_tip = 2131887385;

    public static int webview_update = 2131887386;

    public static int webview_update_desc = 2131887387;

    public static int webview_update_failed = 2131887388;

    public static int webview_update_success = 2131887389;

    public static int wechat = 2131887390;

    public static int welcome_drive = 2131887391;

    public static int yyyy_mm = 2131887392;

    private string() {}
  }

  public static final class style {
    public static int Theme_Golden = 2131952268;

    public static int Theme_GoldenFull = 2131952269;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2132082689;

    public static int data_extraction_rules = 2132082691;

    public static int network_security_config = 2132082695;

    private xml() {}
  }
}
