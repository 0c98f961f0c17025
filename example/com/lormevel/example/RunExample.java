/*
 * Starts the local SDK server with the example's keys and builds the activity through its full
 * Robolectric lifecycle. It then drives the main looper until the activity has printed two
 * callbacks.
 */
package com.lormevel.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubSdkServer;

/**
 * Runs the example game under Robolectric against the stand-in server, until the guest login
 * answers: mvn -B test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        // The server has to be running before setup(), because onCreate initialises the SDK
        // straight away.
        StubSdkServer.start(ExampleGameActivity.APP_KEY, ExampleGameActivity.APP_CHANNEL_KEY, ExampleGameActivity.APP_CHANNEL_SECRET);
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Stops after 1000 rounds of 10 ms, about 10 s, or sooner once two lines have arrived.
        // idleMainLooper runs the replies that the request threads post to the main looper.
        for (int i = 0; i < 1000 && game.received.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
