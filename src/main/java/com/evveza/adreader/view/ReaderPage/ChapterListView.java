/*
 * A linear layout that shows one book's chapter catalog as a list. The chapters load on a
 * background thread, and the result is swapped in on the UI thread, where the current chapter is
 * scrolled to, reported by name and highlighted. Tapping a row sends that chapter's ID to the
 * listener, and selectChapter moves the highlight later. The adapter reads this view's chapters
 * list, and asks the listener for its downloaded-chapter ID to label each row, so the listener
 * must be set before rows are drawn or tapped.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreaderwp.R;


import java.util.ArrayList;
import java.util.List;

public class ChapterListView extends LinearLayout {

    private CatalogListener catalogListener;

    /**
     * Callbacks supplied by the host: gotoChapter runs on a row tap, chapterName gets the current
     * chapter's name once a load finishes, and getDLCurrentChapterId is read for every free row to
     * choose its label.
     */
    public interface CatalogListener {
        void gotoChapter(int cid);
        void chapterName(String chapterName);

        int getDLCurrentChapterId();
    }

    /**
     * Alpha applied to both text views of every row; the constructor sets it to 1 and nothing here
     * changes it.
     */
    private float alphaValue;
    private ListView listView;
    /**
     * Starts empty, so the adapter reports zero rows until a load result replaces the whole list
     * reference on the UI thread.
     */
    private List<ChapterInfo> chapters;
    private int bookId;
    /**
     * Compared with each ChapterInfo's chapter ID, not with a row position.
     */
    private int currentChapterId;
    private int textColor;


    /**
     * Chooses the highlight color for the selected title; it is never assigned in this class, so
     * it keeps its default false.
     */
    private boolean nightMode;


    public ChapterListView(Context context, int bookId, int currentChapterId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById below can find the list.
        inflater.inflate(R.layout.speech_chapter_list, this);
        chapters = new ArrayList<>();
        listView = (ListView) findViewById(R.id.lv_chapter_list);
        listView.setAdapter(new ChapterAdapter(getContext()));
        // The tapped position indexes chapters directly, which matches the rows because the
        // adapter's item at position i is chapters.get(i); catalogListener must already be set.
        listView.setOnItemClickListener((parent, view, position, id) -> catalogListener.gotoChapter(chapters.get(position).getChapterID()));
        this.bookId = bookId;
        this.currentChapterId = currentChapterId;
        textColor = 0xff333333;
        alphaValue = 1f;
        // The refresh flag goes unchanged to ChapterApi.downloadChapterList; the first load passes
        // false.
        loadChapters(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setCatalogListener(CatalogListener catalogListener) {
        this.catalogListener = catalogListener;
    }

    /**
     * Runs the loader off the UI thread and posts the result back through the host Activity, so
     * the constructor's context must be an Activity or the cast fails inside the worker thread.
     */
    private void loadChapters(boolean refresh) {
        new Thread(() -> {
            Looper.prepare();
            List<ChapterInfo> localChapters = null;
            try {
                localChapters = ChapterApi.instance().downloadChapterList(getContext(), bookId, false, refresh);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (localChapters != null) {
                // The list is swapped in the posted UI task, where the adapter reads it. A null
                // result or an exception from the loader leaves the old
                // list and the old rows in place.
                final List<ChapterInfo> loadedChapters = localChapters;
                ((Activity) getContext()).runOnUiThread(() -> {
                    chapters = loadedChapters;
                    try {
                        ChapterAdapter adapter = (ChapterAdapter)listView.getAdapter();
                        // The loop has no break, so if several entries share currentChapterId, the
                        // last match wins the selection and highlight, and chapterName fires once
                        // for each match.
                        for (int i = 0; i < chapters.size(); i++) {
                            if (chapters.get(i).getChapterID() == currentChapterId) {
                                listView.setSelection(i);
                                catalogListener.chapterName(chapters.get(i).getChapterName());
                                adapter.highlightPosition(i);
                            }
                        }
                        // Redraws the rows with the new list and the highlight index set above.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }).start();
    }

    /**
     * Stores chapterId even while the list is empty, so a load that finishes later highlights this
     * chapter instead.
     */
    public void selectChapter(int chapterId, boolean needJump) {
        currentChapterId = chapterId;
        if (chapters.size() <= 0) {
            return;
        }
        ChapterAdapter adapter = (ChapterAdapter)listView.getAdapter();
        // Stops at the first match; if nothing matches, the adapter keeps its old highlight index
        // even though currentChapterId has changed.
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapterID() == chapterId) {
                listView.setSelection(i);
                adapter.setSelectedPosition(i);
                break;
            }
        }
        // Invalidating makes the ListView rebuild its rows, so the new highlight is drawn.
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Reads the outer view's chapters field on every call, so counts and rows follow whichever
     * list reference is current; rows are recycled through a ViewHolder kept in the view's tag.
     */
    private class ChapterAdapter extends BaseAdapter {

        private Context context;

        /**
         * Writes the same index as highlightPosition; selectChapter calls this one and
         * loadChapters calls the other.
         */
        public void setSelectedPosition(int position) {
            this.selectedIndex = position;
        }

        public void highlightPosition(int pos) {
            this.selectedIndex = pos;
        }

        /**
         * Defaults to 0, so the first row is drawn highlighted until a matching chapter sets the
         * index.
         */
        private int selectedIndex;

        ChapterAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public Object getItem(int position) {
            return chapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, so IDs do not stay with a chapter when the list is
            // replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated against the parent without attaching it, so layout params come from the
                // ListView.
                convertView = LayoutInflater.from(context).inflate(R.layout.chapter_list_item, parent, false);
                holder = new ViewHolder();
                // The title ID is taken from another package's R class and the describe ID from
                // the app's R; both must resolve to views inside chapter_list_item.
                holder.titleView = convertView.findViewById(com.evrovan.feedads.R.id.title);
                holder.describeView = convertView.findViewById(R.id.describe);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChapterInfo chapter = chapters.get(position);
            holder.titleView.setText(chapter.getChapterName());
            // Non-VIP rows are labelled "已下载" when their chapter ID is at most the listener's
            // downloaded ID, otherwise "免费"; with a downloaded ID of 12, chapter 12 gets the first
            // label and chapter 13 the second.
            if (!chapters.get(position).isVipChapter()) {
                if (chapter.getChapterID() <= catalogListener.getDLCurrentChapterId()) {
                    holder.describeView.setText("已下载");
                } else {
                    holder.describeView.setText("免费");
                }
                holder.describeView.setTextColor(textColor);
            } else {
                holder.describeView.setText("");
            }
            holder.describeView.setAlpha(alphaValue);
            // Both branches set color and typeface, because a recycled row still carries the
            // styling of the row it last showed.
            if (position == selectedIndex) {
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
            holder.titleView.setAlpha(alphaValue);
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView describeView;
        }
    }
}
