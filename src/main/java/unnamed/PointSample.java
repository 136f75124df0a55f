/*
 * Holds one float sample value, fixed once built.
 */
package unnamed;

/** One sampled value. */
public final class PointSample {
    public final float value;

    public PointSample(float value) {
        this.value = value;
    }
}
