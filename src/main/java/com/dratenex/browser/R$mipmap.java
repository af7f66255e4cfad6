/*
 * Maps mipmap names to fixed int resource IDs in a class whose only constructor is private. State
 * pairs such as icon_x and icon_x_click, or a popwindow_right_ field and its _black form, usually
 * sit one apart with the variant above the base. icon_folder_add is the exception noted below.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$mipmap {
  private R$mipmap() {}

  public static int ic_launcher_round = 2131689473;

  /**
   * icon_ad_click is icon_ad plus one (2131689474 and 2131689475). The same step holds for
   * icon_dark, icon_fullscreen, icon_nopicture, icon_track and icon_wifi and their _click forms.
   */
  public static int icon_ad = 2131689474;

  public static int icon_ad_click = 2131689475;

  public static int icon_address_refresh = 2131689476;

  public static int icon_address_stop = 2131689477;

  /**
   * icon_ask, icon_baidu, icon_bing, icon_duck, icon_google, icon_qwant, icon_startpage,
   * icon_yahoo and icon_yandex share suffixes with the R$id searcher_ fields. The one difference
   * is that R$id spells duckduckgo in full.
   */
  public static int icon_ask = 2131689478;

  public static int icon_back = 2131689479;

  public static int icon_back2 = 2131689480;

  public static int icon_baidu = 2131689481;

  public static int icon_bing = 2131689482;

  public static int icon_clean = 2131689483;

  public static int icon_clean_white = 2131689484;

  public static int icon_close_live = 2131689485;

  public static int icon_dark = 2131689486;

  public static int icon_dark_click = 2131689487;

  public static int icon_del = 2131689488;

  /**
   * icon_disable_js (2131689489) and icon_enable_js (2131689495) are not adjacent, because other
   * names sort between them.
   */
  public static int icon_disable_js = 2131689489;

  public static int icon_download = 2131689490;

  public static int icon_download_white = 2131689491;

  public static int icon_duck = 2131689492;

  public static int icon_edit_bg = 2131689493;

  public static int icon_empty = 2131689494;

  public static int icon_enable_js = 2131689495;

  public static int icon_exit_app = 2131689496;

  public static int icon_fav_no = 2131689497;

  public static int icon_fav_ok = 2131689498;

  public static int icon_favicon_default = 2131689499;

  public static int icon_folder = 2131689500;

  /**
   * Here the click form comes first: icon_folder_add_click (2131689501) is one below
   * icon_folder_add_normal (2131689502), since click sorts before normal.
   */
  public static int icon_folder_add_click = 2131689501;

  public static int icon_folder_add_normal = 2131689502;

  public static int icon_font = 2131689503;

  public static int icon_fullscreen = 2131689504;

  public static int icon_fullscreen_click = 2131689505;

  public static int icon_google = 2131689506;

  public static int icon_guide = 2131689507;

  public static int icon_hint_music = 2131689508;

  public static int icon_hint_video = 2131689509;

  public static int icon_launch = 2131689510;

  public static int icon_launch_bg = 2131689511;

  public static int icon_lion = 2131689512;

  /**
   * icon_live here (2131689513) differs from R$drawable.icon_live (2131231031) and from the plain
   * live field below (2131689579).
   */
  public static int icon_live = 2131689513;

  /**
   * icon_live_over, icon_live_pause and icon_live_start are consecutive after icon_live,
   * 2131689514 to 2131689516. icon_close_live and icon_stop_live sit elsewhere because their names
   * lead with the verb.
   */
  public static int icon_live_over = 2131689514;

  public static int icon_live_pause = 2131689515;

  public static int icon_live_start = 2131689516;

  public static int icon_more = 2131689517;

  public static int icon_more2 = 2131689518;

  public static int icon_mul_select = 2131689519;

  public static int icon_nopicture = 2131689520;

  public static int icon_nopicture_click = 2131689521;

  public static int icon_ok = 2131689522;

  public static int icon_ok2 = 2131689523;

  public static int icon_order = 2131689524;

  public static int icon_play_video = 2131689525;

  public static int icon_player_back = 2131689526;

  public static int icon_player_close = 2131689527;

  public static int icon_player_list = 2131689528;

  public static int icon_player_music = 2131689529;

  public static int icon_player_pause = 2131689530;

  public static int icon_player_play = 2131689531;

  public static int icon_player_screen_full = 2131689532;

  public static int icon_player_screen_full_drag = 2131689533;

  public static int icon_player_screen_normal = 2131689534;

  public static int icon_quick_del = 2131689535;

  public static int icon_quick_edit = 2131689536;

  public static int icon_qwant = 2131689537;

  public static int icon_record_live = 2131689538;

  public static int icon_scan = 2131689539;

  /**
   * icon_search_close and icon_search_close1, icon_search_go and icon_search_go1, and
   * icon_search_shift and icon_search_shift1 each pair a name with a numbered form one above it.
   */
  public static int icon_search_close = 2131689540;

  public static int icon_search_close1 = 2131689541;

  public static int icon_search_go = 2131689542;

  public static int icon_search_go1 = 2131689543;

  public static int icon_search_search = 2131689544;

  public static int icon_search_shift = 2131689545;

  public static int icon_search_shift1 = 2131689546;

  public static int icon_search_sjx = 2131689547;

  public static int icon_setting = 2131689548;

  public static int icon_share_live = 2131689549;

  public static int icon_share_white = 2131689550;

  public static int icon_startpage = 2131689551;

  public static int icon_stop_live = 2131689552;

  /**
   * Each icon_tab_ name has a 2 form one above it: media at 2131689553 and 2131689554, then other
   * and picture in the same way. R$id my_tab_ instead adds 1 and 2 forms to a base, so the
   * numbering differs between the two classes.
   */
  public static int icon_tab_media = 2131689553;

  public static int icon_tab_media2 = 2131689554;

  public static int icon_tab_other = 2131689555;

  public static int icon_tab_other2 = 2131689556;

  public static int icon_tab_picture = 2131689557;

  public static int icon_tab_picture2 = 2131689558;

  /**
   * The seven icon_toolbar_ fields are consecutive, from back (2131689559) to window (2131689565).
   * icon_topbar_menu follows at 2131689566.
   */
  public static int icon_toolbar_back = 2131689559;

  public static int icon_toolbar_download = 2131689560;

  public static int icon_toolbar_forward = 2131689561;

  public static int icon_toolbar_home = 2131689562;

  public static int icon_toolbar_live = 2131689563;

  public static int icon_toolbar_menu = 2131689564;

  public static int icon_toolbar_window = 2131689565;

  public static int icon_topbar_menu = 2131689566;

  public static int icon_track = 2131689567;

  public static int icon_track_click = 2131689568;

  /**
   * icon_txt_file and icon_txt_file2 are adjacent, 2131689569 and 2131689570.
   */
  public static int icon_txt_file = 2131689569;

  public static int icon_txt_file2 = 2131689570;

  public static int icon_ua = 2131689571;

  public static int icon_webpage = 2131689572;

  public static int icon_wifi = 2131689573;

  public static int icon_wifi_click = 2131689574;

  public static int icon_yahoo = 2131689575;

  public static int icon_yandex = 2131689576;

  public static int kprogresshud_spinner = 2131689578;

  public static int live = 2131689579;

  public static int play = 2131689580;

  /**
   * popwindow_right_bottom, popwindow_right_mid and popwindow_right_top each have a _black form
   * one above: bottom at 2131689581 and 2131689582, mid at 2131689583 and 2131689584, top at
   * 2131689585 and 2131689586.
   */
  public static int popwindow_right_bottom = 2131689581;

  public static int popwindow_right_bottom_black = 2131689582;

  public static int popwindow_right_mid = 2131689583;

  public static int popwindow_right_mid_black = 2131689584;

  public static int popwindow_right_top = 2131689585;

  public static int popwindow_right_top_black = 2131689586;

  public static int quick_youtube = 2131689587;

  /**
   * The five toast_ fields run from 2131689590 (default) to 2131689594 (warn) in name order.
   * R$color holds the toast colors under camelCase names instead.
   */
  public static int toast_default = 2131689590;

  public static int toast_error = 2131689591;

  public static int toast_info = 2131689592;

  public static int toast_success = 2131689593;

  public static int toast_warn = 2131689594;

  public static int white_close = 2131689595;
}
