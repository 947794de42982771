package com.evnelia.flash.offline;

import android.app.Application;

/**
 * The app's Application: keeps the running instance for code without a context, and sets up push
 * notifications.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NotificationSetup.init(this);
    }
}
