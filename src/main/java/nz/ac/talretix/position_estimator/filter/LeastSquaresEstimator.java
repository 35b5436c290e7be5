package nz.ac.talretix.position_estimator.filter;

import java.util.LinkedList;

import nz.ac.talretix.position_estimator.database.models.RawData;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.apache.commons.math3.stat.descriptive.MultivariateSummaryStatistics;

/**
 * Algorithm to simply calculate the least squares position of a series of raw data.
 * Calculates the average position and the error statistics of the samples
 */
public class LeastSquaresEstimator extends PositionAlgorithm {

    //Storage for our samples
    private LinkedList<RawData> samples;

    //The value of our positions and errors
    private double x, y, z;
    /**
     * The error getters return these as is, without a square root or scaling.
     */
    private double varX, varY, varZ;   //The error of our position

    /**
     * Constructor
     */
    public LeastSquaresEstimator() {
        //We aren't initialised
        samples = new LinkedList<>();

        //init our position to (0, 0) over the ocean
        reset();
    }

    /**
     * Gets the number of stored samples
     * @return the sample count
     */
    public int sampleCount() {
        return samples.size();
    }

    @Override
    public double getX() {
        // Double.MIN_VALUE is returned until a sample exists, even though reset leaves x at 0.
        return sampleCount() > 0 ? x : Double.MIN_VALUE;
    }
    @Override
    public double getY() {
        return sampleCount() > 0 ? y : Double.MIN_VALUE;
    }
    @Override
    public double getZ() {
        return sampleCount() > 0 ? z : Double.MIN_VALUE;
    }

    @Override
    public double getXError() {
        return sampleCount() > 0 ? varX : Double.MIN_VALUE;
    }

    @Override
    public double getYError() {
        return sampleCount() > 0? varY : Double.MIN_VALUE;
    }

    @Override
    public double getZError() {
        return sampleCount() > 0 ? varZ : Double.MIN_VALUE;
    }

    /**
     * Updates the algorithm using the incoming measurement
     * @param position Our new position update
     */
    @Override
    public void update(RawData position, double interval) {
        //Store the sample
        samples.add(position);

        //Get the first value
        RawData initPosition = samples.getFirst();

        //Convert all our samples to cartesian and subtract the first value from them
            Vector3D firstCartesian = toCartesian(initPosition);

        //Number of samples before this update's statistics
        int count = sampleCount();
        // A fresh accumulator on each update re-adds every stored sample, so each update costs
        // time in proportion to the sample count.
        MultivariateSummaryStatistics avgAndCov = new MultivariateSummaryStatistics(3 /* 3D dimension */, false);

        //Loop through our samples and add them to the mean and cov
        for(RawData sample : samples){
            //Convert the position to cartesian
            Vector3D sampleCartesian = toCartesian(sample);

            //Subtract the first cartesian from it
            sampleCartesian = sampleCartesian.subtract(firstCartesian);

            //Add the sample to the statistics
            avgAndCov.addValue(sampleCartesian.toArray());
        }

        //Get the average
        Vector3D average = new Vector3D(avgAndCov.getMean());

        //Add it back on and convert to local
        Vector3D localVector = toLocalVector(firstCartesian.add(average));

        //Get our arrays
        double[] estimate = localVector.toArray();
        // Averaging offsets from the first sample and then adding the first sample back gives the
        // mean of the raw positions.
        double[] deviation = avgAndCov.getStandardDeviation();

        //We have a new position
        x = estimate[0] ;
        // x and y are degrees after toLocalVector, and z stays in meters.
        y = estimate[1];
        z = estimate[2];

        //Calculate our variance, but only if we have 2 or more samples
        if (count > 1) {
            // count includes the sample just added, so variances first change on the second
            // sample. With one sample they keep their earlier values, which are 0 after reset.
            varX = deviation[0];
            varY = deviation[1];
            varZ = deviation[2];
        }
    }

    @Override
    public void reset() {
        // Also called from the constructor, so samples must be created before this runs.
        samples.clear();
        x = y = z = 0;
        varX = 0;
        varY = 0;
        varZ = 0;
    }
}
