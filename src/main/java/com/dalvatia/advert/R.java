package com.dalvatia.advert;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alphaOffsetStep = 2130903088;
        public static int frameColor = 2130903605;
        public static int margin = 2130903930;
        public static int scaleOffsetStep = 2130904185;
        public static int strokeWidth = 2130904287;
        public static int textColor = 2130904385;
        public static int yOffsetStep = 2130904533;

        private attr() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131034176;
        public static int colorPrimary = 2131034177;
        public static int colorPrimaryDark = 2131034178;
        public static int common_half_alpha = 2131034192;
        public static int common_white = 2131034193;
        public static int default_window_bg = 2131034195;
        public static int demo_draw_btn_back = 2131034196;
        public static int demo_white = 2131034197;
        public static int title = 2131035096;
        public static int tt_trans_half_black = 2131035162;
        public static int white = 2131035190;

        private color() {
        }
    }

    public static final class dimen {
        public static int rippleRadius = 2131100683;
        public static int rippleStrokeWidth = 2131100684;
        public static int swipe_card_offset = 2131100778;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ad_cover_btn_bg = 2131165320;
        public static int arror_foreground = 2131165325;
        public static int border_input_box = 2131165438;
        public static int btn_bg_blue = 2131165441;
        public static int btn_bg_blue_playable = 2131165442;
        public static int btn_bg_check = 2131165443;
        public static int btn_bg_creative = 2131165444;
        public static int btn_bg_red = 2131165445;
        public static int btn_bg_state = 2131165446;
        public static int demo_adapter = 2131165482;
        public static int demo_mute = 2131165483;
        public static int demo_native = 2131165484;
        public static int dislike_icon = 2131165491;
        public static int draw_back = 2131165492;
        public static int draw_forward = 2131165493;
        public static int mediation_btn_bg_creative = 2131165850;
        public static int tt_ad_cover_btn_begin_bg = 2131166194;
        public static int tt_dislike = 2131166226;
        public static int tt_mute = 2131166254;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_contentPanel = 2131296331;
        public static int ad_title_creative_btn_layout = 2131296332;
        public static int app_info = 2131296351;
        public static int app_name = 2131296352;
        public static int appname = 2131296353;
        public static int appversion = 2131296354;
        public static int author_name = 2131296358;
        public static int banner_container = 2131296383;
        public static int bt_csj = 2131296426;
        public static int bt_csjm = 2131296427;
        public static int bt_load = 2131296428;
        public static int bt_load_show = 2131296429;
        public static int bt_show = 2131296430;
        public static int btn_listitem_creative = 2131296436;
        public static int btn_listitem_remove = 2131296437;
        public static int btn_listitem_stop = 2131296438;
        public static int btn_main_Reward = 2131296439;
        public static int btn_main_Splash = 2131296440;
        public static int btn_main_banner = 2131296441;
        public static int btn_main_draw = 2131296442;
        public static int btn_main_feed = 2131296443;
        public static int btn_main_feed_listview = 2131296444;
        public static int btn_main_feed_recyclerview = 2131296445;
        public static int btn_main_full_interaction = 2131296446;
        public static int btn_main_tool = 2131296447;
        public static int developername = 2131296554;
        public static int feed_listview = 2131296612;
        public static int feed_recyclerview = 2131296613;
        public static int fl_content = 2131296625;
        public static int function_desc_url = 2131296635;
        public static int icon_source_layout = 2131296673;
        public static int img_logo = 2131296681;
        public static int iv_listitem_dislike = 2131296706;
        public static int iv_listitem_dislike_layout = 2131296707;
        public static int iv_listitem_icon = 2131296708;
        public static int iv_listitem_image = 2131296709;
        public static int iv_listitem_image1 = 2131296710;
        public static int iv_listitem_image2 = 2131296711;
        public static int iv_listitem_image3 = 2131296712;
        public static int iv_listitem_video = 2131296713;
        public static int layout_image_group = 2131297369;
        public static int listitem_ad_compliance_layout = 2131297382;
        public static int ll_main = 2131297385;
        public static int package_size = 2131297508;
        public static int permissionlist = 2131297524;
        public static int permissions_content = 2131297525;
        public static int permissions_url = 2131297526;
        public static int permissionurl = 2131297527;
        public static int privacy_agreement = 2131297545;
        public static int privacyurl = 2131297547;
        public static int reg_number = 2131297578;
        public static int tt_ad_logo = 2131297760;
        public static int tt_id_render_tag = 2131297773;
        public static int tv_card_tag = 2131297791;
        public static int tv_listitem_ad_desc = 2131297801;
        public static int tv_listitem_ad_source = 2131297802;
        public static int tv_listitem_ad_title = 2131297803;
        public static int tv_media_id = 2131297804;
        public static int tv_source_desc_layout = 2131297810;
        public static int tv_version = 2131297813;
        public static int version_name = 2131297842;

        private id() {
        }
    }

    public static final class integer {
        public static int charge_battery_anim_frame_duration = 2131361797;
        public static int charge_drag_anim_frame_duration = 2131361798;
        public static int charge_slide_torch_duration = 2131361799;
        public static int lock_cross_duration = 2131361805;

        private integer() {
        }
    }

    public static final class layout {
        public static int listitem_ad_compliance_layout = 2131493103;
        public static int listitem_ad_download_btn_layout = 2131493104;
        public static int listitem_ad_group_pic = 2131493105;
        public static int listitem_ad_icon_source_layout = 2131493106;
        public static int listitem_ad_large_pic = 2131493107;
        public static int listitem_ad_large_video = 2131493108;
        public static int listitem_ad_small_pic = 2131493109;
        public static int listitem_ad_title_creative_btn_layout = 2131493110;
        public static int listitem_ad_vertical_pic = 2131493111;
        public static int mediation_activity_banner = 2131493132;
        public static int mediation_activity_feed = 2131493133;
        public static int mediation_activity_feed_listview = 2131493134;
        public static int mediation_activity_feed_recyclerview = 2131493135;
        public static int mediation_activity_interstitial_full = 2131493136;
        public static int mediation_activity_main = 2131493137;
        public static int mediation_activity_reward = 2131493138;
        public static int mediation_activity_splash = 2131493139;
        public static int mediation_activity_splash_start = 2131493140;
        public static int mediation_activity_start = 2131493141;
        public static int mediation_listitem_ad_download_btn_layout = 2131493142;
        public static int mediation_listitem_ad_group_pic = 2131493143;
        public static int mediation_listitem_ad_icon_source_layout = 2131493144;
        public static int mediation_listitem_ad_large_pic = 2131493145;
        public static int mediation_listitem_ad_large_video = 2131493146;
        public static int mediation_listitem_ad_small_pic = 2131493147;
        public static int mediation_listitem_ad_title_creative_btn_layout = 2131493148;
        public static int mediation_listitem_ad_vertical_pic = 2131493149;

        private layout() {
        }
    }

    public static final class string {
        public static int ad_mediation_id = 2131886115;
        public static int admob_adapter_banner = 2131886117;
        public static int admob_adapter_full = 2131886118;
        public static int admob_adapter_interstitial = 2131886119;
        public static int admob_adapter_reward = 2131886120;
        public static int admob_app_id = 2131886121;
        public static int admob_banner_id = 2131886122;
        public static int admob_full_video_id = 2131886123;
        public static int admob_interstitial_id = 2131886124;
        public static int admob_reward_video_id = 2131886125;
        public static int app_name = 2131886130;
        public static int banner_bidding_media_id = 2131886156;
        public static int banner_media_id = 2131886157;
        public static int demo_ad = 2131886222;
        public static int demo_reward_feedback = 2131886223;
        public static int draw_express_media_id = 2131886227;
        public static int draw_native_media_id = 2131886228;
        public static int express_native_ad = 2131886251;
        public static int feed_express_media_id = 2131886257;
        public static int feed_native_media_id = 2131886258;
        public static int full_media_id = 2131886262;
        public static int i = 2131886273;
        public static int init_csj_sdk = 2131886280;
        public static int interstitial_full_full_media_id = 2131886283;
        public static int interstitial_full_interstitial_media_id = 2131886284;
        public static int live_fans_text = 2131886331;
        public static int live_feed_btn = 2131886332;
        public static int live_watch_text = 2131886335;
        public static int load_full_interaction_horizontal = 2131886337;
        public static int load_full_interaction_vertical = 2131886338;
        public static int load_horizontal_fullscreen_video = 2131886339;
        public static int load_vertical_fullscreen_video = 2131886340;
        public static int main_menu_adapter = 2131886420;
        public static int main_menu_banner = 2131886421;
        public static int main_menu_banner_kotlin = 2131886422;
        public static int main_menu_banner_native = 2131886423;
        public static int main_menu_banner_webview = 2131886424;
        public static int main_menu_csj_splash = 2131886425;
        public static int main_menu_draw = 2131886426;
        public static int main_menu_draw_kotlin = 2131886427;
        public static int main_menu_draw_native = 2131886428;
        public static int main_menu_draw_webview = 2131886429;
        public static int main_menu_feed = 2131886430;
        public static int main_menu_feed_icon_ad = 2131886431;
        public static int main_menu_feed_kotlin = 2131886432;
        public static int main_menu_feed_list_view = 2131886433;
        public static int main_menu_feed_listview = 2131886434;
        public static int main_menu_feed_onepoihalf = 2131886435;
        public static int main_menu_feed_recycler_view = 2131886436;
        public static int main_menu_feed_recyclerview = 2131886437;
        public static int main_menu_feed_webview = 2131886438;
        public static int main_menu_feed_webview_list = 2131886439;
        public static int main_menu_feed_webview_onepoihalf = 2131886440;
        public static int main_menu_feed_webview_onepoihalf_recycler = 2131886441;
        public static int main_menu_full = 2131886442;
        public static int main_menu_full_interaction = 2131886443;
        public static int main_menu_full_interaction_half = 2131886444;
        public static int main_menu_full_native = 2131886445;
        public static int main_menu_full_webview = 2131886446;
        public static int main_menu_interaction = 2131886447;
        public static int main_menu_interaction_native = 2131886448;
        public static int main_menu_interaction_webview = 2131886449;
        public static int main_menu_new_interaction = 2131886450;
        public static int main_menu_new_interaction_kotlin = 2131886451;
        public static int main_menu_reward = 2131886452;
        public static int main_menu_reward_kotlin = 2131886453;
        public static int main_menu_reward_native = 2131886454;
        public static int main_menu_reward_webview = 2131886455;
        public static int main_menu_splash = 2131886456;
        public static int main_menu_splash_click_eye = 2131886457;
        public static int main_menu_splash_half = 2131886458;
        public static int main_menu_splash_hand = 2131886459;
        public static int main_menu_splash_horizontal = 2131886460;
        public static int main_menu_splash_kotlin = 2131886461;
        public static int main_menu_splash_native = 2131886462;
        public static int main_menu_splash_shake = 2131886463;
        public static int main_menu_splash_slideup = 2131886464;
        public static int main_menu_splash_twist = 2131886465;
        public static int main_menu_splash_webview = 2131886466;
        public static int main_menu_splash_webview_horizontal = 2131886467;
        public static int main_menu_stream = 2131886468;
        public static int main_menu_tools = 2131886469;
        public static int main_sdk_version_tip = 2131886470;
        public static int mopub_adapter_banner = 2131886504;
        public static int mopub_adapter_full = 2131886505;
        public static int mopub_adapter_interstitial = 2131886506;
        public static int mopub_adapter_reward = 2131886507;
        public static int pull_canceled = 2131886699;
        public static int release_to_unlock = 2131886720;
        public static int reward_media_id = 2131886727;
        public static int show_full_interaction = 2131886744;
        public static int show_fullscreen_video = 2131886745;
        public static int slide_up_to_unlock = 2131886748;
        public static int splash_media_id = 2131886750;
        public static int start_show_ad = 2131886753;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951629;
        public static int EditTextStyle = 2131951937;
        public static int InputBoxStyle = 2131951941;
        public static int PrimaryButton = 2131951986;
        public static int Theme_Dialog_TTDownload = 2131952266;
        public static int Theme_Light = 2131952271;
        public static int Theme_Light_NoActionBar = 2131952272;
        public static int Theme_Splash = 2131952351;
        public static int native_insert_dialog = 2131952874;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] RadioButtonView = {2130903605, 2130903930, 2130904287, 2130904385};
        public static int RadioButtonView_frameColor = 0;
        public static int RadioButtonView_margin = 1;
        public static int RadioButtonView_strokeWidth = 2;
        public static int RadioButtonView_textColor = 3;
        public static int[] SwipCardsView = {2130903088, 2130904185, 2130904533};
        public static int SwipCardsView_alphaOffsetStep = 0;
        public static int SwipCardsView_scaleOffsetStep = 1;
        public static int SwipCardsView_yOffsetStep = 2;

        private styleable() {
        }
    }

    public static final class xml {
        public static int bd_file_paths = 2132082690;
        public static int gdt_file_path = 2132082692;
        public static int pangle_file_paths = 2132082696;

        private xml() {
        }
    }
}
