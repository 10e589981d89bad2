/*
 * Turns the device's rotation-vector sensor into two shared RxJava streams of whole-degree angles,
 * compass azimuth and tilt, held in a lazily created singleton. observeAzimuth or observeTilt gets
 * the instance and registers the listener when neither subject has subscribers. onSensorChanged
 * turns each reading into angles through a rotation matrix and emits only changes above 1.5
 * degrees. Once both subjects have no subscribers, the next sensor event unregisters the listener.
 * Being BehaviorSubjects, they replay the last emitted angle to new subscribers.
 */
package ru.norvolin.gov.visitpeterburg.utils.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import java.util.List;

public class OrientationTracker implements SensorEventListener {

  //observables
  private BehaviorSubject<Integer> azimuthSubject;
  private BehaviorSubject<Integer> tiltSubject;

  /**
   * Last emitted angles in degrees; starting at 0 means a first reading within 1.5 degrees of 0 is
   * not emitted.
   */
  private double lastAzimuth = 0.0, lastTilt = 0.0;

  private SensorManager sensorManager;
  private Sensor rotationSensor;

  private static volatile OrientationTracker instance = null;

  private OrientationTracker(Context context) {

    azimuthSubject = BehaviorSubject.create();
    tiltSubject = BehaviorSubject.create();
    //listen orientation
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

    // If the sensor list has no rotation-vector sensor, rotationSensor stays null.
    for (int i = 0; i < sensors.size(); i++) {
      if ((sensors.get(i).getType() == Sensor.TYPE_ROTATION_VECTOR)) {
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
      }
    }

  }

  private Observable<Integer> getAzimuthSubject() {

    // The same two-subject hasObservers() test in onSensorChanged unregisters the listener, so starting and
    // stopping follow one rule.
    if (!azimuthSubject.hasObservers() && !tiltSubject.hasObservers()) startListening();
    return azimuthSubject;
  }

  private static synchronized OrientationTracker getInstance(Context context) {

    //double-checked locking singleton
    if (instance == null) {
      synchronized (OrientationTracker.class) {
        if (instance == null)
          instance = new OrientationTracker(context);
      }
    }
    return instance;
  }

  private Observable<Integer> getTiltSubject() {

    if (!azimuthSubject.hasObservers() && !tiltSubject.hasObservers()) startListening();
    return tiltSubject;
  }

  //compass observable, you can subscribe it to get compass rotation angle sequence
  public static Observable<Integer> observeAzimuth(Context context) {

    return getInstance(context).getAzimuthSubject();
  }

  //tilt observable, you can subscribe it to get device tilt angle sequence
  public static Observable<Integer> observeTilt(Context context) {

    return getInstance(context).getTiltSubject();
  }

  private void startListening() {

    sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
  }

  private void stopListening() {

    sensorManager.unregisterListener(this);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  /**
   * Exponential low-pass filter that moves each output value a quarter of the way toward its
   * input, e.g. output 10 and input 20 give 12.5; a null output returns the input array itself.
   */
  protected float[] smoothValues(float[] input, float[] output) {


    if (output == null) return input;
    float ALPHA = 0.25f;
    for (int i = 0; i < input.length; i++) {
      output[i] = output[i] + ALPHA * (input[i] - output[i]);
    }
    return output;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {

    if (!azimuthSubject.hasObservers() && !tiltSubject.hasObservers()) {
      stopListening();
      return;
    }

    float[] angles = new float[3];
    float R[] = new float[9];

    R = smoothValues(event.values, R);
    SensorManager.getRotationMatrixFromVector(R, event.values);

    SensorManager.getOrientation(R, angles);

    Math.toDegrees(angles[1]);
    // Subtracts roll from azimuth and wraps into 0 to 360, e.g. azimuth -30 and roll 10 give (-30
    // - 10 + 360) % 360 = 320.
    double azimuth = (Math.toDegrees(angles[0]) - Math.toDegrees(angles[2]) + 360.0) % 360.0;
    if (Math.abs(lastAzimuth - azimuth) > 1.5) {
      lastAzimuth = azimuth;
      azimuthSubject.onNext((int) azimuth);
    }

    // R[8] is the rotation matrix's z-z entry, so a device lying flat (1) gives 0 degrees and an
    // upright one (0) gives 90.
    double tilt = Math.toDegrees(Math.acos(R[8]));
    if (Math.abs(lastTilt - tilt) > 1.5) {
      lastTilt = tilt;
      tiltSubject.onNext((int) tilt);
    }

  }
}
