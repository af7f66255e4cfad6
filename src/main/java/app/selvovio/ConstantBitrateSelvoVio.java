package app.selvovio;

import w2.m0;
import w2.n0;

import x1.q0_2;

/** A {@link m0} implementation for constant bit-rate files. */
final class ConstantBitrateSelvoVio implements m0 {

  private final StreamFormat config;

  private final int bitrate;
  private final long durationUs;
  private final long blockCount;
  private final long startOffset;

  /**
   * @param config The stream format.
   * @param bitrate The number of frames in each block.
   * @param startOffset The start offset of the stream in bytes.
   * @param endOffset The end offset of the stream in bytes.
   */
  public ConstantBitrateSelvoVio(
      StreamFormat config, int bitrate, long startOffset, long endOffset) {
    this.config = config;
    this.bitrate = bitrate;
    this.startOffset = startOffset;
    // Integer division drops a trailing partial block; e.g. blockSize 100 over bytes 0 to 1050
    // gives 10 blocks.
    blockCount = (endOffset - startOffset) / config.blockSize;
    durationUs = blockToTimeUs(blockCount);
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public a_2 getSeekPoints(long timeUs) {
    // Maps a time to its block index via frameRate / (bitrate * 1e6); e.g. frameRate 44100,
    // bitrate 1152 and 1 s give 44100 / 1152 = 38.
    long block = q0_2.p(
        config.frameRate * timeUs / (bitrate * 1_000_000L), 0, blockCount - 1);

    long position = startOffset + config.blockSize * block;
    long seekTime = blockToTimeUs(block);
    n0 seekPoint = new n0(seekTime, position);
    // A second point, one block later, is offered only when the target time falls after this
    // block's start and a later block exists.
    if (seekTime < timeUs && block != blockCount - 1) {
      long position2 = startOffset + config.blockSize * (block + 1);
      long seekTime2 = blockToTimeUs(block + 1);
      n0 seekPoint2 = new n0(seekTime2, position2);
      return new a_2(seekPoint, seekPoint2);
    } else {
      return new a_2(seekPoint);
    }
  }

  private long blockToTimeUs(long block) {
    return q0_2.b1(block * bitrate, 1_000_000L, config.frameRate);
  }

}
