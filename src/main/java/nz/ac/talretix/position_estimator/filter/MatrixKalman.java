package nz.ac.talretix.position_estimator.filter;

import nz.ac.talretix.position_estimator.database.models.RawData;

import org.apache.commons.math3.filter.DefaultMeasurementModel;
import org.apache.commons.math3.filter.DefaultProcessModel;
import org.apache.commons.math3.filter.KalmanFilter;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Kalman implementation
 */
public class MatrixKalman extends PositionAlgorithm {

    private KalmanFilter filter;   // The filter
    /**
     * Set only from the second update on, so every position getter returns Double.MIN_VALUE after
     * a single sample.
     */
    private double[] stateEstimate; // The estimated error in our position
    /**
     * Also set only from the second update on; the error getters check it.
     */
    private double[][] covariance;  // The covariance
    /**
     * Starts at 0 by Java default, so the first update sees 1.
     */
    private int count;                      // The number of operations

    /**
     * Filter constructor
     */
    public MatrixKalman(){
        filter = null;
        stateEstimate = null;
        covariance = null;
    }

    /**
     * Initialises the filter
     * @param initialState the initial state estimate
     */
    private void initFilter(RealVector initialState){
        //Create our process matrices
        RealMatrix input = MatrixUtils.createRealIdentityMatrix(3);
        RealMatrix control = MatrixUtils.createRealMatrix(3, 3);
        //Create our process noise
        RealMatrix processNoise = MatrixUtils.createRealDiagonalMatrix(new double[]{15*15, 15*15, 30*30});
        //Create the process model
        DefaultProcessModel process = new DefaultProcessModel(input, null, control, initialState, processNoise);

        //Create our measurement matrix
        RealMatrix measurementVector = MatrixUtils.createRealIdentityMatrix(3);
        //Measurement noise
        RealMatrix measurementNoise = MatrixUtils.createRealDiagonalMatrix(new double[]{15*15, 15*15, 30*30});
        //Create the measurement model
        DefaultMeasurementModel measurement = new DefaultMeasurementModel(measurementVector, measurementNoise);

        //Create the filter
        filter = new KalmanFilter(process, measurement);
    }

    /**
     * The X (latitude) position
     */
    @Override
    public double getX() {
        if(filter == null || stateEstimate == null)
            return Double.MIN_VALUE;

        //Get the errors in our position
        double metersLatError = stateEstimate[0];
        // The sum stays in meters until the conversion to latitude degrees.
        metersLatError += state.getEntry(0);

        //Add it to our current position
        return converter.metersToLatDegrees(metersLatError);
    }

    /**
     * Update the state estimate with our new measurement
     * @param newMeasurement new position
     */
    @Override
    public void update(RawData newMeasurement, double dt) {
        count++;

        //Convert the inputed position into our vector (cartesian)
        RealVector z = toVector(newMeasurement);

        // The first sample only sets state and builds the filter; no estimate exists yet.
        if(count == 1) {
            //Set our state vector to the first sample
            state = z.copy();

            //Initialise the filter
            initFilter(z.subtract(state));
        }else {
            //Calculate our state estimations
            filter.predict();    //Prediction
            // Uses the same expression as at initialisation, so every measurement is fed to the
            // filter in the same form.
            filter.correct(z.subtract(state));   //Correction

            //Get our results
            stateEstimate = filter.getStateEstimation();
            covariance = filter.getErrorCovariance();
        }
    }

    /**
     * Get the Y (longitude) position
     * @return longitude degrees
     */
    @Override
    public double getY() {
        if(filter == null || stateEstimate == null)
            return Double.MIN_VALUE;

        //Get the errors in our position
        double metersLongError = stateEstimate[1];
        // The conversion below uses getX as the reference latitude.
        metersLongError += state.getEntry(1);

        //Add it to our current position
        return converter.metersToLonDegrees(metersLongError, getX());
    }

    /**
     * Gets the Z (altitude) position
     * @return altitude meters
     */
    @Override
    public double getZ() {
        if(filter == null || stateEstimate == null)
            return Double.MIN_VALUE;

        //Get the errors in our position
        double altError = stateEstimate[2];
        altError += state.getEntry(2);

        //Our altitude is already in meters
        return altError;
    }

    @Override
    public double getXError() {
        // Unlike the positions, errors stay in meters and are three times the square root of the
        // entry; 4 gives 6.
        if(filter == null || covariance == null)
            return Double.MIN_VALUE;

        //We are returning 3 sigma
        return Math.sqrt(covariance[0][0]) * 3;
    }

    @Override
    public double getYError() {
        if(filter == null || covariance == null)
            return Double.MIN_VALUE;

        //We are returning 3 sigma
        return Math.sqrt(covariance[1][1]) * 3;
    }

    @Override
    public double getZError() {
        if(filter == null || covariance == null)
            return Double.MIN_VALUE;

        //We are returning 3 sigma
        return Math.sqrt(covariance[2][2]) * 3;
    }

    @Override
    public void reset() {
        // The next sample seeds a new reference state and filter, as in a new instance.
        count = 0;
        filter = null;
        stateEstimate = null;
        covariance = null;
        state = null;
    }
}
