/*
 * Writes changes to a stored collection through the shared DatabaseManager, either silently or
 * with broadcasts. With a Context, it sends a start broadcast, runs the update, and then sends an
 * OK or FAIL broadcast based on updateCollection's result. Each broadcast carries the whole
 * SampleCollection as a Parcelable extra. Built without a Context, it performs the update and
 * ignores the result.
 */
package nz.ac.talretix.position_estimator.database.access_threads;

import android.content.Context;
import android.content.Intent;

import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

// This class handles multithreading operations for updating collections stored in the database.
public class UpdateCollectionThread implements Runnable {

    private SampleCollection collection;
    private Context context;

    /**
     * Silent form: context stays null, and run() uses that to skip every broadcast.
     */
    public UpdateCollectionThread(SampleCollection collection) {
        this.collection = collection;
    }

    public UpdateCollectionThread(SampleCollection collection, Context context) {
        this.collection = collection;
        this.context = context;
    }

    private void sendStartUpdateBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread.START_UPDATE_COLLECTION");
        // Put as a Parcelable extra, so a receiver rebuilds the collection through
        // SampleCollection.CREATOR and gets back its id, name and time, not the same object.
        broadcastIntent.putExtra("nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread.ARGS_COLLECTION", collection);
        context.sendBroadcast(broadcastIntent);
    }

    private void sendUpdateOkBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread.UPDATE_COLLECTION_OK");
        broadcastIntent.putExtra("nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread.ARGS_COLLECTION", collection);
        context.sendBroadcast(broadcastIntent);
    }

    private void sendUpdateFailBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread.UPDATE_COLLECTION_FAIL");
        broadcastIntent.putExtra("nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread.ARGS_COLLECTION", collection);
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public void run() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        // This branch is what makes the one-argument constructor usable: the broadcast helpers
        // call context.sendBroadcast, which would throw on a null context.
        if (context == null) {
            dbManager.updateCollection(collection);
        } else {
            sendStartUpdateBroadcast();
            if (dbManager.updateCollection(collection))
                sendUpdateOkBroadcast();
            else
                sendUpdateFailBroadcast();
        }
    }
}
