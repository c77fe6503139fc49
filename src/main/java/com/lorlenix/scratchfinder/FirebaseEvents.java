package com.lorlenix.scratchfinder;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs one analytics event per call, carrying the screen, the action and, when given, the label.
 */
public class FirebaseEvents {

    public static void sendEventsToFireBase(Context context, String screen, String action) {
        sendEventsToFireBase(context, screen, action, null);
    }

    public static void sendEventsToFireBase(Context context, String screen, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("screen", screen);
        bundle.putString("action", action);
        if (label != null) {
            bundle.putString("label", label);
        }
        FirebaseAnalytics.getInstance(context).logEvent("screen_action", bundle);
    }
}
