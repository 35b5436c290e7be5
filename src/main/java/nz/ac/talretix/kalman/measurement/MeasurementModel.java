package nz.ac.talretix.kalman.measurement;

import org.a.a.a.f.s;

/**
 * Maps a state to measurements. measureWithDecay takes a start time and an evaluation time.
 */
public abstract class MeasurementModel {
    public abstract s initialMeasurement();

    public abstract s measurementFor(double pressure, double velocity);

    public abstract s transposeOf(s matrix);

    public abstract s measureWithDecay(s state, double fromTime, double atTime);

    public abstract s transposeSecond(s state, s gainMatrix);
}
