package unnamed;

/** A function of two objects, such as a comparison. */
public interface ObjectPairFunction {
    Object compare(Object arg1, Object arg2);
}
