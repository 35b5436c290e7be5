package nz.ac.talretix.position_estimator.filter;

import nz.ac.talretix.position_estimator.database.models.RawData;

import org.apache.commons.math3.filter.DefaultMeasurementModel;
import org.apache.commons.math3.filter.DefaultProcessModel;
import org.apache.commons.math3.filter.KalmanFilter;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Separates the x, y and z planes so they are calculated separately
 * This uses a matrix changes the dimensions
 */
public class SeparateKalman extends PositionAlgorithm {

    //Our three plane Kalman filters
    private KalmanFilter xFilter, yFilter, zFilter;

    //The current filter step
    private int count;

    //The variances of our measurements in meters
    private static final double horizontalVariance = Math.pow(50, 2);
    private static final double verticalVariance = Math.pow(100, 2);

    /**
     * Constructor
     */
    public SeparateKalman() {

        //Init our filters to null until we have one sample point
        count = 0;
        // Null filters mark the time before the first sample; every getter checks them.
        xFilter = yFilter = zFilter = null;
    }

    /**
     * Creates a new kalman filter given a start point and a variance
     * @param startValue starting position
     * @param variance measurement error (or the error between what we measure and the actual position)
     * @return Kalman filter
     */
    private KalmanFilter createFilter(double startValue, double variance) {
        //Create the process vector
        RealMatrix process = MatrixUtils.createRealIdentityMatrix(1); //1 X 1

        //Create the process model, essentially the dynamic model of x, v and a
        RealMatrix processMatrix = MatrixUtils.createRealMatrix(1, 1);

        //Initial state of our process model
        RealVector processInit = MatrixUtils.createRealVector(new double[]{startValue});

        //Our process noise
        RealMatrix processNoise = MatrixUtils.createRealDiagonalMatrix(new double[]{variance});

        //Create the process matrix
        DefaultProcessModel processMatrixBlock = new DefaultProcessModel(process, null, processMatrix, processInit, processNoise);

        //Create a matrix for our measurement vector
        RealMatrix measurementVector = MatrixUtils.createRealIdentityMatrix(1); //Create a 1x1 matrix

        //Measurement errors or noise
        RealMatrix measurementNoise = MatrixUtils.createRealDiagonalMatrix(new double[]{variance});

        //No process input
        //Create the measurement matrix
        DefaultMeasurementModel measurementMatrix = new DefaultMeasurementModel(measurementVector, measurementNoise);

        //Create a new Kalman
        KalmanFilter kal = new KalmanFilter(processMatrixBlock, measurementMatrix);
        // The one variance argument sets both the process noise and the measurement noise values.
        return kal;
    }

    /**
     * Inits our filters and sets their variances
     */
    private void initFilters(RealVector measurementVector) {
        //Make our filters
        xFilter = createFilter(measurementVector.getEntry(0), 200); //Lat
        // Index 0, 1 and 2 are latitude, longitude and altitude; the getters and update rely on
        // the same order.
        yFilter = createFilter(measurementVector.getEntry(1), 400);    //Lng
        zFilter = createFilter(measurementVector.getEntry(2), 600);  //Alt
    }

    /**
     * The X (latitude) position
     */
    @Override
    public double getX() {
        if (xFilter == null)
            return Double.MIN_VALUE;

        //Get the errors in our position
        double metersLatError = xFilter.getStateEstimation()[0];
        // state is assigned in the same first update that creates the filters, so it is non-null
        // whenever xFilter is.
        metersLatError += state.getEntry(0);

        //Add it to our current position
        return converter.metersToLatDegrees(metersLatError);
    }

    @Override
    public void update(RawData newMeasurement, double dt) {
        //Matrices and vectors
        count++;
        //Convert the new measurement into a vector
        RealVector positionVector = toVector(newMeasurement);

        // Getters return values right after this first sample, since they check only the filters.
        if (count == 1) {
            //Perform initialization step
            state = positionVector.copy();
            // state must be assigned before this line because the argument uses it.
            initFilters(positionVector.subtract(state));
        } else {

            //Update our filter with the measurement
            positionVector = positionVector.subtract(state);

            //Update
            xFilter.predict();
            // Axis indices 0, 1 and 2 must match initFilters and the getters.
            xFilter.correct(positionVector.getSubVector(0, 1));

            yFilter.predict();
            yFilter.correct(positionVector.getSubVector(1, 1));

            zFilter.predict();
            zFilter.correct(positionVector.getSubVector(2, 1));
        }
    }

    @Override
    public double getY() {
        if (yFilter == null)
            return Double.MIN_VALUE;

        //Get the errors in our position
        double metersLongError = yFilter.getStateEstimation()[0];
        // The conversion below uses getX as the reference latitude.
        metersLongError += state.getEntry(1);

        //Add it to our current position
        return converter.metersToLonDegrees(metersLongError, getX());
    }

    @Override
    public double getZ() {
        if (zFilter == null)
            return Double.MIN_VALUE;

        //Get the errors in our position
        double altError = zFilter.getStateEstimation()[0];
        altError += state.getEntry(2);

        //Our altitude is already in meters
        return altError;
    }

    @Override
    public double getXError() {
        if(xFilter == null){
            return Double.MIN_VALUE;
        }
        // One sigma in meters with no x3 factor, unlike MatrixKalman; an entry of 9 gives 3.
        return Math.sqrt(xFilter.getErrorCovariance()[0][0]);
    }

    @Override
    public double getYError() {
        if(yFilter == null){
            return Double.MIN_VALUE;
        }
        return Math.sqrt( yFilter.getErrorCovariance()[0][0]);
    }

    @Override
    public double getZError() {
        if(zFilter == null){
            return Double.MIN_VALUE;
        }
        return Math.sqrt(zFilter.getErrorCovariance()[0][0]);
    }

    @Override
    public void reset() {
        // The next sample seeds new filters, as in a new instance.
        count = 0;
        xFilter = yFilter = zFilter = null;
        state = null;
    }
}
