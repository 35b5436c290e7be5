package nz.ac.talretix.kalman.filter;

import nz.ac.talretix.kalman.MatrixOps;
import nz.ac.talretix.kalman.measurement.MeasurementModel;
import nz.ac.talretix.kalman.noise.NoiseModel;

import org.a.a.a.f.c;
import org.a.a.a.f.f;
import org.a.a.a.f.j;
import org.a.a.a.f.m;
import org.a.a.a.f.s;

/**
 * Unscented-style estimator. Each estimate call stacks the state with zero measurement and noise
 * parts, spreads 2n+1 sigma points around it, and corrects the state and processCov from one
 * observation.
 */
public class AdaptiveEstimator extends BaseFilter {
    public s augmentedState;
    public s augmentedCov;
    public s processCov;
    public s measCov;
    public s noiseCov;
    public int stateSize;
    public int measSize;
    public int noiseSize;
    public int stateDim;
    public double scaling;
    public int sigmaCount;
    public s meanWeights;
    public s covWeights;

    /**
     * stateSize, measSize and noiseSize fix where each part sits in the vector built by estimate
     * and read back by splitAugmented.
     */
    public AdaptiveEstimator(MeasurementModel measurement, NoiseModel noiseModel, s state, s processCov, s measCov, s noiseCov) {
        super(measurement, noiseModel, state);
        this.stateSize = state.a().length;
        this.measSize = measCov.a().length;
        this.noiseSize = noiseCov.a().length;
        this.processCov = processCov.f();
        this.measCov = measCov.f();
        this.noiseCov = noiseCov.f();
    }

    /**
     * Stacks the rows of top, then middle, then bottom. Only the smallest column count is kept, so
     * wider inputs lose their extra columns.
     */
    private s stackRows(s top, s middle, s bottom) {
        int rows = top.d() + middle.d() + bottom.d();
        int columns = Math.min(Math.min(top.e(), middle.e()), bottom.e());
        s to = new c(rows, columns);

        int y;
        for(y = 0; y < top.d(); ++y) {
            for(int x = 0; x < columns; ++x) {
                to.a(y, x, top.b(y + 0, x));
            }
        }

        // y carries on from the previous loop, so each part is written below the rows already
        // filled.
        for(y = y; y < top.d() + middle.d(); ++y) {
            for(int x = 0; x < columns; ++x) {
                to.a(y, x, middle.b(y - top.d(), x));
            }
        }

        for(y = y; y < rows; ++y) {
            for(int x = 0; x < columns; ++x) {
                to.a(y, x, bottom.b(y - (top.d() + middle.d()), x));
            }
        }

        return to;
    }

    /**
     * Adds one covWeights-weighted term per sigma point. sigmaPoints must hold at least sigmaCount
     * entries.
     */
    private s weightedSpread(s mean, s[] sigmaPoints) {
        s spread = new c(mean.d(), mean.d());

        for(int i = 0; i < this.sigmaCount; ++i) {
            double weight = this.covWeights.b(0, i);
            s diff = sigmaPoints[i].b(mean);
            spread = spread.a(diff.c(diff.b()).a(weight));
        }

        return spread;
    }

    private s weightedMean(s[] states) {
        s mean = new c(states[0].d(), 1);

        // Only column 0 of each state is read.
        for (int i = 0; i < states[0].d(); ++i) {
            double sum = 0.0D;
            for (int j = 0; j < this.sigmaCount; ++j) {
                sum += states[j].b(i, 0) * this.meanWeights.b(0, j);
            }

            mean.a(i, 0, sum);
        }

        return mean;
    }

    private s weightedCovariance(s[] states, s mean) {
        s covariance = new c(states[0].d(), states[0].e());

        for(int i = 0; i < this.sigmaCount; ++i) {
            s diff = states[i].b(mean);
            covariance = covariance.a(diff.c(diff.b()).a(this.covWeights.b(0, i)));
        }

        return covariance;
    }

    private s crossCovariance(s[] states, s[] measStates, s measMeans, s stateMeans) {
        s cov = new c(2, this.stateSize);

        for (int i = 0; i < this.sigmaCount; ++i) {
            cov = cov.a(states[i].a(0, this.stateSize, 0, states[i].e() - 1).b(stateMeans.a(0, this.stateSize, 0, stateMeans.e() - 1)).a(measStates[i].b(0, 0) - measMeans.b(0, 0)).a(this.covWeights.b(0, i)));
        }

        return cov;
    }

    private void updateStateEstimate(s observation, s kalmanGain, s stateMeans, s measMeans) {
        this.state = stateMeans.a(0, this.stateSize, 0, stateMeans.e() - 1).a(kalmanGain.c(observation.b(measMeans)));
    }

    private s[] propagateSigmaPoints(s[] sigmaPoints, double time) {
        s[] propagated = new s[sigmaPoints.length];

        for (int i = 0; i < sigmaPoints.length; ++i) {
            propagated[i] = this.projectMeasurementAtTime(sigmaPoints[i], time);
        }

        return propagated;
    }

    private s[] transformSigmaPoints(s[] sigmaPoints) {
        s[] transformed = new s[this.sigmaCount];

        for (int i = 0; i < this.sigmaCount; ++i) {
            transformed[i] = this.projectMeasurement(sigmaPoints[i]);
        }

        return transformed;
    }

    private s weightedSum(s[] states) {
        s sum = new c(states[0].d(), states[0].e());

        for (int i = 0; i < this.sigmaCount; ++i) {
            sum = sum.a(states[i].a(this.meanWeights.b(0, i)));
        }

        return sum;
    }

    /**
     * Worked example for an augmented length n = 4. It gives 9 points with lambda = 4e-6. Each
     * outer weight is 1/(2*(4+4e-6)) ≈ 0.125. The centre mean weight is ≈ 1e-6, and the centre
     * covariance weight is ≈ 3.0.
     */
    private void initWeights() {
        this.stateDim = this.augmentedState.a().length;
        this.sigmaCount = 2 * this.stateDim + 1;
        double scaleFactor = 1.0E-6D;
        this.scaling = scaleFactor * ((double)this.stateDim + 0.0D);
        this.meanWeights = new c(1, this.sigmaCount);
        this.covWeights = new c(1, this.sigmaCount);

        int i;
        // Every index gets the outer weight first, and index 0 is overwritten just below.
        for (i = 0; i < this.sigmaCount; ++i) {
            double weight = 1.0D / (2.0D * ((double)this.stateDim + this.scaling));
            this.covWeights.a(0, i, weight);
            this.meanWeights.a(0, i, weight);
        }

        this.meanWeights.a(0, 0, this.scaling / ((double)this.stateDim + this.scaling));
        // The 0.001 and 2.0 affect only the centre covariance weight, not any mean weight.
        this.covWeights.a(0, 0, this.scaling / ((double)this.stateDim + this.scaling) + (1.0D - Math.pow(0.001D, 2.0D) + 2.0D));
    }

    /** Splits an augmented vector into its state part and its two noise parts. */
    private s[] splitAugmented(s augmented) {
        s[] parts = new s[3];
        parts[0] = augmented.a(0, this.stateSize, 0, augmented.a()[0].length - 1);
        parts[1] = augmented.a(this.stateSize + 1, this.stateSize + this.measSize, 0, augmented.a()[0].length - 1);
        parts[2] = augmented.a(this.stateSize + this.measSize + 1, this.stateSize + this.measSize + this.noiseSize, 0, augmented.a()[0].length - 1);
        return parts;
    }

    private s[] computeSigmaPoints() {
        // Weights are rebuilt here because stateDim comes from augmentedState, which estimate sets
        // just before this call.
        this.initWeights();
        s cov = this.augmentedCov.f();
        double scaledDimension = (double)this.stateDim + this.scaling;
        cov = cov.a(scaledDimension);
        f fc = new f(cov, 1e-15, 1e-16);
        cov = fc.a();
        s[] sigmaPoints = new s[this.sigmaCount];
        // Point 0 is the augmented mean. Points i+1 and stateDim+i+1 form a pair built from the
        // same row i of the scaled covariance.
        sigmaPoints[0] = this.augmentedState.f();

        for (int i = 0; i < this.stateDim; ++i) {
            s cwMatrix = cov.a(i).b();
            sigmaPoints[i + 1] = this.augmentedState.f().a(cwMatrix);
            sigmaPoints[this.stateDim + i + 1] = this.augmentedState.f().b(cwMatrix);
        }

        return sigmaPoints;
    }

    /**
     * Takes square roots of processCov's diagonal, so a negative diagonal entry yields NaN in the
     * result.
     */
    public s computeGainMatrix() {
        s covDiagonal = MatrixOps.diagonal(this.processCov);
        int rows = covDiagonal.a()[0].length;

        for(int i = 0; i < rows; ++i) {
            covDiagonal.a(0, i, Math.sqrt(covDiagonal.b(0, i)));
        }

        return this.measurement.transposeSecond(this.state, covDiagonal);
    }

    /**
     * Returns true only if every value from cd.a() is zero or more. An empty array gives true.
     */
    public boolean isPositiveDefinite(s matrix) {
        j cd = new j(matrix);
        boolean positive = true;
        double[] v = cd.a();

        for (double value : v) {
            if (positive) {
                positive = value >= 0.0D;
            }
        }

        return positive;
    }

    /**
     * augmentedState and augmentedCov must be set before computeSigmaPoints, which reads both. If
     * the check fails, state and processCov keep their previous values.
     */
    public void estimate(s z, double delta) throws Exception {
        // The measurement and noise parts enter the augmented vector as zeros.
        c ut = new c(new double[this.measSize]);
        c vt = new c(new double[this.noiseSize]);
        s augmented = this.stackRows(this.state, ut, vt);
        this.augmentedState = augmented;
        s aug3 = MatrixOps.blockDiagonal(new s[] { this.processCov, this.measCov, this.noiseCov });
        this.augmentedCov = aug3;

        if (!this.isPositiveDefinite(aug3)) {
            throw new Exception("augmented covariance not positive definite");
        } else {
            s[] sigmaPoints = this.computeSigmaPoints();
            sigmaPoints = this.propagateSigmaPoints(sigmaPoints, delta);
            s stateMeans = this.weightedMean(sigmaPoints);
            s varState = this.weightedSpread(stateMeans, sigmaPoints);
            s[] measStates = this.transformSigmaPoints(sigmaPoints);
            s measMeans = this.weightedSum(measStates);
            s varMeas = this.weightedCovariance(measStates, measMeans);
            s cross = this.crossCovariance(sigmaPoints, measStates, measMeans, stateMeans);
            s invMeas = m.a(varMeas);
            s kalmanGain = cross.c(invMeas);
            this.updateStateEstimate(z, kalmanGain, stateMeans, measMeans);
            // processCov is replaced here, and the next estimate call builds augmentedCov from it.
            this.updateProcessCov(kalmanGain, varState, varMeas);
        }
    }

    private void updateProcessCov(s gain, s posteriorCovariance, s measCov) {
        s correction = gain.c(measCov);
        correction = correction.c(gain.b());
        s invCov = posteriorCovariance.a(0, this.stateSize, 0, this.stateSize).b(correction);
        this.processCov = invCov;
    }

    /**
     * Returns one [lower, upper] pair per state row, symmetric about the state value. For example,
     * a value of 5 with stdDev 1 gives [4, 6].
     */
    public float[][] computeConfidenceBounds(double confidence) {
        int numSigmas = this.state.d();
        float[][] ns = new float[numSigmas][2];

        for (int i = 0; i < numSigmas; ++i) {
            s rowi = this.state.a(i);
            s gainSelected = this.computeGainMatrix();
            double stdDev = gainSelected.b(0, i) * (org.a.a.a.g.a.a(confidence) * Math.sqrt(2.0D));
            s bound0 = MatrixOps.subtractScalar(stdDev, rowi.f());
            // The upper bound is 2*value minus the lower bound, i.e. value + stdDev.
            s bound1 = rowi.f().a(2.0D).b(bound0);
            ns[i] = new float[]{(float)bound0.b(0, 0), (float)bound1.b(0, 0)};
        }

        return ns;
    }

    @Override
    public s projectMeasurement(s augmentedState) {
        s[] splits = this.splitAugmented(augmentedState);
        s sigmaMeans = this.noiseModel.noiseFor(this.elapsed, splits[0]);
        sigmaMeans = MatrixOps.fromArray(sigmaMeans.b(0));
        sigmaMeans = sigmaMeans.b();
        sigmaMeans = sigmaMeans.a(splits[2]);
        return sigmaMeans;
    }

    @Override
    public s projectMeasurementAtTime(s augmentedState, double time) {
        s[] splits = this.splitAugmented(augmentedState);
        s measMeans = this.measurement.measureWithDecay(splits[0], this.elapsed, time);
        measMeans = MatrixOps.fromArray(measMeans.b(0));
        measMeans = measMeans.a(splits[1]);
        measMeans = this.stackRows(measMeans, splits[1], splits[2]);
        return measMeans;
    }
}
