package unnamed;

/** Owns a video encoder and is told when its configuration fails. */
public interface VideoEncoderOwner {
    void handleConfigureFailure();
}
