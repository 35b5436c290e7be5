/*
 * Maps a FilterType to a new PositionAlgorithm instance and can feed it one reading straight away.
 * Each enum constant has its own case, so createFilter returns a fresh instance for any non-null
 * type. A null type makes the switch throw NullPointerException. createAndApplyFilter is
 * createFilter followed by a single update call.
 */
package nz.ac.talretix.position_estimator.estimator;

import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.filter.LeastSquaresEstimator;
import nz.ac.talretix.position_estimator.filter.MatrixKalman;
import nz.ac.talretix.position_estimator.filter.PositionAlgorithm;
import nz.ac.talretix.position_estimator.filter.ScalarKalman;
import nz.ac.talretix.position_estimator.filter.SeparateKalman;
import nz.ac.talretix.position_estimator.filter.UnscentedKalman;

public class FilterFactory {

    /**
     * Constant names differ from the classes they select; for example, ALPHA_BETA_FILTER builds a
     * ScalarKalman. Check createFilter before relying on a name.
     */
    public static enum FilterType {
        POSITION_AVERAGING,
        UKF_AUGMENTED,
        ONE_DIM_KALMAN_FILTER,
        ALPHA_BETA_FILTER,
        MULTI_KALMAN_FILTER,
    }


    public static PositionAlgorithm createFilter(FilterType type) {
        // This stays null only if a constant is added to FilterType without a matching case.
        PositionAlgorithm algorithm = null;
        switch(type) {
            case POSITION_AVERAGING:
                algorithm = new LeastSquaresEstimator();
                break;
            case UKF_AUGMENTED:
                algorithm = new UnscentedKalman();
                break;
            case ONE_DIM_KALMAN_FILTER:
                algorithm = new SeparateKalman();
                break;
            case ALPHA_BETA_FILTER:
                algorithm = new ScalarKalman();
                break;
            case MULTI_KALMAN_FILTER:
                algorithm = new MatrixKalman();
                break;
        }
        return algorithm;
    }

    public static PositionAlgorithm createAndApplyFilter(FilterType type, RawData rawData) {
        PositionAlgorithm algorithm = createFilter(type);
        if(algorithm != null) {
            // Feeds the given sample once, with 0 as the second argument, so the caller gets the
            // algorithm as it stands after that update.
            algorithm.update(rawData, 0);
        }
        return algorithm;
    }
}
