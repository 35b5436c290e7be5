package nz.ac.talretix.position_estimator.activities.tasks;

import android.location.Location;

import nz.ac.talretix.position_estimator.database.access_threads.GetCollectionThread;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.util.DistanceConverter;
import nz.ac.talretix.position_estimator.estimator.FilterFactory;
import nz.ac.talretix.position_estimator.estimator.FilterFactory.FilterType;
import nz.ac.talretix.position_estimator.filter.PositionAlgorithm;

/**
 * Asynchronous task that will get the distance. This task runs a selected filter algorithm
 * on each of the data points and reports the distance, heading, altitude difference and
 * the locations of the two end points
 */
public class DistanceTask implements Runnable {

    private final String tag = "TGetDistance";

    /**
     * Used only by the ID constructor; the data arrays then stay null and fetchData loads both
     * collections from the database.
     */
    private int firstId, secondId;      // The IDs of the raw data collections
    private RawData[] firstData, secondData;
    private FilterType algorithm;       // The filter algorithm to use
    private ResultListener listener;    // The result listener;

    /**
     * Create a new GetDistance task.
     * @param listener The result listener to report to
     * @param firstId The starting recording ID
     * @param secondId The ending recording ID
     * @param algorithm The algorithm to use
     */
    public DistanceTask(ResultListener listener, int firstId, int secondId, FilterType algorithm) {
        this.listener = listener;
        this.firstId = firstId;
        this.secondId = secondId;
        this.algorithm = algorithm;
    }
    /**
     * Takes collections that are already loaded. Any non-null array is used as is and its database
     * load is skipped.
     */
    public DistanceTask(ResultListener listener, RawData[] firstData, RawData[] secondData, FilterType filterType) {
        this.listener = listener;
        this.firstData = firstData;
        this.secondData  =secondData;
        this.algorithm = filterType;
    }
    private void fetchData(){
        // One-element arrays act as holders, so the anonymous callbacks (which can only capture
        // effectively final locals) can pass the loaded data back.
        RawData[][] firstArray = {null};
        RawData[][] secondArray = {null};
        Thread firstRawDataThread = null, secondRawDataThread = null;

        //===========================================//
        // Collect all of the data in the recording  //
        //===========================================//
        if(this.firstData != null){
            //We already have the raw data
            firstArray[0] = this.firstData;
        }else {
            //We don't have the data, fetch it from the database
            GetCollectionThread firstTask = new GetCollectionThread(new GetCollectionThread.RawDataCallback() {
                @Override
                public void onRawDataLoaded(RawData[] rawData) {
                    firstArray[0] = rawData;
                }
            }, firstId);
            // Both loads start before either join, so the two collections are fetched in parallel.
            firstRawDataThread = new Thread(firstTask);
            firstRawDataThread.start();
        }

        if(this.secondData != null){
            //We already have the raw data
            secondArray[0] = this.secondData;
        }else {
            //We don't have the data, fetch it from the database
            GetCollectionThread secondTask = new GetCollectionThread(new GetCollectionThread.RawDataCallback() {
                @Override
                public void onRawDataLoaded(RawData[] rawData) {
                    secondArray[0] = rawData;
                }
            }, secondId);
            secondRawDataThread = new Thread(secondTask);
            secondRawDataThread.start();
        }

        // Waits for each started load thread to end before the holders are read. A thread left
        // null had its data supplied directly.
        try{
            if(firstRawDataThread != null){
                firstRawDataThread.join();
            }
            if(secondRawDataThread != null){
                secondRawDataThread.join();
            }
        }catch (InterruptedException e){
            e.printStackTrace();
        }finally {
            //Run the algorithm
            if(firstArray[0] != null && secondArray[0] != null){
                // This runs even after an interruption, but only when both collections arrived. If
                // either is missing the listener is never called.
                runAlgorithm(firstArray[0], secondArray[0]);
            }
        }
    }
    /**
     * Calculates the distance, heading and altitude difference between these two positions
     * and reports it back to the listener class together with both locations
     * @param first The first position
     * @param second The second position
     */
    private void reportDistance(PositionAlgorithm first, PositionAlgorithm second){
        DistanceConverter converter = new DistanceConverter();
        Location firstLocation = converter.toLocation(first);
        Location secondLocation = converter.toLocation(second);

        double distance = converter.distanceBetween(firstLocation, secondLocation);
        double heading = converter.bearingBetween(firstLocation, secondLocation);
        // Positive when the second end point is higher than the first.
        double altitudeDifference = secondLocation.getAltitude() - firstLocation.getAltitude();

        // Distance is reported before the locations. Both calls run on the thread that runs this
        // task.
        listener.onDistance(distance, heading, altitudeDifference);
        listener.onLocations(firstLocation, secondLocation);
    }

    /**
     * Run the algorithm on the data and report back to the listener
     * @param firstData First data set
     * @param secondData Second data set
     */
    private void runAlgorithm(RawData[] firstData, RawData[] secondData){
        //Create new algorithm instances
        PositionAlgorithm firstAlgorithm = FilterFactory.createFilter(algorithm);
        PositionAlgorithm secondAlgorithm = FilterFactory.createFilter(algorithm);

        // An empty collection gives no end point, so nothing is reported.
        if(firstData.length == 0 || secondData.length == 0){
            return;
        }

        // Each time base starts at its own first sample, so each filter's first update gets an
        // elapsed time of 0.
        double now1 = firstData[0].time;
        double now2 = secondData[0].time;

        //Loop and update the filter
        int commonCount = firstData.length < secondData.length ? firstData.length : secondData.length;
        // The longer set carries on alone after the shared samples, with the second set chosen on
        // a tie. For lengths 5 and 8, commonCount is 5 and indices 5 to 7 of the second set feed
        // only secondAlgorithm. With equal lengths remainder equals commonCount and the second
        // loop does nothing.
        RawData[] data = firstData.length > secondData.length ? firstData : secondData;
        int remainder = data.length;
        PositionAlgorithm algo = firstData.length > secondData.length ? firstAlgorithm : secondAlgorithm;

        // Both filters advance in step over the indices both sets have.
        for(int i = 0; i < commonCount; i++) {
            //Calculate the time elapsed
            double dt1 = firstData[i].time - now1;
            double dt2 = secondData[i].time - now2;

            //Update the algorithm
            firstAlgorithm.update(firstData[i], dt1);
            secondAlgorithm.update(secondData[i], dt2);

            //Update the latest
            now1 = firstData[i].time;
            now2 = secondData[i].time;
        }

        //Continue from the last time of the longer data set
        now1 = firstData.length > secondData.length ? now1 : now2;

        //Cycle through the remaining values in the selected data set
        for(int i = commonCount; i < remainder; i++){
            //Calculate the time elapsed
            double dt = data[i].time - now1;

            //Update the algorithm
            algo.update(data[i], dt);

            now1 = data[i].time;
        }

        //Calculate the distance and report
        reportDistance(firstAlgorithm, secondAlgorithm);
    }

    /**
     * Implementation of runnable
     */
    @Override
    public void run() {
        fetchData();
    }

    /**
     * ResultListener interface
     */
    public interface ResultListener {
        /**
         * altitudeDelta is second minus first.
         */
        void onDistance(double distanceMeters, double headingDeg, double altitudeDelta);
        void onLocations(Location first, Location second);
    }
}
