/*
 * Serves as the base for ad views: each instance registers itself with the shared AdEventTracker
 * under its slot id as soon as it is built, and the tracker later calls its on* hooks. All hooks
 * here do nothing or return null, so a subclass overrides only the events it handles, while
 * measure defaults to the container's size. suspend and resume turn the registration off and on,
 * and unregister drops it.
 */
package ad.view.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;

public class BaseAdView {

    protected int slotId;

    public BaseAdView(int slotId) {
        this.slotId = slotId;
        // Registration runs before any subclass constructor body, so the tracker can already hold
        // the view while subclass fields are unset; a later attach clears it again.
        AdEventTracker.getInstance().registerSlot(this, slotId);
    }

    /**
     * An Android container that has not been laid out yet reports 0 by 0.
     */
    public AdSize measure(AdContent adContent, ViewGroup container) {
        return new AdSize(container.getWidth(), container.getHeight());
    }

    /**
     * Slot id 0 is skipped because the tracker treats 0 as any site and would suspend whichever
     * slot of this view comes first.
     */
    public void suspend() {
        if (slotId != 0) {
            AdEventTracker.getInstance().suspendSlot(this, slotId);
        }
    }

    /**
     * Removes every slot of this view, whatever its site.
     */
    public void unregister() {
        AdEventTracker.getInstance().unregisterSlot(this);
    }

    /**
     * Unsuspends the existing slot or, if attach or unregister removed it, adds a new one.
     */
    public void resume() {
        if (slotId != 0) {
            AdEventTracker.getInstance().registerSlot(this, slotId);
        }
    }

    public void onOpen() {

    }

    public void onAttach(Context context, AdContent adContent) {

    }

    public void onPrepare(Context context, AdContent adContent, boolean load) {

    }

    public void onLoad(AdContent adContent) {

    }

    public void onDisplay(AdContent adContent, ViewGroup viewGroup, View view) {

    }

    public void onDisplayWithListener(AdContent adContent, ViewGroup viewGroup, View view, ShowListener eventListener) {

    }

    public View[] onCreateViews(AdContent adContent, ViewGroup container, String title, String content, String extra, View result) {
        return null;
    }

    public View[] onCreateTextViews(AdContent adContent, ViewGroup container, String title, String content, String extra, String result) {
        return null;
    }

    public View[] onCreateExtraViews(AdContent adContent, ViewGroup container, String title, String content, String result, String desc, AdListener adListener) {
        return null;
    }

    public void onFailure(AdContent adContent) {

    }

    public void onShow(AdContent adContent, ViewGroup container, View view) {

    }

    public static class AdSize {

        public int width;
        public int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
