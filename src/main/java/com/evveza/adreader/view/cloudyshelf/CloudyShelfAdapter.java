/*
 * Adapter for a list of cloud-shelf books that marks each row by whether its book ID is also on
 * the local shelf. The constructor and replaceBooks index the local shelf items by book ID into
 * shelfBooks. getView reads that map and the selection state to draw a row either in select mode,
 * with a check icon and an on-shelf label, or in normal mode, with a read or add button.
 * prependBooks and appendBooks drop incoming books whose IDs are already listed, then add the rest
 * and refresh. Each row button's click is passed to ItemClickListener, and the button's tag holds
 * the row position.
 */
package com.evveza.adreader.view.cloudyshelf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.view.RoundCornerCoverView;
import com.evveza.adreaderwp.R;

import app.landevex.BookCoverCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云书架书籍列表适配器.
 */
public class CloudyShelfAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    // 本地书架
    private List<BookShelfItem> shelfItems;
    private ItemClickListener listener;
    /**
     * Book IDs chosen in select mode, kept by reference from setSelection; getView reads it only
     * while selectMode is true.
     */
    private List<Integer> selectedIds;
    private boolean selectMode = false;
    /**
     * List that is shown and mutated in place by prependBooks and appendBooks, so it must support
     * addAll.
     */
    private List<QueryCloudyShelfBean.ListBean> books;
    // 格式转化的本地书架
    private Map<Integer, BookShelfItem> shelfBooks = new HashMap<>();

    public interface ItemClickListener {
        void click(View view);
    }

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param listeners 监听器
     */
    public CloudyShelfAdapter(Context context, List<BookShelfItem> shelfItems,
                              List<QueryCloudyShelfBean.ListBean> books, final ItemClickListener listeners) {
        this.context = context;
        this.shelfItems = shelfItems;
        this.listener = listeners;
        this.books = books;

        // Shelf items that share a book ID collapse to one entry, and the later item wins.
        if(shelfItems != null && shelfItems.size() > 0){
            for (int i = 0; i < shelfItems.size(); i++) {
                BookShelfItem bookShelf = shelfItems.get(i);
                shelfBooks.put(bookShelf.getBookId(), bookShelf);
            }
        }
    }

    /**
     * True only for a non-null list with at least one element.
     */
    public static boolean isNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list for the new mode to
     * show.
     */
    public void setSelection(List<Integer> selectedIds, boolean selectMode) {
        this.selectedIds = selectedIds;
        this.selectMode = selectMode;
    }

    /**
     * Example: shown IDs [1,2] and incoming [2,3] give [3,1,2] and a refresh; incoming [1,2] shows
     * the up-to-date toast and changes nothing.
     */
    public List<QueryCloudyShelfBean.ListBean> prependBooks(List<QueryCloudyShelfBean.ListBean> books1) {
        List<QueryCloudyShelfBean.ListBean> filteredBooks = filterNewBooks(books1);
        if (isNotEmpty(filteredBooks)) {
            books.addAll(0, filteredBooks);
            notifyDataSetChanged();
        } else {
            Toast.makeText(context, "当前已经是最新数据", Toast.LENGTH_SHORT).show();
        }
        return books;
    }

    /**
     * Returns an empty list unless both the incoming and the current lists are non-empty. Books
     * are matched by ID only, and repeats inside books1 are not removed. Example: current [5,6]
     * and books1 [6,7,7] give [7,7].
     */
    public List<QueryCloudyShelfBean.ListBean> filterNewBooks(List<QueryCloudyShelfBean.ListBean> books1) {
        List<QueryCloudyShelfBean.ListBean> result = new ArrayList<>();
        if (isNotEmpty(books1) && isNotEmpty(books)) {
            List<Integer> bookIds = new ArrayList<>();
            for (QueryCloudyShelfBean.ListBean book : books) {
                bookIds.add(book.getBookId());
            }

            for (int i = 0; i < books1.size(); i++) {
                QueryCloudyShelfBean.ListBean book1 = books1.get(i);
                if (!bookIds.contains(book1.getBookId())) {
                    result.add(book1);
                }
            }

        }
        return result;
    }

    @Override
    public int getCount() {
        // Null-safe, so a null books list shows an empty list instead of failing.
        return books != null ? books.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return books.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the ID, so IDs shift when books are prepended.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates and caches child views only for a new row; recycled rows reuse the ViewHolder
        // stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.cloudy_bookshelf_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.bookName = convertView.findViewById(R.id.tv_book_name);
            viewHolder.author = convertView.findViewById(R.id.tv_author);
            viewHolder.actionButton = convertView.findViewById(R.id.button);
            viewHolder.cover =  convertView.findViewById(R.id.iv_cover);
            viewHolder.selectIcon = convertView.findViewById(R.id.iv_select_icon);
            viewHolder.onShelfLabel = convertView.findViewById(R.id.tv_already_on_bookshelf);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try{
            // Listener and tag are reset on every bind because a recycled row may have held
            // another position; the click handler reads the position back from the tag.
            viewHolder.actionButton.setOnClickListener(this);
            viewHolder.actionButton.setTag(i);

            QueryCloudyShelfBean.ListBean book = books.get(i);

            if (selectMode) {
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
                // A book counts as already on the shelf when its ID is a key in shelfBooks.
                if (shelfBooks.containsKey(book.getBookId())) {
                    viewHolder.onShelfLabel.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.onShelfLabel.setVisibility(View.GONE);
                }

                // setSelection must have supplied a non-null list before a row is drawn in select
                // mode.
                if (selectedIds.contains(book.getBookId())) {
                    viewHolder.selectIcon.setImageResource(R.drawable.auto_pay_selected);
                } else {
                    viewHolder.selectIcon.setImageResource(R.drawable.auto_pay_normal);
                }
            } else {
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.selectIcon.setVisibility(View.GONE);
                viewHolder.onShelfLabel.setVisibility(View.GONE);

                // On-shelf books get the outlined read button, and the others get the filled add
                // button.
                if(shelfBooks.containsKey(book.getBookId())) {
                    viewHolder.actionButton.setBackgroundResource(R.drawable.bg_red_line_button_15);
                    viewHolder.actionButton.setText("去阅读");
                    viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.topTextColor));
                }else{
                    viewHolder.actionButton.setBackgroundResource(R.drawable.bg_red_rectangle_button_15);
                    viewHolder.actionButton.setText("加书架");
                    viewHolder.actionButton.setTextColor(Color.WHITE);
                }
            }

            viewHolder.bookName.setText(book.getBookName());

            viewHolder.author.setText(book.getAuthorName());

            // A cover file from the local cache is used first; otherwise the row falls back to the
            // remote cover URL.
            File file = BookCoverCache.getCoverFile(context,book.getBookId());

            if (file != null && file.exists() && file.getAbsolutePath().length() > 0) {
                // 优先加载本地缓存的封面
                RequestBuilder<Drawable> request = Glide.with(context).load(file);
                request.listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide still handles success and failure its
                    // normal way.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                });
                    request.apply(new RequestOptions()
                            .placeholder(R.drawable.default_cover)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    ).into(viewHolder.cover);

            }else{
                // The remote load sets no placeholder, unlike the local-file branch.
                Glide
                        .with(context)
                        .load(book.getBookCover()).into(viewHolder.cover);
            }

        }catch (Exception e){
            // Any exception while binding is printed and swallowed, so the row view is still
            // returned, possibly only partly bound.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Child views of one row, cached as the row view's tag.
     */
    class ViewHolder {
        TextView bookName;
        TextView author;
        TextView onShelfLabel;
        Button actionButton;
        RoundCornerCoverView cover;
        ImageView selectIcon;
    }

    /**
     * The view is the row's action button; its tag holds the row position.
     */
    @Override
    public void onClick(View view) {
        if (null != listener)
            listener.click(view);
    }

    public List<QueryCloudyShelfBean.ListBean> appendBooks(List<QueryCloudyShelfBean.ListBean> books1) {
        List<QueryCloudyShelfBean.ListBean> filteredBooks = filterNewBooks(books1);
        if (isNotEmpty(filteredBooks)) {
            // Inserting at the current size appends the new books after the existing ones.
            int index = books.size();
            books.addAll(index, filteredBooks);
            notifyDataSetChanged();
        } else {
            Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
        }
        return books;
    }

    /**
     * Rebuilds the on-shelf map but does not call notifyDataSetChanged, so the caller must
     * refresh.
     */
    public void replaceBooks(List<BookShelfItem> shelfItems, List<QueryCloudyShelfBean.ListBean> books) {
        this.shelfItems = shelfItems;
        this.books = books;

        // Cleared first so that books removed from the local shelf lose their on-shelf marking.
        shelfBooks.clear();

        if(shelfItems != null && shelfItems.size() > 0){
            for (int i = 0; i < shelfItems.size(); i++) {
                BookShelfItem bookShelf = shelfItems.get(i);
                shelfBooks.put(bookShelf.getBookId(), bookShelf);
            }
        }
    }
}
