/*
 * Fills the book detail page: a recommendation blurb, a description that collapses to three lines,
 * a first chapter cut to seven lines with a read-next button, a three-column grid of recommended
 * books and a tip line. newInstance stores the book id in the arguments, and onCreateView inflates
 * the views and registers a scroll listener that reports the recommend section once it is shown.
 * The host then calls setChapterIndex and bindData, which read the views, so they must run after
 * onCreateView. The change button calls loadRecommendBooks, which fetches on a new thread and
 * swaps the adapter's books on the UI thread. It does nothing until bindData has stored a
 * templateId other than -1.
 */
package com.evveza.adreader.frament;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.bean.book.Book;
import com.evveza.adreader.bean.book.BookChapterInfo;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.JsonUtil;
import com.evveza.adreader.view.DrawableCenterTextView;
import com.evveza.adreader.view.RoundCornerCoverView;
import com.evveza.adreaderwp.R;

import ad.request.RecommendApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BookDetailFragment extends Fragment {

    /**
     * Every view field is assigned in onCreateView and read by bindData and the click handlers, so
     * these fields are null before the view is created.
     */
    private TextView recommendText;
    private TextView descText;
    private ImageView expandIcon;
    private TextView chapterOneTitle;
    private TextView chapterOne;
    private View chapterOneMask;
    private DrawableCenterTextView readNextButton;
    private RecyclerView recommendRecyclerView;
    private TextView changeRecommendButton;
    private TextView tipContent;
    private View recommendLayout;

    /**
     * Its ViewTreeObserver carries scrollChangedListener, and its hit rect is the viewport the
     * recommend section is tested against.
     */
    private NestedScrollView scrollView;

    // 投放推荐模版 id
    private int templateId = -1;
    // 阅读下一章时使用的章节索引
    private int chapterIndex = -1;

    /**
     * Every setLineSpacing call and StaticLayout passes this as the additive spacing, not the text
     * size, so the measured layouts use the same spacing as the TextViews they size text for.
     */
    private static float textSize = 14;
    /**
     * The description and tip use 1.1 and the chapter text uses 1.3. Each measuring StaticLayout
     * reuses the multiplier of the view it measures for, so its line count matches that view.
     */
    private static float lineSpacingMultiplier = 1.1f;
    private static float chapterLineSpacingMultiplier = 1.3f;

    /**
     * Set to null once the show event fires, so onDestroyView does not remove it a second time.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public BookDetailFragment() {

    }

    /**
     * The id is stored as a String. The read-next handler later parses it with Integer.parseInt,
     * and the recommend click sends it as the trace suffix.
     */
    public static BookDetailFragment newInstance(String bookId) {
        Bundle args = new Bundle();
        args.putString(BookDetailActivity.KEY_BOOK_ID, bookId);
        BookDetailFragment fragment = new BookDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every click handler in this class calls this first. When offline it shows a long toast and
     * returns false, so the click does nothing more.
     */
    private boolean checkNetwork() {
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            Toast.makeText(getContext(), R.string.app_no_network, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current ids are sent so the new list can leave them out. Before bindData there is no
        // adapter, so only the report runs.
        changeRecommendButton.setOnClickListener(v -> {
            if (!checkNetwork()) {
                return;
            }
            RecommendAdapter adapter = (RecommendAdapter)recommendRecyclerView.getAdapter();
            if (adapter != null) {
                loadRecommendBooks(adapter.getBookIds());
            }

            if (getActivity() == null) {
                return;
            }
            ((BookDetailActivity) getActivity()).bookDetailReport(BookDetailActivity.SITE_RECOMMEND_CHANGE, BookDetailActivity.BI_ACTION_CLICK);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_detail, container, false);
        descText = rootView.findViewById(R.id.tv_book_desc);
        descText.setLineSpacing(textSize, lineSpacingMultiplier);
        expandIcon = rootView.findViewById(R.id.iv_expand);
        TextView tipTitle = rootView.findViewById(R.id.tv_tip_content);
        tipTitle.setLineSpacing(textSize, lineSpacingMultiplier);
        recommendLayout = rootView.findViewById(R.id.recommend_layout);
        recommendText = rootView.findViewById(R.id.tv_recommend);
        chapterOneTitle = rootView.findViewById(R.id.tv_chapter_one_title);
        chapterOne = rootView.findViewById(R.id.tv_chapter_one);
        chapterOne.setLineSpacing(textSize, chapterLineSpacingMultiplier);
        chapterOneMask = rootView.findViewById(R.id.chapter_one_mask);
        readNextButton = rootView.findViewById(R.id.tv_read_next);
        recommendRecyclerView = rootView.findViewById(R.id.recommend_recycler_view);
        changeRecommendButton = rootView.findViewById(R.id.btn_change_recommend_list);
        tipContent = rootView.findViewById(R.id.tv_tip_content);
        scrollView = rootView.findViewById(R.id.nested_scroll_view);
        // getLocalVisibleRect overwrites nestRect with the part of recommendLayout that is
        // visible, in the layout's own coordinates. It returns false when none of it is visible,
        // and then nothing is reported.
        scrollChangedListener = () -> {
            Rect nestRect = new Rect();
            scrollView.getHitRect(nestRect);
            if (!recommendLayout.getLocalVisibleRect(nestRect)) {
                return;
            }
            // Integer division: for a height of 300 this checks top < 200 and bottom > 100. Once
            // this passes, the show event is reported only once, because the listener removes
            // itself.
            if (nestRect.top < recommendLayout.getHeight() / 3 * 2 && nestRect.bottom > (recommendLayout.getHeight() / 3)) {
                if (getActivity() == null) {
                    return;
                }
                ((BookDetailActivity) getActivity()).bookDetailReport(BookDetailActivity.SITE_RECOMMEND, BookDetailActivity.BI_ACTION_SHOW);

                // Removing the listener inside its own callback is what makes the show report
                // one-shot.
                scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                scrollChangedListener = null;
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        return rootView;
    }

    /**
     * Removes the listener only if it has not fired yet, so the observer does not keep a callback
     * that reaches views which are now destroyed.
     */
    @Override
    public void onDestroyView() {
        if (scrollView != null && scrollChangedListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
        super.onDestroyView();
    }

    @SuppressLint("SetTextI18n")
    public void bindData(String recommend, String desc, BookChapterInfo chapterOne, String tipContent,
                         List<Book> recommendBooks, final BookInfo bookInfo, int templateId) {
        // Stored first because loadRecommendBooks refuses to run while templateId is still -1.
        this.templateId = templateId;
        // An empty blurb leaves recommendLayout at the visibility the layout file gives it.
        if (!TextUtils.isEmpty(recommend)) {
            this.recommendText.setText(recommend);
            recommendLayout.setVisibility(View.VISIBLE);
        }

        this.descText.setText(desc);
        // setCollapsibleText replaces the text set just above whenever the description runs past
        // three lines. The listener turns the arrow to 180 degrees when expanded and back to 0
        // when collapsed.
        setCollapsibleText(this.descText, desc, new ExpandListener() {
            @Override
            public void onExpand() {
                // 展开
                BookDetailFragment.this.expandIcon.post(() -> BookDetailFragment.this.expandIcon.animate().rotation(180).start());
            }

            @Override
            public void onCollapse() {
                // 收窄
                BookDetailFragment.this.expandIcon.post(() -> BookDetailFragment.this.expandIcon.animate().rotation(0).start());
            }
        });
        // With no first chapter, readNextButton gets no click listener at all.
        if (chapterOne != null) {
            this.chapterOneTitle.setText(chapterOne.getName());
            // s holds the full formatted chapter while the view shows at most seven lines of it.
            // The selected flag marks this truncated state for the button below.
            final String s = formatContent(chapterOne.getContent());
            setTruncatedText(this.chapterOne, s);
            this.chapterOne.setSelected(true);

            // The button works in two steps. The first click shows the full chapter, hides the
            // mask and relabels the button. Once selected is false, the next click adds the book
            // to the shelf at chapterIndex.
            this.readNextButton.setOnClickListener(v -> {
                if (!checkNetwork()) {
                    return;
                }
                if (this.chapterOne.isSelected()) {
                    this.chapterOneMask.setVisibility(View.GONE);
                    this.chapterOne.setText(s);
                    this.chapterOne.setSelected(false);
                    this.readNextButton.setText(R.string.book_detail_first_chapter_content_next);
                    this.readNextButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_next, 0);

                    if (getActivity() == null) {
                        return;
                    }
                    ((BookDetailActivity) getActivity()).bookDetailReport(BookDetailActivity.SITE_READ_CONTINUE, BookDetailActivity.BI_ACTION_CLICK);
                } else {
                    // bookId stays -1 when there are no arguments or no id, and the click ends. An
                    // id that is not numeric makes parseInt throw NumberFormatException.
                    int bookId = -1;
                    Bundle bundle;
                    if (getArguments() != null) {
                        bundle = getArguments();
                        String id = bundle.getString(BookDetailActivity.KEY_BOOK_ID);
                        if (id != null) {
                            bookId = Integer.parseInt(id);
                        }
                    }
                    if (bookId == -1) {
                        return;
                    }
                    // This step only runs if setChapterIndex has given a value other than -1.
                    // Otherwise the second click does nothing.
                    if (this.chapterIndex != -1 && getActivity() != null) {
                        // The page may be open without the main screen (or its shelf) behind it.
                        MainActivity mainActivity = ((EvveZaApplication) getActivity()
                                .getApplicationContext()).getMainActivity();
                        BookShelfItem bookShelfItem = mainActivity == null || mainActivity.bookShelfView() == null
                                ? null : mainActivity.bookShelfView().getBook(bookId);
                        // When the shelf entry points at another chapter, its data and display
                        // offsets are reset to 0, so the position saved for the old chapter is not
                        // applied to the new one.
                        if (bookShelfItem != null && this.chapterIndex != bookShelfItem.getChapterIndex()) {
                            bookShelfItem.setChapterIndex(this.chapterIndex);
                            bookShelfItem.setDataOffset(0);
                            bookShelfItem.setDisplayOffset(0);
                        }

                        // Checked again because the shelf lookup above ran after the first check.
                        if (getActivity() == null) {
                            return;
                        }
                        ((BookDetailActivity) getActivity()).addBookToBookShelf(bookInfo, this.chapterIndex, false, true, BookDetailActivity.SITE_READ_NEXT_CHAPTER);
                        ((BookDetailActivity) getActivity()).bookDetailReport(BookDetailActivity.SITE_READ_NEXT_CHAPTER, BookDetailActivity.BI_ACTION_CLICK);
                    }
                }
            });
        }

        final int spanCount = 3;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
        recommendRecyclerView.setLayoutManager(gridLayoutManager);
        final int width = getResources().getDisplayMetrics().widthPixels;
        // The screen width left over after three items is split into four equal gaps, two edges
        // and two between columns. For example, a 1080 px screen with 300 px items gives (1080 -
        // 900) / 4 = 45.
        int spacing = (width - getResources().getDimensionPixelSize(R.dimen.book_detail_width) * spanCount) / (spanCount + 1);
        recommendRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
        recommendRecyclerView.setHasFixedSize(true);
        // Opens a new detail page for the tapped book. It passes a query-style string such as
        // KEY_BOOK_ID=42&KEY_BOOK_TRACE=15-7, where 42 is the tapped book and 7 is the current
        // one.
        RecommendAdapter recommendAdapter = new RecommendAdapter(recommendBooks, (position, book) -> {
            if (!checkNetwork()) {
                return;
            }

            Bundle bundle;
            if (getArguments() == null) {
                return;
            }

            bundle = getArguments();
            String id = bundle.getString(BookDetailActivity.KEY_BOOK_ID);

            if (getContext() == null || id == null) {
                return;
            }
            Intent intent = new Intent(getContext(), BookDetailActivity.class);
            intent.putExtra(BookDetailActivity.KEY_BOOK_INFO, BookDetailActivity.KEY_BOOK_ID + "="
                    + book.getId() + "&" + BookDetailActivity.KEY_BOOK_TRACE + "=15-" + id);
            getContext().startActivity(intent);
        });
        recommendRecyclerView.setAdapter(recommendAdapter);

        // The tip text is inserted into a string resource format rather than shown as it is.
        this.tipContent.setText(getString(R.string.book_detail_tip_content, tipContent));
    }

    /**
     * Splits the spacing across neighbouring items so that every gap in a row comes out equal.
     */
    private static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column comes from the adapter position, so this assumes each item takes exactly
            // one span.
            int column = position % spanCount;
            if (includeEdge) {
                // With spanCount 3 and spacing 45, the left/right offsets are 45/15, 30/30 and
                // 15/45 for columns 0 to 2. Each inner gap is then 15 + 30 = 45, the same as the
                // edges.
                outRect.left = spacing - spacing * column / spanCount;
                outRect.right = spacing * (column + 1) / spanCount;

                // Only the first row gets a top offset, and every row gets a bottom offset, so
                // vertical gaps also equal the spacing.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, the same numbers give 0/30, 15/15 and 30/0. Inner gaps stay 45,
                // outer edges get nothing, and only rows after the first get a top offset.
                outRect.left = spacing * column / spanCount;
                outRect.right = spacing - spacing * (column + 1) / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * Called by the description toggle after it swaps the text, so the arrow can follow the state.
     */
    private interface ExpandListener {
        void onExpand();

        void onCollapse();
    }

    /**
     * Gets the adapter position together with the Book at that position when a grid cell is
     * tapped.
     */
    private interface OnItemClickListener {
        void onItemClick(int position, Book book);
    }

    /**
     * Holds the cover, name and score views found once per inflated item, so binding does not
     * search the view tree again.
     */
    private static class RecommendViewHolder extends RecyclerView.ViewHolder {
        RoundCornerCoverView coverView;
        TextView nameView;
        TextView descView;

        RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_book_pic);
            nameView = itemView.findViewById(R.id.tv_book_name);
            descView = itemView.findViewById(R.id.tv_book_desc);
        }
    }

    /**
     * books and descriptions are parallel lists of equal length, and itemCount is cached from
     * setBooks. Anyone who calls setBooks after creation must call notifyDataSetChanged, as
     * loadRecommendBooks does.
     */
    private static class RecommendAdapter extends RecyclerView.Adapter<RecommendViewHolder> {
        private List<Book> books;
        private List<String> descriptions;
        private OnItemClickListener clickCallback;
        private int itemCount;

        RecommendAdapter(List<Book> books, OnItemClickListener callback) {
            this.clickCallback = callback;
            setBooks(books);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public void onBindViewHolder(@NonNull RecommendViewHolder holder, int position) {
            final Book book = books.get(position);
            // Glide is started with the application context, so the image request is tied to the
            // application's lifecycle rather than to this fragment's.
            Glide.with(holder.itemView.getContext().getApplicationContext()).load(book.getBookPic()).into(holder.coverView);
            holder.nameView.setText(book.getBookName());
            holder.descView.setText(holder.itemView.getResources()
                    .getString(R.string.book_detail_recommend_item_desc, descriptions.get(position)));
            // One shared click listener serves every row. It reads the boxed position back from
            // this tag to find the book.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        // 书籍Id拼接字符串
        String getBookIds() {
            // Returns null for an empty list, which makes loadRecommendBooks skip the request.
            // Three books give a string such as "3,8,12", with no trailing comma.
            String result = null;
            if (itemCount == 0) {
                return result;
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < itemCount; i++) {
                stringBuilder.append(books.get(i).getId());

                if (i != itemCount - 1) {
                    stringBuilder.append(",");
                }
            }

            result = stringBuilder.toString();
            return result;
        }

        @NonNull
        @Override
        public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_detail_recommend_item, parent, false);
            return new RecommendViewHolder(itemView);
        }

        /**
         * The caller's list is kept by reference, not copied. The scores are drawn again on every
         * call, so a refreshed list shows new numbers.
         */
        void setBooks(List<Book> books) {
            this.books = books;
            itemCount = books.size();
            Random random = new Random();
            descriptions = new ArrayList<>(itemCount);
            for (int i = 0; i < itemCount; i++) {
                StringBuilder stringBuilder = new StringBuilder();
                // Builds a label from 90.0 to 99.9 per book: a 9 and a random digit, then a dot
                // and another random digit, for example "94.7" rendered with the format string. It
                // is made again each time setBooks runs.
                stringBuilder.append(9).append(random.nextInt(10)).append(".").append(random.nextInt(10));
                descriptions.add(stringBuilder.toString());
            }
        }

        /**
         * Created once per adapter and reused for every bound row. Its position comes only from
         * the tag set in onBindViewHolder.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                final Book book = books.get(position);
                clickCallback.onItemClick(position, book);
            }
        };
    }

    /**
     * Measures the text with a StaticLayout sized like the view: screen width minus two margin_l,
     * with the same spacing. If it runs past three lines, the view shows a shortened text with
     * "..." and taps switch between that and the full text.
     */
    private void setCollapsibleText(final TextView textView, final String originText, final ExpandListener expandListener) {
        final int maxLines = 3;

        // Line breaks are removed before measuring and cutting, so the collapsed text is one run.
        // The expanded text is originText, which keeps its breaks.
        String finalTextString = originText.replace("\r", "")
                .replace("\n", "");
        TextPaint textPaint = textView.getPaint();
        final int width = getResources().getDisplayMetrics().widthPixels;
        int availableTextAreaWidth = width - getResources().getDimensionPixelSize(R.dimen.margin_l) * 2;

        StaticLayout staticLayout;
        // Builder needs API 23. Older versions use the constructor, which takes the multiplier
        // before the additive spacing, the reverse of the builder's argument order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(finalTextString, 0, finalTextString.length(), textPaint, availableTextAreaWidth);
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            builder.setLineSpacing(textSize, lineSpacingMultiplier);
            builder.setIncludePad(false);
            staticLayout = builder.build();
        } else {
            staticLayout = new StaticLayout(finalTextString, textPaint, availableTextAreaWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, textSize, false);
        }

        // 超过行数时截断并添加省略号，点击切换全文与摘要
        if (staticLayout.getLineCount() > maxLines) {
            int lineStart = staticLayout.getLineStart(maxLines);
            final String endSentence = "...";
            // Cuts the text just before the fourth line starts, then drops 8 more characters so
            // the "..." fits on the third line; three very short lines keep no text at all rather
            // than a negative end index.
            final StringBuilder stringBuilder = new StringBuilder(finalTextString.substring(0, Math.max(0, lineStart - 1 - 8)));
            stringBuilder.append(endSentence);
            finalTextString = stringBuilder.toString();
            textView.setText(finalTextString);
            // Selected means collapsed. A tap on a collapsed view shows originText and calls
            // onExpand, and a tap on an expanded view shows the short text again and calls
            // onCollapse.
            textView.setOnClickListener(v -> {
                TextView _textView = (TextView) v;
                if (v.isSelected()) {
                    _textView.setText(originText);
                    v.setSelected(false);
                    expandListener.onExpand();
                } else {
                    _textView.setText(stringBuilder.toString());
                    v.setSelected(true);
                    expandListener.onCollapse();
                }
            });
            // Starts collapsed, and only text long enough to collapse shows the expand arrow.
            textView.setSelected(true);
            expandIcon.setVisibility(View.VISIBLE);
        } else {
            // Short text gets no click listener and stays unselected, so tapping it does nothing.
            textView.setText(originText);
            textView.setSelected(false);
        }
    }

    /**
     * Cuts the chapter to the first seven measured lines without adding an ellipsis. If line eight
     * starts at index 250, substring(0, 249) keeps characters 0 to 248.
     */
    private void setTruncatedText(final TextView textView, final String originText) {
        int maxLineCount = 7;
        final int remainingLines = 1;

        String finalTextString = originText;
        TextPaint textPaint = textView.getPaint();
        final int width = getResources().getDisplayMetrics().widthPixels;
        int availableTextAreaWidth = width - getResources().getDimensionPixelSize(R.dimen.margin_l) * 2;

        StaticLayout staticLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(finalTextString, 0, finalTextString.length(), textPaint, availableTextAreaWidth);
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            builder.setLineSpacing(textSize, chapterLineSpacingMultiplier);
            builder.setIncludePad(false);
            staticLayout = builder.build();
        } else {
            staticLayout = new StaticLayout(finalTextString, textPaint, availableTextAreaWidth, Layout.Alignment.ALIGN_NORMAL, chapterLineSpacingMultiplier, textSize, false);
        }

        // Truncate text to show up to 7 lines
        if (staticLayout.getLineCount() > maxLineCount) {
            int lineStart = staticLayout.getLineStart(maxLineCount);
            finalTextString = finalTextString.substring(0, lineStart - remainingLines);
            textView.setText(finalTextString);
        } else {
            textView.setText(originText);
        }
    }

    /**
     * Splits on "\n" and gives each piece an eight-space indent. The final "\\s*" replacement
     * removes every whitespace character left, including spaces inside the piece. For example,
     * "Hello world\r\n  next" becomes "        Helloworld\n        next", and empty pieces become
     * indent-only lines.
     */
    private String formatContent(String text) {
        StringBuilder builder = new StringBuilder();
        String[] splits = text.split("\n");
        for (int i = 0, length = splits.length; i < length; i++) {
            builder.append("        ");
            String text1 = splits[i].replaceAll(" +", " ").replaceAll("\r\n", "\n").replaceAll("\n+", "\n");
            String text2 = text1.replaceAll("\n ", "\n");
            String text3 = text2.replaceAll("\r", "");
            String text4 = text3.replaceAll("\n", "");
            String finalText = text4.replaceAll("\\s*", "").trim();
            builder.append(finalText);
            if (i != length - 1) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Fetches a new recommendation list on a separate thread and applies it to the adapter on the
     * UI thread. Any failure leaves the current grid unchanged.
     */
    private void loadRecommendBooks(String bookIdList) {
        if (getArguments() == null) {
            return;
        }

        // 当前书籍 id
        final String bookId = getArguments().getString(BookDetailActivity.KEY_BOOK_ID);
        // 已存在的书籍 id 列表
        final String ignoredIdList = bookIdList;

        // Skipped when there are no current ids (an empty grid), no book id in the arguments, or
        // no templateId from bindData yet.
        if (ignoredIdList == null || bookId == null || templateId == -1) {
            return;
        }

        DebugLog.logDebugDefault("bookId: " + bookId + "， mTemplateId: " + templateId + ", ignoredIdList: " + ignoredIdList);

        new Thread(() -> {
            Looper.prepare();
            RecommendApi.getInstance().getBookRecommendList(getActivity(), bookId, String.valueOf(templateId), ignoredIdList, (resultCode, resultMessage) -> {
                // Only result code 0 is handled. Any other code leaves the grid as it is, with no
                // message to the user.
                if (resultCode != 0) {
                    return;
                }
                DebugLog.logDebugDefault(resultMessage.toString());
                List<Book> books = null;
                try {
                    // A parse error is only printed and leaves books null, so the UI step below
                    // makes no change.
                    books = (List<Book>) JsonUtil.fromObject(resultMessage,
                            new BookListTypeToken(this).getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getActivity() != null) {
                    List<Book> finalBooks = books;
                    // The adapter is changed on the main thread because RecyclerView must only be
                    // updated there. getActivity is checked because the fragment may have detached
                    // while the request ran.
                    getActivity().runOnUiThread(() -> {
                        RecommendAdapter recommendAdapter = (RecommendAdapter) recommendRecyclerView.getAdapter();
                        if (recommendAdapter != null && finalBooks != null) {
                            recommendAdapter.setBooks(finalBooks);
                            recommendAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }).start();
    }

    /**
     * The chapter that read-next adds to the shelf. It must be set to a value other than -1 before
     * the button's second click has any effect.
     */
    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }
}
