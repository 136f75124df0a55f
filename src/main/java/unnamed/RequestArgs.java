package unnamed;

/** A request whose value is computed when it is handled. */
public interface RequestArgs {
    Object value() throws Exception;
}
