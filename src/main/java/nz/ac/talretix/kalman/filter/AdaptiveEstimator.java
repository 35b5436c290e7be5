/*
 * Runs one predict-and-correct step of a sigma-point filter on a state augmented with two noise
 * parts. estimate stacks the state over zero noise vectors under a block-diagonal covariance and
 * draws 2n+1 sigma points from a scaled Cholesky factor. It propagates them with the measurement
 * model's decay step, maps them through the noise model, and forms weighted means, covariances and
 * a cross-covariance. The resulting gain corrects state and replaces processCov, whose diagonal
 * getConfidenceBounds later turns into intervals.
 */
package nz.ac.talretix.kalman.filter;

import nz.ac.talretix.kalman.MatrixOps;
import nz.ac.talretix.kalman.measurement.MeasurementModel;
import nz.ac.talretix.kalman.noise.NoiseModel;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.CholeskyDecomposition;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.special.Erf;

public class AdaptiveEstimator extends BaseFilter {
    /**
     * Written by estimate; initWeights reads its row count, so it must be set before
     * computeSigmaPoints runs.
     */
    public RealMatrix augmentedState;
    public RealMatrix augmentedCov;
    /**
     * Replaced by the corrected, symmetrised covariance after each successful estimate.
     */
    public RealMatrix processCov;
    public RealMatrix measCov;
    public RealMatrix noiseCov;
    /**
     * Row counts of the constructor's matrices, taken before BaseFilter transposes the state; they
     * fix where splitAugmented cuts the augmented vector.
     */
    public int stateSize;
    public int measSize;
    public int noiseSize;
    public int stateDim;
    public double scaling;
    public int sigmaCount;
    public RealMatrix meanWeights;
    public RealMatrix covWeights;

    public AdaptiveEstimator(MeasurementModel measurement, NoiseModel noiseModel, RealMatrix state, RealMatrix processCov, RealMatrix measCov, RealMatrix noiseCov) {
        super(measurement, noiseModel, state);
        this.stateSize = state.getData().length;
        this.measSize = measCov.getData().length;
        this.noiseSize = noiseCov.getData().length;
        this.processCov = processCov.copy();
        this.measCov = measCov.copy();
        this.noiseCov = noiseCov.copy();
    }

    /**
     * Stacks three matrices vertically, keeping the narrowest column count; column vectors of 3, 2
     * and 1 rows give a 6×1 result. The shared index y lets each loop resume where the last one
     * stopped.
     */
    private RealMatrix stackRows(RealMatrix top, RealMatrix middle, RealMatrix bottom) {
        int rows = top.getRowDimension() + middle.getRowDimension() + bottom.getRowDimension();
        int columns = Math.min(Math.min(top.getColumnDimension(), middle.getColumnDimension()), bottom.getColumnDimension());
        RealMatrix to = new Array2DRowRealMatrix(rows, columns);

        int y;
        for(y = 0; y < top.getRowDimension(); ++y) {
            for(int x = 0; x < columns; ++x) {
                to.setEntry(y, x, top.getEntry(y, x));
            }
        }

        for(; y < top.getRowDimension() + middle.getRowDimension(); ++y) {
            for(int x = 0; x < columns; ++x) {
                to.setEntry(y, x, middle.getEntry(y - top.getRowDimension(), x));
            }
        }

        for(; y < rows; ++y) {
            for(int x = 0; x < columns; ++x) {
                to.setEntry(y, x, bottom.getEntry(y - (top.getRowDimension() + middle.getRowDimension()), x));
            }
        }

        return to;
    }

    /**
     * Sums weight_i·(point_i − mean)(point_i − mean)ᵀ into a square matrix as tall as the mean,
     * giving the covariance of the propagated points.
     */
    private RealMatrix weightedSpread(RealMatrix mean, RealMatrix[] sigmaPoints) {
        RealMatrix spread = new Array2DRowRealMatrix(mean.getRowDimension(), mean.getRowDimension());

        for(int i = 0; i < this.sigmaCount; ++i) {
            double weight = this.covWeights.getEntry(0, i);
            RealMatrix diff = sigmaPoints[i].subtract(mean);
            spread = spread.add(diff.multiply(diff.transpose()).scalarMultiply(weight));
        }

        return spread;
    }

    private RealMatrix weightedMean(RealMatrix[] states) {
        // Entry i is Σ_j meanWeights_j·states_j(i,0), so only the first column of each point
        // counts.
        RealMatrix mean = new Array2DRowRealMatrix(states[0].getRowDimension(), 1);

        for (int i = 0; i < states[0].getRowDimension(); ++i) {
            double sum = 0.0D;
            for (int j = 0; j < this.sigmaCount; ++j) {
                sum += states[j].getEntry(i, 0) * this.meanWeights.getEntry(0, j);
            }

            mean.setEntry(i, 0, sum);
        }

        return mean;
    }

    private RealMatrix weightedCovariance(RealMatrix[] states, RealMatrix mean) {
        // The accumulator takes the shape of states[0], so each outer product must match that
        // shape for add to succeed, as 1×1 measurement points do.
        RealMatrix covariance = new Array2DRowRealMatrix(states[0].getRowDimension(), states[0].getColumnDimension());

        for(int i = 0; i < this.sigmaCount; ++i) {
            RealMatrix diff = states[i].subtract(mean);
            covariance = covariance.add(diff.multiply(diff.transpose()).scalarMultiply(this.covWeights.getEntry(0, i)));
        }

        return covariance;
    }

    private RealMatrix crossCovariance(RealMatrix[] states, RealMatrix[] measStates, RealMatrix measMeans, RealMatrix stateMeans) {
        // getSubMatrix ends are inclusive, so the first stateSize+1 rows take part; each state
        // deviation is scaled only by the deviation of the measurement's (0,0) entry.
        RealMatrix cov = new Array2DRowRealMatrix(this.stateSize + 1, states[0].getColumnDimension());

        for (int i = 0; i < this.sigmaCount; ++i) {
            cov = cov.add(states[i].getSubMatrix(0, this.stateSize, 0, states[i].getColumnDimension() - 1).subtract(stateMeans.getSubMatrix(0, this.stateSize, 0, stateMeans.getColumnDimension() - 1)).scalarMultiply(measStates[i].getEntry(0, 0) - measMeans.getEntry(0, 0)).scalarMultiply(this.covWeights.getEntry(0, i)));
        }

        return cov;
    }

    private void updateStateEstimate(RealMatrix observation, RealMatrix kalmanGain, RealMatrix stateMeans, RealMatrix measMeans) {
        // The top stateSize+1 rows of the predicted mean, plus gain × (observation − predicted
        // measurement).
        this.state = stateMeans.getSubMatrix(0, this.stateSize, 0, stateMeans.getColumnDimension() - 1).add(kalmanGain.multiply(observation.subtract(measMeans)));
    }

    private RealMatrix[] propagateSigmaPoints(RealMatrix[] sigmaPoints, double time) {
        RealMatrix[] propagated = new RealMatrix[sigmaPoints.length];

        for (int i = 0; i < sigmaPoints.length; ++i) {
            propagated[i] = this.projectMeasurementAtTime(sigmaPoints[i], time);
        }

        return propagated;
    }

    private RealMatrix[] transformSigmaPoints(RealMatrix[] sigmaPoints) {
        RealMatrix[] transformed = new RealMatrix[this.sigmaCount];

        for (int i = 0; i < this.sigmaCount; ++i) {
            transformed[i] = this.projectMeasurement(sigmaPoints[i]);
        }

        return transformed;
    }

    private RealMatrix weightedSum(RealMatrix[] states) {
        RealMatrix sum = new Array2DRowRealMatrix(states[0].getRowDimension(), states[0].getColumnDimension());

        for (int i = 0; i < this.sigmaCount; ++i) {
            sum = sum.add(states[i].scalarMultiply(this.meanWeights.getEntry(0, i)));
        }

        return sum;
    }

    /**
     * For 4 augmented rows: sigmaCount is 9, scaling is 4e-6, the outer weights are 1/(2·4.000004)
     * ≈ 0.125, and mean weight 0 is 4e-6/4.000004 ≈ 1e-6. The mean weights therefore sum to
     * (scaling + n)/(n + scaling) = 1.
     */
    private void initWeights() {
        this.stateDim = this.augmentedState.getData().length;
        this.sigmaCount = 2 * this.stateDim + 1;
        double scaleFactor = 1.0E-6D;
        this.scaling = scaleFactor * this.stateDim;
        this.meanWeights = new Array2DRowRealMatrix(1, this.sigmaCount);
        this.covWeights = new Array2DRowRealMatrix(1, this.sigmaCount);

        int i;
        for (i = 0; i < this.sigmaCount; ++i) {
            double weight = 1.0D / (2.0D * (this.stateDim + this.scaling));
            this.covWeights.setEntry(0, i, weight);
            this.meanWeights.setEntry(0, i, weight);
        }

        // Point 0 is set after the loop; its covariance weight also adds the code's constant term
        // 1 − 0.001² + 2.
        this.meanWeights.setEntry(0, 0, this.scaling / (this.stateDim + this.scaling));
        this.covWeights.setEntry(0, 0, this.scaling / (this.stateDim + this.scaling) + (1.0D - Math.pow(0.001D, 2.0D) + 2.0D));
    }

    /** Splits an augmented vector into its state part and its two noise parts. */
    private RealMatrix[] splitAugmented(RealMatrix augmented) {
        // End indices are inclusive: the state part is rows 0..stateSize, followed by measSize
        // rows, then noiseSize rows, each keeping every column.
        RealMatrix[] parts = new RealMatrix[3];
        parts[0] = augmented.getSubMatrix(0, this.stateSize, 0, augmented.getData()[0].length - 1);
        parts[1] = augmented.getSubMatrix(this.stateSize + 1, this.stateSize + this.measSize, 0, augmented.getData()[0].length - 1);
        parts[2] = augmented.getSubMatrix(this.stateSize + this.measSize + 1, this.stateSize + this.measSize + this.noiseSize, 0, augmented.getData()[0].length - 1);
        return parts;
    }

    private RealMatrix[] computeSigmaPoints() {
        // Weights are built first because stateDim comes from the augmented state set by estimate.
        this.initWeights();
        RealMatrix cov = this.augmentedCov.copy();
        double scaledDimension = this.stateDim + this.scaling;
        // Scaling before factoring gives L·Lᵀ = (n + scaling)·P for the augmented covariance P.
        cov = cov.scalarMultiply(scaledDimension);
        // The thresholds are the relative symmetry and absolute positivity limits; a matrix
        // failing either makes the constructor throw.
        CholeskyDecomposition cholesky = new CholeskyDecomposition(cov, 1e-15, 1e-16);
        cov = cholesky.getL();
        RealMatrix[] sigmaPoints = new RealMatrix[this.sigmaCount];
        sigmaPoints[0] = this.augmentedState.copy();

        // Points i+1 and n+i+1 sit symmetrically at the mean ± row i of L, taken as a column.
        for (int i = 0; i < this.stateDim; ++i) {
            RealMatrix cwMatrix = cov.getRowMatrix(i).transpose();
            sigmaPoints[i + 1] = this.augmentedState.copy().add(cwMatrix);
            sigmaPoints[this.stateDim + i + 1] = this.augmentedState.copy().subtract(cwMatrix);
        }

        return sigmaPoints;
    }

    public RealMatrix computeGainMatrix() {
        // Square roots of processCov's diagonal give a 1×k row of standard deviations; a negative
        // entry gives NaN.
        RealMatrix covDiagonal = MatrixOps.diagonal(this.processCov);
        int rows = covDiagonal.getData()[0].length;

        for(int i = 0; i < rows; ++i) {
            covDiagonal.setEntry(0, i, Math.sqrt(covDiagonal.getEntry(0, i)));
        }

        return this.measurement.transposeSecond(this.state, covDiagonal);
    }

    /**
     * Returns true only if every real eigenvalue of matrix is zero or more. An empty array gives true.
     */
    public boolean isPositiveDefinite(RealMatrix matrix) {
        EigenDecomposition eigen = new EigenDecomposition(matrix);
        boolean positive = true;
        double[] v = eigen.getRealEigenvalues();

        for (double value : v) {
            if (positive) {
                positive = value >= 0.0D;
            }
        }

        return positive;
    }

    public void estimate(RealMatrix z, double delta) throws Exception {
        // The noise parts enter as zero vectors of sizes measSize and noiseSize, so the augmented
        // mean is the state stacked over zeros.
        Array2DRowRealMatrix ut = new Array2DRowRealMatrix(new double[this.measSize]);
        Array2DRowRealMatrix vt = new Array2DRowRealMatrix(new double[this.noiseSize]);
        RealMatrix augmented = this.stackRows(this.state, ut, vt);
        this.augmentedState = augmented;
        // Blocks follow the stacking order of the augmented vector, with zero cross terms.
        RealMatrix covariance = MatrixOps.blockDiagonal(new RealMatrix[] { this.processCov, this.measCov, this.noiseCov });
        this.augmentedCov = covariance;

        // Checked before factoring, so a negative eigenvalue fails here with this message.
        if (!this.isPositiveDefinite(covariance)) {
            throw new Exception("augmented covariance not positive definite");
        } else {
            RealMatrix[] sigmaPoints = this.computeSigmaPoints();
            sigmaPoints = this.propagateSigmaPoints(sigmaPoints, delta);
            RealMatrix stateMeans = this.weightedMean(sigmaPoints);
            RealMatrix varState = this.weightedSpread(stateMeans, sigmaPoints);
            RealMatrix[] measStates = this.transformSigmaPoints(sigmaPoints);
            RealMatrix measMeans = this.weightedSum(measStates);
            RealMatrix varMeas = this.weightedCovariance(measStates, measMeans);
            RealMatrix cross = this.crossCovariance(sigmaPoints, measStates, measMeans, stateMeans);
            // A singular varMeas makes inverse throw before state or processCov are touched.
            RealMatrix invMeas = MatrixUtils.inverse(varMeas);
            RealMatrix kalmanGain = cross.multiply(invMeas);
            this.updateStateEstimate(z, kalmanGain, stateMeans, measMeans);
            this.updateProcessCov(kalmanGain, varState, varMeas);
        }
    }

    private void updateProcessCov(RealMatrix gain, RealMatrix posteriorCovariance, RealMatrix measCov) {
        // Takes the top (stateSize+1)² block of varState minus K·S·Kᵀ, then averages it with its
        // transpose so rounding cannot leave it asymmetric.
        RealMatrix correction = gain.multiply(measCov);
        correction = correction.multiply(gain.transpose());
        RealMatrix invCov = posteriorCovariance.getSubMatrix(0, this.stateSize, 0, this.stateSize).subtract(correction);
        this.processCov = invCov.add(invCov.transpose()).scalarMultiply(0.5);
    }

    public double[][] getConfidenceBounds(double confidence) {
        // One interval is built per state row; the gain row, rebuilt on each pass, needs at least
        // that many entries.
        int numSigmas = this.state.getRowDimension();
        double[][] bounds = new double[numSigmas][2];

        for (int i = 0; i < numSigmas; ++i) {
            RealMatrix rowi = this.state.getRowMatrix(i);
            RealMatrix gainSelected = this.computeGainMatrix();
            // erfInv(c)·√2 is the two-sided normal quantile: c = 0.95 gives about 1.96.
            double stdDev = gainSelected.getEntry(0, i) * (Erf.erfInv(confidence) * Math.sqrt(2.0D));
            RealMatrix lower = MatrixOps.subtractScalar(stdDev, rowi.copy());
            // upper = 2·row − (row − σ) = row + σ. For entry 10, deviation 2 and c = 0.95, σ is
            // 3.92 and the bounds are about [6.08, 13.92].
            RealMatrix upper = rowi.copy().scalarMultiply(2.0D).subtract(lower);
            bounds[i] = new double[]{lower.getEntry(0, 0), upper.getEntry(0, 0)};
        }

        return bounds;
    }

    @Override
    public RealMatrix projectMeasurement(RealMatrix augmentedState) {
        RealMatrix[] splits = this.splitAugmented(augmentedState);
        // The noise model sees only the first row of the state part. Row 0 of its output is
        // wrapped and transposed back to a row, then the third augmented part is added, so both
        // must share a shape, as 1×1 values do.
        RealMatrix sigmaMeans = this.noiseModel.noiseFor(this.elapsed, splits[0].getRowMatrix(0));
        sigmaMeans = MatrixOps.fromArray(sigmaMeans.getRow(0));
        sigmaMeans = sigmaMeans.transpose();
        sigmaMeans = sigmaMeans.add(splits[2]);
        return sigmaMeans;
    }

    @Override
    public RealMatrix projectMeasurementAtTime(RealMatrix augmentedState, double time) {
        RealMatrix[] splits = this.splitAugmented(augmentedState);
        // The decay step's row becomes a column and the second part is added. The result is
        // restacked over both noise parts, so propagated points keep the augmented layout.
        RealMatrix measMeans = this.measurement.measureWithDecay(splits[0], this.elapsed, time);
        measMeans = MatrixOps.fromArray(measMeans.getRow(0));
        measMeans = measMeans.add(splits[1]);
        measMeans = this.stackRows(measMeans, splits[1], splits[2]);
        return measMeans;
    }
}
