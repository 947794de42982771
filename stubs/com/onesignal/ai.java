package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the push-notification service's entry point, under the names the app calls. It
 * talks to no server: it keeps the settings it is given and hands an opened notification to the
 * handler the app set.
 */
public final class ai {
    /** Receives a notification that the user opened. */
    public interface i {
        void a(ab result);
    }

    /** How notifications show while the app is in front. */
    public enum k {
        c
    }

    /** Start settings: b the open handler, f whether the app is opened on tap, i the display kind. */
    public static final class a_2 {
        final Context context;
        public i b;
        public boolean f;
        public k i;

        a_2(Context context) {
            this.context = context;
        }
    }

    /** Settings read before start. */
    public static final class Settings {
        public boolean h;
    }

    private static final Settings settings = new Settings();
    private static a_2 started;
    private static boolean subscribed;
    private static boolean sound;
    private static boolean vibrate;

    private ai() {
    }

    public static a_2 b(Context context) {
        return new a_2(context);
    }

    public static Settings c() {
        return settings;
    }

    /** Starts the service with the builder's settings. */
    public static void a(a_2 builder) {
        started = builder;
    }

    /** Subscription on or off. */
    public static void c(boolean enabled) {
        subscribed = enabled;
    }

    /** Sound on or off. */
    public static void b(boolean enabled) {
        sound = enabled;
    }

    /** Vibration on or off. */
    public static void a(boolean enabled) {
        vibrate = enabled;
    }

    public static boolean isSubscribed() {
        return subscribed;
    }

    public static boolean isSoundEnabled() {
        return sound;
    }

    public static boolean isVibrateEnabled() {
        return vibrate;
    }

    /** Called when the user opens a notification: hands it to the handler set at start. */
    public static void notificationOpened(ab result) {
        if (started != null && started.b != null) {
            started.b.a(result);
        }
    }
}
