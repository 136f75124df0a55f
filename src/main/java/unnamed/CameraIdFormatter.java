package unnamed;

/** Formats a camera id for logs and toString. */
public final class CameraIdFormatter {
    private CameraIdFormatter() {
    }

    public static String format(String cameraId) {
        return "Camera-" + cameraId;
    }
}
