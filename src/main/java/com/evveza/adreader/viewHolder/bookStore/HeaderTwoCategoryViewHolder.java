/*
 * Binds a switch row of two text tabs, each backed by a BookStoreHeaderSmallRank from the row's
 * model list. renderView reads the list stored under mapKey in the shared BookStoreRenderObject
 * and labels both tabs. Tapping a tab moves the red highlight to it, stores its id in the render
 * object's mRankId, and passes the model with an extended section trace to the listener. The
 * render object's resetSelectItem flag lets the owner force the first tab back to the selected
 * look on the next bind.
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

public class HeaderTwoCategoryViewHolder extends BaseViewHolder {
    /**
     * Used inside the click handlers to look up the colour of the unselected tab; it is assigned
     * in both the constructor and instantiateUI.
     */
    private Activity mActivity;
    private TextView mRankView0;
    private TextView mRankView1;

    public HeaderTwoCategoryViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
        this.mActivity = activity;
    }

    @Override // com.evveza.adreader.viewHolder.base.BaseViewHolder
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        this.mActivity = activity;
        this.mRankView0 = (TextView) rootView.findViewById(R.id.rank_one);
        this.mRankView1 = (TextView) rootView.findViewById(R.id.rank_two);
    }

    @Override // com.evveza.adreader.viewHolder.base.BaseViewHolder
    public void renderView(Object viewRenderObject, final BaseViewHolder.ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        final BookStoreRenderObject object = (BookStoreRenderObject) viewRenderObject;
        List<Object> subList = object.map.get(object.mapKey);
        // The row needs exactly two entries, one per tab; any other count returns early and leaves
        // both tabs as they were after their previous bind.
        if (subList == null || subList.size() != 2) {
            return;
        }
        // The flag is cleared as soon as it is read, so the reset to "first tab selected" applies
        // to one bind only; after that, the highlight from the last tap survives rebinding.
        if (object.resetSelectItem) {
            object.resetSelectItem = false;
            this.mRankView0.setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
            this.mRankView1.setBackground(null);
            // -1 is the colour int 0xFFFFFFFF, opaque white, used for the text of the highlighted
            // tab.
            this.mRankView0.setTextColor(-1);
            this.mRankView1.setTextColor(this.mActivity.getResources().getColor(R.color.black333));
        }
        final BookStoreHeaderSmallRank model0 = (BookStoreHeaderSmallRank) subList.get(0);
        // Labels are shortened through CommonUtils.truncate with a limit of 6.
        this.mRankView0.setText(CommonUtils.truncate(model0.getDisplayName(), 6));
        this.mRankView0.setOnClickListener(v -> {
            this.mRankView0.setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
            this.mRankView1.setBackground(null);
            this.mRankView0.setTextColor(-1);
            this.mRankView1.setTextColor(this.mActivity.getResources().getColor(R.color.black333));
            // The trace segment depends only on realRank(), so both tabs pass the same segment and
            // differ only by the appended id.
            String traceFirst = object.realRank() ? "33-7-1" : "33-6-1";
            // The selected id is kept on the shared render object, not on the holder, so other
            // code that holds the same object can read which tab was tapped.
            object.mRankId = model0.getId();
            listener.onClickListener(model0, BiEventRecorder.getInstance().extendTrace(object.getSectionTrace(), traceFirst, model0.getId() + ""));
        });
        final BookStoreHeaderSmallRank model1 = (BookStoreHeaderSmallRank) subList.get(1);
        this.mRankView1.setText(CommonUtils.truncate(model1.getDisplayName(), 6));
        this.mRankView1.setOnClickListener(v -> {
            this.mRankView0.setBackground(null);
            this.mRankView1.setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
            this.mRankView0.setTextColor(this.mActivity.getResources().getColor(R.color.black333));
            this.mRankView1.setTextColor(-1);
            String traceFirst = object.realRank() ? "33-7-1" : "33-6-1";
            object.mRankId = model1.getId();
            listener.onClickListener(model1, BiEventRecorder.getInstance().extendTrace(object.getSectionTrace(), traceFirst, model1.getId() + ""));
        });
    }
}
