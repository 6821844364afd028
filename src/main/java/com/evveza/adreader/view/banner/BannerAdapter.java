/*
 * Supplies the horizontal shelf banner pages for BannerPager from first-group recommendation
 * items, binding each cover, intro and name. bindViewHolder receives a data index already mapped
 * by the loop adapter, while the click listener maps the holder's loop position itself before
 * reporting the click and opening either the native book detail screen or a web view.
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
import com.evveza.adreaderwp.R;

import com.bumptech.glide.Glide;
import lib.app.core.common.stats.StatsReporter;
import ad.request.AdUrlHelper;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends BannerPager.BaseBannerAdapter<BannerPager.BannerViewHolder> {

    Context context;
    List<BookShelfRecommend.FirstGroupBean.FirstGroupItem> books = new ArrayList<>();

    public BannerAdapter(Context context){
        this.context = context;
    }

    /**
     * Copies into the adapter's own list, so a null or empty argument leaves the banner empty;
     * nothing is notified here, so the pager must be refreshed or given this adapter again for the
     * change to show.
     */
    public void setBooks(List<BookShelfRecommend.FirstGroupBean.FirstGroupItem> books) {
        this.books.clear();
        if (books ==null || books.isEmpty()) return;
        this.books.addAll(books);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public BannerPager.BannerViewHolder createViewHolder(ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.banner_item2, parent, false);
        final BannerPager.BannerViewHolder viewHolder = new BannerPager.BannerViewHolder(v);
        v.setOnClickListener(view -> {
            // The holder sits at a loop position, e.g. with 5 books loop positions 3 and 8 both
            // map to book 0, so the index is read at click time and mapped through
            // getRealPosition.
            int position = viewHolder.getAdapterPosition();
            final int realPosition = getRealPosition(position);

            // Clicks do nothing while the shelf edit menu is showing.
            if (EvveZaApplication.isEditMenuShow) {
                return;
            }
            // The event carries the book id and the data index as text.
            StatsReporter.reportEvent(context,"100","click", books.get(realPosition).getBookId(),
                    realPosition + "");
            String url = books.get(realPosition).getJumpUrl();
            Uri uri = Uri.parse(url);
            String urlPath = uri.getPath();
            // Only an exact path match opens the native detail screen; any other link goes to the
            // web view.
            if ("/bookStore/bookDetail".equals(urlPath)) {
                BookDetailActivity.startActivityFromUrl(context, url);
            } else {
                // A jump link with no "http" anywhere in it is treated as relative and gets the
                // fixed site prefix before AdUrlHelper builds the final URL.
                if (!books.get(realPosition).getJumpUrl().contains("http")) {
                    url = "https://books.example" + url;
                }
                // The cast requires the adapter's context to be an Activity.
                WebViewActivity.showAndSetStatusBarColor((Activity) context, AdUrlHelper.buildUrl(context, url),
                        "closed", "", "3B3B3B");
            }

        });
        return viewHolder;
    }

    @Override
    public void bindViewHolder(BannerPager.BannerViewHolder holder, final int position) {
        Log.i("you", "BannerAdapter onBindViewHolder "+position);
        final BookShelfRecommend.FirstGroupBean.FirstGroupItem o = books.get(position);
        ImageView bannerIcon = (ImageView) holder.findView(R.id.iv_book_pic);
        TextView bannerTitle = (TextView) holder.findView(R.id.tv_intro);
        TextView bannerBookName = (TextView) holder.findView(R.id.tv_book_name);

        bannerTitle.setText(o.getBookIntro());
        bannerBookName.setText(o.getBookName());
        Glide.with(context)
                .load(o.getBookCover())
                .into(bannerIcon);

    }
}
