/*
 * Maps animation names to fixed int resource IDs in a class whose only constructor is private. The
 * fields are not final, so they are not constant expressions and cannot be used as switch case
 * labels.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$anim {
  private R$anim() {}

  public static int close_webview_window = 2130771994;

  public static int create_webview_window = 2130771995;

  public static int editor_shake = 2130772000;

  public static int fragment_dismiss_bottom = 2130772001;

  public static int header_menu_from_top = 2130772003;

  public static int header_menu_leave_top = 2130772004;

  public static int player_list = 2130772022;

  public static int pop_dismiss_bottom = 2130772023;

  /**
   * R$style.pop_from_bottom holds 2131953020, not this value, so the two same-named fields cannot
   * stand in for each other.
   */
  public static int pop_from_bottom = 2130772024;

  public static int pop_from_zoom = 2130772025;

  public static int pop_from_zoom2 = 2130772026;

  public static int popwindow_scale_left_top = 2130772027;

  public static int slide_in_from_top = 2130772028;

  public static int slide_out_to_top = 2130772029;
}
