package ru.norvolin.gov.visitpeterburg;

import android.content.Context;

/**
 * Holds the single analytics trackers instance; it may be initialized only once.
 */
public final class AnalyticsTrackers {

    private static AnalyticsTrackers instance;

    private AnalyticsTrackers(Context context) {
    }

    public static synchronized void initialize(Context context) {
        // A second call throws instead of silently replacing the existing instance.
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }
        instance = new AnalyticsTrackers(context);
    }
}
