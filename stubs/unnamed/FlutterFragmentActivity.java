/*
 * Stand-in for the Flutter embedding's FlutterFragmentActivity (not served here): hosts a
 * FlutterFragment under the "flutter_fragment" tag, creates a FlutterEngine when the activity is
 * created and hands it to configureFlutterEngine, and to cleanUpFlutterEngine when it goes.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class FlutterFragmentActivity extends Activity {
    public FlutterFragment flutterFragment;
    public final FragmentController mFragments = new FragmentController(new FragmentHostCallback(this));
    public FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterFragment = new FlutterFragment();
        getFragmentManager().beginTransaction().add(flutterFragment, "flutter_fragment").commitNow();
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        cleanUpFlutterEngine(flutterEngine);
        super.onDestroy();
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }

    public static final class FragmentController {
        public final FragmentHostCallback mHost;

        FragmentController(FragmentHostCallback host) {
            mHost = host;
        }
    }
}
