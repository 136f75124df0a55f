package unnamed;

import java.util.function.Supplier;

/** Builds a camera graph from a parent config and a callback. */
public final class GraphComponent {
    public final Supplier<Object> graphProvider;

    public GraphComponent(GraphConfig parentConfig, Callback callback) {
        this.graphProvider = () -> new GraphHandle(parentConfig, callback);
    }
}
