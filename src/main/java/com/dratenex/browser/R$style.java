/*
 * Maps style names to fixed int resource IDs. pop_from_bottom and pop_from_zoom reuse R$anim names
 * but hold different values.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$style {
  private R$style() {}

  public static int AppTheme = 2131951629;

  public static int AppTheme_AdAttribution = 2131951630;

  public static int LaunchTheme = 2131951916;

  public static int SchemeTheme = 2131952033;

  public static int TextViewStyle_TextDirection = 2131952329;

  public static int pop_from_bottom = 2131953020;

  public static int pop_from_zoom = 2131953021;

  public static int popwindow_scale_from_left_top = 2131953022;
}
