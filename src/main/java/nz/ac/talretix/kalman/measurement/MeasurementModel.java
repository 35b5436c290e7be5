/*
 * Contract for measurement models: an initial measurement, one built from two values, a decay step
 * between two times, and two matrix-combining operations the filters call.
 */
package nz.ac.talretix.kalman.measurement;

import org.apache.commons.math3.linear.RealMatrix;

public abstract class MeasurementModel {
    public abstract RealMatrix initialMeasurement();

    public abstract RealMatrix measurementFor(double position, double velocity);

    public abstract RealMatrix transposeOf(RealMatrix matrix);

    public abstract RealMatrix measureWithDecay(RealMatrix state, double fromTime, double atTime);

    public abstract RealMatrix transposeSecond(RealMatrix state, RealMatrix gainMatrix);
}
