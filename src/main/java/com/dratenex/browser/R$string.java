/*
 * Maps string names to fixed int resource IDs in a class whose only constructor is private; the
 * text itself is not in these fields. Related messages often sit in consecutive runs, but the
 * order follows the names compared by character code, not their meaning. For example, the guide
 * steps one, three and two get rising values in that order. Several names keep unusual spellings
 * or capitals, and Java requires them to be copied exactly.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$string {
  private R$string() {}

  /**
   * app_name (2131886123) and default_folder (2131886180) sit well apart from the str_ run, which
   * starts at 2131886469 with str_accept.
   */
  public static int app_name = 2131886123;

  public static int default_folder = 2131886180;

  /**
   * The nine menu_ strings run consecutively from 2131886348 (ad) to 2131886356 (wifi). The
   * tip_menu_ on and off messages use picture where this group says image.
   */
  public static int menu_ad = 2131886348;

  public static int menu_download = 2131886349;

  public static int menu_fullscreen = 2131886350;

  public static int menu_image = 2131886351;

  public static int menu_markbook = 2131886352;

  public static int menu_setting = 2131886353;

  public static int menu_track = 2131886354;

  public static int menu_webpage = 2131886355;

  public static int menu_wifi = 2131886356;

  public static int scan_failed_tip = 2131886458;

  public static int server_mobile_download_tips = 2131886463;

  public static int str_accept = 2131886469;

  public static int str_ad_filter = 2131886470;

  /**
   * str_add_Fav_Folder keeps two capitals, and since Java names are case-sensitive,
   * str_add_fav_folder would not compile.
   */
  public static int str_add_Fav_Folder = 2131886471;

  public static int str_add_collect = 2131886472;

  public static int str_add_download_tips = 2131886473;

  public static int str_add_failed = 2131886474;

  /**
   * str_add_favorite_input_url_invalid, str_add_favorite_not_empty and str_add_favorite_url_exist
   * are adjacent (2131886475 to 2131886477). They are distinct from the general str_url_invalid
   * (2131886685) and str_url_exist (2131886684).
   */
  public static int str_add_favorite_input_url_invalid = 2131886475;

  public static int str_add_favorite_not_empty = 2131886476;

  public static int str_add_favorite_url_exist = 2131886477;

  public static int str_add_new_fast = 2131886478;

  public static int str_add_new_folder = 2131886479;

  public static int str_add_new_windows = 2131886480;

  public static int str_add_success = 2131886481;

  public static int str_add_to_quick = 2131886482;

  public static int str_advance_merge_m3u8 = 2131886483;

  public static int str_allow = 2131886484;

  public static int str_already_copy_clipboard = 2131886485;

  public static int str_are_you_delete_folder = 2131886486;

  public static int str_bookmark = 2131886487;

  public static int str_cache_hint = 2131886488;

  public static int str_cache_path = 2131886489;

  public static int str_camera_permission = 2131886490;

  /**
   * str_cancel, str_cancel_collect and str_cancel_select_all are consecutive, 2131886491 to
   * 2131886493. str_select_all, the counterpart of the last, is 2131886639.
   */
  public static int str_cancel = 2131886491;

  public static int str_cancel_collect = 2131886492;

  public static int str_cancel_select_all = 2131886493;

  public static int str_choose_app = 2131886494;

  public static int str_clean_failed = 2131886495;

  public static int str_clean_success = 2131886496;

  public static int str_clear = 2131886497;

  public static int str_clear_all = 2131886498;

  public static int str_close_all_window = 2131886499;

  public static int str_close_live = 2131886500;

  public static int str_confirm_bookmark = 2131886501;

  public static int str_confirm_bookmark_folder = 2131886502;

  /**
   * The seven str_confirm_clean_ strings run from 2131886503 (cache) to 2131886509 (search). The
   * str_setting_clear_ labels name only cache, cookies, history and search, at 2131886647 to
   * 2131886650.
   */
  public static int str_confirm_clean_cache = 2131886503;

  public static int str_confirm_clean_cookies = 2131886504;

  public static int str_confirm_clean_file = 2131886505;

  public static int str_confirm_clean_history = 2131886506;

  public static int str_confirm_clean_mht = 2131886507;

  public static int str_confirm_clean_picture = 2131886508;

  public static int str_confirm_clean_search = 2131886509;

  /**
   * str_confirm_delete, str_confirm_delete_fav and str_confirm_delete_folder_fav run from
   * 2131886510 to 2131886512.
   */
  public static int str_confirm_delete = 2131886510;

  public static int str_confirm_delete_fav = 2131886511;

  public static int str_confirm_delete_folder_fav = 2131886512;

  public static int str_confirm_item = 2131886513;

  public static int str_current_no_action = 2131886514;

  public static int str_custom_rule = 2131886515;

  public static int str_delete = 2131886516;

  /**
   * str_delete_failer and str_delete_successs (2131886517 and 2131886518) keep those spellings, as
   * do str_transfer_failer and str_transfer_success later. Each must be referenced exactly as
   * written.
   */
  public static int str_delete_failer = 2131886517;

  public static int str_delete_successs = 2131886518;

  public static int str_dialog_add_folder = 2131886519;

  public static int str_dialog_confirm = 2131886520;

  /**
   * Folder-name checks have their own pair, str_dialog_folder_name_exist and
   * str_dialog_folder_name_not_empty (2131886521 and 2131886522). These are separate from
   * str_name_exist (2131886598), str_name_not_empty (2131886599) and str_file_name_exist
   * (2131886549).
   */
  public static int str_dialog_folder_name_exist = 2131886521;

  public static int str_dialog_folder_name_not_empty = 2131886522;

  public static int str_dialog_folder_oper_failed = 2131886523;

  public static int str_dialog_please_input_folder = 2131886524;

  public static int str_disable_javascript = 2131886525;

  public static int str_do_not_track = 2131886526;

  /**
   * str_download_Managing starts its second word with a capital M, so it takes 2131886527, before
   * str_download_fail at 2131886528. Capital M has a lower character code than lowercase f.
   */
  public static int str_download_Managing = 2131886527;

  public static int str_download_fail = 2131886528;

  public static int str_download_max = 2131886529;

  public static int str_download_max_tip = 2131886530;

  public static int str_download_network_fail_tips = 2131886531;

  public static int str_download_network_none_tips = 2131886532;

  public static int str_download_service_running = 2131886533;

  public static int str_download_tasks = 2131886534;

  public static int str_edit = 2131886535;

  public static int str_edit_bookmark = 2131886536;

  public static int str_edit_bookmark_folder = 2131886537;

  public static int str_edit_failed = 2131886538;

  public static int str_edit_fast = 2131886539;

  public static int str_empty = 2131886540;

  /**
   * str_evaluate_button and str_evaluate_content (2131886541 and 2131886542) relate to
   * R$layout.dialog_evaluate and the R$id evaluate_ fields only by name, not by value.
   */
  public static int str_evaluate_button = 2131886541;

  public static int str_evaluate_content = 2131886542;

  /**
   * str_exit (2131886543) and str_exit_tip (2131886544) are adjacent. R$id.btn_exit_tip is an
   * unrelated ID with a similar name.
   */
  public static int str_exit = 2131886543;

  public static int str_exit_tip = 2131886544;

  public static int str_export = 2131886545;

  public static int str_export_all = 2131886546;

  public static int str_export_tip = 2131886547;

  public static int str_file_copy = 2131886548;

  public static int str_file_name_exist = 2131886549;

  public static int str_force_update = 2131886550;

  public static int str_foreground_manager = 2131886551;

  public static int str_general = 2131886552;

  public static int str_guide_use = 2131886562;

  public static int str_guide_use_not_youtube = 2131886563;

  /**
   * str_guide_use_one, str_guide_use_three and str_guide_use_two take 2131886564, 2131886565 and
   * 2131886566. Because they are sorted by spelling, adding one to the first step's ID gives the
   * third step's string, not the second's.
   */
  public static int str_guide_use_one = 2131886564;

  public static int str_guide_use_three = 2131886565;

  public static int str_guide_use_two = 2131886566;

  public static int str_have_speed_tip = 2131886567;

  /**
   * str_have_vip (2131886568) and str_vip (2131886688) are far apart in value despite both ending
   * in vip.
   */
  public static int str_have_vip = 2131886568;

  public static int str_hint_input_title = 2131886569;

  public static int str_hint_input_url = 2131886570;

  public static int str_history = 2131886571;

  public static int str_history_item = 2131886572;

  public static int str_identify_the_qr_code = 2131886573;

  public static int str_import_rule_file = 2131886574;

  public static int str_import_rule_url = 2131886575;

  public static int str_install = 2131886576;

  /**
   * The five str_live_ strings, package, pause, record, start and stop, are consecutive,
   * 2131886577 to 2131886581.
   */
  public static int str_live_package = 2131886577;

  public static int str_live_pause = 2131886578;

  public static int str_live_record = 2131886579;

  public static int str_live_start = 2131886580;

  public static int str_live_stop = 2131886581;

  public static int str_location_info = 2131886582;

  public static int str_location_info_tip = 2131886583;

  public static int str_main_menu_font_size = 2131886584;

  public static int str_merge_m3u8_tip = 2131886585;

  /**
   * The six str_message_certificate_ strings run from 2131886586 (date_invalid) to 2131886591
   * (untrusted), and str_message_insecure_connection follows at 2131886592.
   * R$layout.dialog_ssl_warning and the R$color ssl_ fields are separate IDs of other kinds.
   */
  public static int str_message_certificate_date_invalid = 2131886586;

  public static int str_message_certificate_domain_mismatch = 2131886587;

  public static int str_message_certificate_expired = 2131886588;

  public static int str_message_certificate_invalid = 2131886589;

  public static int str_message_certificate_not_yet_valid = 2131886590;

  public static int str_message_certificate_untrusted = 2131886591;

  public static int str_message_insecure_connection = 2131886592;

  public static int str_mht_item = 2131886593;

  public static int str_mobile_network_tips = 2131886594;

  public static int str_multi_mover = 2131886596;

  public static int str_multi_select_delete = 2131886597;

  public static int str_name_exist = 2131886598;

  public static int str_name_not_empty = 2131886599;

  public static int str_newrule = 2131886600;

  public static int str_night_mode = 2131886601;

  public static int str_noname = 2131886602;

  public static int str_normal_speed_download = 2131886603;

  public static int str_not_allow = 2131886604;

  public static int str_not_create_file_tip = 2131886605;

  public static int str_not_tip = 2131886606;

  public static int str_not_web_translate = 2131886607;

  public static int str_ok = 2131886608;

  public static int str_open = 2131886609;

  /**
   * str_open_multi_download and str_open_multi_thread (2131886610 and 2131886611) are separated
   * from str_open_thread_count and str_open_thread_download (2131886614 and 2131886615).
   * str_open_picture_failed and str_open_third_app sort between them.
   */
  public static int str_open_multi_download = 2131886610;

  public static int str_open_multi_thread = 2131886611;

  public static int str_open_picture_failed = 2131886612;

  public static int str_open_third_app = 2131886613;

  public static int str_open_thread_count = 2131886614;

  public static int str_open_thread_download = 2131886615;

  public static int str_open_three = 2131886616;

  public static int str_page_refresh = 2131886617;

  public static int str_password_unlock = 2131886618;

  public static int str_permission = 2131886619;

  public static int str_picture_item = 2131886620;

  public static int str_play_error = 2131886621;

  public static int str_play_error_tip = 2131886622;

  public static int str_play_list = 2131886623;

  public static int str_please_check = 2131886624;

  public static int str_please_select = 2131886625;

  public static int str_press_backkey_exit = 2131886626;

  public static int str_privacy_policy = 2131886627;

  public static int str_private_safe = 2131886628;

  public static int str_quick_done = 2131886629;

  public static int str_rename = 2131886631;

  public static int str_report_url = 2131886632;

  /**
   * str_reward_tip_content (2131886633) is one below str_reward_tip_title (2131886634): content
   * sorts first, so the title ID is the content ID plus one.
   */
  public static int str_reward_tip_content = 2131886633;

  public static int str_reward_tip_title = 2131886634;

  public static int str_rule = 2131886635;

  public static int str_search_hint = 2131886636;

  public static int str_search_in_web_page = 2131886637;

  public static int str_select = 2131886638;

  public static int str_select_all = 2131886639;

  public static int str_select_favorite_folder = 2131886640;

  public static int str_select_folder = 2131886641;

  public static int str_server_verification_failed = 2131886642;

  public static int str_server_verification_success = 2131886643;

  public static int str_setting_about = 2131886644;

  public static int str_setting_backstage_play = 2131886645;

  public static int str_setting_clean_data = 2131886646;

  public static int str_setting_clear_cache = 2131886647;

  public static int str_setting_clear_cookies = 2131886648;

  public static int str_setting_clear_history = 2131886649;

  public static int str_setting_clear_search = 2131886650;

  public static int str_setting_feedback = 2131886651;

  public static int str_setting_feedback_choose_hint = 2131886652;

  public static int str_setting_share = 2131886653;

  public static int str_setting_ua = 2131886654;

  public static int str_setting_update = 2131886655;

  public static int str_setting_wifi_only = 2131886656;

  public static int str_shared = 2131886657;

  public static int str_sharing = 2131886658;

  public static int str_show_ad_failed = 2131886659;

  public static int str_sorting = 2131886660;

  public static int str_speed_download = 2131886661;

  /**
   * str_ssl_warning_dont_ask_again (2131886662) differs in both spelling and value from
   * R$id.checkBoxDontAskAgain (2131296604).
   */
  public static int str_ssl_warning_dont_ask_again = 2131886662;

  public static int str_start_rule = 2131886663;

  public static int str_stop_rule = 2131886664;

  public static int str_store = 2131886665;

  public static int str_store_success = 2131886666;

  public static int str_store_website = 2131886667;

  public static int str_switch_thread = 2131886670;

  public static int str_theme = 2131886671;

  public static int str_there_are_no_favorites_for_the_current_directory = 2131886672;

  /**
   * str_tip_sdcard_no_space sorts among the str_ names, because its prefix is str_tip. It is not
   * part of the tip_ fields that end this class.
   */
  public static int str_tip_sdcard_no_space = 2131886673;

  public static int str_tip_visit_live = 2131886674;

  public static int str_title = 2131886675;

  public static int str_title_and_url = 2131886676;

  public static int str_toolbox = 2131886677;

  public static int str_transfer = 2131886678;

  public static int str_transfer_failer = 2131886679;

  public static int str_transfer_success = 2131886680;

  public static int str_try_download = 2131886681;

  public static int str_uninstall = 2131886682;

  public static int str_unnamed = 2131886683;

  public static int str_url_exist = 2131886684;

  public static int str_url_invalid = 2131886685;

  public static int str_user_agreement = 2131886686;

  public static int str_view = 2131886687;

  public static int str_vip = 2131886688;

  public static int str_warning = 2131886689;

  public static int str_web_translate = 2131886690;

  public static int str_webpage_screenshot = 2131886691;

  /**
   * The three str_webview_menu_ strings are consecutive, 2131886692 to 2131886694.
   */
  public static int str_webview_menu_background_open = 2131886692;

  public static int str_webview_menu_copy_link_txt = 2131886693;

  public static int str_webview_menu_copy_url = 2131886694;

  /**
   * tip_create_window_limit (2131886696) begins the run of tip_ fields that ends this class.
   */
  public static int tip_create_window_limit = 2131886696;

  /**
   * Each tip_menu_ pair puts _off one below _on: ad at 2131886697 and 2131886698, fullscreen at
   * 2131886699 and 2131886700, picture at 2131886701 and 2131886702, and track at 2131886703 and
   * 2131886704.
   */
  public static int tip_menu_ad_off = 2131886697;

  public static int tip_menu_ad_on = 2131886698;

  public static int tip_menu_fullscreen_off = 2131886699;

  public static int tip_menu_fullscreen_on = 2131886700;

  public static int tip_menu_picture_off = 2131886701;

  public static int tip_menu_picture_on = 2131886702;

  public static int tip_menu_track_off = 2131886703;

  public static int tip_menu_track_on = 2131886704;
}
