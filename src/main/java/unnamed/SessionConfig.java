package unnamed;

/** The configuration of a camera session. */
public final class SessionConfig {
    public final String cameraId;

    public SessionConfig(String cameraId) {
        this.cameraId = cameraId;
    }
}
