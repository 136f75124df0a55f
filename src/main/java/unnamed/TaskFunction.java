package unnamed;

/** A function applied to a finished task's result. */
public interface TaskFunction {
    Object apply(Object obj);
}
