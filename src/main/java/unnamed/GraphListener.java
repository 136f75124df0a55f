package unnamed;

/** Told of a camera graph's events. */
public interface GraphListener {
}
