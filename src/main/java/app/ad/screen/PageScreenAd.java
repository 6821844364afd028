/*
 * Shows a single reading-page ad inside a host container and limits how often ads are requested.
 * The caller supplies the container with setAdContainer and then a slot id with setSlotId, which
 * starts the first request through AdLoader. The container must be set first, because inflation
 * takes its context and the loader receives it. The BaseAdView callbacks onCreateViews,
 * onCreateTextViews, onCreateExtraViews and onShow each call bind. bind inflates a
 * provider-specific layout, shows that provider's logo, picks one of four media arrangements and
 * swaps the result into the container as its only child.
 */
package app.ad.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreaderwp.R;

import com.bumptech.glide.Glide;
import ad.view.manager.AdListener;
import ad.view.manager.AdLoader;
import ad.view.manager.BaseAdView;

/**
 * 阅读页广告视图，广告类型 26
 */
public class PageScreenAd extends BaseAdView {
    /**
     * Receives each bound ad as its only child, supplies the Context used for inflation and is
     * passed to AdLoader on every request.
     */
    private volatile ViewGroup holder;
    /**
     * Cleared by hideScreen and read by the what-32 message; bind and createHolder work on local
     * variables of the same name, not on this field.
     */
    private volatile ViewHolder holder2;
    private String slotId = "";

    public PageScreenAd() {
        super(26);
    }

    /**
     * The container is set to GONE only when it is currently VISIBLE, so an INVISIBLE container
     * stays as it is. If the container has not been set yet, the exception is caught and printed.
     */
    private void hideScreen() {
        try {
            holder2 = null;
            if (holder.getVisibility() == View.VISIBLE) {
                holder.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(AdContent ad) {
        // Clearing every pending message also ends the throttle window, so a retry after a failure always
        // reaches requestAd with the window open.
        handler.removeCallbacksAndMessages(null);
        requestAd(ad);
    }

    /**
     * A pending message 1 marks a one-second window. handleMessage has no case for 1, so the
     * message exists only to be found by hasMessages. Example: calls at 0 ms and 400 ms load once;
     * a call at 1100 ms loads again.
     */
    public void requestAd(AdContent ad) {
        // 1 秒内只请求一次
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 1000);
            AdLoader.getInstance().loadAd(slotId, ad, holder);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reads the holder2 field; if hideScreen has cleared it, the resulting
                // NullPointerException is caught and printed instead of crashing the Looper.
                case 32:
                    try {
                        if (holder2.listener != null) {
                            holder2.listener.onViewBound(holder2.view);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public void setAdContainer(ViewGroup holder) {
        this.holder = holder;
    }

    /**
     * Colours the description text with a fixed, fully opaque colour. A layout without text_desc
     * gives a null view, and the exception is caught, so the colouring is best-effort.
     */
    public void applyDescColor(ViewHolder holder) {
        try {
            TextView textDesc = holder.view.findViewById(R.id.text_desc);
            textDesc.setTextColor(0xff3c3d38);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShow(AdContent ad, ViewGroup container, View nativeView) {
        // Passes empty texts and no poster or listener, so bind chooses by ad type alone: type 2
        // goes to an express slot and any other type goes to video_poster.
        bind(ad, container, "", "", "", nativeView, null, null);
    }


    static class ViewHolder {

        View view;
        AdListener listener;
        int layoutType;

        /**
         * Keeps only nativeView and listener; cp, sizeType, layoutType and flipSwitch are accepted
         * but not stored, so layoutType stays 0 until bind assigns it.
         */
        ViewHolder(String cp, int sizeType, int layoutType, View nativeView, int flipSwitch, AdListener listener) {
            this.listener = listener;
            view = nativeView;
        }
    }

    /**
     * Stores the id and then requests at once, which hands the container to AdLoader, so
     * setAdContainer should be called before this.
     */
    public void setSlotId(String slotId) {
        this.slotId = slotId;
        requestAd(null);
    }

    @Override
    public View[] onCreateViews(AdContent ad, ViewGroup container, String title, String desc, String source, View nativeView) {
        return bind(ad, container, title, desc, source, nativeView, null, null);
    }

    @Override
    public View[] onCreateTextViews(AdContent ad, ViewGroup container, String title, String desc, String source, String posterUrl) {
        return bind(ad, container, title, desc, source, null, posterUrl, null);
    }

    /**
     * "guangdiantong" and "sogou" get their own layouts with layoutType 2, and any other provider
     * gets the mix layout with 1. Inflation uses the container's context, and a null cp throws at
     * equals.
     */
    private ViewHolder createHolder(String cp, int sizeType, int flipSwitch, AdListener listener) {
        ViewHolder holder2;
        int layoutType;
        View nativeView;
        if (cp.equals("guangdiantong")) {
            nativeView = LayoutInflater.from(holder.getContext()).inflate(R.layout.ad_read_page_screen_gdt, null, false);
            layoutType = 2;
        }
        else if(cp.equals("sogou")){
            nativeView = LayoutInflater.from(holder.getContext()).inflate(R.layout.ad_read_page_screen_sogou, null, false);
            layoutType = 2;
        }
        else {
            nativeView = LayoutInflater.from(holder.getContext()).inflate(R.layout.ad_read_page_screen_mix, null, false);
            layoutType = 1;
        }
        holder2 = new ViewHolder(cp, sizeType, layoutType, nativeView, flipSwitch, listener);

        applyDescColor(holder2);

        return holder2;
    }

    @Override
    public View[] onCreateExtraViews(AdContent ad, ViewGroup container, String title, String desc, String source, String posterUrl, AdListener listener) {
        return bind(ad, container, title, desc, source, null, posterUrl, listener);
    }

    private View[] bind(AdContent ad, ViewGroup container, String title, String desc, String source, View nativeView, String posterUrl, AdListener listener) {
        ViewHolder holder2 = createHolder(ad.getCp(), ad.getSizeType(), ad.getFlipSwitch(), listener);

        // All three logo slots are hidden first, so at most one provider logo shows and providers
        // without a case show none. cp_logo is hidden again by every media branch except the
        // plain-poster one. Example: "baidu" with an image URL keeps its logo, but the same ad
        // with a "gdt_video#" poster does not.
        holder2.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
        holder2.view.findViewById(R.id.cp_xunfei_logo).setVisibility(View.GONE);
        holder2.view.findViewById(R.id.cp_sogou_logo).setVisibility(View.GONE);
        if (ad.getCp().equals("toutiao")) {
            ((ImageView) holder2.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.tt_ad_logo_small);
            holder2.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
        } else if (ad.getCp().equals("evveza")) {
            ((ImageView) holder2.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.evveza_ad_icon);
            holder2.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);

        } else if (ad.getCp().equals("baidu")) {
            ((ImageView) holder2.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.baidu_logo);
            holder2.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
        } else if (ad.getCp().equals("kedaxunfei")) {
            holder2.view.findViewById(R.id.cp_xunfei_logo).setVisibility(View.VISIBLE);
        } else if (ad.getCp().equals("sogou")) {
            holder2.view.findViewById(R.id.cp_sogou_logo).setVisibility(View.VISIBLE);
        } else if (ad.getCp().equals("kuaishou")) {
            ((ImageView) holder2.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.kuaishou_logo);
            holder2.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
        }

        // 搜狗广告把广告内容存入视图的 tag
        if ("sogou".equals(ad.getCp())){
            holder2.view.setTag(ad);
        }



        ((TextView) holder2.view.findViewById(R.id.text_title)).setText(title);
        ((TextView) holder2.view.findViewById(R.id.text_desc)).setText(desc);

        View[] views;
        // The prefix test must come before the non-empty test, because a "gdt_video#" value is
        // also non-empty and would otherwise be loaded as an image. Returns the root, the media
        // view and the button.
        if (posterUrl != null && posterUrl.startsWith("gdt_video#")) {
            holder2.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
            holder2.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
            holder2.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
            holder2.view.findViewById(R.id.gdt_media_view).setVisibility(View.VISIBLE);
            holder2.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
            holder2.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
            holder2.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
            holder2.layoutType = 2;

            views = new View[]{holder2.view, holder2.view.findViewById(R.id.gdt_media_view), holder2.view.findViewById(R.id.button)};
        } else if (posterUrl != null && posterUrl.length() > 0) {
            ImageView imgPoster = holder2.view.findViewById(R.id.img_poster);
            imgPoster.setVisibility(View.VISIBLE);
            holder2.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
            holder2.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
            holder2.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
            holder2.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
            Glide.with(container.getContext()).load(posterUrl).into(imgPoster);
            holder2.layoutType = 2;
            views = new View[]{holder2.view, imgPoster, holder2.view.findViewById(R.id.button)};
        } else {
            // Without a poster, nativeView itself is the media. Type 2 puts it into one of the
            // express slots, and any other type puts it into video_poster. Both branches return
            // only the root and the button.
            if (ad.getType() == 2) {
                holder2.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
                holder2.view.findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
                holder2.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
                holder2.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);

                ViewGroup expressAdLayout = holder2.view.findViewById(R.id.express_ad);
                ViewGroup expressBigPicAdLayout = holder2.view.findViewById(R.id.express_big_pic_ad);
                // sizeType 2 selects the big-picture slot and any other value selects the normal
                // slot. Each slot is emptied before adding, so it holds only this nativeView.
                if (ad.getSizeType() == 2) {
                    expressAdLayout.setVisibility(View.GONE);
                    expressBigPicAdLayout.setVisibility(View.VISIBLE);
                    expressBigPicAdLayout.removeAllViews();
                    expressBigPicAdLayout.addView(nativeView);
                } else {
                    expressBigPicAdLayout.setVisibility(View.GONE);
                    expressAdLayout.setVisibility(View.VISIBLE);
                    expressAdLayout.removeAllViews();
                    expressAdLayout.addView(nativeView);
                }
                holder2.layoutType = 2;
                views = new View[]{holder2.view, holder2.view.findViewById(R.id.button)};
            } else {

                holder2.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
                holder2.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
                holder2.view.findViewById(R.id.video_poster).setVisibility(View.VISIBLE);
                holder2.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
                holder2.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
                holder2.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                ((ViewGroup)holder2.view.findViewById(R.id.video_poster)).removeAllViews();
                ((ViewGroup)holder2.view.findViewById(R.id.video_poster)).addView(nativeView);

                holder2.layoutType = 2;
                views = new View[]{holder2.view, holder2.view.findViewById(R.id.button)};
            }
        }
        // Clearing the container leaves exactly one ad root after each bind. Visibility is
        // restored because hideScreen may have set it to GONE.
        container.removeAllViews();
        container.addView(holder2.view);
        container.setVisibility(View.VISIBLE);
        return views;
    }

    @Override
    public void onAttach(Context context, AdContent ad) {
        // Only site id 14 hides the container; ads from other sites leave it unchanged.
        if (ad.getSiteId() == 14) {
            hideScreen();
        }
    }

    @Override
    public void onDisplay(AdContent ad, ViewGroup container, View adView) {

    }

    @Override
    public AdSize measure(AdContent adContent, ViewGroup parent) {
        // Each axis falls back on its own: width 0 and height 500 give 690×500, and width 720 and
        // height -1 give 720×338.
        int imgWidth = adContent.getWidth() > 0 ? adContent.getWidth() : 690;
        int imgHeight = adContent.getHeight() > 0 ? adContent.getHeight() : 338;
        AdSize adSize = new AdSize(imgWidth, imgHeight);
        return adSize;
    }
}
