package uk.zenlevia.btwallet;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.EngineMessenger;
import unnamed.MethodCall;

/**
 * The start: launches MainActivity in its host, Robolectric, through the real life cycle, with the
 * launch intent set by -Daction, -Ddata and -Dtext, and prints what the activity bound, has pending
 * and pushed. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        if (System.getProperty("data") != null) intent.setData(Uri.parse(System.getProperty("data")));
        if (System.getProperty("text") != null) intent.putExtra(Intent.EXTRA_TEXT, System.getProperty("text"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        EngineMessenger messenger = activity.flutterEngine.dartExecutor.binaryMessenger;
        System.out.println("channels bound: " + messenger.handlers.keySet());
        System.out.println("event channels bound: " + messenger.streams.keySet());
        System.out.println("pending link: " + activity.pendingLink);
        System.out.println("pending incoming: " + activity.pendingIncoming);
        for (Object[] pushed : messenger.pushed) {
            System.out.println("pushed on " + pushed[0] + ": " + ((MethodCall) pushed[1]).method + " " + ((MethodCall) pushed[1]).arguments);
        }
        for (Object[] event : messenger.events) {
            System.out.println("event on " + event[0] + ": " + event[1]);
        }
    }
}
