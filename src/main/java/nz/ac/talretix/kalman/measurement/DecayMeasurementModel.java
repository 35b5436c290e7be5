package nz.ac.talretix.kalman.measurement;

import org.a.a.a.f.c;
import org.a.a.a.f.i;
import org.a.a.a.f.s;

public class DecayMeasurementModel extends MeasurementModel {
    /**
     * Squared, so the stored constant is never negative.
     */
    public static final double decayConstant = Math.pow(-1.35147588286E-1D, 2.0D);

    @Override
    public s initialMeasurement() {
        s a = new c(1, 2);


        double xarg = 0.0169208428998D;
        double targ = 0.000212119688188D;


        // Only column 1 is set here, and column 0 is left as created.
        a.a(0, 1, Math.pow(xarg, 2)/targ*(1-Math.exp(-targ)));
        s out = new i(a.b(0));
        return out;
    }

    @Override
    public s measurementFor(double expectedPressure, double expectedVelocity) {
        s m0 = new c(1, 2);

        m0.a(0, 0, expectedPressure);
        m0.a(0, 1, expectedVelocity);
        return m0;
    }

    @Override
    public s transposeSecond(s state, s gainMatrix) {
        return gainMatrix.f();
    }

    /**
     * fromTime is unused. Only velocity decays, scaled by exp(-intArg * atTime), so atTime 0
     * leaves it unchanged. state needs at least two rows.
     */
    @Override
    public s measureWithDecay(s state, double fromTime, double atTime) {
        s m0 = new c(1, 2);


        double intArg = 0.000106059844094D;
        double pressure = state.b(0, 0);
        double velocity = state.b(1, 0);
        double trabsformedVel = velocity* Math.exp(-intArg * atTime);

        m0.a(0, 0, pressure);
        m0.a(0, 1, trabsformedVel);
        return m0;
    }

    @Override
    public s transposeOf(s gainMatrix) {
        return gainMatrix.f();
    }


}
