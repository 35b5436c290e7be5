/*
 * Receives the elapsed whole seconds from Stopwatch on each tick.
 */
package nz.ac.talretix.position_estimator.stopwatch.listener;

/**
 * Tick listener
 */
public interface TickListener {
    public void onTick(long second);
}
