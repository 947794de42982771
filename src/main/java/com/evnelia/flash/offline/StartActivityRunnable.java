/*
 * Runnable that starts a fixed intent from a fixed context when run, so an activity launch can be
 * posted or deferred as a task.
 */
package com.evnelia.flash.offline;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    private final Context context;
    private final Intent intent;

    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.context.startActivity(this.intent);
    }
}
