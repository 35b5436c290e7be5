/*
 * Names the states a recording can be in.
 */
package nz.ac.talretix.position_estimator.state;

/**
 * Recording state
 */
public enum RecordingState {
    WAITING,
    RECORDING,
    STOPPED
}
