/*
 * Shows a book's chapter list with a summary header and a toggle that reverses its order.
 * loadChapters fetches the list on a worker thread, then swaps it in on the UI thread and
 * highlights the current chapter. The toggle reverses the shared list in place and flips the order
 * label and icon. ChapterAdapter reads the outer chapters list and style fields directly, so any
 * change to them shows after a notify call. The callback supplies navigation, the finished state
 * and download progress, and item clicks, load completion and getView all call it without a null
 * check.
 */
package com.evveza.adreader.view.ReaderPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreaderwp.R;

import app.reader.bookmark.MarkEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChapterCatalogView extends LinearLayout {

    /**
     * Tracks which label and icon the order toggle shows. A completed load and jumpToChapter set
     * it to true, and each toggle flips it.
     */
    private  boolean descending;

    /**
     * The adapter indexes this list directly. A load replaces it whole, while the toggle and
     * jumpToChapter reverse it in place.
     */
    private List<ChapterInfo> chapters;
    private ListView listView;
    private TextView summaryView;
    private TextView orderText;
    private ImageView orderIcon;

    private int bookId;
    /**
     * The ID of the chapter to highlight. The index is found by scanning chapters for this ID
     * after each load or reorder.
     */
    private int currentChapterId;

    private int textColor;
    private float alpha;
    private boolean nightMode;
    private int themeStyle;

    public ChapterCatalogView(Context context, int bookid, int currentChapterId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chapter_list, this);

        chapters = new ArrayList<ChapterInfo>();
        listView = (ListView) this.findViewById(R.id.lv_chapter_list);
        listView.setAdapter(new ChapterAdapter(getContext()));
        // The clicked position indexes the current list, so the chapter opened always matches the
        // order on screen.
        listView.setOnItemClickListener((adapterView, view, i, l) -> catalogListener.gotoChapter(chapters.get(i).getChapterID()));

        summaryView = (TextView) this.findViewById(R.id.catalog_summary);
        orderText = (TextView) this.findViewById(R.id.catalog_order_desc);
        orderIcon = (ImageView) this.findViewById(R.id.catalog_order_img);
        orderText.setOnClickListener(orderClickListener);
        orderIcon.setOnClickListener(orderClickListener);

        this.bookId = bookid;
        this.currentChapterId = currentChapterId;
        // Opaque dark grey text at full opacity until applyTheme is called.
        textColor = 0xFF333333;
        alpha = 1.0f;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setCatalogListener(CatalogCallback catalogListener) {
        this.catalogListener = catalogListener;
    }

    /**
     * The header stays hidden until a load completes.
     */
    public void showHeader() {
        ((View)this.findViewById(R.id.catalog_header)).setVisibility(View.VISIBLE);
    }

    private void loadChapters(boolean refresh) {
        new Thread(() -> {
            // Looper.prepare gives the worker thread a Looper, so code run by the download can
            // create Handlers there.
            Looper.prepare();
            List<ChapterInfo> result = null;
            try {
                // The Context must be an Activity, since the result is posted back through
                // runOnUiThread. If the download throws or returns null, the current list is kept.
                result = ChapterApi.instance().downloadChapterList(getContext(), bookId, false, refresh);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                final List<ChapterInfo> loaded = result;
                ((Activity) getContext()).runOnUiThread(() -> {
                    // The field is replaced on the UI thread, in the same pass that runs
                    // notifyDataSetChanged.
                    ChapterCatalogView.this.chapters = loaded;
                    try {
                        ChapterAdapter adapter = (ChapterAdapter) listView.getAdapter();
                        // The loop does not break, so if an ID appears twice the last match is
                        // selected. setCurrentIndex writes the same field as setSelectedIndex.
                        for (int i = 0; i < ChapterCatalogView.this.chapters.size(); i ++) {
                            if (chapters.get(i).getChapterID() == currentChapterId) {
                                listView.setSelection(i);
                                adapter.setCurrentIndex(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The summary is the serial status plus the count. For example, an ongoing
                        // book with 120 chapters shows "连载中，共120章".
                        summaryView.setText((!catalogListener.isFinished() ? "连载中" : "已完结") + "，共" + chapters.size() + "章");
                        descending = true;
                        showHeader();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }).start();
    }

    /**
     * Maps themes 1 to 6 to coloured order icons. Type "pos" gets the ascending icon and any other
     * type the descending one. Any other theme returns -1, and callers replace that with the
     * yellow descending icon.
     */
    public int getIconResource(int themeId,String type){
        if(themeId == 1){
            if(type.equals("pos")){
                return R.drawable.catalog_green_pos;
            }else {
                return R.drawable.catalog_green_neg;
            }
        }else if(themeId == 2){
            if(type.equals("pos")){
                return R.drawable.catalog_yellow_pos;
            }else {
                return R.drawable.catalog_yellow_neg;
            }
        }else if(themeId == 3){
            if(type.equals("pos")){
                return R.drawable.catalog_white_pos;
            }else {
                return R.drawable.catalog_white_neg;
            }
        }else if(themeId == 4){
            if(type.equals("pos")){
                return R.drawable.catalog_pink_pos;
            }else {
                return R.drawable.catalog_pink_neg;
            }
        }else if(themeId == 5){
            if(type.equals("pos")){
                return R.drawable.catalog_gray_pos;
            }else {
                return R.drawable.catalog_gray_neg;
            }
        }else if(themeId == 6){
            if(type.equals("pos")){
                return R.drawable.catalog_black_pos;
            }else {
                return R.drawable.catalog_black_neg;
            }
        }
     return -1;
    }

    /**
     * Restyles the header and rows. Text is at full opacity in night mode and 0.8 otherwise. It
     * resets the label and icon to descending but leaves the descending flag and the list order as
     * they are.
     */
    public void applyTheme(int theme, int textColor, boolean nightMode) {
        try {
            this.themeStyle = theme;
            this.textColor = textColor;
            this.nightMode = nightMode;
            summaryView.setTextColor(textColor);
            orderText.setTextColor(textColor);
            if (nightMode) {
                alpha = 1.0f;
            } else {
                alpha = 0.8f;
            }
            summaryView.setAlpha(alpha);
            orderText.setAlpha(alpha);
            orderText.setText("倒序");
            int iconResourceInt = getIconResource(themeStyle,"neg");
            if (iconResourceInt>0){
                orderIcon.setImageResource(iconResourceInt);
            }else {
                orderIcon.setImageResource(R.drawable.catalog_yellow_neg);
            }
            ((Activity) getContext()).runOnUiThread(() -> ((ChapterAdapter) listView.getAdapter()).notifyDataSetChanged());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an asynchronous reload, then works on the list already held. When the load finishes,
     * its result replaces the list and resets the selection. The first call finds the list empty
     * and returns right after starting the load.
     */
    public void jumpToChapter(int chapterID, boolean resortCatalog) {
        currentChapterId = chapterID;
        loadChapters(resortCatalog);
        if (chapters.size() <= 0)
            return;
        // The list is reversed back only when it is shown ascending, so the descending label set
        // next matches the order.
        if (!descending)
            Collections.reverse(chapters);
        descending = true;
        orderText.setText("倒序");
        int iconResourceInt = getIconResource(themeStyle,"neg");
        if (iconResourceInt>0){
            orderIcon.setImageResource(iconResourceInt);
        }else {
            orderIcon.setImageResource(R.drawable.catalog_yellow_neg);
        }
        ChapterAdapter adapter = (ChapterAdapter) listView.getAdapter();
        for (int i = 0; i < chapters.size(); i ++) {
            if (chapters.get(i).getChapterID() == chapterID) {
                listView.setSelection(i);
                adapter.setSelectedIndex(i);
                // Only the first row with the ID is selected.
                break;
            }
        }
        adapter.notifyDataSetInvalidated();
    }

    private CatalogCallback catalogListener;

    /**
     * Reverses the list in place and finds the current chapter's new index. With 10 chapters,
     * index 2 becomes 7. The list then scrolls to the top, and the label and icon follow the
     * flipped flag.
     */
    private OnClickListener orderClickListener = view -> {
        switch (view.getId()) {
            case R.id.catalog_order_desc:
            case R.id.catalog_order_img:
                Collections.reverse(chapters);
                ChapterAdapter adapter = (ChapterAdapter) listView.getAdapter();
                for (int i = 0; i < chapters.size(); i ++) {
                    if (chapters.get(i).getChapterID() == currentChapterId) {
                        adapter.setSelectedIndex(i);
                        break;
                    }
                }
                listView.setSelection(0);
                descending = !descending;
                int iconResourceInt = 0;
                if (descending) {
                    iconResourceInt = getIconResource(themeStyle,"neg");
                    orderText.setText("倒序");
                } else {
                    iconResourceInt = getIconResource(themeStyle,"pos");
                    orderText.setText("正序");
                }
                if (iconResourceInt>0){
                    orderIcon.setImageResource ( iconResourceInt);
                }else {
                    orderIcon.setImageResource(R.drawable.catalog_yellow_neg);
                }
                adapter.notifyDataSetInvalidated();
                break;
        }
    };

    public interface CatalogCallback {
        public abstract void gotoChapter(int chapterID);
        public abstract int getDLCurrentChapterId();
        public abstract boolean isFinished();

        MarkEngine getMarkEngine();

        void gotoMark(int id);
    }

    private class ChapterAdapter extends BaseAdapter {
        private Context context;
        /**
         * Defaults to 0, so the first row is highlighted until an index is set.
         */
        private int selectedIndex;

        class ViewHolder {
            TextView titleView;
            TextView describeView;
        }

        ChapterAdapter(Context c) {
            super();
            context = c;
        }

        public void setSelectedIndex(int i) {
            selectedIndex = i;
        }

        public void setCurrentIndex(int i) {
            selectedIndex = i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ChapterAdapter.ViewHolder holder = null;
            // Rows are recycled. A ViewHolder kept in the view tag saves a findViewById on every
            // bind.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.chapter_list_item, viewGroup, false);
                holder = new ChapterAdapter.ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.describeView = (TextView) view.findViewById(R.id.describe);
                view.setTag(holder);
            } else {
                holder = (ChapterAdapter.ViewHolder) view.getTag();
            }

            ChapterInfo chapter = ChapterCatalogView.this.chapters.get(i);
            holder.titleView.setText(chapter.getChapterName());
            if (!ChapterCatalogView.this.chapters.get(i).isVipChapter()) {
                // For a non-VIP chapter, an ID at or below the callback's downloaded chapter ID is
                // labelled "已下载" and a higher ID "免费". VIP rows get no label.
                if(chapter.getChapterID() <= ChapterCatalogView.this.catalogListener.getDLCurrentChapterId()){
                    holder.describeView.setText("已下载");
                }else{
                    holder.describeView.setText("免费");
                }
                holder.describeView.setTextColor(textColor);
            } else {
                holder.describeView.setText("");
            }
            holder.describeView.setAlpha(alpha);

            // The selected row is bold, in a dark red in night mode and a brighter red otherwise.
            // Other rows use the theme colour at normal weight.
            if (i == selectedIndex) {
                if (nightMode) {
                    holder.titleView.setTextColor(0xFF572625);
                } else {
                    holder.titleView.setTextColor(0xFFDC5959);
                }
                    holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.titleView.setTextColor(textColor);
            }

            holder.titleView.setAlpha(alpha);

            return view;
        }

        @Override
        public int getCount() {
            return ChapterCatalogView.this.chapters.size();
        }

        @Override
        public Object getItem(int i) {
            return ChapterCatalogView.this.chapters.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the ID, so IDs follow the on-screen order and change when
            // the list is reversed.
            return i;
        }
    }
}
