/*
 * Subtitle over a fixed list of timed cues. The constructor stores each cue's start and end side
 * by side in startEndTimes and a sorted copy of all those times as the event times. getCues scans
 * every cue for a range containing the time and stacks the active cues that lack a line position;
 * the event-time methods index the sorted array.
 */
package subtitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import base.Preconditions;

import subtitle.Subtitle;

import text.Cue;

import util.Util;

final class CueTimeline implements Subtitle {

  private final List<TimedCue> cues;
  private final long[] startEndTimes;
  private final long[] sortedEventTimes;

  public CueTimeline(List<TimedCue> cues) {
    this.cues = Collections.unmodifiableList(new ArrayList<>(cues));
    // Example: cues spanning 0 to 2 s and 1 to 3 s give [0, 2000000, 1000000, 3000000], sorted
    // into [0, 1000000, 2000000, 3000000].
    startEndTimes = new long[2 * cues.size()];
    for (int i = 0; i < cues.size(); i++) {
      TimedCue cue = cues.get(i);
      int startEndTimeIndex = 2 * i;
      startEndTimes[startEndTimeIndex] = cue.startTimeUs;
      startEndTimes[startEndTimeIndex + 1] = cue.endTimeUs;
    }
    sortedEventTimes = Arrays.copyOf(startEndTimes, startEndTimes.length);
    Arrays.sort(sortedEventTimes);
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    List<Cue> activeCues = new ArrayList<>();
    List<TimedCue> unpositionedActiveCues = new ArrayList<>();
    for (int i = 0; i < cues.size(); i++) {
      long[] startTimeUsAndEndTimeUs = startEndTimes;
      boolean containsTime =
          startTimeUsAndEndTimeUs[2 * i] <= timeUs && timeUs < startTimeUsAndEndTimeUs[2 * i + 1];
      if (containsTime) {
        TimedCue cue = cues.get(i);
        // Cues without a line position are stacked by start time below.
        if (cue.cue.line == -3.4028235E38F) {
          unpositionedActiveCues.add(cue);
        } else {
          activeCues.add(cue.cue);
        }
      }
    }
    Collections.sort(unpositionedActiveCues, (o1, o2) -> Long.compare(o1.startTimeUs, o2.startTimeUs));
    for (int i = 0; i < unpositionedActiveCues.size(); i++) {
      // The earliest-starting unpositioned cue gets line -1, the next -2, and so on; equal starts
      // keep their list order because the sort is stable.
      activeCues.add(
          unpositionedActiveCues.get(i).cue.buildUpon().setLine(-1 - i, 1).build());
    }

    return activeCues;
  }

  @Override
  public long getEventTime(int index) {
    Preconditions.checkArgument(index >= 0);
    Preconditions.checkArgument(index < sortedEventTimes.length);
    return sortedEventTimes[index];
  }

  @Override
  public int getEventTimeCount() {
    return sortedEventTimes.length;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    int nextEventTimeIndex =
        Util.binarySearchCeil(sortedEventTimes, timeUs, false, false);
    // Any index at or past the end means no later event and is reported as -1.
    return nextEventTimeIndex < sortedEventTimes.length ? nextEventTimeIndex : -1;
  }
}
