/*
 * Base for filters holding a measurement model, a noise model, a state stored as the transpose of
 * the constructor argument, and an elapsed time starting at zero. The default projections take row
 * 0 of a model's output and return it as a 1×n row; subclasses override them.
 */
package nz.ac.talretix.kalman.filter;

import nz.ac.talretix.kalman.MatrixOps;
import nz.ac.talretix.kalman.measurement.MeasurementModel;
import nz.ac.talretix.kalman.noise.NoiseModel;

import org.apache.commons.math3.linear.RealMatrix;

public abstract class BaseFilter {
    protected MeasurementModel measurement;
    protected NoiseModel noiseModel;
    protected RealMatrix state;
    protected double elapsed;

    public BaseFilter(MeasurementModel measurement, NoiseModel noiseModel, RealMatrix state) {
        this.measurement = measurement;
        this.noiseModel = noiseModel;
        // Transposed once here, so a 1×n argument is held as an n×1 column.
        this.state = state.transpose();
        this.elapsed = 0.0D;
    }

    public RealMatrix getState() {
        return this.state;
    }

    public RealMatrix predictState() {
        return this.measurement.transposeOf(this.state);
    }

    public RealMatrix projectMeasurement(RealMatrix state) {
        return MatrixOps.fromArray(this.noiseModel.noiseFor(this.elapsed, state).getRow(0)).transpose();
    }

    public RealMatrix projectMeasurementAtTime(RealMatrix state, double atTime) {
        return MatrixOps.fromArray(this.measurement.measureWithDecay(state, this.elapsed, atTime).getRow(0)).transpose();
    }
}
