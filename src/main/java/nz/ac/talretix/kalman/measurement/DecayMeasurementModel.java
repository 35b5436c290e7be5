/*
 * Measurement model over two entries read as position and velocity. measureWithDecay keeps the
 * position and multiplies the velocity by a decaying exponential of atTime, while both transpose
 * methods return plain copies.
 */
package nz.ac.talretix.kalman.measurement;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.DiagonalMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class DecayMeasurementModel extends MeasurementModel {
    public static final double decayConstant = Math.pow(-1.35147588286E-1D, 2.0D);

    @Override
    public RealMatrix initialMeasurement() {
        RealMatrix a = new Array2DRowRealMatrix(1, 2);


        double xarg = 0.0169208428998D;
        double targ = 0.000212119688188D;


        // Entry 0 stays zero, so the 2×2 diagonal result is zero at (0,0) and xarg²/targ·(1 −
        // e^(−targ)) at (1,1).
        a.setEntry(0, 1, Math.pow(xarg, 2)/targ*(1-Math.exp(-targ)));
        RealMatrix out = new DiagonalMatrix(a.getRow(0));
        return out;
    }

    @Override
    public RealMatrix measurementFor(double expectedPosition, double expectedVelocity) {
        RealMatrix m0 = new Array2DRowRealMatrix(1, 2);

        m0.setEntry(0, 0, expectedPosition);
        m0.setEntry(0, 1, expectedVelocity);
        return m0;
    }

    @Override
    public RealMatrix transposeSecond(RealMatrix state, RealMatrix gainMatrix) {
        return gainMatrix.copy();
    }

    @Override
    public RealMatrix measureWithDecay(RealMatrix state, double fromTime, double atTime) {
        RealMatrix m0 = new Array2DRowRealMatrix(1, 2);


        double intArg = 0.000106059844094D;
        // Reads entries (0,0) and (1,0), so the state needs at least two rows.
        double position = state.getEntry(0, 0);
        double velocity = state.getEntry(1, 0);
        // The exponent uses atTime, so atTime 0 leaves the velocity unchanged and larger times
        // shrink it toward zero.
        double transformedVel = velocity* Math.exp(-intArg * atTime);

        m0.setEntry(0, 0, position);
        m0.setEntry(0, 1, transformedVel);
        return m0;
    }

    @Override
    public RealMatrix transposeOf(RealMatrix gainMatrix) {
        return gainMatrix.copy();
    }


}
