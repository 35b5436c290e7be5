/*
 * Counts elapsed whole seconds across start and stop cycles and reports them to a TickListener
 * about once a second from its own background thread. Time from finished runs is summed in
 * accumulatedMillis, and the current run is measured from startTime.
 */
package nz.ac.talretix.position_estimator.stopwatch;

import android.os.Handler;
import android.os.HandlerThread;

import nz.ac.talretix.position_estimator.stopwatch.listener.TickListener;

public class Stopwatch {
    private volatile long startTime;
    private Handler handler;
    private HandlerThread thread;
    private TickListener listener;
    /**
     * Reposts itself every 1000 ms while running; once stop clears running, the chain ends.
     */
    private final Runnable tickRunnable = new Runnable() {
        public void run() {
            if (running) {
                tick();
                handler.postDelayed(this, 1000);
            }
        }
    };
    private volatile long accumulatedMillis = 0;
    private volatile boolean running = false;

    public Stopwatch(TickListener listener){
        this.listener = listener;
        // Reports 0 immediately so the listener has a time to show before any start.
        dispatchTick(0);
    }

    private void dispatchTick(long second){
        if(listener != null){
            listener.onTick(second);
        }
    }

    private void startHandlerThread() {
        thread = new HandlerThread("Stopwatch Thread");
        thread.start();
        handler = new Handler(thread.getLooper());
        running = true;
    }

    public void tick() {
        // A startTime below 1000 means start has never set it, so only accumulated time counts.
        // For example, 2500 ms accumulated and 1700 ms into the current run gives (1700 + 2500) /
        // 1000 = 4 seconds.
        dispatchTick((((startTime < 1000) ? 0 : System.currentTimeMillis() - startTime) + accumulatedMillis) / 1000);
    }

    /**
     * Each start creates a new handler thread, which stop later quits.
     */
    public void start() {
        startHandlerThread();
        startTime = System.currentTimeMillis();
        this.handler.postDelayed(tickRunnable, 1000);
    }

    /**
     * Does nothing unless running, so repeated stops never add the same time twice.
     */
    public void stop() {
        if (running) {
            running = false;
            accumulatedMillis += System.currentTimeMillis() - startTime;
            handler.removeCallbacks(tickRunnable);
            thread.quit();
        }
    }

    /**
     * When running, the current run restarts from now, so counting resumes at 0.
     */
    public void reset() {
        accumulatedMillis = 0;
        if (listener != null) {
            dispatchTick(0);
        }
        if (running) {
            startTime = System.currentTimeMillis();
        }
    }
}
