/*
 * Carries a visibility flag and a count, both set once by the constructor and read through
 * getters.
 */
package app.ad.model;

public class FloatingEvent {

    private boolean visible;
    private int count;

    public FloatingEvent(boolean visible, boolean notifyCount, int count){
        this.visible = visible;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public boolean isVisible() {
        return visible;
    }
}
