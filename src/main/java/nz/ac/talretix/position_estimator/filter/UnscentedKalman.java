package nz.ac.talretix.position_estimator.filter;

import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.util.DistanceConverter;
import nz.ac.talretix.kalman.filter.AdaptiveEstimator;
import nz.ac.talretix.kalman.measurement.DecayMeasurementModel;
import nz.ac.talretix.kalman.measurement.MeasurementModel;
import nz.ac.talretix.kalman.noise.NoiseModel;
import nz.ac.talretix.kalman.noise.SumNoiseModel;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Algorithm using a UKF Kalman filter
 */
public class UnscentedKalman extends PositionAlgorithm {

    private final String tag = "UkfAug";

    private AdaptiveEstimator xFilter, yFilter, zFilter;    // Our UKF filters
    /**
     * Cleared by reset, so the next sample seeds new filters.
     */
    private int count = 0;                                  // The step we are currently on
    private DistanceConverter distanceConverter = new DistanceConverter();     // Distance converter
    /**
     * Creates a new kalman filter given a start point and a variance
     * @param startValue starting position
     * @param initialVariance measurement error (or the error between what we measure and the actual position)
     * @return Kalman filter
     */
    private AdaptiveEstimator createFilter(double startValue, double initialVelocity, double initialVariance){
        //Create the measurement model
        MeasurementModel measurementModel = new DecayMeasurementModel();
        //Initialize the state from the start value and velocity
        RealMatrix stateModel = measurementModel.measurementFor(startValue, initialVelocity);
        //Initialize the initial covariance
        //A = [var -1 ]
        //    [-1  var]
        RealMatrix covariance = MatrixUtils.createRealDiagonalMatrix(new double[]{initialVariance, initialVariance});
        // With the horizontal value 20 the matrix is [20 -1; -1 20], and with the vertical value
        // 100 it is [100 -1; -1 100].
        covariance.setEntry(0, 1, -1);
        covariance.setEntry(1, 0, -1);
        //Initialize the initialMeasurement noise
        RealMatrix measurementNoise = measurementModel.initialMeasurement();
        // 1e-14 is written into entry (0,0), replacing whatever the model created there.
        measurementNoise.setEntry(0, 0, 0.00000000000001);

        NoiseModel noiseModel = new SumNoiseModel();
        RealMatrix noiseCovariance = noiseModel.noiseMatrix();
        //Create the filter
        return new AdaptiveEstimator(measurementModel, noiseModel, stateModel, covariance, measurementNoise, noiseCovariance);
    }

    /**
     * Implementation of abstract methods in PositionAlgorithm
     */
    @Override
    public double getX(){
        if(xFilter == null)
            return Double.MIN_VALUE;
        // The value is in meters until converted to latitude degrees.
        double metersLatError = xFilter.getState().getEntry(0, 0);
        //Add it to our current position
        return distanceConverter.metersToLatDegrees(metersLatError);

    }
    public void update(RawData rawData, double interval){
        count++;
        //Convert position to meters
        double metersLatitude = distanceConverter.latDegreesToMeters(rawData.gpsLatitude);
        double metersLongitude = distanceConverter.lonDegreesToMeters(rawData.gpsLongitude, rawData.gpsLatitude);
        //Initialize the filter if it is the inital value
        if(count == 1){
            //This is the first step init filter with the first sample
            final double INITIAL_VERTICAL_VARIANCE = 10 * 10;
            // The horizontal variance is 20 and the vertical is 10*10 = 100, five times larger.
            final double INITIAL_HORIZONTAL_VARIANCE = 20;
            // Every axis starts with an initial velocity of 1.
            xFilter = createFilter(metersLatitude, 1, INITIAL_HORIZONTAL_VARIANCE);
            yFilter = createFilter(metersLongitude, 1, INITIAL_HORIZONTAL_VARIANCE);
            zFilter = createFilter(rawData.gpsAltitude, 1, INITIAL_VERTICAL_VARIANCE);
        } else {
            // Each axis has its own try, so a failure on one axis is printed and the other two
            // still update.
            try {
                Array2DRowRealMatrix xValue = new Array2DRowRealMatrix(new double[]{metersLatitude});
                xFilter.estimate(xValue, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Array2DRowRealMatrix yValue = new Array2DRowRealMatrix(new double[]{metersLongitude});
                yFilter.estimate(yValue, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Array2DRowRealMatrix zValue = new Array2DRowRealMatrix(new double[] {rawData.gpsAltitude});
                zFilter.estimate(zValue, 0);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public double getY(){
        if(yFilter == null) {
            return Double.MIN_VALUE;
        } else {
            // The conversion below uses getX as the reference latitude.
            double metersLongError = yFilter.getState().getEntry(0, 0);
            //Add it to our current position
            return distanceConverter.metersToLonDegrees(metersLongError, getX());
        }
    }
    public double getZ(){

        return zFilter != null ? zFilter.getState().getEntry(0,0) : Double.MIN_VALUE;
    }
    
    @Override
    public double getXError() {
        if(xFilter == null)
            return Double.MIN_VALUE;
        // 0.68 matches the one-sigma share of a normal distribution.
        double[][] temp = xFilter.getConfidenceBounds(0.68);
        // The result stays in meters; an estimate of 105 with a bound of 100 gives 5.
        double confidenceError = temp[0][0];
        //Distance from the estimate to the confidence bound
        return xFilter.getState().getEntry(0, 0) - confidenceError;

    }

    @Override
    public double getYError() {
        if(yFilter == null)
            return Double.MIN_VALUE;
        double[][] temp = yFilter.getConfidenceBounds(0.68);
        double confidenceError = temp[0][0];
        //Distance from the estimate to the confidence bound
        return yFilter.getState().getEntry(0, 0) - confidenceError;
    }

    @Override
    public double getZError() {
        if(zFilter == null)
            return Double.MIN_VALUE;
        // getZ below reads the same state entry as the x and y getters do for their filters.
        double[][] temp = zFilter.getConfidenceBounds(0.68);
        double confidenceError = temp[0][0];
        //Distance from the estimate to the confidence bound
        return getZ() - confidenceError;
    }

    @Override
    public void reset() {
        // The next sample seeds new filters, as in a new instance.
        count = 0;
        xFilter = yFilter = zFilter = null;
    }
}
