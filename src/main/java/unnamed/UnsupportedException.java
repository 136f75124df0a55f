package unnamed;

/** Thrown where an operation is not supported. */
public final class UnsupportedException extends UnsupportedOperationException {
}
