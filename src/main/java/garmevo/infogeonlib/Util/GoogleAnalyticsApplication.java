/*
 * Application subclass that installs MultiDex before anything else runs and hands out Google
 * Analytics trackers. Each tracker is created on its first request and cached by TrackerName, so
 * later calls return the same Tracker.
 */
package garmevo.infogeonlib.Util;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import garmevo.infogeonlib.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApplication extends MultiDexApplication {

    static {
        // Runs once when the class loads, before any activity inflates drawables, so AppCompat can
        // load vector images from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-00000000-0";
    public static int GENERAL_TRACKER = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    synchronized public Tracker getTracker(TrackerName trackerId) {
        // Because the method is synchronized and checks the cache first, two threads asking for
        // the same name share one tracker. APP_TRACKER and the fallback branch load their settings
        // from XML resources, while GLOBAL_TRACKER uses PROPERTY_ID.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}
