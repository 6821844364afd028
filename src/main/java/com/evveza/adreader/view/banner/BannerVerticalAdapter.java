/*
 * Supplies the vertical banner pages for BannerPager from second-group recommendation items,
 * showing each title and icon. bindViewHolder gets a data index already mapped by the loop
 * adapter, while the click listener maps the holder's loop position itself, reports the click with
 * the book id, then opens the native detail screen for a book-detail path or a web view for any
 * other link.
 */
package com.evveza.adreader.view.banner;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreaderwp.R;

import com.bumptech.glide.Glide;
import lib.app.core.common.stats.StatsReporter;
import ad.request.AdUrlHelper;

import java.util.ArrayList;
import java.util.List;

public class BannerVerticalAdapter extends BannerPager.BaseBannerAdapter<BannerPager.BannerViewHolder> {

    Context context;
    List<BookShelfRecommend.SecondGroupBean.SecondGroupItem> items = new ArrayList<>();

    public BannerVerticalAdapter(Context context){
        this.context = context;
    }

    /**
     * Copies into the adapter's own list, so null or empty clears it; nothing is notified, so the
     * pager must be refreshed afterwards.
     */
    public void setItems(List<BookShelfRecommend.SecondGroupBean.SecondGroupItem> items) {
        this.items.clear();
        if (items ==null || items.isEmpty()) return;
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BannerPager.BannerViewHolder createViewHolder(ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.banner_vertical_item, parent, false);
        final BannerPager.BannerViewHolder viewHolder = new BannerPager.BannerViewHolder(v);
        // A freshly created holder is not bound yet, so this logs NO_POSITION, which is -1.
        DebugLog.logDebugDefault("getAdapterPosition:"+viewHolder.getAdapterPosition());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取item的nowPosition
                final int position = viewHolder.getAdapterPosition();
                //获取item的实际数据position
                final int realPosition = getRealPosition(position);

                //点击的时候判断show edit menu是否弹出，若弹出不做操作
                if (EvveZaApplication.isEditMenuShow) {
                    return;
                }
                // The event carries the book id and the data index as text, e.g. "2" for the third
                // item.
                StatsReporter.reportEvent(context,"101","click", items.get(realPosition).getBookId(),
                        realPosition + "");
                String url = items.get(realPosition).getJumpUrl();
                Uri uri = Uri.parse(url);
                String urlPath = uri.getPath();
                if ("/bookStore/bookDetail".equals(urlPath)){
                    BookDetailActivity.startActivityFromUrl(context,url);
                }else {
                    // Only links without "http" anywhere are treated as relative and given the
                    // fixed site prefix before AdUrlHelper builds the final URL.
                    if (!items.get(realPosition).getJumpUrl().contains("http")) {
                        url = "https://books.example" + url;
                    }
                    // The cast requires the adapter's context to be an Activity.
                    WebViewActivity.showAndSetStatusBarColor((Activity) context,AdUrlHelper.buildUrl(context,url),"closed","","3B3B3B");
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void bindViewHolder(BannerPager.BannerViewHolder holder, final int position) {
        Log.i("you", "BannerVerticalAdapter onBindViewHolder "+position);
        // position is already a data index from 0 to getCount() - 1.
        BookShelfRecommend.SecondGroupBean.SecondGroupItem lianxu = items.get(position);
        ImageView bannerIcon = (ImageView) holder.findView(R.id.iv_book_pic);
        TextView bannerTitle = (TextView) holder.findView(R.id.tv_intro);
        bannerTitle.setText(lianxu.getTitle());
        // With a null or empty icon URL no load starts, so the ImageView keeps whatever drawable
        // it already had.
        if (lianxu.getIconUrl()!=null && lianxu.getIconUrl().length()>0)
            Glide.with(context)
                    .load(lianxu.getIconUrl())
                    .into(bannerIcon);

    }
}
