package unnamed;

/** Marks a callback of a video encoder session. */
public interface EncoderSessionCallback {
}
