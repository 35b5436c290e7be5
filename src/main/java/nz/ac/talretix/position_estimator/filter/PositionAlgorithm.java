package nz.ac.talretix.position_estimator.filter;

import android.util.Log;

import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.util.DistanceConverter;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealVector;

/**
 * Class used as the parent for all our tested algorithm
 * The idea here is that we can easily switch algorithms if we need to
 * We need to maintain X, Y and Z values, as well as a step method to perform one update step
 */
public abstract class PositionAlgorithm {

    //Our coordinate systems
    DistanceConverter converter;    // Converts distance
    /**
     * Package-private so subclasses can set it on their first update. It is null until then.
     */
    RealVector state;                        // Our reference position vector

    /**
     * Constructor
     */
    public PositionAlgorithm(){
        converter = new DistanceConverter();
        state = null;
    }

    //x, y and z positions
    public abstract double getX();
    public abstract double getY();
    public abstract double getZ();

    //x, y and z error
    public abstract double getXError();
    public abstract double getYError();
    public abstract double getZError();

    //Updates the algorithm
    public abstract void update(RawData measure, double interval);

    //Simple helpers
    Vector3D toCartesian(RawData data){
        // Longitude meters depend on latitude, so the same sample's latitude is passed.
        double x = converter.latDegreesToMeters(data.gpsLatitude);
        double y = converter.lonDegreesToMeters(data.gpsLongitude, data.gpsLatitude);
        double z = data.gpsAltitude;
        return new Vector3D(x, y, z);
    }
    Vector3D toLocalVector(Vector3D cartesian){
        double x = cartesian.getX(), y = cartesian.getY(), z = cartesian.getZ();
        double dLat = converter.metersToLatDegrees(x);
        // dLat, already in degrees, serves as the reference latitude for the longitude conversion.
        double dLng = converter.metersToLonDegrees(y, dLat);
        return new Vector3D(dLat, dLng, z);
    }

    /**
     * Same conversion as toCartesian, in latitude, longitude, altitude order, returned as the
     * other vector type.
     */
    RealVector toVector(RawData sample){
        // Our measurement vector
        return MatrixUtils.createRealVector(new double[]{
                converter.latDegreesToMeters(sample.gpsLatitude),
                converter.lonDegreesToMeters(sample.gpsLongitude, sample.gpsLatitude),
                sample.gpsAltitude
        });
    }

    //Called at the beginning of a recording
    public void reset(){
        // Base reset only logs. Subclasses that keep state must override it.
        Log.d("PositionAlgorithm", "Reset Issued");
    }
}
