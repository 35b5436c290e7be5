package nz.ac.talretix.kalman.noise;

import nz.ac.talretix.kalman.measurement.DecayMeasurementModel;

import org.a.a.a.f.c;
import org.a.a.a.f.s;

public class SumNoiseModel extends NoiseModel {

    /**
     * Returns the noise covariance of the noise model
     */
    @Override
    public s noiseMatrix() {
        s result = new c(1,1);
        result.a(0, 0, DecayMeasurementModel.decayConstant);
        return result;
    }

    /**
     * Returns a 1x1 matrix holding the sum of every entry of state. elapsed is ignored, and an
     * empty state gives 0.
     */
    @Override
    public s noiseFor(double elapsed, s state) {
        s result = new c(1,1);
        double [][] matrix = state.a();

        double sum = 0;
        for(int i=0; i<matrix.length; i++)
            for(int j=0; j<matrix[i].length; j++)
                sum += matrix[i][j];

        result.a(0, 0, sum);
        return result;
    }
}
