package unnamed;

/** A camera's state at one moment. */
public class CameraStateSnapshot {
}
