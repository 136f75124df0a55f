package unnamed;

/** The state of a camera as the pipeline reports it. */
public abstract class CameraStateBase {
}
