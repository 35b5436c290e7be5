package nz.ac.talretix.position_estimator.filter;

import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.util.DistanceConverter;

/**
 * An implementation of a Scalar Kalman filter
 * Each axis is filtered separately by a simple predict and correct step
 * The actual position is a simple calculation between the last prediction and the new correction
 */
public class ScalarKalman extends PositionAlgorithm {

    /**
     * A separate instance from the inherited converter.
     */
    private DistanceConverter distanceConverter;                   // Distance converter
    /**
     * Null until the first update; the getters treat null as having no estimate.
     */
    private Filter1D xFilter, yFilter, zFilter;             // Filters

    //Utility for calculating errors
    private int count;                              // Count of operations
    /**
     * Latitude and longitude sums are in degrees and altitude in meters. The error getters convert
     * the first two to meters.
     */
    private double varianceX;                       // Variance of the x position
    private double sumSqX;                          // Sum of squares of x position
    private double varianceY;                       // Variance of the y position
    private double sumSqY;                          // Sum of squares of y position
    private double varianceZ;                       // Variance of the z position
    private double sumSqZ;                          // Sum of squares of z position

    /**
     * ScalarKalman constructor
     */
    public ScalarKalman(){
        distanceConverter = new DistanceConverter();
        count = 0;
        varianceX = varianceY = varianceZ = 0;
        sumSqX = sumSqY = sumSqZ = 0;
    }
    /**
     * Updates our square of error values
     */
    private void updateStats(RawData data){
        //Calculate sum of squares for each position
        //Note: The variance here has not been normalised (divided by n-1)
        double diffX = data.gpsLatitude - xFilter.getEstimate();
        // The residual is taken after the filter has absorbed this sample. On the first call the
        // filters were just seeded with the sample, so every residual is 0.
        sumSqX += diffX * diffX;
        double diffY = data.gpsLongitude - yFilter.getEstimate();
        sumSqY += diffY * diffY;
        double diffZ = data.gpsAltitude - zFilter.getEstimate();
        sumSqZ += diffZ * diffZ;

        //To prevent a NaN position, check count is large enough
        if(count > 1){
            //Calculate variance
            //Var(X) = (1 / (n - 1)) * SUM { (x_i - x_avg)^2 }, i = 1,2,3,...,n
            //Note: For calculation of variance, we should be subtracting the mean value
            //of the samples for x_avg, however the ScalarKalman filter returns an estimation of the mean
            //at each step, so we are going to use that instead as it will be a lot simpler
            //to implement

            //If count > 1, i.e filter initialized, apply normalisation factor
            varianceX = sumSqX / (count - 1);
            // The variances stay 0 until count is 2. For example, count 3 with sumSqY 0.0002 gives
            // 0.0001.
            varianceY = sumSqY / (count - 1);
            varianceZ = sumSqZ / (count - 1);
        }
    }

    /**
     * Implementation of Abstract methods
     */
    public double getX(){
        // Before the first update this returns Double.MIN_VALUE, the smallest positive double,
        // rather than 0.
        return xFilter != null ? xFilter.getEstimate() : Double.MIN_VALUE;
    }
    public void update(RawData data, double timeElapsed){
        // count decides whether this sample seeds the filters or is observed.
        count++;

        // Each filter is seeded with the sample itself, dt 1, velocity 0, blend ratio 0.1 and
        // process variance 0.001.
        if(count == 1){
            //First time, we need to init the filters etc
            xFilter = new Filter1D(data.gpsLatitude, 1, 0, 0.1, 0.001);
            yFilter = new Filter1D(data.gpsLongitude, 1, 0, 0.1, 0.001);
            zFilter = new Filter1D(data.gpsAltitude, 1, 0, 0.1, 0.001);

            //Update our variances
            updateStats(data);
        }else {
            //Update the x, y and z filters
            xFilter.observe(data.gpsLatitude);
            yFilter.observe(data.gpsLongitude);
            zFilter.observe(data.gpsAltitude);

            //Update the results
            updateStats(data);
        }
    }
    public double getY(){
        return yFilter != null ? yFilter.getEstimate() : Double.MIN_VALUE;
    }
    public double getZ(){
        return zFilter != null ? zFilter.getEstimate() : Double.MIN_VALUE;
    }

    @Override
    public double getXError() {
        // The standard deviation in latitude degrees is converted to meters, and abs keeps it
        // non-negative.
        return zFilter != null ? Math.abs(distanceConverter.latDegreesToMeters(Math.sqrt(varianceX))) : Double.MIN_VALUE;
    }

    @Override
    public double getYError() {
        // The longitude scale depends on latitude, so the current getX is passed in. Before the
        // first update this returns -1, not MIN_VALUE.
        return yFilter != null ? Math.abs(distanceConverter.lonDegreesToMeters(Math.sqrt(varianceY), getX())) : - 1;
    }

    @Override
    public double getZError() {
        // Altitude is already in meters, so there is no conversion.
        return zFilter != null ? Math.sqrt(varianceZ) : Double.MIN_VALUE;
    }

    @Override
    public void reset() {
        // The next sample seeds new filters and the statistics start again, as in a new instance.
        count = 0;
        xFilter = yFilter = zFilter = null;
        varianceX = varianceY = varianceZ = 0;
        sumSqX = sumSqY = sumSqZ = 0;
    }

    /**
     * Filter 1D class contains one dimension of the filter algorithm
     */
    public class Filter1D {

        //The actual position estimate
        private double estimate;

        //Blend ratio, process variance, velocity and time step
        private double productionBlendRatio, productionVariance, velocity, dt;

        //Constructor
        public Filter1D(double initialEstimate, double dt, double initialVelocity, double initialBlendRatio, double initialProductionVariance) {
            this.estimate = initialEstimate;
            this.dt = dt;
            this.velocity = initialVelocity;
            this.productionBlendRatio = initialBlendRatio;
            this.productionVariance = initialProductionVariance;
        }

        //Correction
        private double correct(double measurement, double previousEstimate) {
            //Calculate the innovation
            double innovation = measurement - previousEstimate;

            //Calculate the process noise gradient, i.e d(noise)/dt
            double noiseGradient = productionVariance * innovation / dt;

            //Update our velocity estimate incorperating the process noise,
            //at a scale dependent on the time step
            velocity += noiseGradient;

            //Update our estimate using the innovation and the gain
            double filteredMeasurement = previousEstimate + productionBlendRatio * innovation;

            // For a prediction of 10, a measurement of 20, blend 0.1, variance 0.001 and dt 1,
            // this returns 11 and velocity grows by 0.01.
            return filteredMeasurement;
        }

        //Predict the next value
        private double predict() {
            // With velocity 0 this returns the estimate unchanged.
            return estimate + velocity * dt;
        }

        public double getEstimate() {
            return estimate;
        }
        /**
         * The correction blends from the prediction, not from the previous estimate, so predict
         * must run first.
         */
        public void observe(double measurement) {
            //Predict the new result
            double prediction = predict();

            //Correct
            estimate = correct(measurement, prediction);
        }
    }
}
