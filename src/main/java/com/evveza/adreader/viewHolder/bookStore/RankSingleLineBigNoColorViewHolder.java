/*
 * Binds the first ranked book of one list to a large cell without colour theming. The cell shows
 * the cover, the name, a formatted intro or recommendation, the author, a word-count or reader
 * figure, the category, badges and a red-packet marker. instantiateUI stores the child views, and
 * renderView fills them from the bean at index 0 of the list under mapKey. renderView also wires a
 * container click to onClickListener with the bean, an extended trace and the book attribute.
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

public class RankSingleLineBigNoColorViewHolder extends BaseViewHolder {


    private Activity mActivity;
    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private TextView mBookInfo;
    private TextView mBookAuthor;
    private TextView mWords;
    private TextView mClassify;
    private ImageView mTagTopRight;
    private View mBookContainer;
    private ImageView mReadPacket;

    public RankSingleLineBigNoColorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        mActivity = activity;
        mBookContainer = itemView.findViewById(R.id.rl_bg);
        mRoundCornerTopLeft = (RoundImageView) itemView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = (RoundImageView) itemView.findViewById(R.id.iv_cover);
        mBookName = (TextView) itemView.findViewById(R.id.tv_book_name);
        mBookInfo = (TextView) itemView.findViewById(R.id.tv_book_info);
        mBookAuthor = (TextView) itemView.findViewById(R.id.tv_book_author);
        mWords = (TextView) itemView.findViewById(R.id.tv_hot);
        mClassify = (TextView) itemView.findViewById(R.id.tv_book_type);
        mTagTopRight = itemView.findViewById(R.id.iv_tag);
        mReadPacket = itemView.findViewById(R.id.rank_single_2_red_packet);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object modelView, ViewHolderListener listener) {
        super.renderView(modelView, listener);
        BookStoreRenderObject storeRenderObject = (BookStoreRenderObject) modelView;
        // The unit for the figure comes from the render object's single unit field, not from a
        // per-key map. A null list leaves the views as they were.
        List<Object> typeRank = storeRenderObject.map.get(storeRenderObject.mapKey);
        if (typeRank != null) {
            // Renders only element 0, so the list must hold at least one entry.
            BookStoreRankListBean typeRankBean = (BookStoreRankListBean) typeRank.get(0);
            // After every render idList holds only this book's id.
            idList.clear();
            idList.add(typeRankBean.getId());
            // Hidden by default and shown only if RedPacketManager has a packet for the book id.
            mReadPacket.setVisibility(View.GONE);
            if (RedPacketManager.getInstance().hasRedPacket(typeRankBean.getBookId())) {
                mReadPacket.setVisibility(View.VISIBLE);
            }
            mBookName.setText(typeRankBean.getBookName());
            // An empty recommendation falls back to the intro, and both pass through
            // CommonUtils.formatContent.
            if (typeRankBean.getRecommend().equals("")) {
                mBookInfo.setText(CommonUtils.formatContent(typeRankBean.getIntro()));
            } else {
                mBookInfo.setText(CommonUtils.formatContent(typeRankBean.getRecommend()));
            }
            mBookAuthor.setText(typeRankBean.getAuthorName());
            // Without a reader description, the word count is formatted by formatTenThousands and
            // given a fixed suffix. Otherwise the description is shown with the render object's
            // unit appended, so description "3" shows "3" followed by the unit.
            if (TextUtils.isEmpty(typeRankBean.getReaderDesc())) {
                mWords.setText(CommonUtils.formatTenThousands(typeRankBean.getWords()) + "万字");
            } else {
                mWords.setText(typeRankBean.getReaderDesc() + storeRenderObject.unit);
            }
            // Pads the category name with a space on each side.
            mClassify.setText(" " + typeRankBean.getClassifySecondName() + " ");
            // These defaults come first: corner badge visible, top-right tag hidden. Id 0 replaces
            // the badge with the URL tag when a URL exists, ids 1 to 6 set a fixed drawable, and
            // other ids set no image here.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mTagTopRight.setVisibility(View.GONE);
            if (typeRankBean.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(typeRankBean.getIconUrl())) {
                    mTagTopRight.setVisibility(View.VISIBLE);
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
            // Glide loads the cover through the inherited activity field, with a placeholder and a
            // tenth-size thumbnail first.
            Glide.with(activity).load(typeRankBean.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRoundCornerCoverView);
            // The trace is extended at tap time with a fixed node string and the bean id as text,
            // and is passed along with getBookAttr().
            mBookContainer.setOnClickListener(view -> listener.onClickListener(typeRankBean, BiEventRecorder.getInstance().extendTrace(storeRenderObject.getBookTrace(), "33-8-1", typeRankBean.getId() + ""), storeRenderObject.getBookAttr()));
        }
    }
}
