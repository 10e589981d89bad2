/*
 * Ranges nearby beacons through the AltBeacon library and turns each ranging result into the
 * exhibits whose UUID matches a beacon's first identifier. One process-wide instance binds to the
 * beacon service when it is built. Once the service connects, a range notifier matches beacons
 * against exhibit responses loaded from ExhibitsCache. It saves the matches to BeaconCache when
 * any beacon was seen and publishes them on a PublishSubject. Results are ignored while
 * rangingEnabled is false, and matching only finds exhibits after loadExhibitResponses has filled
 * the response list.
 */
package ru.norvolin.gov.visitpeterburg.fragments.exhibits;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

import ru.norvolin.gov.visitpeterburg.model.exhibits.list.ExhibitItem;
import ru.norvolin.gov.visitpeterburg.model.exhibits.list.ExhibitsResponse;
import ru.norvolin.gov.visitpeterburg.utils.database.ExhibitsCache;
import rx.subjects.PublishSubject;

/**
 * Scanner for Beacon objects
 */

public class BeaconScanner implements BootstrapNotifier, BeaconConsumer {

  /**
   * Volatile so that the double-checked locking in getInstance never sees a partly built scanner.
   */
  private static volatile BeaconScanner instance;
  private final Context context;

  private final PublishSubject<List<ExhibitItem>> exhibitsSubject;

  private final List<ExhibitsResponse> exhibitResponses;
  private final BeaconManager beaconManager;
  private final Region region;
  private boolean rangingEnabled = true;
  private boolean noBeaconsNearby = true;
  private final BeaconCache beaconCache;
  /**
   * One reused list: each findExhibits call clears and refills it, so the list returned by
   * findExhibits and getNearbyExhibits always reflects the latest ranging result.
   */
  private final List<ExhibitItem> nearbyExhibits;


  private BeaconScanner(Context context) {
    this.context = context;
    exhibitsSubject = PublishSubject.create();
    exhibitResponses = new ArrayList<>();
    beaconCache = new BeaconCache(context);
    nearbyExhibits = new ArrayList<>();

    beaconManager = BeaconManager.getInstanceForApplication(context);
    // A region with all identifiers null matches every beacon the registered parsers recognise.
    region = new Region("com.example.myapp.boostrapRegion", null, null,
        null);
    RegionBootstrap regionBootstrap = new RegionBootstrap(this, region);
    BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(this.context);

    // Periods are in milliseconds: each scan lasts 1.5 s, followed by a 5 s pause in the
    // background or a 10 s pause in the foreground.
    beaconManager.setBackgroundScanPeriod(1500L);
    beaconManager.setBackgroundBetweenScanPeriod(5000L);
    beaconManager.setForegroundScanPeriod(1500L);
    beaconManager.setForegroundBetweenScanPeriod(10000L);


    beaconManager.getBeaconParsers().add(new BeaconParser()
        .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
    // The new parser and periods take effect through applySettings; bind then starts the service
    // connection that later calls onBeaconServiceConnect.
    beaconManager.applySettings();
    beaconManager.bind(this);
  }

  /**
   * Compares each beacon's first identifier, as a UUID string, with every response's UUID and
   * appends all exhibits of each matching response. Two beacons matching the same response
   * therefore add its exhibits twice.
   */
  private List<ExhibitItem> findExhibits(Collection<Beacon> beacons) {
    nearbyExhibits.clear();
    for (Beacon beacon : beacons) {
      for (ExhibitsResponse ex : exhibitResponses) {
        String uid = beacon.getId1().toUuid().toString();
        if (uid.equals(ex.UUID)) {
          nearbyExhibits.addAll(ex.exhibits);
        }
      }
    }
    return nearbyExhibits;
  }

  /**
   * The context passed on the first call is the one kept; contexts passed later are ignored.
   */
  public static BeaconScanner getInstance(Context context) {
    if (instance == null) {
      synchronized (BeaconScanner.class) {
        if (instance == null) {
          instance = new BeaconScanner(context);
        }
      }
    }
    return instance;
  }

  public List<ExhibitItem> getCachedExhibits() {
    return beaconCache.getBeacons();
  }

  public void setRangingEnabled(boolean enabled) {
    rangingEnabled = enabled;
  }

  @Override
  public void didEnterRegion(Region region) {

  }

  @Override
  public void didExitRegion(Region region) {

  }

  @Override
  public void didDetermineStateForRegion(int state, Region region) {

  }

  public PublishSubject<List<ExhibitItem>> getExhibitsSubject() {
    return exhibitsSubject;
  }

  @Override
  public void onBeaconServiceConnect() {
    beaconManager.addRangeNotifier(new RangeNotifier() {
      @Override
      public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        if (rangingEnabled) {
          final List<ExhibitItem> nearbyExhibits = findExhibits(beacons);
          // With no beacons the cache is left untouched, so getCachedExhibits keeps returning the
          // last saved result. When beacons are seen but none match, an empty list is saved.
          if (beacons.size() == 0) {
            noBeaconsNearby = true;
          } else {
            noBeaconsNearby = false;
            beaconCache.saveBeacons(nearbyExhibits);
          }
          exhibitsSubject.onNext(findExhibits(beacons));
        }
      }
    });
    // If either ranging call throws, loadExhibitResponses is skipped and the exception is only
    // printed.
    try {
      beaconManager.stopMonitoringBeaconsInRegion(region);
      beaconManager.startRangingBeaconsInRegion(region);
      loadExhibitResponses();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public Context getApplicationContext() {
    return context;
  }

  @Override
  public void unbindService(ServiceConnection serviceConnection) {
    context.unbindService(serviceConnection);
    beaconManager.unbind(this);
  }

  @Override
  public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
    return context.bindService(intent, serviceConnection, i);
  }

  public List<ExhibitItem> getNearbyExhibits() {
    return nearbyExhibits;
  }


  public void loadExhibitResponses() {
    exhibitResponses.clear();
    exhibitResponses.addAll(ExhibitsCache.getExhibits(context));
  }

  public boolean isNoBeaconsNearby() {
    return noBeaconsNearby;
  }
}
