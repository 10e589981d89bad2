/*
 * Checks the walks screens with a simulated location: the theme list, a walk's details and its
 * stops, the switch that changes the walk's length, the route map and opening a stop's card, plus
 * the warning when GPS is off. gps grants location permission and returns the LocationManager
 * whose shadow a test feeds with a fix or switches off. RecyclerViews are measured and laid out by
 * hand at 480x2000 px, because they create child views only on layout.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.cardinfo.CardInfoFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RouteMapFragment;
import ru.norvolin.gov.visitpeterburg.walks.details.WalkDetailsFragment;
import ru.norvolin.gov.visitpeterburg.walks.list.WalksFragment;

/** Issue 15: J20 walks near the device's location. */
public class WalksJobsTest extends AppTestBase {

    @Test
    public void walkNearMeListsStopsSwitchesCircleAndOpensMapAndStop() throws Exception {
        LocationManager gps = gps();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.9390);
        here.setLongitude(30.3160);
        // The fix is simulated before startApp, so the activity has it from the start.
        shadowOf(gps).simulateLocation(here);
        MainActivity activity = startApp();
        assertTrue(waitFor(() -> activity.latitude == 59.9390 && activity.longitude == 30.3160, 5000));
        RecyclerView themes = openWalks(activity);
        // layout in openWalks has created the rows that getChildAt reads here.
        assertEquals("Museums and cathedrals", text(themes.getChildAt(0), R.id.item_name));
        themes.getChildAt(0).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof WalkDetailsFragment, 5000));
        View walk = shown(activity).getView();
        // The length is shown as whole metres, such as "850 m", once it has been computed.
        assertTrue(waitFor(() -> text(walk, R.id.walk_length).matches("\\d+ m"), 10000));
        assertEquals("The nearest sights.", text(walk, R.id.description));
        assertNotNull(((ImageView) walk.findViewById(R.id.img)).getDrawable());
        // Four stops in order, each followed by "|".
        assertEquals("The Hermitage|St Isaac's Cathedral|Kazan Cathedral|The Russian Museum|", stops(walk));

        String circle = text(walk, R.id.walk_length);
        // Toggling sw_cirle must change the length and make it shorter than before.
        walk.findViewById(R.id.sw_cirle).performClick();
        assertTrue(waitFor(() -> !text(walk, R.id.walk_length).equals(circle), 10000));
        assertTrue(metres(text(walk, R.id.walk_length)) < metres(circle));

        walk.findViewById(R.id.map).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof RouteMapFragment, 5000));
        // The route has five points, one more than the four listed stops.
        assertEquals(5, ((RouteMapFragment) shown(activity)).route.points.size());
        activity.onBackPressed();
        assertTrue(waitFor(() -> shown(activity) instanceof WalkDetailsFragment, 5000));
        View again = shown(activity).getView();
        // After going back, the details screen lists its stops again.
        assertTrue(waitFor(() -> stops(again).startsWith("The Hermitage|"), 10000));
        ((RecyclerView) again.findViewById(R.id.rv_points)).getChildAt(0).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof CardInfoFragment, 5000));
        // The first stop opens a card with CATID 1.
        assertEquals(1, shown(activity).getArguments().getInt("CATID"));
    }

    @Test
    public void walksWithLocationOffWarnAndStillListThemes() throws Exception {
        // Permission is granted, but the GPS provider is switched off.
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = startApp();
        openWalks(activity);
        assertTrue(shown(activity) instanceof WalksFragment);
        // The themes are still listed, because openWalks asserted three of them, and a toast warns
        // that GPS is off.
        assertEquals(activity.getString(R.string.gps_error), ShadowToast.getTextOfLatestToast());
    }

    /** The device's GPS, with the app allowed to use it. */
    private static LocationManager gps() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static RecyclerView openWalks(MainActivity activity) throws InterruptedException {
        openDrawerEntry(activity, R.string.walks);
        RecyclerView themes = activity.findViewById(R.id.rv);
        // Three themes from the server; the layout call that follows creates their row views.
        assertTrue(waitFor(() -> themes.getAdapter().getItemCount() == 3, 10000));
        layout(themes);
        return themes;
    }

    /** The names of the stops listed on the walk's screen. */
    private static String stops(View walk) {
        RecyclerView list = walk.findViewById(R.id.rv_points);
        // Only rows that fit in the 2000 px layout are created and read.
        layout(list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) names.append(text(list.getChildAt(i), R.id.item_name)).append('|');
        return names.toString();
    }

    private static int metres(String length) {
        // For example, "850 m" becomes 850.
        return Integer.parseInt(length.replace(" m", ""));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }
}
