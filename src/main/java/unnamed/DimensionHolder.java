package unnamed;

/** Holds one dimension value. */
public final class DimensionHolder {
    public final Object value;

    public DimensionHolder(Object value) {
        this.value = value;
    }
}
