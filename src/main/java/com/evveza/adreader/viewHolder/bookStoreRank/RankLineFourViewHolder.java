/*
 * Renders the first book of a rank list as a cover tile with a title, a corner mark and an
 * optional top-right tag, and forwards taps to the listener. instantiateUI looks up the child
 * views once. renderView then reads the list the render object maps under mapKey, takes its first
 * bean, records that book's id in idList, fills the views and binds the click handler.
 */
package com.evveza.adreader.viewHolder.bookStoreRank;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeListBean;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BookStoreRenderObject;

import java.util.List;

public class RankLineFourViewHolder extends BaseViewHolder {

    private View mBookContainer;
    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private ImageView mTagTopRight;

    public RankLineFourViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View convertView, Activity activity) {
        super.instantiateUI(convertView, activity);
        // These ids must exist in the inflated layout, because renderView uses every looked-up
        // view without a null check.
        mBookContainer = convertView.findViewById(R.id.book_cover_container);
        mRoundCornerTopLeft = convertView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = convertView.findViewById(R.id.iv_cover);
        mBookName = convertView.findViewById(R.id.tv_book_name);
        mTagTopRight = convertView.findViewById(R.id.iv_tag);
    }

    @Override
    public void renderView(Object object, ViewHolderListener listener) {
        super.renderView(object, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) object;
        // When the map has no list for mapKey, nothing is bound. When a list exists, it must hold
        // at least one item, and that item must be a BookStoreRankNativeListBean for the cast
        // below.
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        if (list != null) {
            renderObject.getBookTrace();
            BookStoreRankNativeListBean bean = (BookStoreRankNativeListBean) list.get(0);
            // Clearing before adding means idList holds exactly this book's id after each render,
            // not ids left from an earlier bind.
            idList.clear();
            idList.add(bean.getId());
            mBookName.setText(bean.getBookName());
            // Both corner views are reset before the branch so that a holder rendered again for
            // another book does not keep the previous book's mark or tag.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mTagTopRight.setVisibility(View.GONE);
            // iconId 0 hides the mark and shows the top-right tag only when iconUrl is non-empty.
            // Ids 1 to 6 each pick one bundled drawable for the mark. Any other id leaves the mark
            // visible and sets no image here.
            if (bean.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bean.getIconUrl())) {
                    mTagTopRight.setVisibility(View.VISIBLE);
                    // Glide shows the placeholder until the load finishes. thumbnail(0.1f) first
                    // shows a copy at a tenth of the target size, for example 30x40 for a 300x400
                    // view.
                    Glide.with(activity).load(bean.getIconUrl()).placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mTagTopRight);
                }
            } else if (bean.getIconId() == 1) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_renqi);
            } else if (bean.getIconId() == 2) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_dujia);
            } else if (bean.getIconId() == 3) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_huobao);
            } else if (bean.getIconId() == 4) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_qianli);
            } else if (bean.getIconId() == 5) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_jingpin);
            } else if (bean.getIconId() == 6) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_gaofne);
            }
            Glide.with(activity).load(bean.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRoundCornerCoverView);
            // The lambda captures bean and renderObject. The trace is built only when the tile is
            // tapped, from the render object's book trace, the fixed tag and the id turned into a
            // string (id 57 gives "57").
            mBookContainer.setOnClickListener(v -> listener.onClickListener(bean, BiEventRecorder.getInstance().extendTrace(renderObject.getBookTrace(), "34-3-1", bean.getId() + "")));
        }
    }


}
