package unnamed;

/** The task that owns a video encoder callback. */
public interface VideoEncoderTask extends VideoEncoderOwner {
}
