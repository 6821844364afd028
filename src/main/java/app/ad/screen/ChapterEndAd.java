/*
 * Manages one chapter-end ad slot. Loader callbacks (onCreateViews, onCreateTextViews,
 * onCreateExtraViews, onShow) inflate a layout for each delivered ad. bindAd fills its texts and
 * media, marks it ready (state 2) and inserts it at the front of adQueue. switchAd then moves the
 * oldest ready wrapper into adContainer as currentAd, and showAd makes the host views visible,
 * positions them and fires the ad's onViewBound callback. setViews must run first, because most
 * methods dereference the three host views and layouts are inflated from adContainer's context.
 */
package app.ad.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreaderwp.R;

import com.bumptech.glide.Glide;

import ad.view.manager.AdListener;
import ad.view.manager.AdLoader;
import ad.view.manager.BaseAdView;

import java.util.ArrayList;
import java.util.List;

public class ChapterEndAd extends BaseAdView {

    /**
     * Holds at most the current ad's root view once switchAd has run; hasAd relies on its child
     * count.
     */
    private volatile ViewGroup adContainer;
    private RelativeLayout adLayout;
    /**
     * Made visible only in night mode, by refreshMask or showAd.
     */
    private volatile View maskView;

    private volatile View expressView;
    /**
     * The wrapper whose view sits in adContainer; null before the first switchAd and after hideAd
     * or unregister.
     */
    private volatile AdWrapper currentAd;
    
    /**
     * Reset to 0 by hideAd; switchAd only swaps ads while this is not 4.
     */
    private int state;
    private int titleColor;
    private int descColor;
    
    /**
     * Set when bindAd produces a ready ad; while it is true and nothing is showing, showAd skips a
     * new load. Cleared by loadAd, hideAd, hideAdViews and a successful showAd.
     */
    private boolean isAdLocked = false;
    
    /**
     * Captured by loadOnState and showAd, then passed to AdLoader when a load is requested.
     */
    private int bookId = 0;
    private int chapterId = 0;
    private boolean isVip = false;
    private boolean isNight = false;
    
    /**
     * Bound to the looper of the creating thread. Message 32 carries the delayed onViewBound call,
     * and message 1 is only used by loadAd as a one-second marker, so it has no case here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 32: {
                    try {
                        // currentAd is read when the message is delivered, not when it was posted,
                        // so the callback goes to whichever ad is current 300 ms later; if it
                        // became null meanwhile, the exception is caught.
                        if (currentAd.callback != null) {
                            currentAd.callback.onViewBound(currentAd.adView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };
    
    /**
     * New wrappers are inserted at index 0, so the oldest one sits at the end.
     */
    private volatile List<AdWrapper> adQueue = new ArrayList<AdWrapper>();
    
    public ChapterEndAd() {
        // Slot id 3, the same slot that unregister releases in AdLoader.
        super(3);
    }

    /**
     * Full reset: unlocks, forgets the current ad, hides the views and empties both the container
     * and the queue. The current ad's listener is not released here, which is why unregister
     * releases it before calling this.
     */
    private void hideAd() {
        try {
            ReaderUtils.logInfo("AdChapterEnd", "hideAd: mAdViewQueue=" + adQueue, new Object[0]);
        
            isAdLocked = false;
            
            state = 0;
            currentAd = null;
            
            if (adLayout.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
            }
            
            adContainer.removeAllViews();
            adQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only after switchAd has placed a view in the container and set currentAd.
     */
    private boolean hasAd() {
        return adContainer.getChildCount() > 0 && currentAd != null;
    }
    
    @Override
    public void resume() {
        super.resume();
        // Only the displayed ad's listener is resumed; queued ads are not.
        if (currentAd != null && currentAd.callback != null) {
            currentAd.callback.resume();
        }
    }
    
    private void refreshMask() {
        ReaderUtils.logInfo("AdChapterEnd", "refreshMask: start mIsNight=" + isNight, new Object[0]);
        // The null check lets this run before setViews has supplied the mask.
        if (maskView == null) {
            return;
        }

        if (isNight) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * The stored colors and flag are also used by createAdWrapper, so ads that arrive later match
     * the current theme.
     */
    public void setTextColors(int titleColor, int descColor, boolean isNight) {
        this.titleColor = titleColor;
        this.descColor = descColor;
        this.isNight = isNight;
        if (currentAd != null) {
            applyTextColors(currentAd, this.titleColor, this.descColor, this.isNight);
        }
        for (int i = 0; i < adQueue.size(); i++) {
            applyTextColors(adQueue.get(i), this.titleColor,
                    this.descColor, this.isNight);
        }
        refreshMask();
    }
    
    
    @Override
    public void unregister() {
        super.unregister();
        //释放
        handler.removeCallbacksAndMessages(null);
        // The callback is released here because hideAd only drops the reference.
        if (currentAd != null && currentAd.callback != null) {
            currentAd.callback.release();
            currentAd.callback = null;
            currentAd = null;
        }
        hideAd();
        AdLoader.getInstance().releaseSlot(3);
    }
    
    /**
     * Unlike hideAd, this only hides the views; currentAd and the queue survive, so a later showAd
     * can display them again.
     */
    public void hideAdViews() {
        isAdLocked = false;
        if (adLayout.getVisibility() != View.GONE) {
            adContainer.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        }
    }
    
    public void switchAd() {
        try {
            ReaderUtils.logInfo("AdChapterEnd", "switchingAd: mCurAdWrapper.state=" + currentAd, new Object[0]);
            ReaderUtils.logInfo("AdChapterEnd", "switchingAd: mState=" + state, new Object[0]);
            ReaderUtils.logInfo("AdChapterEnd", "switchingAd: mAdViewQueue=" + adQueue, new Object[0]);
            ReaderUtils.logInfo("AdChapterEnd", "switchingAd: mAdViewQueue.size()="
                    + adQueue.size(), new Object[0]);
            if (currentAd != null) {
                ReaderUtils.logInfo("AdChapterEnd", "switchingAd: mCurAdWrapper.state="
                        + currentAd.state, new Object[0]);
                // A current ad still in state 2 has been switched in but not yet shown (showAd
                // sets 5), so it is not replaced.
                if (currentAd.state == 2) {
                    return;
                }
            }
    
            if (state != 4) {
                AdWrapper adWrapper = null;
                int index = 0;
    
                // 从队尾向前找出第一个状态为 2 的广告
                for (int i = adQueue.size() - 1; i >= 0; i--) {
                    AdWrapper wrapper = adQueue.get(i);
                    if (wrapper.state == 2) {
                        index = i;
                        adWrapper = wrapper;
                        break;
                    }
                }
    
                if (adWrapper != null) {
                    if (currentAd != null) {
                        if (currentAd.callback != null) {
                            // The outgoing ad's listener is released before the new wrapper takes
                            // its place.
                            currentAd.callback.release();
                            currentAd.callback = null;
                        }
                        currentAd = null;
                    }
                    
                    currentAd = adWrapper;
                    adContainer.removeAllViews();
                    adContainer.addView(currentAd.adView);
                    
                    adQueue.remove(index);
    
                    refreshMask();
                    
                    ReaderUtils.logInfo("AdChapterEnd", "switchingAd: switched ad", new Object[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    
    }
    
    /**
     * Must be called before any show, hide or switch method; the slot starts hidden.
     */
    public void setViews(RelativeLayout adLayout, ViewGroup adContainer,
            View maskView) {
        this.adContainer = adContainer;
        this.maskView = maskView;
        this.adLayout = adLayout;
        hideAdViews();
    }

    //初始化广告字体的显示颜色
    private void applyTextColors(AdWrapper adWrapper, int titleColor,
            int descColor, boolean isNight) {
        // In night mode both colors are replaced by one fixed constant, whatever was passed in.
        if (isNight) {
            titleColor = 0xFFB5B5B5;
            descColor = 0xFFB5B5B5;
        }
        
        try {
            View view = adWrapper.adView;
            TextView titleTextView = view.findViewById(R.id.ad_title);
            titleTextView.setTextColor(titleColor);
            TextView descTextView = view.findViewById(R.id.ad_desc);
            descTextView.setTextColor(descColor);
            // Exceptions, for example from a layout without these ids, are caught so wrapper
            // creation still completes.
            refreshMask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    private void loadAd(AdContent adContent) {
        isAdLocked = false;
        
        // Throttle: while message 1 is pending (posted under a second ago) the call returns
        // without loading. Example: a load at t=0 proceeds, at t=0.5 s it returns early, at t=1.2
        // s it proceeds again.
        if (handler.hasMessages(1)) {
            return;
        } else {
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
        
        // When AdLoader reports the slot disabled for this VIP flag, the slot is cleared instead
        // of loaded.
        boolean isAvai = AdLoader.getInstance().isAdDisabled(slotId, isVip);
        if (isAvai) {
            hideAd();
            return;
        }
        
        ReaderUtils.logInfo("AdChapterEnd", "load: @@@@@@@@@@@@@@@@@@@@@ adContent=" + adContent, new Object[0]);
        // Results arrive later through the onCreate* and onShow callbacks, which call bindAd.
        AdLoader.getInstance().loadAd(adContainer, bookId, chapterId, isVip, adContent);
    }

    @Override
    public void suspend() {
        super.suspend();
    }

    @Override
    public void onFailure(AdContent adContent) {
        // Removing all messages also drops the throttle marker, so the immediate retry below is
        // not suppressed; each failure triggers another load with the failed content.
        handler.removeCallbacksAndMessages(null);
        ReaderUtils.logInfo("AdChapterEnd", "adError: placeId=" + adContent.getPlaceId()
                + " cp=" + adContent.getCp(), new Object[0]);
        loadAd(adContent);
    }
    
    public void loadOnState(int bookId, int chapterId, boolean isVipChapter) {
        ReaderUtils.logInfo("AdChapterEnd", "loadOnState: start bookId=" + bookId
                + " chapterId=" + chapterId + " isVipChapter=" + isVipChapter, new Object[0]);

        // Loading is skipped while a ready ad waits in the queue.
        int displayedAds = countAdsWithState(2);
        if (displayedAds >= 1) {
            ReaderUtils.logInfo("AdChapterEnd", "loadOnState: 1 mAdViewQueue.size=" + adQueue.size(), new Object[0]);
            return;
        }

        // Only more than three queued wrappers block loading; with exactly three it still loads,
        // so the queue can reach four.
        if (adQueue.size() > 3) {
            ReaderUtils.logInfo("AdChapterEnd", "loadOnState: 2 mAdViewQueue.size=" + adQueue.size(), new Object[0]);
            return;
        }
        
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.isVip = isVipChapter;

        loadAd(null);

    }
    
    /**
     * Returns true only when a switched-in ad is displayed; otherwise it may request a load and
     * returns false.
     */
    public boolean showAd(boolean isVipChapter, int batteryViewHeight) {
        this.isVip = isVipChapter;
        
        if (hasAd()) {
            if (currentAd.callback != null) {
                // kedaxunfei 的展示回调延迟 300ms 由 handler 发出
                if ("kedaxunfei".equals(currentAd.cpName)) {
                    handler.sendEmptyMessageDelayed(32,
                            300L);
                } else {
                    currentAd.callback.onViewBound(currentAd.adView);
                }
            }

            if (adLayout.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);
                if (isNight) {
                    maskView.setVisibility(View.VISIBLE);
                }
            }

            // The cast needs adLayout to sit inside a RelativeLayout. Example: batteryViewHeight
            // 40 px with 30 dp converted to 60 px gives a top margin of 100.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adLayout
                    .getLayoutParams();
            lp.topMargin = batteryViewHeight
                    + (int) ReaderUtils.dp2px(adLayout.getContext(), 30.0F);
            adLayout.setLayoutParams(lp);

            // State 5 marks the ad as shown, which lets switchAd replace it later.
            currentAd.state = 5;
            
            isAdLocked = false;

            return true;
        } else {
            if (adLayout.getVisibility() != View.GONE) {
                adContainer.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }

        }

        // An ad is already bound but not yet switched in, so no new load is requested; the only
        // action is clearing the slot if it became disabled.
        if (isAdLocked) {
            boolean isAvai = AdLoader.getInstance().isAdDisabled(slotId, this.isVip);
            if (isAvai) {
                hideAd();
            }
            return false;
        }
        
        loadAd(null);
        return false;
    }

    /**
     * Counts queued wrappers only; currentAd is not included.
     */
    private int countAdsWithState(int state) {
        int ret = 0;
        for (int i = 0; i < adQueue.size(); i++) {
            if (adQueue.get(i).state == state) {
                ret++;
            }
        }
        return ret;
    }

    @Override
    public void onAttach(Context context, AdContent adContent) {
        // Content with site id 14 clears the whole slot.
        if (adContent.getSiteId() == 14) {
            hideAd();
        }
    }

    @Override
    public void onShow(AdContent adContent, ViewGroup container, View skip) {
        // Binds with empty texts, passing skip in the video parameter position.
        bindAd(adContent, container, "", "", "", skip, null, null);
    }

    @Override
    public AdSize measure(AdContent adContent, ViewGroup container) {
        // Non-positive sizes fall back to 690 by 338; for example, width 0 and height 400 give 690
        // by 400.
        int w = adContent.getWidth() > 0 ? adContent.getWidth() : 690;
        int h = adContent.getHeight() > 0 ? adContent.getHeight() : 338;
        return new AdSize(w, h);
    }

    @Override
    public View[] onCreateViews(AdContent adContent, ViewGroup container,
                                String title, String desc, String ctaText, View video) {
        return bindAd(adContent, container, title, desc, ctaText, video, null, null);
    }

    @Override
    public View[] onCreateTextViews(AdContent adContent, ViewGroup container,
                                    String title, String desc, String ctaText, String imageUrl) {
        return bindAd(adContent, container, title, desc, ctaText, null, imageUrl, null);
    }

    @Override
    public View[] onCreateExtraViews(AdContent adContent, ViewGroup container,
                                     String title, String desc, String ctaText, String imageUrl,
                                     AdListener adListener) {
        ReaderUtils.logInfo("AdChapterEnd", "adShowPre: " + adListener, new Object[0]);
        return bindAd(adContent, container, title, desc, ctaText, null, imageUrl, adListener);
    }

    @Override
    public void onDisplay(AdContent adContent, ViewGroup container, View video) {

    }


    /**
     * Shared by all create callbacks. It builds a wrapper, sets the logo, fills the texts, then
     * chooses one of four media layouts. Every branch sets isAdLocked and state 2, and the
     * returned array always starts with the root view.
     */
    private View[] bindAd(AdContent adContent, ViewGroup container,
                          String title, String desc, String ctaText, View video,
                          String imageUrl, AdListener adListener) {

        // getCp must not be null, since equals is called on it directly.
        AdWrapper adWrapper = createAdWrapper(adContent.getCp(), adContent.getFlipSwitch(), adListener);
        if (adContent.getCp().equals("toutiao")) {
            ((ImageView)adWrapper.adView.findViewById(R.id.ad_logo)).setImageResource(R.drawable.tt_ad_logo_small);
            adWrapper.adView.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
        } else if (adContent.getCp().equals("evveza")) {
            ((ImageView)adWrapper.adView.findViewById(R.id.ad_logo)).setImageResource(R.drawable.evveza_ad_icon);
            adWrapper.adView.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
        }else if (adContent.getCp().equals("baidu")) {
            ((ImageView)adWrapper.adView.findViewById(R.id.ad_logo)).setImageResource(R.drawable.baidu_logo);
            adWrapper.adView.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
        }else if (adContent.getCp().equals("kedaxunfei")) {
            ((ImageView)adWrapper.adView.findViewById(R.id.ad_logo)).setImageResource(R.drawable.xunfei_logo);
            adWrapper.adView.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
        }else if (adContent.getCp().equals("kuaishou")) {
            ((ImageView)adWrapper.adView.findViewById(R.id.ad_logo)).setImageResource(R.drawable.kuaishou_logo);
            adWrapper.adView.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
        }else {
            // Any cp value not listed above hides the logo.
            adWrapper.adView.findViewById(R.id.ad_logo).setVisibility(View.GONE);
        }
        
        if ("sogou".equals(adContent.getCp())) {
            // For this one cp value, the AdContent is attached to the root view as its tag.
            adWrapper.adView.setTag(adContent);
        }

        // Front insertion, so switchAd, scanning from the end, takes the oldest ready ad first.
        adQueue.add(0, adWrapper);
        
        ReaderUtils.logInfo("AdChapterEnd", "adShowPre: placeId=" + adContent.getPlaceId()
                + " cp=" + adContent.getCp(), new Object[0]);
        
        ReaderUtils.logInfo("AdChapterEnd", "adShowPre: adTitle=" + title, new Object[0]);
        ReaderUtils.logInfo("AdChapterEnd", "adShowPre: adDesc=" + desc, new Object[0]);
        ReaderUtils.logInfo("AdChapterEnd", "adShowPre: adButtonStr=" + ctaText, new Object[0]);
        
        View[] buttons;
        // A null or empty call-to-action is replaced with a fixed default label.
        String buttonStr = TextUtils.isEmpty(ctaText) ? "查看详情" : ctaText;
        ((TextView) adWrapper.adView.findViewById(R.id.ad_title)).setText(title);
        ((TextView) adWrapper.adView.findViewById(R.id.ad_desc)).setText(desc);
        ((TextView) adWrapper.adView.findViewById(R.id.ad_button)).setText(buttonStr); // 按钮
        
        
        // The prefix test must come before the generic non-empty check below, otherwise such URLs
        // would be loaded as poster images.
        if (imageUrl != null && imageUrl.startsWith("gdt_video#")) {
            ReaderUtils.logInfo("AdChapterEnd", "adShowPre: 000", new Object[0]);
            adWrapper.adView.findViewById(R.id.gdt_media_view).setVisibility(View.VISIBLE);
            adWrapper.adView.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
            adWrapper.adView.findViewById(R.id.img_poster).setVisibility(View.GONE);
            adWrapper.adView.findViewById(R.id.video_poster).setVisibility(View.GONE);
            adWrapper.adView.findViewById(R.id.express_ad).setVisibility(View.GONE);
            
            isAdLocked = true;
            
            adWrapper.state = 2;
            buttons = new View[]{adWrapper.adView,
                    adWrapper.adView.findViewById(R.id.gdt_media_view),
                    adWrapper.adView.findViewById(R.id.ad_title),
                    adWrapper.adView.findViewById(R.id.ad_desc),
                    adWrapper.adView.findViewById(R.id.ad_button),
            };
        } else if (imageUrl != null && imageUrl.length() > 0) {
            ReaderUtils.logInfo("AdChapterEnd", "adShowPre: 111", new Object[0]);

            ImageView img_poster = adWrapper.adView.findViewById(R.id.img_poster);
            img_poster.setVisibility(View.VISIBLE);
            adWrapper.adView.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
            adWrapper.adView.findViewById(R.id.video_poster).setVisibility(View.GONE);
            adWrapper.adView.findViewById(R.id.gdt_media_view).setVisibility(View.GONE);
            adWrapper.adView.findViewById(R.id.express_ad).setVisibility(View.GONE);

            // Glide loads the image asynchronously, using the container's context.
            Glide.with(container.getContext()).load(imageUrl).into(img_poster);

            isAdLocked = true;

            adWrapper.state = 2;
            buttons = new View[]{
                    adWrapper.adView,
                    img_poster,
                    adWrapper.adView.findViewById(R.id.ad_title),
                    adWrapper.adView.findViewById(R.id.ad_desc),
                    adWrapper.adView.findViewById(R.id.ad_button),
            };
        } else if (adContent.getType() == 2) {
            // Type 2 content without an image URL hosts the supplied view inside express_ad.
            ReaderUtils.logInfo("AdChapterEnd", "adShowPre: 222", new Object[0]);
            // This field holds only the most recently bound view and is overwritten on each bind.
            this.expressView = video;
            adWrapper.adView.findViewById(R.id.video_poster).setVisibility(View.GONE);
            adWrapper.adView.findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
            adWrapper.adView.findViewById(R.id.img_poster).setVisibility(View.GONE);
            ViewGroup express_ad = adWrapper.adView.findViewById(R.id.express_ad);
            express_ad.setVisibility(View.VISIBLE);
            // Cleared first so the container holds just this ad's view.
            express_ad.removeAllViews();
            if (expressView != null) {
                express_ad.addView(expressView);
            }
            isAdLocked = true;
            
            adWrapper.state = 2;

            ReaderUtils.logInfo("AdChapterEnd", "adShowPre: adding mTTVideoView to express_ad", new Object[0]);
            
            buttons = new View[]{
                    adWrapper.adView,
                    adWrapper.adView.findViewById(R.id.ad_title),
                    adWrapper.adView.findViewById(R.id.ad_desc),
                    adWrapper.adView.findViewById(R.id.ad_button),
            };
        } else {
            // Fallback branch: the supplied view is hosted in video_poster.
            ReaderUtils.logInfo("AdChapterEnd", "adShowPre: 333", new Object[0]);
            this.expressView = video;
            adWrapper.adView.findViewById(R.id.express_ad).setVisibility(View.GONE);
            adWrapper.adView.findViewById(R.id.video_poster).setVisibility(View.VISIBLE);
            adWrapper.adView.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
            adWrapper.adView.findViewById(R.id.img_poster).setVisibility(View.GONE);

            // This overrides the logo choice made above: only the one cp value checked here keeps
            // its logo in this branch.
            if (adContent.getCp().equals("baidu")) {
                adWrapper.adView.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
            } else {
                adWrapper.adView.findViewById(R.id.ad_logo).setVisibility(View.GONE);
            }
            ((ViewGroup)adWrapper.adView.findViewById(R.id.video_poster)).removeAllViews();
            if (expressView != null) {
                ((ViewGroup)adWrapper.adView.findViewById(R.id.video_poster)).addView(expressView);
            }
            
            isAdLocked = true;
            
            adWrapper.state = 2;
            buttons = new View[]{
                    adWrapper.adView,
                    adWrapper.adView.findViewById(R.id.ad_title),
                    adWrapper.adView.findViewById(R.id.ad_desc),
                    adWrapper.adView.findViewById(R.id.ad_button),
            };
        }

        ReaderUtils.logInfo("AdChapterEnd", "adShowPre: end", new Object[0]);
        return buttons;
    }

    /**
     * The layout is chosen by cp name and inflated without a parent, so it can be added to
     * adContainer later; current colors are applied at once.
     */
    private AdWrapper createAdWrapper(String cpName, int flipSwitch, AdListener adListener) {
        int adType;
        View adLayout;
        if (cpName.equals("guangdiantong")) {
            adType = 2;
            adLayout = LayoutInflater.from(adContainer.getContext())
                    .inflate(R.layout.ad_chapter_end_gdt, null, false);

        } else {
            adType = 1;
            adLayout = LayoutInflater.from(adContainer.getContext()).inflate(
                            R.layout.ad_chapter_end_mix, null, false);
        }
        
        ReaderUtils.logInfo("AdChapterEnd", "loadAdLayout: view=" + adLayout, new Object[0]);
        
        AdWrapper ret = new AdWrapper(cpName, adType, adLayout, flipSwitch, adListener);
        applyTextColors(ret, titleColor, descColor, isNight);
        return ret;
    }

    /**
     * state is 0 on creation, 2 after bindAd and 5 after showAd.
     */
    static class AdWrapper {
        String cpName;
        View adView;
        AdListener callback;
        int state;
        
        AdWrapper(String cpName, int adType, View adView, int flipSwitch, AdListener callback) {
            this.cpName = cpName;
            this.adView = adView;
            this.state = 0;
            this.callback = callback;
        }
    }
    
}
