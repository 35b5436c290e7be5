/*
 * Noise model whose covariance is a 1×1 matrix holding DecayMeasurementModel.decayConstant, and
 * whose state-dependent noise is the sum of the state's entries.
 */
package nz.ac.talretix.kalman.noise;

import nz.ac.talretix.kalman.measurement.DecayMeasurementModel;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class SumNoiseModel extends NoiseModel {

    /**
     * Returns the noise covariance of the noise model
     */
    @Override
    public RealMatrix noiseMatrix() {
        RealMatrix result = new Array2DRowRealMatrix(1,1);
        result.setEntry(0, 0, DecayMeasurementModel.decayConstant);
        return result;
    }

    @Override
    public RealMatrix noiseFor(double elapsed, RealMatrix state) {
        RealMatrix result = new Array2DRowRealMatrix(1,1);
        double [][] matrix = state.getData();

        // Every entry counts regardless of shape: a 2×2 state [[1,2],[3,4]] gives a 1×1 result of
        // 10.
        double sum = 0;
        for(int i=0; i<matrix.length; i++)
            for(int j=0; j<matrix[i].length; j++)
                sum += matrix[i][j];

        result.setEntry(0, 0, sum);
        return result;
    }
}
