/*
 * Binds the first ranked book of one list to a small single-line cell. The cell shows the cover,
 * the name, a formatted intro or recommendation, the author, a reader figure with its unit, the
 * category, badges and a red-packet marker. instantiateUI stores the child views, and renderView
 * fills them from the bean at index 0 of the list under mapKey. renderView also wires a container
 * click to onClickListener with the bean, an extended trace and the book attribute.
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
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class RankSingleLineSmallNoColorViewHolder extends BaseViewHolder {


    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private TextView mBookInfo;
    private TextView mBookAuthor;
    private TextView mReaders;
    private TextView mUnit;
    private TextView mClassify;
    /**
     * Top-right tag: shown only for icon id 0 with a non-empty icon URL, and hidden in every other
     * case.
     */
    private ImageView mTagTopRight;
    private View mBookContainer;
    private Activity mActivity;
    private ImageView mReadPacket;

    public RankSingleLineSmallNoColorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
        mActivity = activity;
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        mBookContainer = itemView.findViewById(R.id.rl_bg);
        mRoundCornerTopLeft = (RoundImageView) itemView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = (RoundImageView) itemView.findViewById(R.id.iv_cover);
        mBookName = (TextView) itemView.findViewById(R.id.tv_book_name);
        mBookInfo = (TextView) itemView.findViewById(R.id.tv_book_info);
        mBookAuthor = (TextView) itemView.findViewById(R.id.tv_book_author);
        mReaders = (TextView) itemView.findViewById(R.id.tv_hot);
        mUnit = (TextView) itemView.findViewById(R.id.tv_book_unit);
        mClassify = (TextView) itemView.findViewById(R.id.tv_book_type);
        mActivity = activity;
        mTagTopRight = itemView.findViewById(R.id.iv_tag);
        mReadPacket = itemView.findViewById(R.id.rank_single_0_red_packet);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object modelView, ViewHolderListener listener) {
        super.renderView(modelView, listener);
        BookStoreRenderObject storeRenderObject = (BookStoreRenderObject) modelView;
        // A null list skips the render, and the unit is read later from the render object's unit
        // field.
        List<Object> typeRank = storeRenderObject.map.get(storeRenderObject.mapKey);
        if (typeRank != null) {
            // Only the first element is shown, and an empty list would throw at get(0).
            BookStoreRankListBean typeRankBean = (BookStoreRankListBean) typeRank.get(0);
            // idList is reset to just this book's id on each render.
            idList.clear();
            idList.add(typeRankBean.getId());
            // The red-packet marker is hidden first, then shown only when RedPacketManager reports
            // a packet for the book id.
            mReadPacket.setVisibility(View.GONE);
            if (RedPacketManager.getInstance().hasRedPacket(typeRankBean.getBookId())) {
                mReadPacket.setVisibility(View.VISIBLE);
            }
            mBookName.setText(typeRankBean.getBookName());
            // An empty recommendation falls back to the intro, and each passes through
            // CommonUtils.formatContent.
            if (typeRankBean.getRecommend().equals("")) {
                mBookInfo.setText(CommonUtils.formatContent(typeRankBean.getIntro()));
            } else {
                mBookInfo.setText(CommonUtils.formatContent(typeRankBean.getRecommend()));
            }
            mBookAuthor.setText(typeRankBean.getAuthorName());
            mReaders.setText("");
            mUnit.setText("");
            // A non-empty reader description is shown with the render object's unit. Without one
            // the figure is blank and the unit view shows the author name, so the author then
            // appears in both mBookAuthor and mUnit.
            if (!TextUtils.isEmpty(typeRankBean.getReaderDesc())) {
                mReaders.setText(typeRankBean.getReaderDesc() + "");
                mUnit.setText(storeRenderObject.unit);
            } else {
                mReaders.setText("");
                mUnit.setText(typeRankBean.getAuthorName());
            }
            // The category name gets a leading and a trailing space, so "X" becomes " X ".
            mClassify.setText(" " + typeRankBean.getClassifySecondName() + " ");
            // Defaults before the icon branch: corner badge visible, tag hidden. Ids 1 to 6 set a
            // fixed drawable, and any other non-zero id sets no image here.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mTagTopRight.setVisibility(View.GONE);
            if (typeRankBean.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(typeRankBean.getIconUrl())) {
                    mTagTopRight.setVisibility(View.VISIBLE);
                    // Glide shows the placeholder and a tenth-size thumbnail until the icon
                    // arrives.
                    Glide.with(activity).load(typeRankBean.getIconUrl()).placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mTagTopRight);
                } else {
                    mTagTopRight.setVisibility(View.GONE);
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
            // The cover loads through the inherited activity field, with the default_cover
            // placeholder.
            Glide.with(activity).load(typeRankBean.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRoundCornerCoverView);
            // The trace is built at tap time from the render object's trace, a fixed node string
            // and the bean id as text, and is passed along with getBookAttr().
            mBookContainer.setOnClickListener(view -> listener.onClickListener(typeRankBean, BiEventRecorder.getInstance().extendTrace(storeRenderObject.getBookTrace(), "33-8-1", typeRankBean.getId() + ""), storeRenderObject.getBookAttr()));
        }
    }
}
