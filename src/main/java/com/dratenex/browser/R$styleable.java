/*
 * Pairs CLWait with index CLWait_point_color, so CLWait[0] equals R$attr.point_color.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$styleable {
  private R$styleable() {}

  public static int[] CLWait = { 2130969629 };

  public static int CLWait_point_color = 0;
}
