/*
 * Collects linear acceleration, gyroscope and magnetic field readings and location fixes, then
 * reports them together to the owning context. Sensor callbacks only overwrite the latest reading
 * for each sensor. Each location fix from the active provider triggers one measurement carrying
 * that fix plus the three latest readings, but only after all three sensors have reported. NMEA
 * sentences are parsed for the satellite count, which is passed on separately. The owner calls
 * start to register everything and stop to unregister it and forget the readings, and setProvider
 * switches between the GPS and network location listeners at any time.
 */
package nz.ac.talretix.position_estimator.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

public class SensorHandler implements SensorEventListener, GpsStatus.NmeaListener {
    private final String tag = "SensorHandler";
    /**
     * Minimum time between location updates in milliseconds, passed to requestLocationUpdates
     * together with a minimum distance of 0.
     */
    private final int updateIntervalMs = 1000;
    /**
     * Initial value of provider, so a new handler uses network location until setProvider picks
     * another provider.
     */
    private final String networkProvider = LocationManager.NETWORK_PROVIDER;

    private SensorManager sensorManager;
    private LocationManager locationManager;
    private Sensor linearAccelSensor;
    private Sensor gyroSensor;
    private Sensor magneticSensor;

    /**
     * Latest reading for each sensor, null until that sensor first reports after start;
     * stopSensors resets all three to null.
     */
    private float[] gyroValues;
    private float[] accelValues;
    private float[] magneticValues;
    /**
     * Location provider name; only the GPS and network provider names start location updates in
     * restartLocationUpdates.
     */
    private String provider;
    private SatelliteListener satelliteListener;
    private MeasurementListener measurementListener;

    public interface SatelliteListener {
        void onSatellitesUpdated(int count);
    }

    public interface MeasurementListener {
        void onMeasurement(Location loc, float[] accelValues, float[] gyroValues, float[] magnetometerValues);
    }

    /**
     * The context must implement both MeasurementListener and SatelliteListener, otherwise the
     * casts throw ClassCastException. No sensor or location listener is registered until start is
     * called.
     */
    public SensorHandler(Context context) {
        initSensors(context);
        this.provider = networkProvider;
        this.measurementListener = (MeasurementListener) context;
        this.satelliteListener = (SatelliteListener) context;
    }

    private void initSensors(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Splits a sentence on commas and reports the satellite count only for $GPGGA sentences whose
     * count field is non-empty; every other sentence type is ignored.
     */
    private void parseNmea(String nmea) {
        String[] elements = nmea.split(",");
        // Field 7 of a GGA sentence holds the number of satellites in use
        if (elements[0].equals("$GPGGA") && !TextUtils.isEmpty(elements[7])) {
            int count = Integer.parseInt(elements[7]);
            satelliteListener.onSatellitesUpdated(count);
        }
    }

    /**
     * Keeps the event's values array as the latest acceleration reading; onSensorChanged
     * dispatches here by sensor type.
     */
    private void storeAccel(SensorEvent event) {
        accelValues = event.values;
    }

    private void storeGyro(SensorEvent event) {
        gyroValues = event.values;
    }

    private void storeMagnetic(SensorEvent event) {
        magneticValues = event.values;
    }

    /**
     * Called for each location fix. Fixes that arrive before all three sensors have a reading are
     * dropped, so the listener never receives a null array.
     */
    private void notifyMeasurement(Location loc) {
        if (gyroValues != null && accelValues != null && magneticValues != null) {
            measurementListener.onMeasurement(loc, accelValues, gyroValues, magneticValues);
        }
    }

    /**
     * Each sensor is registered in its own try block, so if one registration throws
     * NullPointerException the remaining sensors are still registered. Location and NMEA listeners
     * are started last.
     */
    private void startSensors() {
        try {
            sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            sensorManager.registerListener(this, linearAccelSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        restartLocationUpdates();
    }


    /**
     * Readings are cleared first so that after a later start, no measurement goes out with values
     * from the previous session. Both location listeners are removed whichever provider is active.
     */
    private void stopSensors() {
        gyroValues = null;
        accelValues = null;
        magneticValues = null;
        try {
            sensorManager.unregisterListener(this, linearAccelSensor);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            sensorManager.unregisterListener(this, gyroSensor);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            sensorManager.unregisterListener(this, magneticSensor);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            locationManager.removeUpdates(networkListener);
            locationManager.removeUpdates(gpsListener);
            locationManager.removeNmeaListener(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives fixes from the network provider and forwards each one as a measurement; provider
     * status callbacks are ignored.
     */
    private final LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location loc) {
            notifyMeasurement(loc);
        }

        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    /**
     * Receives fixes from the GPS provider; it is kept separate from networkListener so that
     * switching provider can remove just the other listener.
     */
    private final LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location loc) {
            notifyMeasurement(loc);
        }

        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Removes the listener of the provider not in use before requesting updates for the current
     * one, so only one provider feeds measurements. A provider name that is neither GPS nor
     * network leaves the existing location listeners untouched. The NMEA listener is added in
     * every case.
     */
    private void restartLocationUpdates() {
        if (provider.compareTo(LocationManager.GPS_PROVIDER) == 0) {
            try {
                locationManager.removeUpdates(networkListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateIntervalMs, 0, gpsListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else if (provider.compareTo(LocationManager.NETWORK_PROVIDER) == 0) {
            try {
                locationManager.removeUpdates(gpsListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateIntervalMs, 0, networkListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        locationManager.addNmeaListener(this);
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Applies the change immediately, so calling this before start already begins location updates
     * for the given provider.
     */
    public void setProvider(String provider) {
        this.provider = provider;
        restartLocationUpdates();
    }

    public void start() {
        startSensors();
    }

    public void stop() {
        stopSensors();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        parseNmea(nmea);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                storeMagnetic(sensorEvent);
                break;
            case Sensor.TYPE_GYROSCOPE:
                storeGyro(sensorEvent);
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                storeAccel(sensorEvent);
                break;
        }

    }
}
