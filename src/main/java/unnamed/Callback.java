/*
 * Carries either a graph request with its listener or a reply consumer; the constructor used
 * decides which of these fields stay null.
 */
package unnamed;

import java.util.function.Consumer;

/** A graph request with its listener, or the reply of a handled request. */
public final class Callback {
    public final GraphRequest graphRequest;
    public final GraphListener graphListener;
    public final Consumer<Object> replyTo;

    public Callback(GraphRequest graphRequest, GraphListener graphListener) {
        this.graphRequest = graphRequest;
        this.graphListener = graphListener;
        this.replyTo = null;
    }

    public Callback(Consumer<Object> replyTo) {
        this.graphRequest = null;
        this.graphListener = null;
        this.replyTo = replyTo;
    }

    /**
     * Passes the reply to replyTo; a Callback built from a graph request has no replyTo, so any
     * reply given to it is dropped.
     */
    public final void reply(Object reply) {
        if (this.replyTo != null) {
            this.replyTo.accept(reply);
        }
    }
}
