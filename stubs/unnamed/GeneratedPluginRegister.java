/*
 * Stand-in for Flutter's generated plugin registrant (not served here). This app lists no
 * plugins beyond the channels it binds itself, so there is nothing to register.
 */
package unnamed;

public final class GeneratedPluginRegister {
    public static void registerGeneratedPlugins(FlutterEngine flutterEngine) {
    }
}
