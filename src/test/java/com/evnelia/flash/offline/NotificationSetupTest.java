/*
 * Checks under Robolectric that the three push checks follow two flags in the default shared
 * preferences, and that opening a notification result starts an activity chosen from its link. The
 * test reads no preference keys other than the two it writes.
 */
package com.evnelia.flash.offline;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.onesignal.ab;
import com.onesignal.ai;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSetupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushSettingsFollowThePreferences() {
        // Nothing is written to the preferences yet, so the test expects all three checks to start
        // true.
        assertTrue(ai.isSubscribed() && ai.isSoundEnabled() && ai.isVibrateEnabled());
        // commit() writes synchronously, so the checks right after see the new values. Only the
        // enabled and vibrate keys change, which is why sound stays true.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notification_enabled", false).putBoolean("notification_vibrate", false).commit();
        assertFalse(ai.isSubscribed());
        assertTrue(ai.isSoundEnabled());
        assertFalse(ai.isVibrateEnabled());
    }

    @Test
    public void openedNotificationStartsItsLinkOrTheLauncher() {
        ai.notificationOpened(new ab(false, "https://example.com/news"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/news", web.getDataString());

        // A link in the andromo scheme names a screen, and here it must open the matching gallery
        // activity.
        ai.notificationOpened(new ab(false, "andromo://gallery160264"));
        assertEquals(Gallery160264.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A null link, an andromo link to an unknown screen and a no-argument result must each
        // fall back to MainActivity. Each getNextStartedActivity call takes one start, so every
        // loop pass checks its own start.
        for (ab result : new ab[]{new ab(false, null), new ab(false, "andromo://NoSuchScreen"), new ab()}) {
            ai.notificationOpened(result);
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
