/*
 * Shows an ad in a bookshelf cover slot. load asks the shared AdLoader for an ad in the given
 * container, and each onFailure asks again with the failed content and the same container. The
 * view callbacks inflate one of two layouts and fill in a title, an icon and an image, media view
 * or video, then hand the result to the CoverAdListener through display. adView, container and
 * adListener are shared between calls. Only onCreateExtraViews keeps an AdListener, and notifyShow
 * later tells it about adView, either at once or after 300 ms through the handler.
 */
package app.ad.screen;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreaderwp.R;

import ad.view.manager.AdEventListener;
import ad.view.manager.AdListener;
import ad.view.manager.AdLoader;
import ad.view.manager.BaseAdView;

public class BookShelfCover extends BaseAdView {

    /**
     * Passes 11 to BaseAdView; coverListener must not be null, because onShow and all three
     * onCreate callbacks call display on it without a check.
     */
    public BookShelfCover(CoverAdListener coverListener) {
        super(11);
        this.coverListener = coverListener;

    }

    /**
     * Receives each finished view; its adListener argument can be non-null only when the call
     * comes from onCreateExtraViews.
     */
    public interface CoverAdListener extends AdEventListener {
        void display(AdContent bean, ViewGroup container, View adview, AdListener adListener);
    }


    private CoverAdListener coverListener;
    /**
     * Set only by onCreateExtraViews and cleared by onShow, onCreateTextViews and onCreateViews,
     * so notifyShow and the handler report only after an extra-views build.
     */
    private AdListener adListener;
    /**
     * Kept from load so that onFailure retries into the same container; it is null until load
     * runs.
     */
    private ViewGroup container;
    private View adView;

    public void load(ViewGroup container) {
        this.container = container;
        ReaderUtils.logInfo("AdBookShelfCover", "load: AdBookShelfCover");
        AdLoader.getInstance().loadBookShelfCoverAd(null, container);
    }

    @Override
    public void onFailure(AdContent bean) {
        DebugLog.logDebugDefault(bean.getCp() + "->" + "加载失败, 继续尝试");
        // Each failure starts another attempt, and this class keeps no count or limit of attempts.
        AdLoader.getInstance().loadBookShelfCoverAd(bean, container);
    }

    @Override
    public void onShow(AdContent source, ViewGroup parent, View adView) {
        ReaderUtils.logInfo("AdBookShelfCover", "adShowPre: " + source.getCp()+" adView="+adView);
        // Keeps the shown view but clears adListener, so a later notifyShow has no listener to
        // report to.
        this.adView = adView;
        adListener = null;
        coverListener.display(source, parent, adView, null);
    }

    @Override
    public AdSize measure(AdContent content, ViewGroup container) {
        int width = container.getWidth();
        // Example: a 1080 px container gives itemOffset 135, 135/3 is 45, and itemWidth is (1080 -
        // 270)/3 = 270 px; at density 3, px2dp gives 90 and the height is (int)(90*4.95/3) = 148.
        // A zero width gives 0, so the fallback of 108 applies and the height is 178.
        int itemOffset = width/8;
        int itemWidth = (width - 6*(itemOffset/3))/3;
        // When ConvertUtils.px2dp(itemWidth) is not positive, 108 is used instead.
        itemWidth = ConvertUtils.px2dp(itemWidth)>0?ConvertUtils.px2dp(itemWidth):108;
        int height = (int)(itemWidth*4.95/3);
        return new AdSize(itemWidth, height);
    }

    private View createLayout(String adCp, ViewGroup parent) {
        View root;
        // cp must not be null, because equals is called on it; one cp value gets its own layout
        // and every other value gets the mixed one.
        if (adCp.equals("guangdiantong")) {
            ReaderUtils.logInfo("AdBookShelfCover", "loadLayout: adCp=" + adCp);
            root  = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_bookshelf_cover_gdt, parent, false);
        }else {
            ReaderUtils.logInfo("AdBookShelfCover", "loadLayout: ------ adCp=" + adCp);
            root  = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_bookshelf_cover_mix, parent, false);
        }
        return root;
    }


    @Override
    // list: ad_bookshelf_cover_mix  gdt ad_bookshelf_cover_gdt
    public View[] onCreateExtraViews(AdContent source, ViewGroup parent, String title, String desc, String logo, String image, AdListener adListener) {
        ReaderUtils.logInfo("AdBookShelfCover", "adShowPre: "+adListener);
        View root = createLayout(source.getCp(),parent);
        TextView titleView = root.findViewById(R.id.ad_title);
        titleView.setText(title);
        ImageView cpIcon = root.findViewById(R.id.ad_icon_cp);
        // Four cp values get their own corner icon, and one of them also replaces the title set
        // above; any other cp leaves the icon as the layout defines it.
        if ("kedaxunfei".equals(source.getCp())) {
            titleView.setText("voiceAds广告");
            cpIcon.setImageResource(R.drawable.xunfei_logo);
            cpIcon.setVisibility(View.VISIBLE);
        } else if ("toutiao".equals(source.getCp())) {
            cpIcon.setImageResource(R.drawable.tt_ad_logo_small);
            cpIcon.setVisibility(View.VISIBLE);

        } else if ("baidu".equals(source.getCp())) {
            cpIcon.setImageResource(R.drawable.baidu_logo);
            cpIcon.setVisibility(View.VISIBLE);

        } else if ("kuaishou".equals(source.getCp())) {
            cpIcon.setImageResource(R.drawable.kuaishou_logo);
            cpIcon.setVisibility(View.VISIBLE);
        }

        View[] views;
        // An image string that starts with gdt_video# selects the media view; hiding the cp icon
        // here overrides any icon made visible above.
        if (image != null && image.startsWith("gdt_video#")) {
            root.findViewById(R.id.gdt_media_view).setVisibility(View.VISIBLE);
            root.findViewById(R.id.video_poster).setVisibility(View.GONE);
            root.findViewById(R.id.image_poster).setVisibility(View.GONE);
            root.findViewById(R.id.ad_icon_cp).setVisibility(View.GONE);
            // The first element is always the root; the second is the media view in this branch or
            // the image view in the other.
            views = new View[]{
                    root,
                    root.findViewById(R.id.gdt_media_view)
            };
        }else{
            ImageView centerImage = root.findViewById(R.id.image_poster);
            Glide.with(parent.getContext())
                    .load(image)
                    .into(centerImage);
            views = new View[]{
                    root,
                    centerImage
            };
           
        }
        // The only place where adListener is stored, so that notifyShow can later pass root to its
        // onViewBound.
        this.adListener = adListener;
        adView = root;
        coverListener.display(source, parent, root, adListener);
        return views;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View[] onCreateTextViews(AdContent source, ViewGroup parent, String title, String desc, String logo, String image) {
        // Builds the same layout as onCreateExtraViews, but in the image case it returns only
        // root, and it clears adListener so notifyShow does nothing afterwards.
        View root = createLayout(source.getCp(),parent);
        TextView titleView = root.findViewById(R.id.ad_title);
        titleView.setText(title);
        ImageView cpIcon = root.findViewById(R.id.ad_icon_cp);
        if ("kedaxunfei".equals(source.getCp())) {
            titleView.setText("voiceAds广告");
            cpIcon.setImageResource(R.drawable.xunfei_logo);
            cpIcon.setVisibility(View.VISIBLE);
        } else if ("toutiao".equals(source.getCp())) {
            cpIcon.setImageResource(R.drawable.tt_ad_logo_small);
            cpIcon.setVisibility(View.VISIBLE);

        } else if ("baidu".equals(source.getCp())) {
            cpIcon.setImageResource(R.drawable.baidu_logo);
            cpIcon.setVisibility(View.VISIBLE);

        } else if ("kuaishou".equals(source.getCp())) {
            cpIcon.setImageResource(R.drawable.kuaishou_logo);
            cpIcon.setVisibility(View.VISIBLE);
        }

        View[] views;
        if (image != null && image.startsWith("gdt_video#")) {
            root.findViewById(R.id.gdt_media_view).setVisibility(View.VISIBLE);
            root.findViewById(R.id.video_poster).setVisibility(View.GONE);
            root.findViewById(R.id.image_poster).setVisibility(View.GONE);
            root.findViewById(R.id.ad_icon_cp).setVisibility(View.GONE);
            views = new View[]{
                    root,
                    root.findViewById(R.id.gdt_media_view)
            };
        }else{
            ImageView centerImage = root.findViewById(R.id.image_poster);
            Glide.with(parent.getContext())
                    .load(image)
                    .into(centerImage);
            views = new View[]{root};
        }
        adListener = null;
        adView = root;
        coverListener.display(source, parent, root, null);
        return views;
    }

    @Override
    public View[] onCreateViews(AdContent source, ViewGroup parent, String title, String desc, String logo, View video) {
        View root = createLayout(source.getCp(),parent);
        TextView titleView = root.findViewById(R.id.ad_title);
        if ("kedaxunfei".equals(source.getCp())) {
            titleView.setText("voiceAds广告");
        }else{
            titleView.setText(title);
        }
        // The given video replaces whatever video_poster held, while the image poster and media
        // view are hidden; this variant sets no cp icon.
        root.findViewById(R.id.video_poster).setVisibility(View.VISIBLE);
        root.findViewById(R.id.image_poster).setVisibility(View.GONE);
        root.findViewById(R.id.gdt_media_view).setVisibility(View.GONE);
        ((ViewGroup) root.findViewById(R.id.video_poster)).removeAllViews();
        ((ViewGroup) root.findViewById(R.id.video_poster)).addView(video);
        adListener = null;
        adView = root;
        coverListener.display(source, parent, root, null);
        return new View[]{root};
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Matches the what value that notifyShow uses for its delayed message; any other
            // message is ignored.
            if (msg.what == 32){
                try {
                    ReaderUtils.logInfo("AdBookShelfCover", "notify ad showing cp="+msg.obj);
                    // adListener is checked again because it may have been cleared during the 300
                    // ms delay. Exceptions from onViewBound are caught and printed.
                    if (adListener != null){
                        adListener.onViewBound(adView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onDisplay(AdContent source, ViewGroup parent, View adView) {
    }


    /**
     * Does nothing when no listener is stored; for one cp value the report waits 300 ms on the
     * handler, and for every other value onViewBound runs at once on the calling thread.
     */
    public void notifyShow(String cp){
        if (adListener != null){
            if ("kedaxunfei".equals(cp)){
                Message message = new Message();
                message.what = 32;
                message.obj = cp;
                handler.sendMessageDelayed(message,300);
            }else{
                adListener.onViewBound(adView);
            }
        }

}
}
