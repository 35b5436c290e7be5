/*
 * Saves a collection together with its raw samples through the shared DatabaseManager, and reports
 * progress with system broadcasts keyed by the collection's name. A start broadcast goes out
 * before the write. It is followed by exactly one OK or FAIL broadcast, chosen by the boolean that
 * saveCollection returns. A receiver can therefore show progress on start and clear it on either
 * outcome.
 */
package nz.ac.talretix.position_estimator.database.access_threads;

import android.content.Context;
import android.content.Intent;

import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

// This class handles multithreading operations for saving collections to the database.
public class SaveCollectionThread implements Runnable {

    private final String TAG = "SaveCollectionThread";

    private SampleCollection collection;
    private RawData[] rawData;
    private Context context;

    public SaveCollectionThread(RawData[] rawData, SampleCollection collection, Context context) {
        this.rawData = rawData;
        this.collection = collection;
        this.context = context;
    }

    /**
     * Each broadcast helper reads collection.name when it sends. The collection must therefore be
     * non-null, and receivers match the three actions by name rather than by id.
     */
    private void sendStartSaveBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.START_SAVE_COLLECTION");
        broadcastIntent.putExtra("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.ARGS_COLLECTION_NAME", collection.name);
        context.sendBroadcast(broadcastIntent);
    }

    private void sendSaveOkBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.SAVE_COLLECTION_OK");
        broadcastIntent.putExtra("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.ARGS_COLLECTION_NAME", collection.name);
        context.sendBroadcast(broadcastIntent);
    }

    private void sendSaveFailBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.SAVE_COLLECTION_FAIL");
        broadcastIntent.putExtra("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.ARGS_COLLECTION_NAME", collection.name);
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public void run() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        // Sent before the database call so listeners hear of the save while it runs. If
        // saveCollection throws instead of returning, no OK or FAIL broadcast follows.
        sendStartSaveBroadcast();
        if (dbManager.saveCollection(rawData, collection))
            sendSaveOkBroadcast();
        else
            sendSaveFailBroadcast();
    }
}
