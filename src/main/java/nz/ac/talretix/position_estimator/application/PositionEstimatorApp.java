/*
 * Initialises the database manager with this application object when the application is created,
 * after the base class setup runs.
 */
package nz.ac.talretix.position_estimator.application;

import android.app.Application;

import nz.ac.talretix.position_estimator.database.DatabaseManager;

public class PositionEstimatorApp extends Application {

    private final String tag = "PositionEstimator";


    @Override
    public void onCreate() {
        super.onCreate();

        DatabaseManager.init(this);
    }
}
