package ru.norvolin.gov.visitpeterburg;

import java.lang.reflect.Field;

import org.altbeacon.beacon.BeaconManager;

import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.fragments.exhibits.BeaconScanner;
import ru.norvolin.gov.visitpeterburg.utils.sensors.LocationTracker;
import ru.norvolin.gov.visitpeterburg.utils.sensors.OrientationTracker;

/**
 * The app as each test starts it (Robolectric takes Test + the manifest's application class): a new
 * process, so the singletons that Robolectric's sandbox keeps from an earlier test start empty.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            for (Field singleton : new Field[]{AnalyticsTrackers.class.getDeclaredField("instance"),
                    SessionManager.class.getDeclaredField("instance"),
                    LocationTracker.class.getDeclaredField("instance"),
                    OrientationTracker.class.getDeclaredField("instance"),
                    BeaconScanner.class.getDeclaredField("instance"),
                    BeaconManager.class.getDeclaredField("sInstance")}) {
                singleton.setAccessible(true);
                singleton.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
