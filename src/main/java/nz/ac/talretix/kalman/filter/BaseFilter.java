package nz.ac.talretix.kalman.filter;

import nz.ac.talretix.kalman.MatrixOps;
import nz.ac.talretix.kalman.measurement.MeasurementModel;
import nz.ac.talretix.kalman.noise.NoiseModel;

import org.a.a.a.f.s;

public abstract class BaseFilter {
    protected MeasurementModel measurement;
    protected NoiseModel noiseModel;
    protected s state;
    protected double elapsed;

    public BaseFilter(MeasurementModel measurement, NoiseModel noiseModel, s state) {
        this.measurement = measurement;
        this.noiseModel = noiseModel;
        this.state = state.b();
        // elapsed starts at zero and is passed as the start time to both models.
        this.elapsed = 0.0D;
    }

    public s predictState() {
        this.measurement.transposeOf(this.state);
        return this.measurement.transposeOf(this.state);
    }

    /**
     * Row 0 of the noise model's result is used as the projection. AdaptiveEstimator overrides
     * this for augmented vectors.
     */
    public s projectMeasurement(s state) {
        return MatrixOps.fromArray(this.noiseModel.noiseFor(this.elapsed, state).b(0)).b();
    }

    /**
     * Row 0 of the decayed measurement is used as the projection. AdaptiveEstimator overrides this
     * too.
     */
    public s projectMeasurementAtTime(s state, double atTime) {
        return MatrixOps.fromArray(this.measurement.measureWithDecay(state, this.elapsed, atTime).b(0)).b();
    }
}
