package unnamed;

/** Constants of the video encoder session. */
public final class EncoderConstants {
    public static int mode;

    private EncoderConstants() {
    }
}
