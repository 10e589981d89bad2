/*
 * Tests the AR screen through Robolectric's shadows of the camera, sensor and location services.
 * openAr prepares the device: it grants permissions, adds a rotation sensor and gives the camera
 * its view angles. It then starts the app, opens AR from the drawer, creates the preview surface
 * and sends one GPS fix. Tests drive the screen by sending rotation vectors with turn, tapping
 * markers in the places layer or opening the filter. They then read marker titles, positions and
 * scales, the place sheet, started activities and stored preferences. Server failures go into the
 * shared BackendServer's failing set and are removed in finally blocks, since later tests use the
 * same server.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.RecyclerViewActivity;
import ru.norvolin.gov.visitpeterburg.activities.ar.ARActivity;
import ru.norvolin.gov.visitpeterburg.activities.ar.ArFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.CardInfoFragment;
import ru.norvolin.gov.visitpeterburg.filters.TypesFilterFragment;
import ru.norvolin.gov.visitpeterburg.fragments.RouteMapFragment;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;
import stubs.server.BackendServer;

/** Issue 17: the AR view of nearby places (J38), with Robolectric's camera, sensors and location. */
public class ArJobsTest extends AppTestBase {

    /**
     * The application's shadowed services; the tests inject sensor events and GPS fixes through
     * sensors and gps.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void arShowsNearbyPlacesScaledByDistance() throws Exception {
        ViewGroup layer = placesLayer(openAr());
        // The preview size the screen chose must be one of the sizes the camera lists.
        Camera.Parameters camera = Camera.open().getParameters();
        assertTrue(camera.getSupportedPreviewSizes().contains(camera.getPreviewSize()));
        // Markers come nearest first: index 0 is the closest place and 11 the farthest named one,
        // while 12 has a blank title.
        assertEquals("The Hermitage", title(layer.getChildAt(0)));
        assertEquals("Nevsky Hotel", title(layer.getChildAt(11)));
        assertEquals("", title(layer.getChildAt(12)));
        // The nearest marker is at full scale and farther ones are smaller, down to 0.4 for the
        // farthest named one.
        assertEquals(1, layer.getChildAt(0).getScaleX(), 0);
        assertEquals(0.75, layer.getChildAt(1).getScaleX(), 0.01);
        assertEquals(0.4, layer.getChildAt(11).getScaleX(), 1e-6);
        float x = layer.getChildAt(0).getX();
        // Any rotation must move the markers sideways, seen as a change of x.
        turn(0.5f);
        assertTrue(waitFor(() -> layer.getChildAt(0).getX() != x, 5000));
        // Facing 20 degrees right of the Hermitage, inside the camera's 48-degree view: it shows left of centre.
        float[] bearing = new float[2];
        // distanceBetween writes the distance to bearing[0] and the initial bearing from here to
        // the target to bearing[1], in degrees.
        Location.distanceBetween(59.9390, 30.3160, 59.9398, 30.3146, bearing);
        // The bearing plus 20 degrees is negated and converted to radians for turn.
        turn((float) -Math.toRadians(bearing[1] + 20));
        View nearest = layer.getChildAt(0);
        // The marker's centre must lie on screen and in the left half of the layer.
        assertTrue(waitFor(() -> nearest.getX() + nearest.getWidth() / 2f > 0 && nearest.getX() + nearest.getWidth() / 2f < layer.getWidth() / 2f, 5000));
    }

    @Test
    public void arListensToSensorsOnlyWhileShownAndLetsLocationGoWhenClosed() throws Exception {
        ARActivity ar = openAr();
        ViewGroup layer = placesLayer(ar);
        leave(ar);
        turn(0.5f);
        // While stopped, no sensor listener may stay registered, so this turn reaches no one.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        comeBack(ar);
        // After coming back a listener is registered again, so a turn moves the markers.
        float x = layer.getChildAt(0).getX();
        turn(1f);
        assertTrue(waitFor(() -> layer.getChildAt(0).getX() != x, 5000));
        leave(ar);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(ar);
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(59.95);
        there.setLongitude(30.3);
        // This fix arrives after destroy and must not reach the activity, whose latitude stays at
        // the fix from openAr.
        shadowOf(gps).simulateLocation(there);
        // A condition that never holds makes this a 200 ms pump of the main looper, giving a late
        // update time to land.
        waitFor(() -> false, 200);
        assertEquals(59.9390, ar.latitude, 1e-9);
    }

    @Test
    public void arTellsWhenNearbyPlacesFailToLoad() throws Exception {
        // The nearby-objects request is made to fail; the finally block clears it because the
        // server is shared.
        BackendServer.shared().failing.add("objects/?location");
        try {
            ARActivity ar = openAr();
            assertTrue(waitFor(() -> ar.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            BackendServer.shared().failing.remove("objects/?location");
        }
    }

    @Test
    public void arMarkerSheetOpensListsFavouriteAndCard() throws Exception {
        ARActivity ar = openAr();
        View sheet = openSheet(ar, 0, "The Hermitage");
        // The sheet shows the place's category name.
        assertEquals("showplace", ((TextView) sheet.findViewById(R.id.cat_name)).getText().toString());
        sheet.findViewById(R.id.fav).performClick();
        // FavoriteDb is keyed by id and category; here the Hermitage is id 1 of showplace.
        assertTrue(FavoriteDb.isFavorite(ar, 1, "showplace"));
        // The test waits for the panorama button to get its listener before tapping any media
        // button.
        assertTrue(waitFor(() -> sheet.findViewById(R.id.pano_layout).hasOnClickListeners(), 10000));
        // Each media button starts a RecyclerViewActivity whose title and list size are checked:
        // one video, one audio guide and two panoramas.
        assertEquals(1, listOpenedBy(ar, sheet, R.id.video_layout, R.string.videos));
        assertEquals(1, listOpenedBy(ar, sheet, R.id.audioguides_layout, R.string.audioguides));
        assertEquals(2, listOpenedBy(ar, sheet, R.id.pano_layout, R.string.panoramas));
        // Tapping the name shows the place card in the main frame and closes the sheet.
        sheet.findViewById(R.id.name_layout).performClick();
        assertTrue(waitFor(() -> shown(ar) instanceof CardInfoFragment, 5000));
        assertFalse(ArFragment.placeDialog.isAdded());
    }

    @Test
    public void arSheetRouteButtonOpensWalkingRouteToThePlace() throws Exception {
        ARActivity ar = openAr();
        View sheet = openSheet(ar, 1, "Griffin Souvenir Shop");
        assertTrue(waitFor(() -> sheet.findViewById(R.id.routes_layout).hasOnClickListeners(), 10000));
        sheet.findViewById(R.id.routes_layout).performClick();
        assertTrue(waitFor(() -> shown(ar) instanceof RouteMapFragment, 10000));
        assertFalse(ArFragment.placeDialog.isAdded());
        // The map's markers and polylines lists are read directly from the route fragment's map.
        GoogleMap map = ((RouteMapFragment) shown(ar)).googleMap;
        assertTrue(waitFor(() -> map.markers.size() == 1, 10000));
        // The one marker is the destination.
        assertEquals(59.94, map.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(30.318, map.markers.get(0).getPosition().longitude, 1e-9);
        List<LatLng> line = map.polylines.get(0).getPoints();
        // The line starts at the openAr fix (59.939, 30.316) and ends at the place's longitude.
        assertEquals(59.939, line.get(0).latitude, 1e-5);
        assertEquals(30.316, line.get(0).longitude, 1e-5);
        assertEquals(30.318, line.get(line.size() - 1).longitude, 1e-5);
    }

    @Test
    public void arFilterShowsChosenCategoriesOnly() throws Exception {
        ARActivity ar = openAr();
        placesLayer(ar);
        Toolbar toolbar = ar.findViewById(R.id.action_bar);
        // The filter opens through the toolbar's menu action rather than a view tap.
        toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        assertTrue(waitFor(() -> shown(ar) instanceof TypesFilterFragment, 5000));
        ListView types = ar.findViewById(R.id.typeListView);
        assertTrue(waitFor(() -> types.getAdapter().getCount() == 5, 10000));
        // getView builds a fresh row for position 3 instead of reading a child of the list.
        View museums = types.getAdapter().getView(3, null, types);
        assertEquals("Museums", ((CheckBox) museums.findViewById(R.id.check_s)).getText().toString());
        // After this click and going back, only the two museums keep titled markers, and marker 2
        // turns blank.
        museums.findViewById(R.id.check_s).performClick();
        ar.onBackPressed();
        assertTrue(waitFor(() -> shown(ar) instanceof ArFragment, 5000));
        ViewGroup layer = placesLayer(ar);
        assertTrue(waitFor(() -> title(layer.getChildAt(2)).isEmpty(), 10000));
        assertEquals("The Hermitage", title(layer.getChildAt(0)));
        assertEquals("The Russian Museum", title(layer.getChildAt(1)));
    }

    @Test
    public void arFilterWhoseCategoriesFailToLoadKeepsTheChoice() throws Exception {
        // One category is stored as the choice before the screen opens, so the test can check it
        // survives.
        SharedPreferences filters = app.getSharedPreferences("filters_s", Context.MODE_PRIVATE);
        filters.edit().putStringSet("types_t", Collections.singleton("showplaces_1")).commit();
        ARActivity ar = openAr();
        placesLayer(ar);
        // From here AsyncTasks are held, so the category load runs only at runAll, while the
        // failure entry is in place.
        PausedExecutorService loads = holdLoads();
        BackendServer.shared().failing.add("/categories/");
        try {
            ((Toolbar) ar.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_filter, 0);
            assertTrue(waitFor(() -> shown(ar) instanceof TypesFilterFragment, 5000));
            // runAll runs the held load; idle then delivers its result on the main thread.
            loads.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            BackendServer.shared().failing.remove("/categories/");
        }
        // The failed load leaves the category list empty.
        assertEquals(0, ((ListView) ar.findViewById(R.id.typeListView)).getAdapter().getCount());
        ar.onBackPressed();
        // Leaving the empty filter must not overwrite the stored choice.
        assertEquals(Collections.singleton("showplaces_1"), filters.getStringSet("types_t", null));
    }

    @Test
    public void arNeedsRotationSensorCameraPermissionAndLocation() throws Exception {
        // The permissions are granted, but no rotation sensor has been added yet.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startApp();
        openDrawerEntry(main, R.string.ar);
        // Without the sensor, the AR screen is not started and a toast says why.
        assertEquals(main.getString(R.string.sensor_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Now the sensor exists but the camera permission is denied.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        openDrawerEntry(main, R.string.ar);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the system's permission request as an intent with no component, and
        // no AR activity follows it.
        assertNull(shadowOf(main).getNextStartedActivity().getComponent()); // the system's question
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted but the GPS provider off, AR starts and reports gps_error.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openDrawerEntry(main, R.string.ar);
        // Built by hand, since Robolectric does not start the activity that was asked for.
        Robolectric.buildActivity(ARActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(waitFor(() -> main.getString(R.string.gps_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** From the drawer of the started app, on a device with a rotation sensor and a camera that reports its view angles. */
    private ARActivity openAr() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Camera camera = Camera.open();
        // The view angles are set before the screen opens the camera, and the camera is released
        // so the screen can open it.
        camera.getParameters().set("vertical-view-angle", "48.8");
        camera.getParameters().set("horizontal-view-angle", "62.2");
        camera.release();
        MainActivity main = startApp();
        openDrawerEntry(main, R.string.ar);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ARActivity.class.getName(), intent.getComponent().getClassName());
        ARActivity ar = Robolectric.buildActivity(ARActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> shown(ar) instanceof ArFragment, 5000));
        SurfaceView preview = ar.findViewById(R.id.cameraview);
        // The fake surface holder does not create a surface by itself, so each registered callback
        // is called with a 1080x1920 portrait surface.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 1080, 1920);
        }
        // The GPS fix near the Hermitage, from which the distances and the route start are
        // measured.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.9390);
        here.setLongitude(30.3160);
        shadowOf(gps).simulateLocation(here);
        return ar;
    }

    /** The markers of the AR screen once places are drawn, nearest first. */
    private static ViewGroup placesLayer(ARActivity ar) throws InterruptedException {
        ViewGroup layer = ar.findViewById(R.id.arLayout);
        // Waits until the layer is visible and its first marker has a title.
        assertTrue(waitFor(() -> layer.getVisibility() == View.VISIBLE && !title(layer.getChildAt(0)).isEmpty(), 10000));
        return layer;
    }

    /** Taps the AR marker at the index; its sheet once it shows the place's title. */
    private static View openSheet(ARActivity ar, int marker, String title) throws InterruptedException {
        placesLayer(ar).getChildAt(marker).performClick();
        // placeDialog is a static field of ArFragment; it has a view once the sheet is shown.
        assertTrue(waitFor(() -> ArFragment.placeDialog.getView() != null, 5000));
        View sheet = ArFragment.placeDialog.getView();
        assertEquals(title, ((TextView) sheet.findViewById(R.id.obj_title)).getText().toString());
        return sheet;
    }

    private static String title(View marker) {
        return ((TextView) marker.findViewById(R.id.title)).getText().toString();
    }

    /** The device turned about its vertical by the angle (radians). */
    private void turn(float radians) {
        // A unit quaternion for a turn about the z axis: x and y are 0, z is sin(θ/2) and w is
        // cos(θ/2). For 0.5 rad that gives about 0.247 and 0.969.
        float[] vector = {0, 0, (float) Math.sin(radians / 2), (float) Math.cos(radians / 2)};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)).setValues(vector).build());
    }

    /** Taps a media button of the sheet; the size of the list that the started screen shows under its title. */
    private static int listOpenedBy(ARActivity ar, View sheet, int button, int title) throws InterruptedException {
        sheet.findViewById(button).performClick();
        // The started intent is built into the list activity by hand, since Robolectric does not
        // start it.
        RecyclerViewActivity lists = Robolectric.buildActivity(RecyclerViewActivity.class, shadowOf(ar).getNextStartedActivity()).setup().get();
        // A 200 ms pump of the main looper lets the list fill before its size is read.
        waitFor(() -> false, 200);
        assertEquals(ar.getString(title), ((TextView) lists.findViewById(R.id.toolbarTitle)).getText().toString());
        return ((RecyclerView) lists.findViewById(R.id.list)).getAdapter().getItemCount();
    }
}
