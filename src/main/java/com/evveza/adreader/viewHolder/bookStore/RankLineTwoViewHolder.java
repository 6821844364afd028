/*
 * Binds the first ranked book of one list held in a BookStoreRenderObject to a compact cell. The
 * cell shows the cover, the name, a score or reader figure with its unit, an optional corner or
 * top-right badge and a red-packet marker. instantiateUI looks up the child views and stores them
 * in fields, so renderView must run after it because it writes through those fields. renderView
 * reads the list and the unit stored under the same mapKey, records the book id in the inherited
 * idList, and wires a container click that passes the bean and an extended trace to the listener.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRankListBean;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class RankLineTwoViewHolder extends BaseViewHolder {


    /**
     * Corner badge: hidden for icon id 0 and given a fixed drawable for icon ids 1 to 6.
     */
    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private TextView mReaders;
    private TextView mUnit;
    /**
     * Top-right tag: visible only when the icon id is 0 and an icon URL is present, and its image
     * is downloaded by Glide.
     */
    private ImageView mTagTopRight;
    private View mBookContainer;
    private ImageView mReadPacket;

    public RankLineTwoViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        mBookContainer = itemView.findViewById(R.id.rank_two_container);
        mRoundCornerTopLeft = (RoundImageView) itemView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = (RoundImageView) itemView.findViewById(R.id.rank_two_cover);
        mBookName = (TextView) itemView.findViewById(R.id.rank_two_book_name);
        mReaders = (TextView) itemView.findViewById(R.id.type_rank_rd);
        mUnit = (TextView) itemView.findViewById(R.id.type_rank_unit);
        mTagTopRight = itemView.findViewById(R.id.iv_rank_two_mark);
        mReadPacket = itemView.findViewById(R.id.rank_two_red_packet);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object modelView, ViewHolderListener listener) {
        super.renderView(modelView, listener);
        // The model must be a BookStoreRenderObject, or this cast throws ClassCastException.
        BookStoreRenderObject storeRenderObject = (BookStoreRenderObject) modelView;
        // The list and the unit share one key, so mapKey picks both the rank list and the text
        // shown after its figure. A missing list yields null, and then the whole block is skipped
        // and the views keep their earlier contents.
        List<Object> typeRank = storeRenderObject.map.get(storeRenderObject.mapKey);
        String unit = storeRenderObject.unitMap.get(storeRenderObject.mapKey);
        if (typeRank != null) {
            // Only the first element is rendered. A list that is present but empty would throw
            // IndexOutOfBoundsException at get(0).
            BookStoreRankListBean typeRankBean = (BookStoreRankListBean) typeRank.get(0);
            // Cleared before adding, so after each render idList holds exactly this one book id.
            idList.clear();
            idList.add(typeRankBean.getId());
            // Hidden first and shown again only when RedPacketManager reports a packet for the
            // book id, so a marker from an earlier render of this holder does not stay visible.
            mReadPacket.setVisibility(View.GONE);
            if (RedPacketManager.getInstance().hasRedPacket(typeRankBean.getBookId())) {
                mReadPacket.setVisibility(View.VISIBLE);
            }
            mBookName.setText(typeRankBean.getBookName());
            mReaders.setText("");
            mUnit.setText("");
            // A non-empty score wins, then a non-empty reader description, and either one is
            // followed by the unit. With neither, the figure is blank and the unit view shows the
            // author name. For example, an empty score with reader description "12" shows "12"
            // plus the unit.
            if (!TextUtils.isEmpty(typeRankBean.getScore())) {
                mReaders.setText(typeRankBean.getScore());
                mUnit.setText(unit);
            } else if (!TextUtils.isEmpty(typeRankBean.getReaderDesc())) {
                mReaders.setText(typeRankBean.getReaderDesc());
                mUnit.setText(unit);
            } else {
                mReaders.setText("");
                mUnit.setText(typeRankBean.getAuthorName());
            }
            // These defaults come first: corner badge visible, top-right tag hidden. Icon id 0
            // swaps to the URL tag when a URL exists, ids 1 to 6 set a fixed drawable, and any
            // other id leaves the corner badge visible without setting an image here.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mTagTopRight.setVisibility(View.GONE);
            if (typeRankBean.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(typeRankBean.getIconUrl())) {
                    mTagTopRight.setVisibility(View.VISIBLE);
                    // The placeholder shows until the download ends, and thumbnail(0.1f) first
                    // shows a copy at one tenth of the size.
                    Glide.with(activity).load(typeRankBean.getIconUrl()).placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mTagTopRight);
                }
            } else if (typeRankBean.getIconId() == 1) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_renqi);
            } else if (typeRankBean.getIconId() == 2) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_dujia);
            } else if (typeRankBean.getIconId() == 3) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_huobao);
            } else if (typeRankBean.getIconId() == 4) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_qianli);
            } else if (typeRankBean.getIconId() == 5) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_jingpin);
            } else if (typeRankBean.getIconId() == 6) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_gaofne);
            }
            // Glide is bound to the inherited activity field, not to a parameter of this method.
            Glide.with(activity).load(typeRankBean.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRoundCornerCoverView);
            // The trace is built when the cell is tapped, from the render object's trace, a fixed
            // node string and the bean id as text (id 42 becomes "42"). This holder calls the
            // two-argument onClickListener and passes no book attribute.
            mBookContainer.setOnClickListener(view -> listener.onClickListener(typeRankBean, BiEventRecorder.getInstance().extendTrace(storeRenderObject.getBookTrace(), "33-8-1", typeRankBean.getId() + "")));
        }
    }
}
