package nz.ac.talretix.position_estimator.callback;

/**
 * Classic callback interface
 */
public interface Callback {
    /**
     * Takes no arguments; an implementer must read any new state itself.
     */
    void onUpdate();
}
