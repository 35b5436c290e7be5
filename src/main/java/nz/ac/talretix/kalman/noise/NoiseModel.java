package nz.ac.talretix.kalman.noise;

import org.a.a.a.f.s;

/**
 * noiseFor maps an elapsed time and a state to a noise value.
 */
public abstract class NoiseModel {
    public abstract s noiseMatrix();

    public abstract s noiseFor(double elapsed, s state);
}
