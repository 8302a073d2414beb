/*
 * Callback interface that receives a new stabilization level as a double.
 */
package app.stabilization;

public interface StabilizationListener {
    void onLevelChanged(double level);
}
