/*
 * Holds slow-motion metadata as a list of time segments, each with a start, an end and a speed
 * divisor. Each Segment must have a start strictly before its end. The list constructor rejects
 * any segment that starts before the previous one ends, which treats the list as ordered by time.
 * Segment.ORDER sorts by start time, then end time, then divisor. Equality and hashing are
 * value-based at both levels.
 */
package media.metadata;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import media.MetadataValue;

import checks.Preconditions;

import compare.ComparisonChain;

import text.Strings;

/** Stores slow motion metadata as a list of non-overlapping slow motion segments. */
public final class SlowMotionData implements MetadataValue.MetadataValueSource {

  /** Stores a slow-motion segment's information parsed from the slow motion data. */
  public static final class Segment {

    /** Start time in milliseconds (ms). */
    public final long startTimeMs;

    /** End time in milliseconds (ms). */
    public final long endTimeMs;

    /** Speed divisor. */
    public final int speedDivisor;

    /** A comparator for the order of {@link Segment}. */
    public static final Comparator<Segment> ORDER =
        (first, second) ->
            ComparisonChain.start()
                .compare(first.startTimeMs, second.startTimeMs)
                .compare(first.endTimeMs, second.endTimeMs)
                .compare(first.speedDivisor, second.speedDivisor)
                .result();

    /**
     * Creates an instance.
     *
     * @param startTimeMs {@link #startTimeMs}.
     * @param endTimeMs {@link #endTimeMs}
     * @param speedDivisor {@link #speedDivisor}
     */
    public Segment(long startTimeMs, long endTimeMs, int speedDivisor) {
      // Equal or reversed times throw, so every segment spans at least one millisecond.
      Preconditions.checkArgument(startTimeMs < endTimeMs);
      this.startTimeMs = startTimeMs;
      this.endTimeMs = endTimeMs;
      this.speedDivisor = speedDivisor;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      // An exact class match is required, so a subclass instance never equals a Segment.
      if (obj == null || Segment.class != obj.getClass()) {
        return false;
      }
      Segment other = (Segment) obj;
      return startTimeMs == other.startTimeMs
          && endTimeMs == other.endTimeMs
          && speedDivisor == other.speedDivisor;
    }

    @Override
    public int hashCode() {
      return Objects.hash(startTimeMs, endTimeMs, speedDivisor);
    }

    @Override
    public String toString() {
      return Strings.format(
          "Segment: startTimeMs=%d, endTimeMs=%d, speedDivisor=%d",
          startTimeMs, endTimeMs, speedDivisor);
    }
  }

  /**
   * Stored as given and not copied.
   */
  public final List<Segment> segments;

  public SlowMotionData(List<Segment> segments) {
    this.segments = segments;
    // The field is assigned before the check, but a failed check throws, so the constructor never
    // completes with overlapping segments.
    Preconditions.checkArgument(!hasOverlap(segments));
  }

  /**
   * Compares each segment only with the one before it. Touching segments are allowed: [0,100)
   * followed by [100,200) passes because 100 < 100 is false, while [0,100) followed by [50,150)
   * overlaps. An empty or single-element list never overlaps.
   */
  private static boolean hasOverlap(List<Segment> segments) {
    if (segments.isEmpty()) {
      return false;
    }
    long previousEndTimeMs = segments.get(0).endTimeMs;
    for (int i = 1; i < segments.size(); i++) {
      if (segments.get(i).startTimeMs < previousEndTimeMs) {
        return true;
      }
      previousEndTimeMs = segments.get(i).endTimeMs;
    }
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || SlowMotionData.class != obj.getClass()) {
      return false;
    }
    SlowMotionData other = (SlowMotionData) obj;
    // List equality is order-sensitive, so the same segments in a different order are not equal.
    return segments.equals(other.segments);
  }

  @Override
  public int hashCode() {
    return segments.hashCode();
  }

  @Override
  public String toString() {
    return "SlowMotion: segments=" + segments;
  }
}
