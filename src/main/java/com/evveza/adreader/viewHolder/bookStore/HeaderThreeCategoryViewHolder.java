/*
 * Three-tab version of the rank header. Its labels come from a three-item list, and one tab is
 * shown in red with white text while the rest stay plain with dark text. A reset flag on the
 * render object moves the highlight back to the first tab for one bind only. Each tap restyles all
 * three tabs, records the rank id in mRankId, and reports the rank with a trace whose section
 * string depends on realRank().
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderSmallRank;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class HeaderThreeCategoryViewHolder extends BaseViewHolder {

    private TextView mRankView0;
    private TextView mRankView1;
    private TextView mRankView2;

    /**
     * Set in both the constructor and instantiateUI, and used for color lookups inside the click
     * handlers.
     */
    private Activity mActivity;

    public HeaderThreeCategoryViewHolder(@NonNull View v, Activity activity) {
        super(v, activity);
        mActivity = activity;
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        mActivity = activity;
        mRankView0 = view.findViewById(R.id.rank_one);
        mRankView1 = view.findViewById(R.id.rank_two);
        mRankView2 = view.findViewById(R.id.rank_three);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener mViewHolderListener) {
        super.renderView(viewRenderObject, mViewHolderListener);
        BookStoreRenderObject renderObj = (BookStoreRenderObject) viewRenderObject;
        List<Object> mList = renderObj.map.get(renderObj.mapKey);
        // Only a list of exactly three items is bound. Any other size leaves the tabs with their
        // earlier labels and handlers.
        if (mList != null && mList.size() == 3) {
            // Clearing the flag here limits the reset to one bind, so later binds keep the user's
            // choice.
            if (renderObj.resetSelectItem) {
                renderObj.resetSelectItem = false;
                mRankView0.setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
                mRankView1.setBackground(null);
                mRankView2.setBackground(null);
                mRankView0.setTextColor(0xFFFFFFFF);
                mRankView1.setTextColor(mActivity.getResources().getColor(R.color.black333));
                mRankView2.setTextColor(mActivity.getResources().getColor(R.color.black333));
            }

            BookStoreHeaderSmallRank bookRank0 = (BookStoreHeaderSmallRank) mList.get(0);
            // Labels are truncated with a limit of 5 here, one more than the four-tab header
            // allows.
            mRankView0.setText(CommonUtils.truncate(bookRank0.getDisplayName(), 5));
            // Each handler sets all three tabs explicitly: the tapped one red with white text, the
            // others with no background and black333 text.
            mRankView0.setOnClickListener(v -> {
                mRankView0.setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
                mRankView1.setBackground(null);
                mRankView2.setBackground(null);
                mRankView0.setTextColor(0xFFFFFFFF);
                mRankView1.setTextColor(mActivity.getResources().getColor(R.color.black333));
                mRankView2.setTextColor(mActivity.getResources().getColor(R.color.black333));

                // For example, realRank() true gives "33-7-1" and false gives "33-6-1", and the
                // trace is then extended with the rank's id.
                String sectionName = "33-7-1";
                if (!renderObj.realRank()) {
                    sectionName = "33-6-1";
                }
                // mRankId is stored before the listener call, so the listener sees the newly
                // selected rank on the render object.
                renderObj.mRankId = bookRank0.getId();
                mViewHolderListener.onClickListener(bookRank0, BiEventRecorder.getInstance().extendTrace(renderObj.getSectionTrace(),
                        sectionName, bookRank0.getId() + ""));
            });

            // Second tab, bound from index 1 with the same highlight-then-report sequence.
            BookStoreHeaderSmallRank bookRank1 = (BookStoreHeaderSmallRank) mList.get(1);
            mRankView1.setText(CommonUtils.truncate(bookRank1.getDisplayName(), 5));
            mRankView1.setOnClickListener(v -> {
                mRankView0.setBackground(null);
                mRankView1.setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
                mRankView2.setBackground(null);
                mRankView0.setTextColor(mActivity.getResources().getColor(R.color.black333));
                mRankView1.setTextColor(0xFFFFFFFF);
                mRankView2.setTextColor(mActivity.getResources().getColor(R.color.black333));

                String sectionName = "33-7-1";
                if (!renderObj.realRank()) {
                    sectionName = "33-6-1";
                }
                renderObj.mRankId = bookRank1.getId();
                mViewHolderListener.onClickListener(bookRank1,
                        BiEventRecorder.getInstance().extendTrace(renderObj.getSectionTrace(),
                                sectionName, bookRank1.getId() + ""));
            });


            // Third tab. A tap leaves mRankView2 as the only highlighted tab.
            BookStoreHeaderSmallRank bookRank2 = (BookStoreHeaderSmallRank) mList.get(2);
            mRankView2.setText(CommonUtils.truncate(bookRank2.getDisplayName(), 5));
            mRankView2.setOnClickListener(v -> {
                mRankView0.setBackground(null);
                mRankView1.setBackground(null);
                mRankView2.setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
                mRankView0.setTextColor(mActivity.getResources().getColor(R.color.black333));
                mRankView1.setTextColor(mActivity.getResources().getColor(R.color.black333));
                mRankView2.setTextColor(0xFFFFFFFF);

                String sectionName = "33-7-1";
                if (!renderObj.realRank()) {
                    sectionName = "33-6-1";
                }
                renderObj.mRankId = bookRank2.getId();
                mViewHolderListener.onClickListener(bookRank2,
                        BiEventRecorder.getInstance().extendTrace(renderObj.getSectionTrace(),
                                sectionName, bookRank2.getId() + ""));
            });
        }
    }
}
