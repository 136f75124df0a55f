/*
 * Stand-in for the Flutter embedding's FlutterFragment (not served here). The engine is the
 * activity's own, never one supplied by a host.
 */
package unnamed;

import android.app.Fragment;

public class FlutterFragment extends Fragment {
    public final Delegate delegate = new Delegate();

    public static final class Delegate {
        public boolean isFlutterEngineFromHost;
    }
}
