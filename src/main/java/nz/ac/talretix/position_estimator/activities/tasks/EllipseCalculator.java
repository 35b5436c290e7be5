/*
 * Builds the outline of an error region around a center as a list of map points, on whatever
 * thread runs it, and hands the result to a callback. The constructor only stores the center and
 * the box edges. run() walks angles from 0 up to just below 2π and, for each quadrant, picks the
 * distance from the center to the box edge on that side. It places one point per angle, and the
 * finished array goes to Callback.onEllipseComputed once, at the end of run().
 */
package nz.ac.talretix.position_estimator.activities.tasks;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous task to do the heavy maths work for calculating the polygon
 * points in the background. This method is the second part of the maths required for plotting
 * the error ellipse.
 */
public class EllipseCalculator implements Runnable {

    /**
     * x holds latitude and y longitude, as the constructor's parameters say; the quadrant code
     * below depends on that pairing.
     */
    private double xCenter, yCenter;
    private double latMin, lngMin;
    private double latMax, lngMax;
    private Callback callback;

    /**
     * Creates a new task
     * @param callback The callback to report to
     * @param xCenter Latitude of the center
     * @param yCenter Longitude of the center
     * @param latMin Minimum latitude position
     * @param lngMin Minimum longitude position
     * @param latMax Maximum latitude position
     * @param lngMax Maximum longitude position
     */
    public EllipseCalculator(Callback callback, double xCenter, double yCenter, double latMin, double lngMin, double latMax, double lngMax){
        this.xCenter = xCenter;
        this.yCenter = yCenter;
        this.latMin = latMin;
        this.lngMin = lngMin;
        this.latMax = latMax;
        this.lngMax = lngMax;
        this.callback = callback;
    }

    /**
     * Each step uses sin(angle) for the latitude offset and cos(angle) for the longitude offset.
     * At each quadrant bound, the term whose half-width changes is multiplied by zero: sin at π,
     * cos at π/2 and 3π/2. So a rounding error that puts a bound angle in the neighbouring branch
     * does not move its point.
     */
    @Override
    public void run() {
        // Points are added in increasing angle order, which sets the outline's order.
        List<LatLng> p = new ArrayList<>();

        // Lets get some edges with 20 sides
        double angleIncrement = (Math.PI * 2) / 20;
        // Angles step by 2π/20, that is 18 degrees. The loop stops below 2π.
        for (double angle = 0; angle < Math.PI*2; angle += angleIncrement) {
            //Find the current quadrant
            double l1, l2;

            // The bounds are π/2, π and 3π/2 written as literals. Each quadrant takes the
            // half-widths on its own side, so an off-center box still gives a closed outline.
            if(angle <= 1.57079632679){
                //First quadrant
                l1 = latMax - xCenter;
                l2 = yCenter - lngMin;
            }else if(angle <= 3.14159265359){
                //Second quadrant
                l1 = latMax - xCenter;
                l2 = lngMax - yCenter;
            }else if(angle <= 4.71238898038){
                //Third quadrant
                l1 = xCenter - latMin;
                l2 = lngMax - yCenter;
            }else {
                //Fourth quadrant
                l1 = xCenter - latMin;
                l2 = yCenter - lngMin;
            }

            //Get the position on the ellipse with this angle from the center
            double x = xCenter + l1 * Math.sin(angle);
            // At angle 0 this is (xCenter, lngMin). At π/2 it is (xCenter + l1, yCenter).
            double y = yCenter - l2 * Math.cos(angle);

            //Add the point to our polygon
            p.add(new LatLng(x, y));
        }

        // The callback runs on the thread that runs this task.
        callback.onEllipseComputed(p.toArray(new LatLng[0]));
    }

    /**
     * Interface class for task
     */
    public interface Callback {
        void onEllipseComputed(LatLng[] polygon);
    }

}
