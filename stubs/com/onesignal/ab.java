package com.onesignal;

/**
 * Stand-in for the push-notification service's open result, under the names the app reads: a is
 * the notification, a.a whether the app was in front, a.d.k the notification's link.
 */
public final class ab {
    public final Notification a;

    public ab(boolean appInFocus, String launchUrl) {
        this.a = new Notification(appInFocus, launchUrl);
    }

    /** An open result that carries no notification. */
    public ab() {
        this.a = null;
    }

    public static final class Notification {
        public final boolean a;
        public final Payload d;

        Notification(boolean appInFocus, String launchUrl) {
            this.a = appInFocus;
            this.d = new Payload(launchUrl);
        }
    }

    public static final class Payload {
        public final String k;

        Payload(String launchUrl) {
            this.k = launchUrl;
        }
    }
}
