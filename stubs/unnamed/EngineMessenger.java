/*
 * Stand-in for the Flutter engine's messenger (not served here), standing where the Dart side of
 * the app would sit: it keeps each channel's handler by name, sends method calls to a channel and
 * returns the reply its handler gave, listens to event channels, and records what Java pushes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EngineMessenger {
    public final Map<String, CallHandler> handlers = new LinkedHashMap<>();
    public final Map<String, StreamHandler> streams = new LinkedHashMap<>();
    /** Calls Java pushed to Dart: channel name, MethodCall and the MethodResult (or null). */
    public final List<Object[]> pushed = Collections.synchronizedList(new ArrayList<>());
    /** Events Java sent on event channels: channel name and event. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());

    /** Sends a call from Dart; a channel with no handler replies notImplemented, as in Flutter. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        CallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (Exception e) {
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    /** Starts listening on an event channel; what its sink gets is recorded in events. */
    public void listen(String channel, Object arguments) {
        streams.get(channel).onListen(arguments, event -> events.add(new Object[]{channel, event}));
    }

    public void cancel(String channel, Object arguments) {
        streams.get(channel).onCancel(arguments);
    }

    /** The reply as Dart would get it; done turns true once the handler answered. */
    public static final class Reply implements MethodResult {
        public volatile boolean done;
        public volatile String status;
        public volatile Object value;
        public volatile String message;

        @Override
        public void success(Object result) {
            value = result;
            status = "success";
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            this.message = message;
            value = details;
            status = code;
            done = true;
        }

        @Override
        public void notImplemented() {
            status = "notImplemented";
            done = true;
        }

        @Override
        public String toString() {
            return status + (value != null ? " " + value : "") + (message != null ? " (" + message + ")" : "");
        }
    }
}
