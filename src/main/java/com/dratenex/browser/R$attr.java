/*
 * Holds point_color, whose value R$styleable.CLWait repeats at index 0.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$attr {
  private R$attr() {}

  public static int point_color = 2130969629;
}
