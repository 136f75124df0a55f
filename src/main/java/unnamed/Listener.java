package unnamed;

/** Handles a request and replies through its callback. */
public interface Listener {
    void handleRequest(Object request, Callback callback);
}
