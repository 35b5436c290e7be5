/*
 * Copies one GPS fix and three sensor readings into a new RawData sample, taking x, y and z from
 * the first three elements of each array. An array shorter than three elements throws
 * ArrayIndexOutOfBoundsException.
 */
package nz.ac.talretix.position_estimator.sensor;

import android.location.Location;

import nz.ac.talretix.position_estimator.database.models.RawData;

public class RawDataBuilder {

    public RawData toRawData(Location location, float[] velocity, float[] gyroscope, float[] magneticField) {
        RawData rawData = new RawData();
        // Location time is in milliseconds; integer division keeps whole seconds, so 1500 ms
        // becomes 1.
        rawData.time = location.getTime()/1000;
        rawData.gpsLatitude = location.getLatitude();
        rawData.gpsLongitude = location.getLongitude();
        rawData.gpsAltitude = location.getAltitude();
        rawData.gpsAccuracy = location.getAccuracy();
        rawData.xVelocity = velocity[0];
        rawData.yVelocity = velocity[1];
        rawData.zVelocity = velocity[2];
        rawData.xGyroscope = gyroscope[0];
        rawData.yGyroscope = gyroscope[1];
        rawData.zGyroscope = gyroscope[2];
        rawData.xMagneticField = magneticField[0];
        rawData.yMagneticField = magneticField[1];
        rawData.zMagneticField = magneticField[2];
        return rawData;
    }
}
