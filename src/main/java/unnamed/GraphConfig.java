package unnamed;

import java.util.function.Supplier;

/** A camera graph configuration: its parent and the providers of camera and graph state. */
public final class GraphConfig {
    public final GraphConfig parentConfig;
    public final Supplier<Object> cameraStateProvider;
    public final Supplier<Object> graphStateProvider;

    public GraphConfig(GraphConfig parentConfig, Supplier<Object> cameraStateProvider, Supplier<Object> graphStateProvider) {
        this.parentConfig = parentConfig;
        this.cameraStateProvider = cameraStateProvider;
        this.graphStateProvider = graphStateProvider;
    }
}
