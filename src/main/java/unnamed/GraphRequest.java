package unnamed;

/** Asks for a camera graph on one camera. */
public final class GraphRequest {
    public final String cameraId;

    public GraphRequest(String cameraId) {
        this.cameraId = cameraId;
    }
}
