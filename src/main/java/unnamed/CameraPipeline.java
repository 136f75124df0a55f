/*
 * Wraps a GraphConfig as a numbered pipeline that serves camera and graph state from the config's
 * providers and builds new camera graphs inside a trace section. Each instance takes the next id
 * from a shared atomic counter when it is built, and toString prints that id. Both state getters
 * read under lock and throw once closed is set; createGraph does not check closed.
 */
package unnamed;

import android.os.Trace;

public final class CameraPipeline {
    public final GraphConfig graphConfig;
    public boolean closed;
    public final int pipelineId;
    public final Object lock;

    public CameraPipeline(GraphConfig graphConfig) {
        this.graphConfig = graphConfig;
        IdGenerator idGenerator = CameraPipeFactory.idGenerator;
        idGenerator.getClass();
        // The atomic incrementAndGet gives each pipeline a distinct id even when several are
        // created at once.
        this.pipelineId = IdGenerator.counterUpdater.incrementAndGet(idGenerator);
        this.lock = new Object();
    }

    public final CameraStateSnapshot getCameraState() {
        CameraStateSnapshot snapshot;
        synchronized (this.lock) {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            snapshot = (CameraStateSnapshot) this.graphConfig.cameraStateProvider.get();
        }
        return snapshot;
    }

    public final GraphState getGraphState() {
        GraphState graphState;
        synchronized (this.lock) {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            graphState = (GraphState) this.graphConfig.graphStateProvider.get();
        }
        return graphState;
    }

    public final GraphHandle createGraph(GraphRequest graphRequest, GraphListener graphListener) {
        // The trace section name carries the formatted camera id, so each camera's graph creation
        // shows up separately in traces.
        String sectionName = "CXCP#CameraGraph-" + CameraIdFormatter.format(graphRequest.cameraId);
        try {
            Trace.beginSection(sectionName);
            GraphConfig parentConfig = this.graphConfig.parentConfig;
            Callback callback = new Callback(graphRequest, graphListener);
            // Each call builds a new GraphComponent from the parent config, so repeated calls
            // return separate graphs.
            return (GraphHandle) new GraphComponent(parentConfig, callback).graphProvider.get();
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public final String toString() {
        return "CameraPipe-" + this.pipelineId;
    }
}
