package unnamed;

/** The configuration a video encoder reports on success. */
public class EncoderConfig {
}
