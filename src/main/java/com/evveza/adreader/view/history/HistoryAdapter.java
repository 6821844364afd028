/*
 * Adapts a read-history list for a ListView using recycled rows, and marks each row by whether its
 * book id is in a set built from the shelf list. Every row button shares one click listener, the
 * adapter itself, which forwards the button view to ItemClickListener; the receiver reads the
 * position from the view's tag. setData rebuilds the id set and swaps the history list, and
 * getView reads both.
 */
package com.evveza.adreader.view.history;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreaderwp.R;

import app.landevex.BookCoverCache;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the read history: cover, name, author and one button, "去阅读" for a book on the shelf,
 * "加书架" for one that is not. The button's tag is the row's position in the history list.
 */
public class HistoryAdapter extends BaseAdapter implements View.OnClickListener {

    public interface ItemClickListener {
        void click(View view);
    }

    private final Context context;
    private final ItemClickListener listener;
    private List<BookReadHistoryItem> historyItems;
    /**
     * Only ids are kept, so each row needs one hash lookup instead of a scan of the shelf list;
     * duplicate ids collapse into one.
     */
    private final Set<Integer> shelfBookIds = new HashSet<>();

    public HistoryAdapter(Context context, List<BookShelfItem> shelfItems, List<BookReadHistoryItem> historyItems,
                          ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        setData(shelfItems, historyItems);
    }

    /**
     * Takes both lists by reference; the caller calls notifyDataSetChanged.
     */
    public void setData(List<BookShelfItem> shelfItems, List<BookReadHistoryItem> historyItems) {
        this.historyItems = historyItems;
        // The set is cleared before it is refilled, so a book removed from the shelf loses its
        // mark; a null shelf list leaves the set empty and every row shows 加书架.
        shelfBookIds.clear();
        if (shelfItems != null) {
            for (BookShelfItem item : shelfItems) {
                shelfBookIds.add(item.getBookId());
            }
        }
    }

    @Override
    public int getCount() {
        return historyItems == null ? 0 : historyItems.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check is needed here: a null history list gives a count of 0, so no position is
        // asked for.
        return historyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows are inserted or removed
        // above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cloudy_bookshelf_list_item, parent, false);
            holder = new ViewHolder();
            holder.cover = convertView.findViewById(R.id.iv_cover);
            holder.bookName = convertView.findViewById(R.id.tv_book_name);
            holder.author = convertView.findViewById(R.id.tv_author);
            holder.actionButton = convertView.findViewById(R.id.button);
            // These two views are hidden only when the row is created; recycled rows keep them
            // hidden because no branch shows them again.
            convertView.findViewById(R.id.tv_already_on_bookshelf).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_select_icon).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BookReadHistoryItem item = historyItems.get(position);
        holder.bookName.setText(item.getBookName());
        holder.author.setText(item.getAuthor());
        // The tag and listener are set again on every bind, since a recycled button still holds
        // the previous row's position.
        holder.actionButton.setTag(position);
        holder.actionButton.setOnClickListener(this);
        // Both branches set the background, text and colour, so a recycled row never keeps the
        // look of the other state.
        if (shelfBookIds.contains(item.getBookId())) {
            holder.actionButton.setBackgroundResource(R.drawable.bg_red_line_button_15);
            holder.actionButton.setText("去阅读");
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.topTextColor));
        } else {
            holder.actionButton.setBackgroundResource(R.drawable.bg_red_rectangle_button_15);
            holder.actionButton.setText("加书架");
            holder.actionButton.setTextColor(Color.WHITE);
        }

        // A cover cached on the device comes first, the book's cover address otherwise.
        File cover = BookCoverCache.getCoverFile(context, item.getBookId());
        // getCoverFile may return null; both null and a file that no longer exists fall back to
        // the value from getBookCover.
        Object model = cover != null && cover.exists() ? cover : item.getBookCover();
        // The placeholder shows while the image loads, and Glide replaces any earlier request on
        // the recycled ImageView.
        Glide.with(context).load(model).apply(new RequestOptions().placeholder(R.drawable.default_cover)).into(holder.cover);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped when there is no listener.
        if (listener != null) {
            listener.click(view);
        }
    }

    private static class ViewHolder {
        ImageView cover;
        TextView bookName;
        TextView author;
        Button actionButton;
    }
}
