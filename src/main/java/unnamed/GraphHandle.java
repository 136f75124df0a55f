package unnamed;

/** A built camera graph: its parent config and the callback it was built for. */
public final class GraphHandle {
    public final GraphConfig config;
    public final Callback callback;

    public GraphHandle(GraphConfig config, Callback callback) {
        this.config = config;
        this.callback = callback;
    }
}
