/*
 * Stand-in for the Flutter engine (not served here): its Dart executor's messenger is where the
 * Dart side of the app would sit.
 */
package unnamed;

public final class FlutterEngine {
    public final DartExecutor dartExecutor = new DartExecutor();

    public static final class DartExecutor {
        public final EngineMessenger binaryMessenger = new EngineMessenger();
    }
}
