package media.metadata;

import hashing.LongHashUtil;

import media.MetadataValue;

/**
 * Motion photo metadata: the positions and sizes of the photo and video parts of a motion photo.
 */
public abstract class MotionPhotoMetadata implements MetadataValue.MetadataValueSource {

  /** The start position of the photo data. */
  public final long photoStartPosition;

  /** The size of the photo data. */
  public final long photoSize;

  /** The presentation timestamp of the photo, in microseconds. */
  public final long photoPresentationTimestampUs;

  /** The start position of the video data. */
  public final long videoStartPosition;

  /** The size of the video data. */
  public final long videoSize;

  /**
   * Creates a new instance.
   *
   * @param photoStartPosition {@link #photoStartPosition}.
   * @param photoSize {@link #photoSize}.
   * @param photoPresentationTimestampUs {@link #photoPresentationTimestampUs}.
   * @param videoStartPosition {@link #videoStartPosition}.
   * @param videoSize {@link #videoSize}.
   */
  public MotionPhotoMetadata(
      long photoStartPosition,
      long photoSize,
      long photoPresentationTimestampUs,
      long videoStartPosition,
      long videoSize) {
    this.photoStartPosition = photoStartPosition;
    this.photoSize = photoSize;
    this.photoPresentationTimestampUs = photoPresentationTimestampUs;
    this.videoStartPosition = videoStartPosition;
    this.videoSize = videoSize;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing runtime classes keeps two different subclasses unequal even when all five fields
    // match, which keeps equals symmetric for this abstract base.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    MotionPhotoMetadata other = (MotionPhotoMetadata) o;
    // All five fields take part in equality; keep this list in step with hashCode.
    return photoStartPosition == other.photoStartPosition
        && photoSize == other.photoSize
        && photoPresentationTimestampUs == other.photoPresentationTimestampUs
        && videoStartPosition == other.videoStartPosition
        && videoSize == other.videoSize;
  }

  @Override
  public int hashCode() {
    // Standard 17/31 combination over the same five fields as equals; the field order changes the
    // value, so keep it fixed.
    int result = 17;
    result = 31 * result + LongHashUtil.hashCode(photoStartPosition);
    result = 31 * result + LongHashUtil.hashCode(photoSize);
    result = 31 * result + LongHashUtil.hashCode(photoPresentationTimestampUs);
    result = 31 * result + LongHashUtil.hashCode(videoStartPosition);
    result = 31 * result + LongHashUtil.hashCode(videoSize);
    return result;
  }

  @Override
  public String toString() {
    return "Motion photo metadata: photoStartPosition="
        + photoStartPosition
        + ", photoSize="
        + photoSize
        + ", photoPresentationTimestampUs="
        + photoPresentationTimestampUs
        + ", videoStartPosition="
        + videoStartPosition
        + ", videoSize="
        + videoSize;
  }
}
