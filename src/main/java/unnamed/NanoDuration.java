/*
 * Wraps a nanosecond count with value equality, so durations of the same count are equal; toString
 * prints 1500 as "1500 ns".
 */
package unnamed;

/** A duration in nanoseconds. */
public final class NanoDuration {
    public final long nanos;

    public NanoDuration(long nanos) {
        this.nanos = nanos;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof NanoDuration && ((NanoDuration) obj).nanos == this.nanos;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.nanos);
    }

    @Override
    public final String toString() {
        return this.nanos + " ns";
    }
}
