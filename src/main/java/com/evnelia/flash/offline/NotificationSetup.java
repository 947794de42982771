/*
 * Sets up the OneSignal push library at startup and acts on results passed to its handler. init
 * stores the context in a static field, gives the builder a shared handler and settings, then
 * applies three preference flags and applies them again whenever the default SharedPreferences
 * change. The handler opens web links in a viewer, opens an app activity named in a custom-scheme
 * link, and otherwise may bring up the app's launcher activity. init must run before the handler
 * is called, since the handler reads the stored context.
 */
package com.evnelia.flash.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public final class NotificationSetup {
    /**
     * Set by init and read by the handler; it stays null until init runs.
     */
    private static Context appContext;
    /**
     * Held in a static field because SharedPreferences keeps registered listeners only weakly, so
     * a local listener could be collected and stop firing.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private static final com.onesignal.ai.i notificationHandler = new com.onesignal.ai.i() {
        @Override
        public final void a(com.onesignal.ab result) {
            // Without the nested d object there is no launch URL, so control drops straight to the
            // fallback check.
            if (result.a != null && result.a.d != null) {
                String launchUrl = result.a.d.k;
                if (launchUrl != null && !launchUrl.isEmpty()) {
                    // The http prefix also matches https links, which open in whatever app handles
                    // ACTION_VIEW; NEW_TASK is needed because the stored context need not be an
                    // Activity.
                    if (launchUrl.startsWith("http")) {
                        NotificationSetup.appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    } else if (launchUrl.startsWith("andromo://")) {
                        // andromo://<name> opens the app activity listed under that name
                        String activityName = launchUrl.split("://")[1];
                        // Maps the name after the scheme to a full class name through
                        // resolveActivityClass, matching without regard to case.
                        String className = NotificationSetup.resolveActivityClass(NotificationSetup.appContext, activityName);
                        try {
                            Class activityClass = Activity.class;
                            Class loadedClass = NotificationSetup.appContext.getClassLoader().loadClass(className);
                            // Only a subclass of Activity is started; any other class, or a load
                            // failure swallowed by the catch, lets control reach the fallback
                            // check.
                            if (activityClass.isAssignableFrom(loadedClass)) {
                                activityClass = loadedClass;
                            } else {
                                activityClass = null;
                            }
                            if (activityClass != null) {
                                Intent intent = new Intent(NotificationSetup.appContext, activityClass);
                                // REORDER_TO_FRONT brings a running instance of that activity
                                // forward instead of stacking a new one on top of it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                NotificationSetup.appContext.startActivity(intent);
                                return;
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            // Reached when no link was acted on; the launcher intent starts only when result.a is
            // null or its a flag is false.
            if (result.a == null || !result.a.a) {
                Intent launchIntentForPackage = NotificationSetup.appContext.getPackageManager().getLaunchIntentForPackage(NotificationSetup.appContext.getPackageName());
                // getLaunchIntentForPackage returns null when the package has no launcher entry,
                // and nothing starts then.
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    NotificationSetup.appContext.startActivity(launchIntentForPackage);
                }
            }
        }
    };

    /**
     * Returns the package name joined to the matching array entry, keeping the entry's own case:
     * with package pkg and entry Home, the name home gives pkg.Home.
     */
    static String resolveActivityClass(Context context, String name) {
        String packageName = context.getPackageName();
        // Each listed string array is scanned in order, and the first case-insensitive match wins.
        for (int i : new int[]{R.array.activity_000_classes}) {
            for (String entry : context.getResources().getStringArray(i)) {
                if (entry.equalsIgnoreCase(name)) {
                    return packageName + "." + entry;
                }
            }
        }
        // No match gives an empty string, which the handler cannot load as a class, so it falls
        // back.
        return "";
    }

    public static void init(Context context) {
        // Stored before the builder is registered, so the handler held by the library finds a
        // context set.
        appContext = context;
        com.onesignal.ai.a_2 builder = com.onesignal.ai.b(context);
        builder.b = notificationHandler;
        builder.f = true;
        builder.i = com.onesignal.ai.k.c;
        com.onesignal.ai.c().h = false;
        com.onesignal.ai.a(builder);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Applied once now so the library starts from the stored values before any change arrives.
        applyPreferences(defaultSharedPreferences);
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                NotificationSetup.applyPreferences(sharedPreferences);
            }
        };
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private static void applyPreferences(SharedPreferences sharedPreferences) {
        // Each flag is true when it was never stored, and each goes to its own library call.
        com.onesignal.ai.c(sharedPreferences.getBoolean("notification_enabled", true));
        com.onesignal.ai.b(sharedPreferences.getBoolean("notification_sound", true));
        com.onesignal.ai.a(sharedPreferences.getBoolean("notification_vibrate", true));
    }
}
