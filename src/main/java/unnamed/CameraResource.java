package unnamed;

/** A camera resource that lists its values and can be closed. */
public interface CameraResource extends AutoCloseable {
    Object[] values();
}
