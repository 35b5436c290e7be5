package nz.ac.talretix.position_estimator.activities.tasks;

import android.location.Location;

import nz.ac.talretix.position_estimator.util.DistanceConverter;
import nz.ac.talretix.position_estimator.filter.PositionAlgorithm;

/**
 * Task to calculate the one, two and three sigma ellipse circle overlays
 * It takes the center position, x and y errors and generates polygon points
 */
public class ErrorEllipseTask implements Runnable {

    private PositionAlgorithm algorithm;
    private EllipseCallback callback;

    /**
     * Creates a new ellipse task
     * @param algorithm The algorithm (holds the center position and error)
     * @param callback The callback
     */
    public ErrorEllipseTask(EllipseCallback callback, PositionAlgorithm algorithm){
        this.algorithm = algorithm;
        this.callback = callback;
    }

    /**
     * Runs the task
     */
    @Override
    public void run() {
        double yCenter = algorithm.getY();
        double xCenter = algorithm.getX();
        // Both errors are taken as meters and scaled by 1, 2 and 3 for the three rings.
        double xError = algorithm.getXError(), yError = algorithm.getYError();

        //Convert the algorithm's position into a location
        DistanceConverter converter = new DistanceConverter();
        // The meter offsets below are converted at the estimate's own location. Index 0 is applied
        // to the x (latitude) center and index 1 to the y center.
        Location location = converter.toLocation(algorithm);

        //Convert the x error and y error (which are X, Y positions) into lat and lng errors
        double[] oneSigma = converter.metersToLatLonOffset(location, xError, yError);
        double[] twoSigma = converter.metersToLatLonOffset(location, xError*2, yError*2);
        double[] threeSigma = converter.metersToLatLonOffset(location, xError*3, yError*3);

        double eX1 = oneSigma[0];
        double eY1 = oneSigma[1];
        double eX2 = twoSigma[0];
        double eY2 = twoSigma[1];
        double eX3 = threeSigma[0];
        double eY3 = threeSigma[1];

        double[] center = {xCenter, yCenter};

        // Each pair is the low edge then the high edge of one axis; a center of 10 with an offset
        // of 0.5 gives {9.5, 10.5}.
        double[] X1Points = {xCenter - eX1, xCenter+ eX1};
        double[] Y1Points = {yCenter - eY1, yCenter + eY1};

        double[] X2Points = {xCenter - eX2, xCenter + eX2};
        double[] Y2Points = {yCenter - eY2, yCenter + eY2};

        double[] X3Points = {xCenter - eX3, xCenter + eX3};
        double[] Y3Points = {yCenter - eY3, yCenter + eY3};

        // The callback runs on the thread that runs this task.
        callback.onEllipse(center, X1Points, Y1Points, X2Points, Y2Points, X3Points, Y3Points);
    }

    /**
     * Interface for ellipse callback
     */
    public interface EllipseCallback {
        void onEllipse(double[] center, double[] X1Points, double[] Y1Points,
                       double[] X2Points, double[] Y2Points, double[] X3Points, double[] Y3Points);
    }
}
