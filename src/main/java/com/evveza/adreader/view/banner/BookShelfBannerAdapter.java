/*
 * Supplies bookshelf recommendation items to a BannerPager. setBooks copies the list, and
 * bindViewHolder fills cover, name, intro, tag icon and red-packet marker for a position.
 * createViewHolder inflates banner_item2 with a click handler that maps the pager position to a
 * list index and reports it. Depending on the item's jump URL path, it then opens either the book
 * detail screen or a generic link. Show events are recorded only when a BannerStateListener is set
 * and reports the banner as not hidden.
 */
package com.evveza.adreader.view.banner;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.ShelfReporter;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.BannerStateListener;

import java.util.ArrayList;
import java.util.List;

public class BookShelfBannerAdapter  extends BannerPager.BaseBannerAdapter<BannerPager.BannerViewHolder> {

    /**
     * The adapter's own list, refilled in place by setBooks and indexed on bind and click.
     */
    List<BookShelfRecommend.FirstGroupBean.FirstGroupItem> books = new ArrayList<>();
    Context context;
    /**
     * Optional; when null, binding records no show events.
     */
    private BannerStateListener listener;

    public BookShelfBannerAdapter(Context context) {
        this.context = context;
    }

    public void setListener(BannerStateListener listener) {
        this.listener = listener;
    }

    public void setBooks(List<BookShelfRecommend.FirstGroupBean.FirstGroupItem> books) {
        // Clears first, so a null or empty argument leaves the banner with a count of 0.
        this.books.clear();
        if (books != null && !books.isEmpty()) {
            this.books.addAll(books);
        }
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public void bindViewHolder(BannerPager.BannerViewHolder holder, int position) {
        BookShelfRecommend.FirstGroupBean.FirstGroupItem bean = books.get(position);
        // A show event is recorded on every bind while the banner is not hidden, so rebinding the
        // same item records it again.
        if (listener != null) {
            if (!listener.isHidden()) {
                BiEventRecorder.getInstance().record("20-1-1", "show",
                        BiEventRecorder.getInstance().itemParams(bean.getBookId(), "20", ""));
            }
        }
        ImageView imgPic = (ImageView) holder.findView(R.id.iv_book_pic);
        TextView tvIntro = (TextView) holder.findView(R.id.tv_intro);
        TextView tvName = (TextView) holder.findView(R.id.tv_book_name);
        ImageView tvTag = (ImageView) holder.findView(R.id.iv_tag);
        ImageView redPacket = (ImageView) holder.findView(R.id.rl_bn_red_packet);
        // Reset before the check because holders are reused; without it a marker bound for another
        // book could remain visible.
        redPacket.setVisibility(View.GONE);
        if (RedPacketManager.getInstance().hasRedPacket(bean.getBookId())) {
            redPacket.setVisibility(View.VISIBLE);
        }
        tvIntro.setText(bean.getBookIntro());
        tvName.setText(bean.getBookName());
        Glide.with(context).load(bean.getBookCover()).into(imgPic);
        // isEmpty also covers a null icon URL, which hides the tag instead of loading it.
        if (TextUtils.isEmpty(bean.getIconUrl())) {
            tvTag.setVisibility(View.GONE);
        } else {
            tvTag.setVisibility(View.VISIBLE);
            Glide.with(context).load(bean.getIconUrl()).into(tvTag);
        }
    }

    @Override
    public BannerPager.BannerViewHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflaster = LayoutInflater.from(context);
        View v = mInflaster.inflate(R.layout.banner_item2, parent, false);
        BannerPager.BannerViewHolder viewHolder = new BannerPager.BannerViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewHolder.getAdapterPosition();
                // getRealPosition converts the holder position into the index used on books.
                final int valueInArea = getRealPosition(pos);
                // Taps are ignored while the edit menu is shown; the position is computed first
                // but nothing is reported or opened.
                if(EvveZaApplication.isEditMenuShow) {
                    return;
                }
                int bookID = books.get(valueInArea).getBookId();

                // Reports the list index as a string, so the third book gives "2".
                ShelfReporter.reportRecommend(context, "100", "click", bookID, valueInArea + "");

                String url = books.get(valueInArea).getJumpUrl();
                Uri uri = Uri.parse(url);
                // The trace string is built for both destinations, but only the detail path also
                // records the click event.
                String extStaticInArea = BiEventRecorder.getInstance().extendTrace("20", "20-1-1", bookID + "");
                // Only an exact path match opens BookDetailActivity; any other URL goes to
                // CommonUtils.openLink, which needs the adapter's context to be an Activity.
                if ("/bookStore/bookDetail".equals(uri.getPath())) {
                    BiEventRecorder.getInstance().record("20-1-1", "click",
                            BiEventRecorder.getInstance().itemParams(bookID, "20", ""));
                    BookDetailActivity.startActivityFromUrl(context, url, extStaticInArea);

                } else {
                    CommonUtils.openLink((Activity) context, url, "", extStaticInArea);
                }

            }
        });
        return viewHolder;
    }
}
