/*
 * Maps names to fixed int ID values, each in a public static int field of a class whose only
 * constructor is private. Within a name prefix, values often run consecutively in the order the
 * names sort by character code. That makes neighbours easy to spot, but it binds nothing, so a
 * lookup has to name the field it means. The fields are not final, so they are not constant
 * expressions, and a dispatch on these IDs has to use if/else comparisons rather than switch case
 * labels.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$id {
  /**
   * The private constructor is the only one, so no instance can be made from outside; every member
   * is static, so none is needed.
   */
  private R$id() {}

  /**
   * The twelve ad_ IDs lie between 2131296345 and 2131296364 but are not consecutive. For example,
   * ad_headline is 2131296353, four above ad_call_to_action (2131296349).
   */
  public static int ad_advertiser = 2131296345;

  public static int ad_app_icon = 2131296346;

  public static int ad_bar = 2131296347;

  public static int ad_body = 2131296348;

  public static int ad_call_to_action = 2131296349;

  public static int ad_headline = 2131296353;

  public static int ad_media = 2131296355;

  public static int ad_notification_view = 2131296356;

  public static int ad_price = 2131296358;

  public static int ad_stars = 2131296361;

  public static int ad_store = 2131296362;

  public static int ad_view = 2131296364;

  public static int add_edit = 2131296368;

  public static int add_fav_back = 2131296369;

  /**
   * add_fav_editor_title (2131296370), fav_editor_title (2131296744) and quick_editor_title
   * (2131297412) are three distinct IDs, and none can be substituted for another.
   */
  public static int add_fav_editor_title = 2131296370;

  public static int add_fav_editor_url = 2131296371;

  public static int add_fav_list = 2131296372;

  public static int add_fav_submit = 2131296373;

  public static int add_favdir_item_name = 2131296374;

  public static int add_favdir_item_selector = 2131296375;

  public static int address_bar_add_to_quick = 2131296376;

  public static int address_bar_fav = 2131296377;

  public static int address_bar_store = 2131296378;

  public static int address_below_div = 2131296379;

  public static int adview_parent = 2131296383;

  public static int album_viewpager = 2131296387;

  public static int background = 2131296429;

  public static int bottom = 2131296446;

  public static int bottom_bar = 2131296448;

  /**
   * btn_ad, btn_ad_icon and btn_ad_text run consecutively. The same base, _icon, _text triple at
   * offsets 0, 1 and 2 recurs for dark, fullscreen, image and track, but not for btn_js or
   * btn_live.
   */
  public static int btn_ad = 2131296462;

  public static int btn_ad_icon = 2131296463;

  public static int btn_ad_text = 2131296464;

  public static int btn_back = 2131296465;

  public static int btn_clear_cache_text = 2131296466;

  /**
   * btn_clear_cookie and btn_clear_cookie_check are singular while btn_clear_cookies_text is
   * plural. All three are adjacent (2131296467 to 2131296469), and each spelling must be used
   * exactly.
   */
  public static int btn_clear_cookie = 2131296467;

  public static int btn_clear_cookie_check = 2131296468;

  public static int btn_clear_cookies_text = 2131296469;

  /**
   * btn_clear_history and btn_clear_search each form a base, _check, _text triple of consecutive
   * values: history starts at 2131296470 and search at 2131296473.
   */
  public static int btn_clear_history = 2131296470;

  public static int btn_clear_history_check = 2131296471;

  public static int btn_clear_history_text = 2131296472;

  public static int btn_clear_search = 2131296473;

  public static int btn_clear_search_check = 2131296474;

  public static int btn_clear_search_text = 2131296475;

  public static int btn_dark = 2131296476;

  public static int btn_dark_icon = 2131296477;

  public static int btn_dark_text = 2131296478;

  public static int btn_del = 2131296479;

  /**
   * btn_disable_javascript (2131296480) is a different ID from btn_setting_disable_javascript
   * (2131296535). Likewise, btn_do_not_track (2131296481) differs from
   * btn_setting_do_not_track_check (2131296536).
   */
  public static int btn_disable_javascript = 2131296480;

  public static int btn_do_not_track = 2131296481;

  public static int btn_download = 2131296482;

  public static int btn_download_redpoint = 2131296483;

  public static int btn_download_text = 2131296484;

  public static int btn_exit = 2131296485;

  public static int btn_exit_tip = 2131296486;

  public static int btn_exit_tip_text = 2131296487;

  public static int btn_font = 2131296488;

  public static int btn_font_size = 2131296489;

  public static int btn_fullscreen = 2131296490;

  public static int btn_fullscreen_icon = 2131296491;

  public static int btn_fullscreen_text = 2131296492;

  public static int btn_guide = 2131296493;

  public static int btn_image = 2131296494;

  public static int btn_image_icon = 2131296495;

  public static int btn_image_text = 2131296496;

  public static int btn_image_ua = 2131296497;

  /**
   * btn_js (2131296498) has btn_js_icon at plus one but btn_js_text at plus three (2131296501),
   * because btn_js_redpoint takes 2131296500 between them.
   */
  public static int btn_js = 2131296498;

  public static int btn_js_icon = 2131296499;

  public static int btn_js_redpoint = 2131296500;

  public static int btn_js_text = 2131296501;

  /**
   * btn_live spans six IDs, 2131296502 to 2131296507. Its _icon, _over, _redpoint and _start forms
   * come before _text, so btn_live_text is btn_live plus five.
   */
  public static int btn_live = 2131296502;

  public static int btn_live_icon = 2131296503;

  public static int btn_live_over = 2131296504;

  public static int btn_live_redpoint = 2131296505;

  public static int btn_live_start = 2131296506;

  public static int btn_live_text = 2131296507;

  public static int btn_markbook = 2131296508;

  public static int btn_markbook_text = 2131296509;

  public static int btn_multi_thread = 2131296510;

  public static int btn_multi_thread_text = 2131296511;

  public static int btn_multi_thread_text_value = 2131296512;

  public static int btn_ok = 2131296513;

  public static int btn_play_pause = 2131296514;

  public static int btn_refresh = 2131296515;

  public static int btn_refresh_text = 2131296516;

  public static int btn_setting = 2131296517;

  public static int btn_setting_about = 2131296518;

  public static int btn_setting_about_text = 2131296519;

  public static int btn_setting_ad = 2131296520;

  public static int btn_setting_ad_custom = 2131296521;

  public static int btn_setting_ad_text = 2131296522;

  public static int btn_setting_cache_path = 2131296523;

  public static int btn_setting_cache_text = 2131296524;

  public static int btn_setting_clear = 2131296525;

  public static int btn_setting_clear_cache = 2131296526;

  public static int btn_setting_clear_cache_content = 2131296527;

  public static int btn_setting_clear_cache_wait = 2131296528;

  public static int btn_setting_clear_cookies = 2131296529;

  public static int btn_setting_clear_history = 2131296530;

  public static int btn_setting_clear_history_content = 2131296531;

  public static int btn_setting_clear_search = 2131296532;

  public static int btn_setting_clear_search_content = 2131296533;

  public static int btn_setting_clear_text = 2131296534;

  public static int btn_setting_disable_javascript = 2131296535;

  public static int btn_setting_do_not_track_check = 2131296536;

  public static int btn_setting_do_not_track_text = 2131296537;

  public static int btn_setting_download = 2131296538;

  public static int btn_setting_download_number = 2131296539;

  public static int btn_setting_download_number_text = 2131296540;

  public static int btn_setting_download_text = 2131296541;

  public static int btn_setting_download_text_count = 2131296542;

  public static int btn_setting_download_tx_max = 2131296543;

  public static int btn_setting_enable_live = 2131296544;

  public static int btn_setting_enable_live_check = 2131296545;

  public static int btn_setting_enable_live_text = 2131296546;

  public static int btn_setting_exit_tip = 2131296547;

  public static int btn_setting_feedback = 2131296548;

  public static int btn_setting_feedback_text = 2131296549;

  public static int btn_setting_general = 2131296550;

  public static int btn_setting_general_text = 2131296551;

  /**
   * btn_setting_m3u8, btn_setting_password and btn_setting_wifi each form a _check, _layout, _text
   * run of three consecutive IDs. m3u8 starts at 2131296552, password at 2131296555 and wifi at
   * 2131296576.
   */
  public static int btn_setting_m3u8_check = 2131296552;

  public static int btn_setting_m3u8_layout = 2131296553;

  public static int btn_setting_m3u8_text = 2131296554;

  public static int btn_setting_password_check = 2131296555;

  public static int btn_setting_password_layout = 2131296556;

  public static int btn_setting_password_text = 2131296557;

  public static int btn_setting_play = 2131296558;

  public static int btn_setting_play_check = 2131296559;

  public static int btn_setting_play_text = 2131296560;

  public static int btn_setting_redpoint = 2131296561;

  public static int btn_setting_rule = 2131296562;

  public static int btn_setting_share = 2131296563;

  public static int btn_setting_share_text = 2131296564;

  public static int btn_setting_text = 2131296565;

  public static int btn_setting_theme = 2131296566;

  public static int btn_setting_theme_text = 2131296567;

  public static int btn_setting_ua = 2131296568;

  public static int btn_setting_ua_text = 2131296569;

  public static int btn_setting_update = 2131296570;

  public static int btn_setting_update_text = 2131296571;

  public static int btn_setting_update_vip = 2131296572;

  public static int btn_setting_use = 2131296573;

  public static int btn_setting_use_text = 2131296574;

  public static int btn_setting_vip = 2131296575;

  public static int btn_setting_wifi_check = 2131296576;

  public static int btn_setting_wifi_layout = 2131296577;

  public static int btn_setting_wifi_text = 2131296578;

  public static int btn_share = 2131296579;

  public static int btn_track = 2131296580;

  public static int btn_track_icon = 2131296581;

  public static int btn_track_text = 2131296582;

  public static int btn_ua = 2131296583;

  public static int btn_webpage = 2131296584;

  public static int btn_webpage_text = 2131296585;

  public static int button_close = 2131296587;

  /**
   * checkBoxDontAskAgain is camelCase, unlike the names around it. Java identifiers are
   * case-sensitive, so it must be written with exactly that capitalisation.
   */
  public static int checkBoxDontAskAgain = 2131296604;

  public static int common_empty = 2131296618;

  public static int common_recycler_view = 2131296619;

  public static int container = 2131296623;

  public static int content = 2131296625;

  public static int cta = 2131296633;

  public static int ctaParent = 2131296634;

  public static int custom_rule_editor_url = 2131296638;

  public static int details_label = 2131296654;

  public static int dialog_bottom_bar = 2131296655;

  public static int dialog_btn_cancel = 2131296656;

  public static int dialog_btn_install = 2131296657;

  public static int dialog_btn_open = 2131296658;

  public static int dialog_btn_uninstall = 2131296659;

  /**
   * Four cancel IDs coexist, each a separate value: dialog_btn_cancel (2131296656), dialog_cancel
   * (2131296661), dialog_confirm_cancel (2131296662) and dialog_menu_cancel (2131296674).
   */
  public static int dialog_cancel = 2131296661;

  public static int dialog_confirm_cancel = 2131296662;

  public static int dialog_confirm_check = 2131296663;

  public static int dialog_confirm_ok = 2131296664;

  public static int dialog_confirm_title = 2131296665;

  public static int dialog_confirm_top_title = 2131296666;

  public static int dialog_font_seekbar = 2131296667;

  public static int dialog_font_title = 2131296668;

  public static int dialog_icon = 2131296669;

  public static int dialog_input_close = 2131296670;

  public static int dialog_input_editor = 2131296671;

  public static int dialog_input_ok = 2131296672;

  public static int dialog_input_title = 2131296673;

  public static int dialog_menu_cancel = 2131296674;

  public static int dialog_menu_container = 2131296675;

  public static int dialog_menu_item_div = 2131296676;

  public static int dialog_menu_item_title = 2131296677;

  /**
   * dialog_ok (2131296678), dialog_input_ok (2131296672), dialog_confirm_ok (2131296664) and
   * btn_ok (2131296513) are likewise four distinct values.
   */
  public static int dialog_ok = 2131296678;

  public static int dialog_recyclerview = 2131296679;

  public static int dialog_title = 2131296680;

  /**
   * This dialog_wait (2131296681) differs from R$drawable.dialog_wait and R$layout.dialog_wait, so
   * the class prefix decides what the number refers to.
   */
  public static int dialog_wait = 2131296681;

  public static int dialog_wait_title = 2131296682;

  public static int div_one = 2131296690;

  public static int div_two = 2131296691;

  /**
   * The fifteen dl_perselector_ IDs run consecutively from 2131296692 to 2131296706. They are
   * spelled with per, while R$layout uses download_preselector with pre, and both spellings must
   * be copied as they stand.
   */
  public static int dl_perselector_clear = 2131296692;

  public static int dl_perselector_close = 2131296693;

  public static int dl_perselector_item_delete = 2131296694;

  public static int dl_perselector_item_download = 2131296695;

  public static int dl_perselector_item_icon = 2131296696;

  public static int dl_perselector_item_info = 2131296697;

  public static int dl_perselector_item_length_icon = 2131296698;

  public static int dl_perselector_item_length_text = 2131296699;

  public static int dl_perselector_item_play = 2131296700;

  public static int dl_perselector_item_title = 2131296701;

  public static int dl_perselector_item_type = 2131296702;

  public static int dl_perselector_mr_recyclerview = 2131296703;

  public static int dl_perselector_mr_title = 2131296704;

  public static int dl_perselector_recyclerview = 2131296705;

  public static int dl_perselector_title = 2131296706;

  public static int evaluate_cancel = 2131296734;

  public static int evaluate_content = 2131296735;

  public static int evaluate_ok = 2131296736;

  public static int fav_editor_cancel = 2131296742;

  public static int fav_editor_ok = 2131296743;

  public static int fav_editor_title = 2131296744;

  public static int fav_editor_url = 2131296745;

  /**
   * fav_history_indicate, fav_history_tab_favorite, fav_history_tab_history and
   * fav_history_viewpage are consecutive, 2131296746 to 2131296749.
   */
  public static int fav_history_indicate = 2131296746;

  public static int fav_history_tab_favorite = 2131296747;

  public static int fav_history_tab_history = 2131296748;

  public static int fav_history_viewpage = 2131296749;

  public static int fav_item_folder_container = 2131296750;

  public static int fav_item_folder_count = 2131296751;

  public static int fav_item_icon = 2131296752;

  public static int fav_item_order = 2131296753;

  public static int fav_item_select = 2131296754;

  public static int fav_item_title = 2131296755;

  public static int fav_item_url = 2131296756;

  public static int fav_sub_back = 2131296757;

  public static int fav_sub_empty = 2131296758;

  public static int fav_sub_header_bar = 2131296759;

  public static int fav_sub_header_menu = 2131296760;

  public static int fav_sub_menu = 2131296761;

  public static int fav_sub_recyclerview = 2131296762;

  public static int fav_sub_root = 2131296763;

  public static int fav_sub_title = 2131296764;

  public static int fh_back = 2131296766;

  public static int fh_div = 2131296767;

  public static int fh_header_bar = 2131296768;

  public static int fh_header_menu = 2131296769;

  public static int fh_menu = 2131296770;

  /**
   * The ten fh_menu_ IDs run without a break from 2131296771 (add_folder) to 2131296780
   * (view_url).
   */
  public static int fh_menu_add_folder = 2131296771;

  public static int fh_menu_clear = 2131296772;

  public static int fh_menu_delete_file = 2131296773;

  public static int fh_menu_export = 2131296774;

  public static int fh_menu_import_file = 2131296775;

  public static int fh_menu_mdel = 2131296776;

  public static int fh_menu_mmove = 2131296777;

  public static int fh_menu_order = 2131296778;

  public static int fh_menu_stop_rule = 2131296779;

  public static int fh_menu_view_url = 2131296780;

  public static int fh_root = 2131296781;

  public static int fh_view = 2131296782;

  public static int find_count = 2131296787;

  public static int force_update = 2131296797;

  public static int force_update_content = 2131296798;

  public static int gnt_body = 2131296808;

  public static int guide_arrow_left = 2131296815;

  public static int guide_arrow_right = 2131296816;

  public static int guide_image = 2131296817;

  public static int guide_over = 2131296818;

  /**
   * Values follow the spelling here, not the step number. guide_point_Four (2131296819) comes
   * before guide_point_one (2131296820), matching character-code order in which capital F precedes
   * lowercase o, and three (2131296821) precedes two (2131296822). So no step can be reached by
   * adding its number to a base. The capital F must be kept in references.
   */
  public static int guide_point_Four = 2131296819;

  public static int guide_point_one = 2131296820;

  public static int guide_point_three = 2131296821;

  public static int guide_point_two = 2131296822;

  public static int guide_text = 2131296823;

  public static int head_back = 2131296824;

  public static int head_div = 2131296825;

  public static int head_layer = 2131296826;

  public static int head_menu = 2131296828;

  public static int head_title = 2131296830;

  public static int header_container = 2131296831;

  public static int headline = 2131296833;

  /**
   * history_item_icon, history_item_select, history_item_title and history_item_url are
   * consecutive from 2131296841. The similarly named fav_item_ and search_item_ IDs hold unrelated
   * values.
   */
  public static int history_item_icon = 2131296841;

  public static int history_item_select = 2131296842;

  public static int history_item_title = 2131296843;

  public static int history_item_url = 2131296844;

  /**
   * The fourteen holder_ IDs run consecutively from 2131296845 to 2131296858.
   * R$layout.holder_picture (2131492968) is a different value from holder_picture here.
   */
  public static int holder_bottom_bar = 2131296845;

  public static int holder_container = 2131296846;

  public static int holder_cover = 2131296847;

  public static int holder_date = 2131296848;

  public static int holder_dir_add = 2131296849;

  public static int holder_dir_del = 2131296850;

  public static int holder_dir_title = 2131296851;

  public static int holder_info = 2131296852;

  public static int holder_item_select = 2131296853;

  public static int holder_menu = 2131296854;

  public static int holder_picture = 2131296855;

  public static int holder_play = 2131296856;

  public static int holder_title = 2131296857;

  public static int holder_touch = 2131296858;

  public static int horizontal_line = 2131296863;

  public static int host_tip_close = 2131296865;

  public static int host_tip_layout = 2131296866;

  public static int icon = 2131296907;

  public static int image_close = 2131296916;

  public static int image_exit = 2131296917;

  public static int image_refresh = 2131296918;

  public static int img_menu = 2131296920;

  public static int img_vip = 2131296921;

  public static int img_vip1 = 2131296922;

  public static int indicator = 2131296926;

  public static int itemView_container = 2131296936;

  public static int label = 2131296940;

  public static int layout_txt = 2131296943;

  /**
   * The twenty live_ IDs run consecutively from 2131296955 to 2131296974. live_mr_container and
   * live_mr_content sit between live_merge_layout and live_name.
   */
  public static int live_clear = 2131296955;

  public static int live_container = 2131296956;

  public static int live_content = 2131296957;

  public static int live_del = 2131296958;

  public static int live_dl = 2131296959;

  public static int live_done = 2131296960;

  public static int live_duration = 2131296961;

  public static int live_icon = 2131296962;

  public static int live_length = 2131296963;

  public static int live_merge_layout = 2131296964;

  public static int live_mr_container = 2131296965;

  public static int live_mr_content = 2131296966;

  public static int live_name = 2131296967;

  public static int live_op_layout = 2131296968;

  public static int live_pack = 2131296969;

  public static int live_progressbar = 2131296970;

  public static int live_rec = 2131296971;

  public static int live_share = 2131296972;

  public static int live_tip = 2131296973;

  public static int live_title = 2131296974;

  public static int main_layout_root = 2131296978;

  public static int major_progress = 2131296981;

  public static int masker = 2131296984;

  /**
   * The five menu_ IDs, back, count, delete, mul_select and transfer, are consecutive, 2131297198
   * to 2131297202.
   */
  public static int menu_back = 2131297198;

  public static int menu_count = 2131297199;

  public static int menu_delete = 2131297200;

  public static int menu_mul_select = 2131297201;

  public static int menu_transfer = 2131297202;

  /**
   * The twelve mutil_ IDs run from 2131297255 to 2131297266 and include the spellings
   * mutil_item_seleted and mutil_window_root, which references must copy exactly.
   */
  public static int mutil_bottom_bar = 2131297255;

  public static int mutil_btn_add = 2131297256;

  public static int mutil_btn_clear = 2131297257;

  public static int mutil_btn_close = 2131297258;

  public static int mutil_div = 2131297259;

  public static int mutil_item_bg = 2131297260;

  public static int mutil_item_delete = 2131297261;

  public static int mutil_item_seleted = 2131297262;

  public static int mutil_item_title = 2131297263;

  public static int mutil_list = 2131297264;

  public static int mutil_root = 2131297265;

  public static int mutil_window_root = 2131297266;

  public static int my_back = 2131297267;

  public static int my_bottom_bar = 2131297268;

  public static int my_bottom_bar_parent = 2131297269;

  public static int my_indicate = 2131297270;

  public static int my_menu = 2131297271;

  /**
   * my_tab_media, my_tab_media1 and my_tab_media2 are three consecutive values (2131297272 to
   * 2131297274). my_tab_other and my_tab_picture repeat the pattern from 2131297275 and
   * 2131297278, so each base ID is followed by its 1 and 2 forms.
   */
  public static int my_tab_media = 2131297272;

  public static int my_tab_media1 = 2131297273;

  public static int my_tab_media2 = 2131297274;

  public static int my_tab_other = 2131297275;

  public static int my_tab_other1 = 2131297276;

  public static int my_tab_other2 = 2131297277;

  public static int my_tab_picture = 2131297278;

  public static int my_tab_picture1 = 2131297279;

  public static int my_tab_picture2 = 2131297280;

  public static int my_top_bar = 2131297281;

  public static int native_layout = 2131297286;

  public static int other_container = 2131297347;

  public static int other_date = 2131297348;

  public static int other_length = 2131297349;

  public static int other_menu = 2131297350;

  public static int other_name = 2131297351;

  public static int other_select = 2131297352;

  /**
   * player_list here (2131297378) shares its name with R$anim.player_list (2130772022), but the
   * two are unrelated numbers.
   */
  public static int player_back = 2131297371;

  public static int player_bottom_bar = 2131297372;

  public static int player_btn_list = 2131297373;

  public static int player_close = 2131297374;

  public static int player_container_list = 2131297375;

  public static int player_container_root = 2131297376;

  public static int player_full_small = 2131297377;

  public static int player_list = 2131297378;

  public static int player_list_icon = 2131297379;

  public static int player_list_info = 2131297380;

  public static int player_list_title = 2131297381;

  public static int player_music_placeholder = 2131297382;

  public static int player_time_left = 2131297383;

  public static int player_time_right = 2131297384;

  public static int player_title = 2131297385;

  public static int player_top_bar = 2131297386;

  public static int player_wait = 2131297387;

  /**
   * premium1 and premium2 are adjacent (2131297394 and 2131297395). root and root1 (2131297440 and
   * 2131297441) likewise sit one apart.
   */
  public static int premium1 = 2131297394;

  public static int premium2 = 2131297395;

  /**
   * primary (2131297400), secondary (2131297494) and tertiary (2131297575) are far apart, each
   * sorted among other names. Their rising values follow the alphabet, not rank.
   */
  public static int primary = 2131297400;

  public static int quick_add_container = 2131297406;

  public static int quick_add_edit_title = 2131297407;

  public static int quick_content = 2131297408;

  public static int quick_content_bg_container = 2131297409;

  public static int quick_editor_cancel = 2131297410;

  public static int quick_editor_ok = 2131297411;

  public static int quick_editor_title = 2131297412;

  public static int quick_editor_url = 2131297413;

  public static int quick_start_container = 2131297414;

  public static int quick_start_deler = 2131297415;

  public static int quick_start_editor = 2131297416;

  public static int quick_start_icon = 2131297417;

  public static int quick_start_root = 2131297418;

  public static int quick_start_text = 2131297419;

  public static int quick_start_title = 2131297420;

  public static int rating_bar = 2131297422;

  public static int recycler_view = 2131297425;

  public static int render = 2131297427;

  public static int root = 2131297440;

  public static int root1 = 2131297441;

  public static int rule_list = 2131297446;

  public static int search = 2131297457;

  public static int search_back = 2131297458;

  public static int search_bottom_div = 2131297461;

  public static int search_clear = 2131297463;

  public static int search_container = 2131297465;

  public static int search_edit = 2131297466;

  public static int search_icon = 2131297469;

  public static int search_item_edit_url = 2131297470;

  public static int search_item_icon = 2131297471;

  public static int search_item_title = 2131297472;

  public static int search_item_url = 2131297473;

  public static int search_left_div = 2131297474;

  public static int search_list = 2131297475;

  public static int search_page = 2131297477;

  public static int search_pre = 2131297479;

  public static int search_search = 2131297480;

  public static int search_word_content = 2131297483;

  public static int search_word_del = 2131297484;

  /**
   * The nine searcher_ IDs are consecutive, from 2131297485 (ask) to 2131297493 (yandex). Their
   * suffixes match R$mipmap icon names such as icon_bing, except duckduckgo, whose mipmap field is
   * icon_duck.
   */
  public static int searcher_ask = 2131297485;

  public static int searcher_baidu = 2131297486;

  public static int searcher_bing = 2131297487;

  public static int searcher_duckduckgo = 2131297488;

  public static int searcher_google = 2131297489;

  public static int searcher_qwant = 2131297490;

  public static int searcher_startpage = 2131297491;

  public static int searcher_yahoo = 2131297492;

  public static int searcher_yandex = 2131297493;

  public static int secondary = 2131297494;

  /**
   * The five setting_ content IDs run from 2131297500 to 2131297504 in the order ad, general,
   * rule, theme, ua.
   */
  public static int setting_ad_content = 2131297500;

  public static int setting_general_content = 2131297501;

  public static int setting_rule_content = 2131297502;

  public static int setting_theme_content = 2131297503;

  public static int setting_ua_content = 2131297504;

  public static int share_url = 2131297506;

  /**
   * snackbar_btn1, snackbar_btn2, snackbar_btn_container, snackbar_container, snackbar_content and
   * snackbar_icon run consecutively from 2131297520. R$layout.snackbar_view is a separate value.
   */
  public static int snackbar_btn1 = 2131297520;

  public static int snackbar_btn2 = 2131297521;

  public static int snackbar_btn_container = 2131297522;

  public static int snackbar_container = 2131297523;

  public static int snackbar_content = 2131297524;

  public static int snackbar_icon = 2131297525;

  public static int tertiary = 2131297575;

  public static int text_download_path = 2131297584;

  public static int theme_redpoint = 2131297595;

  public static int third_line = 2131297596;

  public static int top_bar = 2131297617;

  public static int tv_content = 2131297633;

  public static int tv_msg = 2131297634;

  public static int tv_private = 2131297635;

  public static int tv_version = 2131297636;

  public static int txt_setting_ad_custom = 2131297637;

  /**
   * txt_setting_rule_file, txt_setting_rule_file_info and txt_setting_rule_file_name are
   * consecutive, 2131297638 to 2131297640.
   */
  public static int txt_setting_rule_file = 2131297638;

  public static int txt_setting_rule_file_info = 2131297639;

  public static int txt_setting_rule_file_name = 2131297640;

  public static int v_div_export = 2131297646;

  /**
   * vertikal_line keeps that spelling, unlike horizontal_line (2131296863), and must be referenced
   * exactly as written.
   */
  public static int vertikal_line = 2131297649;

  /**
   * view_red_point splits red and point with an underscore, while btn_download_redpoint,
   * theme_redpoint and similar names run them together. The two forms are separate names.
   */
  public static int view_red_point = 2131297651;

  public static int view_wait = 2131297658;

  public static int viewpager = 2131297660;

  public static int web_icon = 2131297663;

  /**
   * The four webpage_ IDs run consecutively from 2131297664 to 2131297667, with webpage_webview
   * last.
   */
  public static int webpage_progress_bar = 2131297664;

  public static int webpage_search_bar = 2131297665;

  public static int webpage_search_web_txt_bar = 2131297666;

  public static int webpage_webview = 2131297667;

  /**
   * website_report_url and website_translate (2131297668 and 2131297669) sit between the webpage_
   * and webstore_ IDs, matching their order by name.
   */
  public static int website_report_url = 2131297668;

  public static int website_translate = 2131297669;

  public static int webstore_container = 2131297670;

  /**
   * webstore_item_select, webstore_item_time and webstore_item_title run consecutively after
   * webstore_container (2131297670).
   */
  public static int webstore_item_select = 2131297671;

  public static int webstore_item_time = 2131297672;

  public static int webstore_item_title = 2131297673;
}
