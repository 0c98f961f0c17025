// Stand-in for the Adjust SDK (com.adjust.sdk), which reports to Adjust's servers. It keeps in
// memory what it is given (the config, resume and pause, each tracked event), logs it and sends
// nothing.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "onCreate appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
    }

    public static void onResume() {
        resumed = true;
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        resumed = false;
        Log.i("Adjust", "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.i("Adjust", "trackEvent token=" + event.eventToken + " orderId=" + event.orderId + " revenue=" + event.revenue + " " + event.currency);
    }
}
