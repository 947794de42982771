package com.evnelia.flash.offline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The frame of every screen: theme overlay, content, action bar, Up navigation and the delayed ad
 * load. Screens fill it through the hooks below.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    /**
     * How long after the screen starts its ad area is loaded again.
     */
    private static final long DELAYED_AD_LOAD_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int overridesResId = getDetailOverridesResId();
        if (overridesResId != 0) {
            getTheme().applyStyle(overridesResId, true);
        }
        super.onCreate(savedInstanceState);
        if (!getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawableResource(R.color.window_background);
        }
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
        Analytics.logEvent("Screen", getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = NavigationHelper.findParent(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Navigator.open(this, intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the screen's content; called once from onCreate.
     */
    protected abstract void setContentView();

    protected boolean isDetailActivity() {
        return false;
    }

    protected String getActivityTypeForAnalytics() {
        return "Screen";
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Shows Up in the action bar when true.
     */
    protected boolean isParentReachable() {
        return false;
    }

    /**
     * Simple class names of the screens Up may open, most preferred first.
     */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    /**
     * False lets the frame set the window's background colour.
     */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Runs once, a while after the screen starts.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * The theme overlay applied before the content is set, or 0 for none.
     */
    protected int getDetailOverridesResId() {
        return isDetailActivity() ? R.style.DetailOverrides_UnpinnedNoImage : 0;
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * Tells whether a screen can go Up under a navigation style.
     */
    public static class NavigationHelper {
        /**
         * True when style is the app's navigation style and a parent of the activity loads.
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            return style.equals(activity.getString(R.string.navigation_style)) && findParent(activity) != null;
        }

        /**
         * The most preferred parent class that loads and is not the activity itself, or null.
         */
        static Class<?> findParent(AndromoActivity activity) {
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    Class<?> parent = Class.forName(activity.getPackageName() + "." + name);
                    if (parent != activity.getClass()) {
                        return parent;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
            return null;
        }
    }
}
