/*
 * Fetches every sample collection through the shared DatabaseManager and hands the array to a
 * callback on the thread that executes run().
 */
package nz.ac.talretix.position_estimator.database.access_threads;

import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

public class GetCollectionsThread implements Runnable {

    private SampleCollectionsCallback callback;

    public GetCollectionsThread(SampleCollectionsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        SampleCollection[] collection = dbManager.getAllCollections();
        // There is no null check here, unlike GetCollectionThread, so a null callback makes run()
        // throw NullPointerException after the query has finished.
        callback.onSampleCollectionsLoaded(collection);
    }

    public interface SampleCollectionsCallback {
        void onSampleCollectionsLoaded(SampleCollection[] collections);
    }
}
