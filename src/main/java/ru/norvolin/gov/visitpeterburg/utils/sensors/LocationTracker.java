package ru.norvolin.gov.visitpeterburg.utils.sensors;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Provides an access to geolocation data using RxJava and Google Play Services GoogleApiClient.
 * <p/>
 * Use observeLocation, distanceBetween and bearingBetween methods to achieve your goal.
 */
public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

  //Google API Client object
  private GoogleApiClient apiClient;

  //Location settings
  private LocationRequest locationRequest;
  private Location lastLocation;

  //location observable
  private BehaviorSubject<Location> locationSubject;

  /**
   * Volatile, so the unlocked first check in getInstance sees a fully built instance.
   */
  private static volatile LocationTracker instance = null;

  private LocationTracker(Context context) {

    // Created before initClient so the connection callbacks always have a subject to emit into.
    locationSubject = BehaviorSubject.create();
    initClient(context);
  }

  /**
   * Distance between two locations
   *
   * @param from start point
   * @param to   end point
   * @return distance in meters
   */
  public static double distanceBetween(Location from, Location to) {

    return from.distanceTo(to);
  }

  private Observable<Location> getLocationSubject() {

    // The client connects only when locationSubject.hasObservers() is false. The same test in the callbacks
    // disconnects it.
    if (!locationSubject.hasObservers()) connect();
    return locationSubject;
  }

  //check location permission, request it from the system if not granted
  private static Boolean hasLocationPermission(Activity activity) {

    // Returns false right after asking the system. The user's answer arrives later in the
    // activity's onRequestPermissionsResult, to be checked with isPermissionGranted.
    boolean hasPermission = true;

    //check if granted previously
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {

      //request permission from system
      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
              MY_LOCATION_REQUEST_CODE);
      hasPermission = false;
    }
    return hasPermission;
  }

  //Google APIclient init
  private synchronized void initClient(Context context) {

    // This tracker receives both the connection callbacks and the location updates.
    apiClient = new GoogleApiClient.Builder(context) // add context
            .addConnectionCallbacks(this) // add connectionListener
            .addOnConnectionFailedListener(this)  // add failedListener
            .addApi(LocationServices.API) // add api
            .build(); // build

    //location request setup
    locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(10000L)
            .setFastestInterval(1000L);
  }

  /**
   * Only the first grant result is checked. An empty array, which comes with a cancelled request,
   * yields false.
   */
  public static boolean isPermissionGranted(int reqCode, String[] permissions, int[] grantResults) {

    return (reqCode == MY_LOCATION_REQUEST_CODE) && grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Bearing between two locations
   *
   * @param from start point
   * @param to   end point
   * @return bearing in range 180 ... -180 degrees
   */
  public static double bearingBetween(Location from, Location to) {

    return from.bearingTo(to);
  }

  //method with Activity params for permission requests, sends empty observable if permission not granted
  public static Observable<Location> observeLocation(Activity activity) {

    // Without permission, callers get Observable.empty() rather than the shared subject, and the
    // singleton is not created.
    if (hasLocationPermission(activity))
      return getInstance(activity.getApplicationContext()).getLocationSubject();
    else return Observable.empty();
  }

  //double-checked locking singleton
  private static synchronized LocationTracker getInstance(Context context) {

    // The application context is passed in, so the singleton does not hold on to the activity.
    if (instance == null) {
      synchronized (LocationTracker.class) {
        if (instance == null) {
          instance = new LocationTracker(context);
        }
      }
    }
    return instance;
  }

  private void connect() {

    apiClient.connect();
  }

  private void disconnect() {

    apiClient.disconnect();
  }

  /**
   * Must match the code that callers pass back to isPermissionGranted.
   */
  private static final int MY_LOCATION_REQUEST_CODE = 125;

  //on connect listener
  @Override
  public void onConnected(Bundle bundle) {

    //bind location listener
    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    // The last location can be null before any fix, and then nothing is emitted until an update
    // comes.
    lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    if (lastLocation != null) {
      locationSubject.onNext(lastLocation);
    }

    //if observer is unsubscribed - disconnect location client
    if (!locationSubject.hasObservers()) disconnect();

  }

  //client connection suspended
  @Override
  public void onConnectionSuspended(int cause) {

  }

  //client connection failed
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

    Log.e("MyApp", "Location services connection failed with code " + connectionResult.getErrorCode());
  }

  //location change listener
  @Override
  public void onLocationChanged(Location location) {

    // Publishes the fused provider's last location rather than the location passed in.
    lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    if (lastLocation != null) {
      locationSubject.onNext(lastLocation);
    }

    //if observer is unsubscribed - disconnect location client
    if (!locationSubject.hasObservers()) disconnect();
  }

}
