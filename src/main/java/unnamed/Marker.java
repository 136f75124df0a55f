package unnamed;

/** A type that marks its implementers; it declares nothing. */
public interface Marker {
}
