/*
 * Runs SensorHandler and relays its output as local broadcasts. Each combined measurement becomes
 * an ACTION_RECEIVED_MEASUREMENTS intent, and each satellite count becomes an
 * ACTION_UPDATE_SATELLITES intent; LocationRecordingService listens for both. Bound clients start
 * and stop sensing and choose the location provider through the binder, while creating the service
 * alone registers nothing. The handler is built in onCreate with this service as both of its
 * listeners, so the public methods rely on onCreate having run.
 */
package nz.ac.talretix.position_estimator.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import nz.ac.talretix.position_estimator.sensor.RawDataBuilder;
import nz.ac.talretix.position_estimator.sensor.SensorHandler;

/**
 * Service that reads sensor and location measurements and broadcasts them
 *
 */
public class SensorService extends Service implements SensorHandler.SatelliteListener, SensorHandler.MeasurementListener {
    private final String tag = "SensorService";

    private SensorHandler sensorHandler;
    private RawDataBuilder builder;

    private final IBinder binder = new LocalBinder();

    /**
     * Sent through LocalBroadcastManager, so only receivers registered there in this process get
     * it.
     */
    private void broadcastSatellites(int satellites) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_SATELLITES);
        intent.putExtra(ARGS_SATELLITES, satellites);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onSatellitesUpdated(int count) {
        // Satellite counts are dropped while the network provider is selected; any other provider
        // lets them through.
        if (!sensorHandler.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            broadcastSatellites(count);
        }
    }

    @Override
    public void onMeasurement(Location loc, float[] accelValues, float[] gyroValues, float[] magnetometerValues) {
        broadcastMeasurements(loc,accelValues,gyroValues,magnetometerValues);
    }

    /**
     * The location goes in as a Parcelable and the three readings as float arrays under the ARGS_
     * keys, matching what LocationRecordingService.storeMeasurement reads back.
     */
    private void broadcastMeasurements(Location loc, float[] accelValues, float[] gyroValues, float[] magnetometerValues) {
        Intent intent = new Intent();
        intent.setAction(ACTION_RECEIVED_MEASUREMENTS);
        intent.putExtra(ARGS_LOCATION, loc);
        intent.putExtra(ARGS_ACCEL, accelValues);
        intent.putExtra(ARGS_GYRO, gyroValues);
        intent.putExtra(ARGS_MAGNETIC_FIELD, magnetometerValues);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public SensorService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Switches provider immediately, which starts location updates even if startSensing has not
     * been called.
     */
    public void setProvider(String provider)
    {
        sensorHandler.setProvider(provider);
    }
    public void startSensing() {
        sensorHandler.start();
    }

    public void stopSensing() {
        sensorHandler.stop();
    }

    public class LocalBinder extends Binder {
        public SensorService getService() {
            // Return this instance so clients can call public methods
            return SensorService.this;
        }
    }

    @Override
    public void onCreate() {
        // This service must implement both listener interfaces, because SensorHandler casts its
        // context to them.
        sensorHandler = new SensorHandler(this);
        builder = new RawDataBuilder();
    }

    @Override
    public void onDestroy() {
        // Unregisters the sensors and location listeners so that nothing keeps reporting after the
        // service ends.
        sensorHandler.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; sensing resumes
        // only when a client calls startSensing again.
        return Service.START_STICKY;
    }

    /**
     * Action and extra keys shared with LocationRecordingService, which must use the same strings
     * to receive these broadcasts.
     */
    public final static String ACTION_UPDATE_SATELLITES = "nz.ac.talretix.position_estimator.services.SensorService.ACTION_UPDATE_SATELLITES";
    public final static String ARGS_SATELLITES = "nz.ac.talretix.position_estimator.services.SensorService.ARGS_SATELLITES";
    public final static String ACTION_RECEIVED_MEASUREMENTS = "nz.ac.talretix.position_estimator.services.SensorService.ACTION_RECEIVED_MEASUREMENTS";
    public final static String ARGS_LOCATION = "nz.ac.talretix.position_estimator.services.SensorService.ARGS_LOCATION";
    public final static String ARGS_ACCEL = "nz.ac.talretix.position_estimator.services.SensorService.ARGS_ACCEL";
    public final static String ARGS_MAGNETIC_FIELD= "nz.ac.talretix.position_estimator.services.SensorService.ARGS_MAGNETIC_FIELD";
    public final static String ARGS_GYRO = "nz.ac.talretix.position_estimator.services.SensorService.ARGS_GYRO";
}
