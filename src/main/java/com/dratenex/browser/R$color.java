/*
 * Maps color names to fixed int resource IDs in a class whose only constructor is private. The
 * fields are not final, so a branch on them needs if/else comparisons rather than switch case
 * labels.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$color {
  private R$color() {}

  /**
   * The four bookmark_default_ colors are consecutive, from 2131099702 (blue) to 2131099705 (red),
   * in the alphabetical order of their suffixes.
   */
  public static int bookmark_default_blue = 2131099702;

  public static int bookmark_default_green = 2131099703;

  public static int bookmark_default_orange = 2131099704;

  public static int bookmark_default_red = 2131099705;

  /**
   * colorAccent, colorPrimary and colorPrimaryDark are camelCase, unlike most names here, and Java
   * names are case-sensitive, so references must match that capitalisation exactly.
   */
  public static int colorAccent = 2131099725;

  public static int colorPrimary = 2131099726;

  public static int colorPrimaryDark = 2131099727;

  public static int color_black_main = 2131099728;

  public static int color_main = 2131099729;

  public static int color_viewpager_no_focus = 2131099730;

  public static int div_color = 2131099786;

  public static int edit_hint_color = 2131099788;

  public static int edit_text_color = 2131099789;

  public static int gnt_ad_green = 2131099795;

  public static int gnt_black = 2131099796;

  public static int gnt_blue = 2131099797;

  public static int gnt_gray = 2131099798;

  public static int gnt_green = 2131099799;

  public static int gnt_red = 2131099800;

  public static int gnt_test_background_color = 2131099801;

  public static int gnt_test_background_color_2 = 2131099802;

  public static int gnt_white = 2131099803;

  public static int icon_dark_theme = 2131099833;

  public static int icon_light_theme = 2131099834;

  public static int kprogresshud_default_color = 2131099835;

  public static int kprogresshud_grey_color = 2131099836;

  public static int main_menu_text_color = 2131100443;

  /**
   * ssl_secured (2131100757) and ssl_unsecured (2131100758) differ by one, but only the field
   * names tie each number to its meaning.
   */
  public static int ssl_secured = 2131100757;

  public static int ssl_unsecured = 2131100758;

  public static int toastDefaultColor = 2131100766;

  public static int toastDefaultTextColor = 2131100767;

  public static int toastSuccessColor = 2131100768;

  public static int white = 2131100788;
}
