/*
 * Maps drawable names to fixed int resource IDs in a class whose only constructor is private. Most
 * names come as a light form and a _black form, and in most such pairs the _black ID is the light
 * ID plus one. The exceptions noted below mean a dark variant has to be picked by its field name,
 * not by adding one.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$drawable {
  private R$drawable() {}

  public static int add_bg = 2131230849;

  public static int add_favorite_holder_bg = 2131230850;

  public static int add_folder_select = 2131230851;

  public static int add_half_bg = 2131230852;

  public static int blue_bound = 2131230907;

  public static int blue_point = 2131230908;

  public static int blue_stroke_bound = 2131230909;

  public static int del_bg = 2131230938;

  public static int dialog_bg = 2131230944;

  /**
   * dialog_bg_black is dialog_bg plus one (2131230944 to 2131230945). The same step holds for
   * dialog_btn_bg, dialog_menu_bg, dialog_wait and divider_dddddd.
   */
  public static int dialog_bg_black = 2131230945;

  public static int dialog_btn_bg = 2131230946;

  public static int dialog_btn_bg_black = 2131230947;

  public static int dialog_input = 2131230948;

  public static int dialog_menu_bg = 2131230949;

  public static int dialog_menu_bg_black = 2131230950;

  public static int dialog_menu_bottom_button = 2131230951;

  public static int dialog_menu_bottom_middle = 2131230952;

  public static int dialog_menu_bottom_top = 2131230953;

  /**
   * R$id.dialog_wait (2131296681) and R$layout.dialog_wait (2131492946) share this name but hold
   * different values, so the class prefix decides which resource a reference means.
   */
  public static int dialog_wait = 2131230954;

  public static int dialog_wait_black = 2131230955;

  public static int divider_dddddd = 2131230956;

  public static int divider_dddddd_black = 2131230957;

  public static int editor_cursor = 2131230958;

  public static int gnt_rounded_corners_shape = 2131230959;

  public static int gray_point = 2131230963;

  public static int grey_bound = 2131230964;

  public static int grey_bound2 = 2131230965;

  public static int grey_bound3 = 2131230966;

  public static int home_done_box_bg = 2131230967;

  public static int home_done_box_bg_black = 2131230968;

  public static int home_search_box_bg = 2131230969;

  public static int home_search_box_bg_black = 2131230970;

  public static int ic_arrow_forward_black_24dp = 2131230999;

  public static int ic_dratenex_download = 2131231001;

  public static int ic_close = 2131231010;

  public static int ic_download = 2131231011;

  public static int ic_live_tv_black_24dp = 2131231015;

  public static int ic_more2 = 2131231021;

  public static int icon_bg_tile = 2131231030;

  /**
   * R$mipmap.icon_live holds 2131689513, a different ID from this one, so R$drawable.icon_live and
   * R$mipmap.icon_live are not interchangeable.
   */
  public static int icon_live = 2131231031;

  public static int icon_ring = 2131231032;

  public static int launch_bg = 2131231042;

  public static int live_bottom_bar_bg = 2131231043;

  public static int main_menu_bg = 2131231056;

  public static int main_menu_bg_black = 2131231057;

  /**
   * Here the pattern is reversed. main_menu_bg_half_black (2131231058) sorts first and takes the
   * lower value, so the light main_menu_half_bg is the dark ID plus one.
   */
  public static int main_menu_bg_half_black = 2131231058;

  public static int main_menu_half_bg = 2131231059;

  public static int main_menu_item_bg = 2131231060;

  public static int main_menu_item_bg_black = 2131231061;

  public static int mutil_window_item_selected = 2131231291;

  public static int my_picture_holder_bg = 2131231292;

  public static int play_circle_bg = 2131231309;

  public static int play_rect_bg = 2131231310;

  public static int player_bg = 2131231311;

  /**
   * pop_win_bg_black (2131231312) is one below pop_win_bg_white (2131231313). This is the reverse
   * of the usual light-then-dark order, since black sorts before white.
   */
  public static int pop_win_bg_black = 2131231312;

  public static int pop_win_bg_white = 2131231313;

  /**
   * The quick_item_ drawables form seven light and _black pairs, from 2131231315 to 2131231328,
   * with each _black ID one above its light partner. For example, quick_item_icon_half_bg is
   * 2131231323 and quick_item_icon_half_bg_black is 2131231324.
   */
  public static int quick_item_container = 2131231315;

  public static int quick_item_container_black = 2131231316;

  public static int quick_item_half_left = 2131231317;

  public static int quick_item_half_left_black = 2131231318;

  public static int quick_item_half_right = 2131231319;

  public static int quick_item_half_right_black = 2131231320;

  public static int quick_item_icon_bg = 2131231321;

  public static int quick_item_icon_bg_black = 2131231322;

  public static int quick_item_icon_half_bg = 2131231323;

  public static int quick_item_icon_half_bg_black = 2131231324;

  public static int quick_item_left = 2131231325;

  public static int quick_item_left_black = 2131231326;

  public static int quick_item_right = 2131231327;

  public static int quick_item_right_black = 2131231328;

  public static int red_point = 2131231329;

  public static int round_rect_bg = 2131231330;

  public static int search_list_item_bg = 2131231332;

  public static int search_list_item_bg_black = 2131231333;

  public static int search_word_item_container = 2131231334;

  public static int search_word_item_del_bg = 2131231335;

  /**
   * select_off is select_on minus one (2131231336 and 2131231337). Nothing in the values marks
   * which state is which; only the names do.
   */
  public static int select_off = 2131231336;

  public static int select_on = 2131231337;

  public static int toolbar_click = 2131231339;

  public static int toolbar_click_black = 2131231340;
}
