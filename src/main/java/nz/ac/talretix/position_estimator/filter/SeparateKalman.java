package nz.ac.talretix.position_estimator.filter;

import nz.ac.talretix.position_estimator.database.models.RawData;

import org.a.a.a.f.m;
import org.a.a.a.f.s;
import org.a.a.a.f.v;

/**
 * Separates the x, y and z planes so they are calculated separately
 * This uses a matrix changes the dimensions
 */
public class SeparateKalman extends PositionAlgorithm {

    //Our three plane Kalman filters
    private org.a.a.a.d.c xFilter, yFilter, zFilter;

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
    private org.a.a.a.d.c createFilter(double startValue, double variance) {
        //Create the process vector
        s process = m.a(1); //1 X 1

        //Create the process model, essentially the dynamic model of x, v and a
        s processMatrix = m.a(1, 1);

        //Initial state of our process model
        v processInit = m.b(new double[]{startValue});

        //Our process noise
        s processNoise = m.a(new double[]{variance});

        //Create the process matrix
        org.a.a.a.d.b processMatrixBlock = new org.a.a.a.d.b(process, null, processMatrix, processInit, processNoise);

        //Create a matrix for our measurement vector
        s measurementVector = m.a(1); //Create a 1x1 matrix

        //Measurement errors or noise
        s measurementNoise = m.a(new double[]{variance});

        //No process input
        //Create the measurement matrix
        org.a.a.a.d.a measurementMatrix = new org.a.a.a.d.a(measurementVector, measurementNoise);

        //Create a new Kalman
        org.a.a.a.d.c kal = new org.a.a.a.d.c(processMatrixBlock, measurementMatrix);
        // The one variance argument sets both the process noise and the measurement noise values.
        return kal;
    }

    /**
     * Inits our filters and sets their variances
     */
    private void initFilters(v measurementVector) {
        //Make our filters
        xFilter = createFilter(measurementVector.a(0), 200); //Lat
        // Index 0, 1 and 2 are latitude, longitude and altitude; the getters and update rely on
        // the same order.
        yFilter = createFilter(measurementVector.a(1), 400);    //Lng
        zFilter = createFilter(measurementVector.a(2), 600);  //Alt
    }

    /**
     * The X (latitude) position
     */
    @Override
    public double getX() {
        if (xFilter == null)
            return Double.MIN_VALUE;

        //Get the errors in our position
        double metersLatError = xFilter.a()[0];
        // state is assigned in the same first update that creates the filters, so it is non-null
        // whenever xFilter is.
        metersLatError += state.a(0);

        //Add it to our current position
        return converter.metersToLatDegrees(metersLatError);
    }

    @Override
    public void update(RawData newMeasurement, double dt) {
        //Matrices and vectors
        count++;
        //Convert the new measurement into a vector
        v positionVector = toVector(newMeasurement);

        // Getters return values right after this first sample, since they check only the filters.
        if (count == 1) {
            //Perform initialization step
            state = positionVector.f();
            // state must be assigned before this line because the argument uses it.
            initFilters(positionVector.d(state));
        } else {

            //Update our filter with the measurement
            positionVector = positionVector.d(state);

            //Update
            xFilter.c();
            // Axis indices 0, 1 and 2 must match initFilters and the getters.
            xFilter.b(positionVector.a(0, 1));

            yFilter.c();
            yFilter.b(positionVector.a(1, 1));

            zFilter.c();
            zFilter.b(positionVector.a(2, 1));
        }
    }

    @Override
    public double getY() {
        if (yFilter == null)
            return Double.MIN_VALUE;

        //Get the errors in our position
        double metersLongError = yFilter.a()[0];
        // The conversion below uses getX as the reference latitude.
        metersLongError += state.a(1);

        //Add it to our current position
        return converter.metersToLonDegrees(metersLongError, getX());
    }

    @Override
    public double getZ() {
        if (zFilter == null)
            return Double.MIN_VALUE;

        //Get the errors in our position
        double altError = zFilter.a()[0];
        altError += state.a(2);

        //Our altitude is already in meters
        return altError;
    }

    @Override
    public double getXError() {
        if(xFilter == null){
            return Double.MIN_VALUE;
        }
        // One sigma in meters with no x3 factor, unlike MatrixKalman; an entry of 9 gives 3.
        return Math.sqrt(xFilter.b()[0][0]);
    }

    @Override
    public double getYError() {
        if(yFilter == null){
            return Double.MIN_VALUE;
        }
        return Math.sqrt( yFilter.b()[0][0]);
    }

    @Override
    public double getZError() {
        if(zFilter == null){
            return Double.MIN_VALUE;
        }
        return Math.sqrt(zFilter.b()[0][0]);
    }
}
