/*
 * Maps layout names to fixed int resource IDs in a class whose only constructor is private.
 * Several names also appear in R$id with other values, so the enclosing class decides which kind
 * of resource a number means.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$layout {
  private R$layout() {}

  /**
   * The eleven acy_ layouts run consecutively from 2131492893 (about) to 2131492903 (setting).
   */
  public static int acy_about = 2131492893;

  public static int acy_ad_filter_setting = 2131492894;

  public static int acy_ad_rule_file = 2131492895;

  public static int acy_cache_config = 2131492896;

  public static int acy_clean_data = 2131492897;

  public static int acy_live = 2131492898;

  public static int acy_live_player = 2131492899;

  public static int acy_main = 2131492900;

  public static int acy_normal_setting = 2131492901;

  public static int acy_private_config = 2131492902;

  public static int acy_setting = 2131492903;

  public static int ad_unified = 2131492904;

  public static int add_favdir_item = 2131492905;

  public static int add_favorite = 2131492906;

  public static int add_favorite_holder_add = 2131492907;

  public static int add_favorite_holder_dir = 2131492908;

  public static int album = 2131492910;

  public static int custom_rule_item = 2131492918;

  /**
   * The thirteen dialog_ layouts run consecutively from dialog_apk (2131492934) to dialog_wait
   * (2131492946). dialog_confirm_check here (2131492936) differs from R$id.dialog_confirm_check
   * (2131296663).
   */
  public static int dialog_apk = 2131492934;

  public static int dialog_confirm = 2131492935;

  public static int dialog_confirm_check = 2131492936;

  public static int dialog_evaluate = 2131492937;

  public static int dialog_exit_clean_confirm = 2131492938;

  public static int dialog_export = 2131492939;

  public static int dialog_font_size = 2131492940;

  public static int dialog_input = 2131492941;

  public static int dialog_menu_bottom = 2131492942;

  public static int dialog_menu_item_simple = 2131492943;

  public static int dialog_privacy = 2131492944;

  public static int dialog_ssl_warning = 2131492945;

  public static int dialog_wait = 2131492946;

  /**
   * download_preselector, download_preselector_item and download_preselector_mr are consecutive
   * (2131492947 to 2131492949). The matching R$id names use the spelling dl_perselector.
   */
  public static int download_preselector = 2131492947;

  public static int download_preselector_item = 2131492948;

  public static int download_preselector_mr = 2131492949;

  public static int editor_custom_rule = 2131492951;

  public static int editor_fav_dir = 2131492952;

  public static int editor_favorite = 2131492953;

  public static int editor_quick = 2131492954;

  public static int empty_no_content = 2131492955;

  public static int favorite_history = 2131492957;

  public static int favorite_list_item = 2131492958;

  public static int favorite_list_item_dir = 2131492959;

  public static int favorite_mover = 2131492960;

  public static int favorite_sub = 2131492961;

  public static int gnt_small_template_view = 2131492962;

  public static int history_indicator = 2131492963;

  public static int history_list_item = 2131492964;

  /**
   * holder_live through holder_video run from 2131492965 to 2131492969. holder_picture here is not
   * the same number as R$id.holder_picture.
   */
  public static int holder_live = 2131492965;

  public static int holder_music = 2131492966;

  public static int holder_other = 2131492967;

  public static int holder_picture = 2131492968;

  public static int holder_video = 2131492969;

  /**
   * item_view (2131492985) and R$id.itemView_container (2131296936) differ in both spelling and
   * value.
   */
  public static int item_view = 2131492985;

  public static int kprogresshud_hud = 2131492986;

  public static int layout_custom = 2131492987;

  public static int layout_guide_use = 2131492988;

  public static int layout_guide_use_item = 2131492989;

  public static int layout_my = 2131492990;

  public static int layout_webstore = 2131492991;

  public static int layout_webstore_item = 2131492992;

  public static int live_preselector = 2131492993;

  public static int live_render = 2131492994;

  public static int main_menu_viewpage = 2131493003;

  public static int main_submenu1 = 2131493004;

  public static int main_submenu2 = 2131493005;

  /**
   * The menu_favorite_history_ layouts del, move and sort are consecutive, 2131493095 to
   * 2131493097.
   */
  public static int menu_favorite_history_del = 2131493095;

  public static int menu_favorite_history_move = 2131493096;

  public static int menu_favorite_history_sort = 2131493097;

  /**
   * mutil_window, mutil_window_item and mutil_window_item2 are consecutive (2131493130 to
   * 2131493132), with item2 one above item.
   */
  public static int mutil_window = 2131493130;

  public static int mutil_window_item = 2131493131;

  public static int mutil_window_item2 = 2131493132;

  public static int player_list_item = 2131493149;

  /**
   * The popmenu_ layouts run from 2131493150 to 2131493158 in name order. Digits sort before the
   * underscore, so popmenu_menu2_rule and popmenu_menu3_rule come before popmenu_menu_export.
   */
  public static int popmenu_menu2_rule = 2131493150;

  public static int popmenu_menu3_rule = 2131493151;

  public static int popmenu_menu_export = 2131493152;

  public static int popmenu_menu_favorite = 2131493153;

  public static int popmenu_menu_history = 2131493154;

  public static int popmenu_menu_rule = 2131493155;

  public static int popmenu_searcher_list = 2131493156;

  public static int popmenu_sub_favorite = 2131493157;

  public static int popmenu_webpage_address_bar = 2131493158;

  /**
   * quick_start_half_item (2131493176) is followed by its _ad and _add forms at plus one and plus
   * two. quick_start_item (2131493179) has the same offsets, so the half and full sets line up
   * three apart.
   */
  public static int quick_start_half_item = 2131493176;

  public static int quick_start_half_item_ad = 2131493177;

  public static int quick_start_half_item_add = 2131493178;

  public static int quick_start_item = 2131493179;

  public static int quick_start_item_ad = 2131493180;

  public static int quick_start_item_add = 2131493181;

  public static int rule_item = 2131493183;

  public static int search_layer = 2131493184;

  public static int search_list_item = 2131493185;

  public static int search_result_item = 2131493186;

  public static int search_web_txt = 2131493187;

  public static int search_word_item = 2131493188;

  public static int single_recycler_view = 2131493193;

  public static int snackbar_view = 2131493194;

  /**
   * video_layer and video_layer2 are adjacent, 2131493201 and 2131493202.
   */
  public static int video_layer = 2131493201;

  public static int video_layer2 = 2131493202;
}
