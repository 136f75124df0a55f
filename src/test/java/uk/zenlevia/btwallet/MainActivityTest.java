package uk.zenlevia.btwallet;

import static org.junit.Assert.assertTrue;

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
        for (String name : new String[]{"secure_screen", "app_task", "incoming_slate", "incoming_link", "tor", "browser",
                "exit_reasons", "moment_sound", "updater", "presence", "pin_wrap"}) {
            assertTrue(name, messenger.handlers.containsKey("epic_wallet/" + name));
        }
        assertTrue(messenger.streams.containsKey("epic_wallet/presence/events"));
    }
}
