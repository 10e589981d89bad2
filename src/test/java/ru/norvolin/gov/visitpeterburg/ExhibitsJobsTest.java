/*
 * Checks the exhibits screen and the beacon notification by feeding fake AltBeacon ranging results
 * to the app, run under an application that reports Bluetooth LE. startNear turns Bluetooth on,
 * starts the app and keeps handing one beacon's scan to the ranged region until a notification
 * appears. range builds those beacons and delivers them through AltBeacon's Callback; given no ids
 * it reports an empty scan. Tests then open the exhibits from the drawer and read the RecyclerView
 * titles, the detail screen, or the error layout and its message.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.Callback;
import org.altbeacon.beacon.service.RangingData;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.cardinfo.CardInfoFragment;
import ru.norvolin.gov.visitpeterburg.exhibits.ExhibitsFragment;
import ru.norvolin.gov.visitpeterburg.fragments.exhibits.detail.ExhibitDetailFragment;

/** Issue 16: J23 exhibits near beacons, and the beacon notification. */
@Config(application = ExhibitsJobsTest.BleDevice.class)
public class ExhibitsJobsTest extends AppTestBase {

    /**
     * Beacon id1 values: HALL leads to the two-exhibit list, GALLERY to the notification for a
     * single exhibit.
     */
    private static final String HALL = "6a8d3f1e-5b7c-4e2a-9d41-0c3b2a1f7e55";
    private static final String GALLERY = "3f0c9b2d-8e14-4a6b-b7d5-91e2c4a8f036";

    /** The app on a device with Bluetooth LE, which AltBeacon asks the package manager for before it scans. */
    public static class BleDevice extends TestApp {
        @Override
        public void onCreate() {
            // Set before super.onCreate, so the feature is already present while the app's own
            // startup runs.
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            super.onCreate();
        }
    }

    @Test
    public void exhibitsOfBeaconsInRangeOpenDetailWithVideoAudioAndReferences() throws Exception {
        MainActivity activity = startNear(HALL);
        openDrawerEntry(activity, R.string.menu_exhibit);
        RecyclerView list = exhibits(activity);
        // startNear has already delivered a scan of the HALL beacon, so the list is read without
        // waiting.
        assertEquals("The Peacock Clock|The Malachite Vase|", titles(list));
        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof ExhibitDetailFragment, 5000));
        View detail = shown(activity).getView();
        assertTrue(waitFor(() -> text(detail, R.id.tv_exhibit_title).equals("The Peacock Clock"), 10000));
        assertEquals("A clock with moving birds.", text(detail, R.id.tv_exhibit_intro));
        assertEquals("The mechanism is wound on Wednesdays.", text(detail, R.id.tv_exhibit_description));
        assertNotNull(((ImageView) detail.findViewById(R.id.iv_toolbar)).getDrawable());
        View video = ((ViewGroup) detail.findViewById(R.id.inner_fragment_video)).getChildAt(0);
        // The video container's first child is a group whose first child is a TextView holding the
        // video's id text.
        assertEquals("vpExhibit01", ((TextView) ((ViewGroup) video).getChildAt(0)).getText().toString());

        detail.findViewById(R.id.image_audio_play).performClick();
        // From here every data source reports a 65000 ms duration to the shadow player; the play
        // tap after this is the one whose result is checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        detail.findViewById(R.id.image_audio_play).performClick();
        // 65000 ms is 65 seconds, shown as minutes and seconds: 1:05.
        assertTrue(waitFor(() -> text(detail, R.id.tv_audio_time_2).equals("1:05"), 5000));
        // The seek bar's maximum is the duration in milliseconds.
        assertEquals(65000, ((SeekBar) detail.findViewById(R.id.audio_seek)).getMax());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image_audio_pause).getVisibility());

        RecyclerView references = detail.findViewById(R.id.rv_exhibit_references);
        assertEquals("The Hermitage|", titles(references));
        references.getChildAt(0).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof CardInfoFragment, 5000));
        // The reference opens the place card with CATID 1 in its arguments.
        assertEquals(1, shown(activity).getArguments().getInt("CATID"));
    }

    @Test
    public void exhibitsTellAgainWhenTheBeaconsAreGoneOnReturn() throws Exception {
        MainActivity activity = startNear(HALL);
        openDrawerEntry(activity, R.string.menu_exhibit);
        exhibits(activity);
        // An empty scan is delivered between leaving and coming back, so on return no beacon is in
        // range.
        leave(activity);
        range();
        comeBack(activity);
        // Gives the screen time to refresh; the call's result is ignored.
        waitFor(() -> false, 100);
        View screen = shown(activity).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_error).getVisibility());
        assertEquals(activity.getString(R.string.error_no_beacons), text(screen, R.id.tv_error_text));
    }

    @Test
    public void notificationOfBeaconsOpensCachedExhibits() throws Exception {
        startNear(GALLERY);
        // startNear waited for a notification, so index 0 exists.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Nearby: The Ninth Wave", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An empty scan comes before the tap, yet the list below must still show the GALLERY
        // exhibit.
        range();
        shadowOf(Looper.getMainLooper()).idle();
        notification.contentIntent.send();
        // The pending intent starts its activity on the application's shadow; that intent then
        // builds a new MainActivity.
        Intent tap = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(waitFor(() -> shown(activity) instanceof ExhibitsFragment, 5000));
        assertEquals("The Ninth Wave|", titles(exhibits(activity)));
        // Pausing and resuming must leave the back stack as it was, without pushing another
        // screen.
        int screens = activity.getSupportFragmentManager().getBackStackEntryCount();
        pauseAndResume(activity);
        assertEquals(screens, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void exhibitsTellWhatKeepsThemFromBeacons() throws Exception {
        MainActivity activity = startApp();
        // Bluetooth is off at first, so its message shows; with it on, no beacon has been ranged;
        // turning the GPS provider off then brings the geolocation message, so that check comes
        // before the beacon one.
        assertEquals(activity.getString(R.string.error_bluetooth), error(activity));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals(activity.getString(R.string.error_no_beacons), error(activity));
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(activity.getString(R.string.error_geolocation), error(activity));
    }

    /** Starts the app with Bluetooth on, the device scanning until the beacon shows the app's exhibits. */
    private static MainActivity startNear(String uuid) throws Exception {
        // Enabled before startApp so the app sees Bluetooth on from its first start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity activity = startApp();
        // A scan is delivered on each poll until the app posts a notification, for up to 10 s.
        assertTrue(waitFor(() -> {
            range(uuid);
            return !shadowOf(notifications()).getAllNotifications().isEmpty();
        }, 10000));
        return activity;
    }

    /** One scan's beacons, handed on as AltBeacon's scan job hands its ranging results on. */
    private static void range(String... uuids) {
        Context app = RuntimeEnvironment.getApplication();
        List<Beacon> beacons = new ArrayList<>();
        for (String uuid : uuids) {
            // Each beacon keeps the given id1, with id2 and id3 fixed at "1", tx power -59 and
            // RSSI -65.
            beacons.add(new Beacon.Builder().setId1(uuid).setId2("1").setId3("1").setTxPower(-59).setRssi(-65).build());
        }
        // Uses the first region the app ranges; iterator().next() throws NoSuchElementException
        // when none is ranged.
        Region region = BeaconManager.getInstanceForApplication(app).getRangedRegions().iterator().next();
        // The RangingData bundle goes to the callback under the name "rangingData"; with no uuids
        // it carries an empty beacon list for the region.
        new Callback(app.getPackageName()).call(app, "rangingData", new RangingData(beacons, region).toBundle());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static RecyclerView exhibits(MainActivity activity) {
        View screen = shown(activity).getView();
        // The error layout must be hidden, so a list returned from here belongs to a screen that
        // found exhibits.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_error).getVisibility());
        return screen.findViewById(R.id.rv_exhibits);
    }

    /** Opens the exhibits from the drawer and reads the message it shows. */
    private static String error(MainActivity activity) throws InterruptedException {
        openDrawerEntry(activity, R.string.menu_exhibit);
        // Lets the newly opened screen settle before its error layout is read; the result is
        // ignored.
        waitFor(() -> false, 100);
        View screen = shown(activity).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_error).getVisibility());
        return text(screen, R.id.tv_error_text);
    }

    private static String titles(RecyclerView list) {
        // An exact 480 by 2000 layout makes the RecyclerView bind the rows read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) titles.append(text(list.getChildAt(i), R.id.item_name)).append('|');
        return titles.toString();
    }

    private static String text(View root, int id) {
        // Not trimmed, so values must match exactly.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
