/*
 * Shows a text header ad. load asks the shared AdLoader to fill the given container. onDisplay
 * makes the container visible, puts the content's app key in the title and sets a click action
 * chosen from the content's place id.
 */
package app.ad.screen;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreaderwp.R;

import ad.view.manager.AdLoader;
import ad.view.manager.BaseAdView;

public class HeaderAd extends BaseAdView {
    public HeaderAd() {
        super(13);
    }

    // 加载广告 将广告布局作为参数传进来
    public void load(ViewGroup container) {
        AdLoader.getInstance().loadHeaderAd(container);
        // The title view must exist inside the passed container, because the result of
        // findViewById is used without a null check.
        container.findViewById(R.id.gridview_header_title).setSelected(true);
    }

    @Override
    public void onDisplay(AdContent bean, ViewGroup container, View adView) {
        container.setVisibility(View.VISIBLE);
        ((TextView) container.findViewById(R.id.gridview_header_title)).setText(bean.getAppKey());
        container.setOnClickListener(v -> {
            String placeId = bean.getPlaceId();
            // A place id whose path is /bookStore/bookDetail, such as one ending in
            // /bookStore/bookDetail?id=5, opens the book detail page; any other path opens the web
            // view, which needs the container's context to be an Activity.
            Uri uri = Uri.parse(placeId);
            String path = uri.getPath();
            if ("/bookStore/bookDetail".equals(path)) {
                BookDetailActivity.startActivityFromUrl(container.getContext(), placeId);
            } else {
                WebViewActivity.show((Activity) container.getContext(), bean.getPlaceId(), "closed", "");
            }
        });

    }
}
