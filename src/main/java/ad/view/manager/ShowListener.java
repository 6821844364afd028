/*
 * Holds a single no-argument callback that AdEventTracker passes to a view's
 * onDisplayWithListener.
 */
package ad.view.manager;

public interface ShowListener {
    void show();
}
