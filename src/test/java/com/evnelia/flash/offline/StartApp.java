/*
 * Lets the app's first screen be inspected from the command line, with no device. The launcher
 * class comes from the launch intent the package manager resolves, not from a fixed name, so a
 * change of launcher in the manifest needs no edit here. The screen is printed as the action bar
 * title between == marks, then one indented line per visible text or adapter item, in view-tree
 * order.
 */
package com.evnelia.flash.offline;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/**
 * Starts the app under Robolectric: creates the Application from the manifest, starts the
 * manifest's launcher activity and prints what its screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest names no launcher", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The launcher must be an AppCompatActivity with a support action bar, or this line
        // throws.
        System.out.println("== " + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + " ==");
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A view that is invisible or gone cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // AdapterView is tested before ViewGroup because it is also a group. Its items are printed
        // from the adapter with toString rather than from child views, so rows that are not laid
        // out still appear.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println("  " + adapter.getItem(i));
            }
        } else if (view instanceof TextView) {
            // Any TextView subclass, buttons included, prints its text here and is not searched
            // further.
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
