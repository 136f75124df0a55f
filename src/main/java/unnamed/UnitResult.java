package unnamed;

/** The one value of a function that returns nothing. */
public final class UnitResult {
    public static final UnitResult instance = new UnitResult();

    private UnitResult() {
    }
}
