package com.lorlenix.scratchfinder.application;

import android.app.Application;
import android.content.Context;

import com.lorlenix.scratchfinder.api.ApiManager;
import com.squareup.otto.Bus;

/**
 * Holds the one event bus of the app and the application context. The ApiManager registered here
 * answers every request event posted on the bus.
 */
public class ScratchFinderApplication extends Application {

    private static Bus bus;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        bus = new Bus();
        bus.register(new ApiManager());
    }

    public static Bus getBus() {
        return bus;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
