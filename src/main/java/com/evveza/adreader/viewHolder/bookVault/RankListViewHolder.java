/*
 * Binds one ranked book to a row: cover, title, category and word count, a 1-based rank with a
 * badge for the top three, an optional tag, a reader count, and a click that opens the book's
 * detail screen. instantiateUI looks up the views once, and renderView fills them per item,
 * resetting per-item state such as tag visibility and the title's layout rules. Clicks are limited
 * to one per two seconds per holder. Each accepted click records an analytics event with the trace
 * from setTrace and passes the extended trace to BookDetailActivity. Exceptions during rendering
 * are printed and swallowed.
 */
package com.evveza.adreader.viewHolder.bookVault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.bookVault.BookVaultRankListBean;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * @Description: 排行列表
 */

public class RankListViewHolder extends BaseViewHolder {

    private RelativeLayout rootView;
    private RoundImageView bookCover;
    private TextView bookName, bookSort, bookType, bookHot, newIntoList, raiseFast;
    private ImageView bookSortBg;
    private Activity mActivity;
    private String mTrace;

    //防重复点击
    private long canClickTime = 0;

    public RankListViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);

        mActivity = activity;
        rootView = view.findViewById(R.id.rl_bg);
        bookCover = view.findViewById(R.id.iv_cover);
        bookName = view.findViewById(R.id.tv_book_name);
        bookType = view.findViewById(R.id.tv_book_type);
        bookSort = view.findViewById(R.id.tv_sort);
        bookSortBg = view.findViewById(R.id.iv_sort_bg);
        bookHot = view.findViewById(R.id.tv_hot);
        newIntoList = view.findViewById(R.id.tv_new_into_list);
        raiseFast = view.findViewById(R.id.tv_raise_fast);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object data, ViewHolderListener listener) {
        super.renderView(data, listener);

        try {
            if (data instanceof BookVaultRankListBean) {

                final BookVaultRankListBean bookBean = (BookVaultRankListBean) data;
                // After rendering, idList holds only this row's book id.
                idList.clear();
                idList.add(bookBean.getId());

                Glide.with(activity).load(bookBean.getBookPic()).thumbnail(0.1f)
                        .placeholder(R.drawable.default_cover).into(bookCover);

                bookName.setText(bookBean.getBookName());
                // Shows the second-level category name, a bar, then the word count passed through
                // CommonUtils.formatTenThousands followed by 万字.
                bookType.setText(bookBean.getClassifySecondName() + " | "
                        + CommonUtils.formatTenThousands(bookBean.getWords()) + "万字");

                // sort is zero-based: 0 is shown as "1", and 0, 1 and 2 are the three ranks that
                // get a badge.
                int sort = bookBean.getSort();
                bookSort.setText((sort + 1) + "");
                // Both tags are hidden first, so a recycled row does not keep the tag of a
                // previously bound book.
                newIntoList.setVisibility(View.GONE);
                raiseFast.setVisibility(View.GONE);

                // A fresh LayoutParams on each render keeps rules from an earlier binding off this
                // row. addRule with LEFT_OF replaces the earlier anchor, so the last call wins:
                // the top three anchor to iv_sort_bg, otherwise to the visible tag, otherwise to
                // tv_sort. For sort 1 with iconId 7, the tag is shown but the title still sits
                // left of iv_sort_bg.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.LEFT_OF, R.id.tv_sort);

                // Only iconId 7 and 8 show a tag; any other value shows none.
                if (bookBean.getIconId() == 7) {
                    newIntoList.setVisibility(View.VISIBLE);
                    params.addRule(RelativeLayout.LEFT_OF, R.id.tv_new_into_list);
                } else if (bookBean.getIconId() == 8) {
                    raiseFast.setVisibility(View.VISIBLE);
                    params.addRule(RelativeLayout.LEFT_OF, R.id.tv_raise_fast);
                }

                // Ranks past the third use the black999 text colour with no badge. The top three
                // use white text over a badge background chosen by rank.
                if (sort > 2) {
                    bookSort.setTextColor(mActivity.getResources().getColor(R.color.black999));
                    bookSortBg.setVisibility(View.GONE);
                } else {
                    bookSort.setTextColor(mActivity.getResources().getColor(R.color.color_white));
                    bookSortBg.setVisibility(View.VISIBLE);
                    if (sort == 0) {
                        bookSortBg.setBackgroundResource(R.drawable.person_jinse);
                    } else if (sort == 1) {
                        bookSortBg.setBackgroundResource(R.drawable.person_yinse);
                    } else if (sort == 2) {
                        bookSortBg.setBackgroundResource(R.drawable.person_tongse);
                    }
                    params.addRule(RelativeLayout.LEFT_OF, R.id.iv_sort_bg);
                }
                bookName.setLayoutParams(params);

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // canClickTime starts at 0, so the first click always passes, and each
                        // accepted click moves it 2000 ms ahead. A click at 10000 ms sets it to
                        // 12000, so a click at 11500 is dropped and one at 12001 goes through. The
                        // limit belongs to the holder, so it carries over to whatever book the row
                        // shows next.
                        if (System.currentTimeMillis() > canClickTime) {
                            int id = bookBean.getId();

                            BiEventRecorder.getInstance().record("10-1-5", "click",
                                    BiEventRecorder.getInstance().itemParams(id, mTrace, ""));
                            String love = BiEventRecorder.getInstance().extendTrace(mTrace, "10-1-5", id + "");

                            BookDetailActivity.startBookDetail(mActivity, id, love);

                            canClickTime = System.currentTimeMillis() + 2000;
                        }
                    }
                });

                // The reader count is shown as value plus unit only when both are non-null and
                // non-empty; otherwise bookHot keeps whatever text it already had.
                String hotNum = bookBean.getReaderDesc();
                String unit = bookBean.getUnits();
                if (hotNum != null && (hotNum.length() > 0) && unit != null && unit.length() > 0) {
                    bookHot.setText(hotNum + unit);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTrace(String trace) {
        this.mTrace = trace;
    }
}
