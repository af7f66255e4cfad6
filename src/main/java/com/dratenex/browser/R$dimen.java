/*
 * Maps dimension names to fixed int resource IDs in a class whose only constructor is private. The
 * sizes themselves are not held in these fields, only the IDs.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$dimen {
  private R$dimen() {}

  public static int activity_horizontal_margin = 2131165265;

  public static int activity_vertical_margin = 2131165266;

  /**
   * bottom_bar_height (2131165276) and resource_bottom_bar_height (2131166354) are separate IDs,
   * and one cannot be used in place of the other.
   */
  public static int bottom_bar_height = 2131165276;

  /**
   * The spelling mutilwindow is used here and in mutilwindow_item_padding, and references must
   * copy it exactly.
   */
  public static int bottom_bar_mutilwindow_width_height = 2131165277;

  public static int dialog_match_width = 2131165359;

  public static int dialog_padding = 2131165360;

  public static int gap_height = 2131165366;

  /**
   * The six gnt_ad_indicator_ IDs are consecutive, from 2131165367 (bar_height) to 2131165372
   * (width), in the order of their suffixes.
   */
  public static int gnt_ad_indicator_bar_height = 2131165367;

  public static int gnt_ad_indicator_bottom_margin = 2131165368;

  public static int gnt_ad_indicator_height = 2131165369;

  public static int gnt_ad_indicator_text_size = 2131165370;

  public static int gnt_ad_indicator_top_margin = 2131165371;

  public static int gnt_ad_indicator_width = 2131165372;

  public static int gnt_default_margin = 2131165373;

  public static int gnt_media_view_weight = 2131165374;

  public static int gnt_medium_cta_button_height = 2131165375;

  public static int gnt_medium_template_bottom_weight = 2131165376;

  public static int gnt_medium_template_top_weight = 2131165377;

  public static int gnt_no_margin = 2131165378;

  public static int gnt_no_size = 2131165379;

  public static int gnt_small_cta_button_height = 2131165380;

  public static int gnt_text_row_weight = 2131165381;

  public static int gnt_text_size_large = 2131165382;

  public static int gnt_text_size_small = 2131165383;

  public static int main_menu_text_size = 2131166050;

  public static int mutilwindow_item_padding = 2131166325;

  public static int resource_bottom_bar_height = 2131166354;

  public static int top_bar_height = 2131166365;
}
