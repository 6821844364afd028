/*
 * Turns the ad loader's callbacks into a single view inside the host container. Every path that
 * yields a view goes through place, which empties the container, adds the view, records the ad as
 * current and then calls the subclass hook. load only works after setContainer; without a
 * container, load and every placing step do nothing. request is the only way an ad is asked for,
 * and a provider failure calls it again with the failed ad. release undoes a showing: it frees any
 * provider listener kept by onCreateExtraViews, clears the container and current, then
 * unregisters.
 */
package ad.view.manager;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.bean.ad.AdContent;

/**
 * A slot that shows its ad inside one container: a provider's own view goes in as it is, an ad
 * given as title, description and image is laid out in the slot's layout. Subclasses hear when
 * the ad is on screen, clicked and closed. A failed provider makes the slot ask for the next one.
 */
public abstract class ContainerAdView extends BaseAdView {

    /**
     * Null until setContainer; while it is null, load requests nothing and place adds nothing.
     */
    protected ViewGroup container;
    /**
     * Set by place and cleared by release; onLoad compares it to the reported ad by identity, not
     * by equals.
     */
    protected AdContent current;
    /**
     * Set only by onCreateExtraViews, so release and resumeAd reach a provider object only for ads
     * placed on that path.
     */
    protected AdListener adListener;

    protected ContainerAdView(int slotId) {
        super(slotId);
    }

    public void setContainer(ViewGroup container) {
        // Replacing the container does not move an ad already shown in the old one; later ads go
        // into the new container.
        this.container = container;
    }

    /**
     * Asks the loader for this slot's ad, after failed (null: from the first provider).
     */
    protected abstract void request(AdContent failed);

    /**
     * The slot's layout for an ad given as texts and an image: 0 when the slot shows only
     * providers' own views.
     */
    protected int textLayout() {
        // With 0, inflateTextAd returns null, so the text and extra paths place nothing and return
        // null to the provider.
        return 0;
    }

    /**
     * The view ids inside textLayout for the title, description and image; 0 skips that view when
     * the layout is filled in.
     */
    protected int titleId() {
        return 0;
    }

    protected int descId() {
        return 0;
    }

    protected int imageId() {
        return 0;
    }

    /** The ad's view is in the container. */
    protected void onAdViewReady(AdContent adContent, View adView) {
    }

    /** The ad was exposed to the user. */
    protected void onAdExposed(AdContent adContent) {
    }

    protected void onAdClicked() {
    }

    protected void onAdClosed(AdContent adContent) {
    }

    public void load() {
        // Without a container the call returns before resume, so setContainer must come first or
        // nothing happens at all.
        if (container == null) {
            return;
        }
        resume();
        request(null);
    }

    /**
     * Frees the shown ad's provider object and empties the container.
     */
    public void release() {
        // The listener is freed and cleared first, so a resumeAd after release finds nothing to
        // resume.
        if (adListener != null) {
            adListener.release();
            adListener = null;
        }
        if (container != null) {
            container.removeAllViews();
        }
        current = null;
        unregister();
    }

    public void resumeAd() {
        if (adListener != null) {
            adListener.resume();
        }
    }

    @Override
    public void onFailure(AdContent adContent) {
        // Passing the failed ad asks the loader for the provider after it; each failure triggers
        // exactly one new request, so repeated failures walk down the providers.
        request(adContent);
    }

    @Override
    public void onShow(AdContent adContent, ViewGroup parent, View view) {
        // A null view leaves the container and current unchanged.
        if (view != null) {
            place(adContent, view);
        }
    }

    @Override
    public View[] onCreateViews(AdContent adContent, ViewGroup parent, String title, String content, String extra,
                                View result) {
        if (result == null) {
            return null;
        }
        // The provider's own view goes in unchanged; the returned array holds that single view.
        place(adContent, result);
        return new View[]{result};
    }

    @Override
    public View[] onCreateTextViews(AdContent adContent, ViewGroup parent, String title, String content,
                                    String extra, String result) {
        // On this path result is the image URL, while title and content fill the layout's text
        // views.
        View view = inflateTextAd(title, content, result);
        if (view == null) {
            return null;
        }
        place(adContent, view);
        return new View[]{view};
    }

    @Override
    public View[] onCreateExtraViews(AdContent adContent, ViewGroup parent, String title, String content,
                                     String result, String desc, AdListener listener) {
        // On this path desc, not result, serves as the image URL for the layout.
        View view = inflateTextAd(title, content, desc);
        if (view == null) {
            return null;
        }
        // Kept before placing so that release can free this provider object later.
        adListener = listener;
        place(adContent, view);
        if (listener != null) {
            // onViewBound runs only after place, so the listener gets a view that is already in
            // the container.
            listener.onViewBound(view);
        }
        return new View[]{view};
    }

    @Override
    public void onDisplay(AdContent adContent, ViewGroup viewGroup, View view) {
        onAdExposed(adContent);
    }

    @Override
    public void onOpen() {
        // The click carries no ad, so the subclass hook gets none.
        onAdClicked();
    }

    @Override
    public void onLoad(AdContent adContent) {
        // An onLoad for any ad other than the one placed last neither clears the container nor
        // reports a close.
        if (adContent == current) {
            if (container != null) {
                container.removeAllViews();
            }
            onAdClosed(adContent);
        }
    }

    private View inflateTextAd(String title, String desc, String imageUrl) {
        // A container is needed for its context and as the layout parent, and a layout id is
        // needed to inflate; if either is missing the caller places nothing.
        if (container == null || textLayout() == 0) {
            return null;
        }
        // Inflated against the container so its layout params apply, but not attached; place does
        // the adding.
        View view = LayoutInflater.from(container.getContext()).inflate(textLayout(), container, false);
        // findViewById also returns null for an id missing from the layout, and the null checks
        // cover that too.
        TextView titleView = titleId() == 0 ? null : view.findViewById(titleId());
        if (titleView != null) {
            titleView.setText(title);
        }
        TextView descView = descId() == 0 ? null : view.findViewById(descId());
        if (descView != null) {
            descView.setText(desc);
        }
        ImageView imageView = imageId() == 0 ? null : view.findViewById(imageId());
        // The image loads only for a non-empty URL that does not start with the gdt_video# prefix;
        // otherwise the ImageView keeps what the layout gives it.
        if (imageView != null && !TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("gdt_video#")) {
            Glide.with(container.getContext()).load(imageUrl).into(imageView);
        }
        return view;
    }

    private void place(AdContent adContent, View view) {
        if (container == null) {
            return;
        }
        // A View can have only one parent, and addView throws for a view that still has one, so
        // the view is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Clearing first keeps exactly one ad view in the container.
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
        // current is set before onAdViewReady, so the hook and any later onLoad see this ad as the
        // one shown.
        current = adContent;
        onAdViewReady(adContent, view);
    }
}
