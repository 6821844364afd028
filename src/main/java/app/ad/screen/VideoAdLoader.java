/*
 * Requests a video ad for the slot given at construction. load remembers the request details and
 * asks the shared AdLoader, and each onFailure repeats the request with the same details and the
 * failed content. onLoad and onAttach act only on content whose site id matches this slot: they
 * set static flags on WebViewHost and unregister, and onAttach also notifies the listener set by
 * setListener.
 */
package app.ad.screen;

import android.content.Context;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.view.webview.WebViewHost;

import ad.view.manager.AdLoader;
import ad.view.manager.BaseAdView;

public class VideoAdLoader extends BaseAdView {

    private String placeId;
    private String title;
    private int bookId;
    private int chapterId;
    private String extra;
    private VideoCompletionListener listener;

    public VideoAdLoader(int slotId) {
        super(slotId);
    }

    // 加载广告
    public void load(String placeId, String title, int bookId, int chapterId,String extra){
         this.placeId = placeId;
         this.title = title;
         this.bookId = bookId;
         this.chapterId = chapterId;
         this.extra  = extra;
        AdLoader.getInstance().loadVideoAd(slotId,null,placeId,title,bookId,chapterId,extra);
    }

    @Override
    public void onFailure(AdContent source) {
        AdLoader.getInstance().loadVideoAd(slotId, source, placeId, title,bookId,chapterId,extra);
    }

    @Override
    public AdSize measure(AdContent content, ViewGroup container) {
        // Sizes come from the content, with 690 and 338 used for any width or height that is not
        // positive.
        int width = content.getWidth() > 0 ? content.getWidth() : 690;
        int height = content.getHeight() > 0 ? content.getHeight() : 338;
        return new AdSize(width, height);
    }

    @Override
    public void onAttach(Context context, AdContent content) {
        // Content for other slots is ignored; the flag is set and unregister runs before the
        // listener is told, and a null listener is skipped.
        if (content.getSiteId() == slotId){
            WebViewHost.videoAdCompleted = true;
            unregister();
            if (listener != null){
                listener.onVideoCompleted(context,content);
            }
        }
    }

    @Override
    public void onLoad(AdContent bean) {
        if (bean.getSiteId() == slotId){
            WebViewHost.videoAdLoaded = true;
            unregister();
        }
    }

    public void setListener(VideoCompletionListener listener) {
        this.listener = listener;
    }
}
