/*
 * Deletes one collection through the shared DatabaseManager on whichever thread runs it, then
 * announces success with a system broadcast that carries the collection id as an int extra. The
 * broadcast is only sent when deleteCollection returns true.
 */
package nz.ac.talretix.position_estimator.database.access_threads;

import android.content.Context;
import android.content.Intent;

import nz.ac.talretix.position_estimator.database.DatabaseManager;

// This class handles multithreading operations for deleting collections from database.
public class DeleteCollectionThread implements Runnable {

    private final String TAG = "DeleteCollectionThread";

    private Context context;
    private int collectionId;

    public DeleteCollectionThread(int collectionId, Context context) {
        this.context = context;
        this.collectionId = collectionId;
    }

    private void sendDeleteOkBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("nz.ac.talretix.position_estimator.database.access_threads.DeleteCollectionThread.DELETE_COLLECTION_OK");
        broadcastIntent.putExtra("nz.ac.talretix.position_estimator.database.access_threads.DeleteCollectionThread.ARGS_COLLECTION_ID", collectionId);
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public void run() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        // A false return sends nothing at all, so a receiver waiting for the OK action cannot tell
        // a failed delete from one still in progress. Unlike the save and update runnables, there
        // is no start or fail action here.
        if (dbManager.deleteCollection(collectionId))
            sendDeleteOkBroadcast();
    }
}
