/*
 * Robolectric checks of MainActivity's start: that setup registers a handler on the engine
 * messenger for each named channel plus the presence event stream, and that a link in the launch
 * intent is held for the incoming_link channel rather than pushed.
 */
package uk.zenlevia.btwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.EngineMessenger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startBindsEveryChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EngineMessenger messenger = activity.flutterEngine.dartExecutor.binaryMessenger;
        // The channel names the activity must bind under the epic_wallet prefix; a channel added
        // to the activity but not listed here goes unchecked.
        for (String name : new String[]{"secure_screen", "app_task", "incoming_slate", "incoming_link", "tor", "browser",
                "exit_reasons", "moment_sound", "updater", "presence", "pin_wrap"}) {
            assertTrue(name, messenger.handlers.containsKey("epic_wallet/" + name));
        }
        assertTrue(messenger.streams.containsKey("epic_wallet/presence/events"));
    }

    @Test
    public void launchLinkWaitsForIncomingLink() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("epic://pay?to=abc"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        EngineMessenger messenger = activity.flutterEngine.dartExecutor.binaryMessenger;
        // takePending returns the launch URI and clears the pending link, and the intent's data is
        // cleared as well.
        assertEquals("epic://pay?to=abc", messenger.send("epic_wallet/incoming_link", "takePending", null).value);
        assertNull(activity.pendingLink);
        assertNull(activity.getIntent().getData());
    }
}
