/*
 * Holds a capture frame rate and an SVC temporal layer count as an immutable value. Equality
 * compares both fields exactly, and the hash combines them with the usual 17/31 scheme.
 */
package media.metadata;

import hashing.FloatHashUtil;

import media.MetadataValue;

public final class SmtaMetadata implements MetadataValue.MetadataValueSource {
  /** Capture frame rate in frames per second (FPS). */
  public final float captureFrameRate;

  /** SVC temporal layer count. */
  public final int svcTemporalLayerCount;

  /**
   * Creates a new instance.
   *
   * @param captureFrameRate {@link #captureFrameRate}.
   * @param svcTemporalLayerCount {@link #svcTemporalLayerCount}.
   */
  public SmtaMetadata(float captureFrameRate, int svcTemporalLayerCount) {
    this.captureFrameRate = captureFrameRate;
    this.svcTemporalLayerCount = svcTemporalLayerCount;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || SmtaMetadata.class != obj.getClass()) {
      return false;
    }
    SmtaMetadata other = (SmtaMetadata) obj;
    // The float is compared with ==, so a NaN rate never equals itself, and 0.0f equals -0.0f.
    return captureFrameRate == other.captureFrameRate
        && svcTemporalLayerCount == other.svcTemporalLayerCount;
  }

  @Override
  public int hashCode() {
    // Starts at 17 and multiplies by 31 before adding each field, so the field order affects the
    // hash.
    int result = 17;
    result = 31 * result + FloatHashUtil.hashCode(captureFrameRate);
    result = 31 * result + svcTemporalLayerCount;
    return result;
  }

  @Override
  public String toString() {
    return "smta: captureFrameRate="
        + captureFrameRate
        + ", svcTemporalLayerCount="
        + svcTemporalLayerCount;
  }
}
