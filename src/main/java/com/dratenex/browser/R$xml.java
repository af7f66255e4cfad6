/*
 * Maps two XML resource names to fixed int resource IDs.
 */
package com.dratenex.browser;

/** Application-specific resources. */
public final class R$xml {
  private R$xml() {}

  public static int filepaths = 2132082689;

  public static int network_security_config = 2132082695;
}
