/*
 * Loads the raw samples of one collection through the shared DatabaseManager and hands the array
 * to a callback.
 */
package nz.ac.talretix.position_estimator.database.access_threads;

import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.models.RawData;

public class GetCollectionThread implements Runnable {

    private final String TAG = "GetCollectionThread";

    private int collectionId;
    private RawDataCallback callback;

    public GetCollectionThread(RawDataCallback callback, int collectionId) {
        this.collectionId = collectionId;
        this.callback = callback;
    }

    @Override
    public void run() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        RawData[] rawData = dbManager.getRawDataByCollection(collectionId);
        // A null callback is allowed: the query still runs, but its result is dropped. The
        // callback runs on the same thread as run(), not on the caller's thread.
        if (callback != null) {
            callback.onRawDataLoaded(rawData);
        }
    }

    public interface RawDataCallback {
        void onRawDataLoaded(RawData[] rawData);
    }
}
