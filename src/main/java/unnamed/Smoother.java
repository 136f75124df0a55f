package unnamed;

/** Smooths a value towards a target by a factor. */
public interface Smoother {
    Object smooth(float value, float target, float factor);
}
