/*
 * Contract for noise models: a noise covariance and a state-dependent noise value.
 */
package nz.ac.talretix.kalman.noise;

import org.apache.commons.math3.linear.RealMatrix;

public abstract class NoiseModel {
    public abstract RealMatrix noiseMatrix();

    public abstract RealMatrix noiseFor(double elapsed, RealMatrix state);
}
