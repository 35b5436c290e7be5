/*
 * Converts between degree offsets and metres with a flat approximation of 111111 m per degree of
 * latitude, scaling longitude by the cosine of the latitude. It also wraps Location for distance
 * and bearing between two points.
 */
package nz.ac.talretix.position_estimator.util;

import android.location.Location;

import nz.ac.talretix.position_estimator.filter.PositionAlgorithm;

public class DistanceConverter {

    // roughly 111111 metres per degree of latitude
    public double latDegreesToMeters(double deg) {
        return 111111 * deg;
    }

    public double lonDegreesToMeters(double deg, double lat) {
        // For example, at latitude 60 the cosine is 0.5, so one degree of longitude gives about
        // 55555.5 m.
        return 111111.0 * Math.cos(Math.toRadians(lat)) * deg;
    }

    public double distanceBetween(Location loc1, Location loc2) {
        return loc1.distanceTo(loc2);
    }

    public Location toLocation(PositionAlgorithm position) {
        Location location = new Location("");
        // X goes to latitude, Y to longitude and Z to altitude; the empty provider string only
        // satisfies the constructor.
        location.setLatitude(position.getX());
        location.setLongitude(position.getY());
        location.setAltitude(position.getZ());
        return location;
    }


    /**
     * Returns {latitude offset, longitude offset} in degrees; for example, 1000 m north gives
     * about 0.009 degrees of latitude.
     */
    public double[] metersToLatLonOffset(Location startingPosition, double metersNorth, double metersEast) {
        double latOffset, lonOffset, centerLatitude;
        centerLatitude = startingPosition.getLatitude();
        latOffset  = metersToLatDegrees(metersNorth);
        lonOffset  = metersToLonDegrees(metersEast, centerLatitude);
        double[] a = {latOffset,lonOffset};
        return a;
    }

    public double metersToLatDegrees (double meters){
        return (meters / 111111.0);
    }

    public double metersToLonDegrees(double meters, double centerLatitude){
        // Near the poles the cosine approaches zero, so the result grows very large.
        return (meters / (111111.0 * Math.cos(Math.toRadians(centerLatitude))));
    }

    public double bearingBetween(Location l1, Location l2){
        return l1.bearingTo(l2);
    }
}
