/*
 * Renders one book-store rank card: a background image, an optional title, subtitle and "more"
 * link, and the first three books of the rank side by side. The views are looked up once in
 * instantiateUI and rebound on every renderView call. Each visibility is reset before it is
 * decided, so a recycled holder does not carry over state from its previous card. Taps on the more
 * link and on each book slot build a trace by extending one of the render object's traces, then
 * pass the tapped bean and that trace to the listener given to renderView.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRank;
import com.evveza.adreader.bean.bookstore.BookStoreRankListBean;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * <p>描述：排行榜<p>
 */
public class RankWithBackgroundViewHolder extends BaseViewHolder {

    private ImageView mBackground;
    private TextView mTitle ,mSubTitle ,mMoreTextView;
    private ImageView mArrow ;
    /**
     * Cover and top-left mark for the first slot; the mark shows a bundled drawable chosen by the
     * book's iconId, and the center and right slots below follow the same pattern.
     */
    private RoundImageView mLeftCoverView,mLeftCoverTopLeftView;
    private TextView mLeftAuthor;
    private View mLeftContainer;
    private RoundImageView mCenterCoverView,mCenterCoverTopLeftView;
    private TextView mCenterAuthor;
    private View mCenterContainer;
    private RoundImageView mRightCoverView,mRightCoverTopLeftView;
    private TextView mRightAuthor;
    private View mRightContainer;
    /**
     * Red-packet badges, one per slot, shown only when RedPacketManager reports a red packet for
     * that slot's book id.
     */
    private ImageView mLeftReadPacket,mCenterReadPacket,mRightReadPacket;
    /**
     * Tag images for slots one to three; a slot's tag is shown only when its iconId is 0 and its
     * icon URL is non-empty.
     */
    private ImageView mTagOne,mTagTwo,mTagThree;

    public RankWithBackgroundViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    /**
     * Finds every child view once. renderView calls methods on each of these fields directly, so
     * every id looked up here must exist in the inflated layout.
     */
    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        mBackground = itemView.findViewById(R.id.rank_with_bg_background);
        mTitle = itemView.findViewById(R.id.rank_with_bg_title);
        mSubTitle = itemView.findViewById(R.id.rank_with_bg_subtitle);
        mMoreTextView = itemView.findViewById(R.id.rank_with_bg_more);
        mArrow = itemView.findViewById(R.id.iv_arrow);

        mLeftContainer = itemView.findViewById(R.id.rank_with_bg_left_container);
        mLeftCoverView = itemView.findViewById(R.id.rank_with_bg_left_cover);
        mLeftCoverTopLeftView = itemView.findViewById(R.id.rank_with_bg_left_mark);
        mLeftAuthor = itemView.findViewById(R.id.rank_with_bg_left_author);
        mLeftReadPacket = itemView.findViewById(R.id.rank_with_background_red_packet_1);
        mTagOne = itemView.findViewById(R.id.iv_tag_1);

        mCenterContainer = itemView.findViewById(R.id.rank_with_bg_center_container);
        mCenterCoverView = itemView.findViewById(R.id.rank_with_bg_center_cover);
        mCenterCoverTopLeftView = itemView.findViewById(R.id.rank_with_bg_center_mark);
        mCenterAuthor = itemView.findViewById(R.id.rank_with_bg_center_author);
        mCenterReadPacket = itemView.findViewById(R.id.rank_with_background_red_packet_2);
        mTagTwo = itemView.findViewById(R.id.iv_tag_2);

        mRightContainer = itemView.findViewById(R.id.rank_with_bg_right_container);
        mRightCoverView = itemView.findViewById(R.id.rank_with_bg_right_cover);
        mRightCoverTopLeftView = itemView.findViewById(R.id.rank_with_bg_right_mark);
        mRightAuthor = itemView.findViewById(R.id.rank_with_bg_right_author);
        mRightReadPacket = itemView.findViewById(R.id.rank_with_background_red_packet_3);
        mTagThree = itemView.findViewById(R.id.iv_tag_3);

    }

    /**
     * Expects the render object's map to hold, under mapKey, a list whose first element is a
     * BookStoreRank, and that rank's own list must have at least three entries. When the map has
     * no list, it returns before any view is touched, so the holder keeps whatever it showed last.
     */
    @Override
    public void renderView(Object renderObject, ViewHolderListener l) {
        super.renderView(renderObject, l);
        BookStoreRenderObject viewRenderObject = (BookStoreRenderObject) renderObject;
        List<Object> objectList = viewRenderObject.map.get(viewRenderObject.mapKey);
        if (objectList == null) return;

        // Only the first element of the section list is used; the three books come from the rank's
        // own list.
        BookStoreRank bookStoreRank = (BookStoreRank) objectList.get(0);
        Glide.with(activity).load(bookStoreRank.getImageUrl()).into(mBackground);
        mTitle.setText(bookStoreRank.getDisplayName());
        // Hidden first and shown only for a non-empty display name, so a blank name takes no space
        // in the layout.
        mTitle.setVisibility(View.GONE);
        if (!bookStoreRank.getDisplayName().equals("")){
            mTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(bookStoreRank.getSubTitle());
        // Same rule as the title: the subtitle is shown only when its text is non-empty.
        mSubTitle.setVisibility(View.GONE);
        if (!bookStoreRank.getSubTitle().equals("")){
            mSubTitle.setVisibility(View.VISIBLE);
        }
        // The more link and its arrow always appear together, and only when isMore equals 1; any
        // other value hides both.
        mMoreTextView.setVisibility(View.GONE);
        mArrow.setVisibility(View.GONE);
        if (bookStoreRank.getIsMore() == 1){
            mMoreTextView.setVisibility(View.VISIBLE);
            mArrow.setVisibility(View.VISIBLE);
        }
        // The more tap extends the section trace with the render object's id, while the book taps
        // below extend the book trace with each book's own id.
        mMoreTextView.setOnClickListener(view -> {
            String rankingListTrace = viewRenderObject.getSectionTrace();
            String mBookStoreTrace = BiEventRecorder.getInstance()
                    .extendTrace(rankingListTrace,
                            "33-6-2",
                            viewRenderObject.id+"");
            l.onClickListener(bookStoreRank,mBookStoreTrace);
        });

        // 第1位
        BookStoreRankListBean leftBean = bookStoreRank.getList().get(0);
        // idList is cleared here and then receives the ids of the first, second and third books in
        // that order, so after a render it holds exactly the three ids of this card.
        idList.clear();
        idList.add(leftBean.getId());
        // Reset to hidden on each render so a badge from a previously bound book does not linger.
        mLeftReadPacket.setVisibility(View.GONE);
        if (RedPacketManager.getInstance().hasRedPacket(leftBean.getBookId())) {
            mLeftReadPacket.setVisibility(View.VISIBLE);
        }
        // Each lambda captures its own bean. Rebinding replaces the listener, so a tap always
        // reports the book from the latest render.
        mLeftContainer.setOnClickListener(view -> {
            String mBookStoreTrace = BiEventRecorder.getInstance()
                    .extendTrace(viewRenderObject.getBookTrace(),
                            "33-8-1",
                            leftBean.getId()+"");
            l.onClickListener(leftBean,mBookStoreTrace);
        });
        // The first mark is made visible and all three tags are hidden up front, so each slot's
        // branch below only has to switch on its own tag or hide its own mark.
        mLeftCoverTopLeftView.setVisibility(View.VISIBLE);
        mTagOne.setVisibility(View.GONE);
        mTagTwo.setVisibility(View.GONE);
        mTagThree.setVisibility(View.GONE);
        // iconId 0 hides the mark and, if iconUrl is non-empty, shows the slot's tag loaded from
        // that URL with a placeholder. Values 1 to 6 each pick one bundled drawable for the mark.
        // Any other value leaves the mark visible with the image it already holds.
        if (leftBean.getIconId() == 0){
            mLeftCoverTopLeftView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(leftBean.getIconUrl())){
                mTagOne.setVisibility(View.VISIBLE);
                Glide.with(activity).load(leftBean.getIconUrl())
                        .placeholder(R.drawable.person_dujia)
                        .thumbnail(0.1f).into(mTagOne);
            }
        }else if (leftBean.getIconId() == 1){
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_renqi);
        }else if (leftBean.getIconId() == 2){
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_dujia);
        }else if (leftBean.getIconId() == 3){
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_huobao);
        }else if (leftBean.getIconId() == 4){
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_qianli);
        }else if (leftBean.getIconId() == 5){
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_jingpin);
        }else if (leftBean.getIconId() == 6){
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_gaofne);
        }

        // Loads the cover with a default placeholder, plus a thumbnail request at one tenth of the
        // target size that is displayed while the full image loads.
        Glide.with(activity)
                .load(leftBean.getBookPic())
                .placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(mLeftCoverView);
        // The book name goes into the view held as the author field.
        mLeftAuthor.setText(leftBean.getBookName());


        // 第2位
        BookStoreRankListBean centerBean = bookStoreRank.getList().get(1);
        // Second slot, same steps as the first using the second list entry; its tag was already
        // hidden above, so this branch can only turn mTagTwo on.
        mCenterReadPacket.setVisibility(View.GONE);
        if (RedPacketManager.getInstance().hasRedPacket(centerBean.getBookId())) {
            mCenterReadPacket.setVisibility(View.VISIBLE);
        }
        idList.add(centerBean.getId());
        mCenterContainer.setOnClickListener(view -> {
            String mBookStoreTrace =  BiEventRecorder.getInstance()
                    .extendTrace(viewRenderObject.getBookTrace(),
                            "33-8-1",
                            centerBean.getId()+"");
            l.onClickListener(centerBean,mBookStoreTrace);
        });
        mCenterCoverTopLeftView.setVisibility(View.VISIBLE);
        // Same iconId mapping as the first slot: 0 means tag or nothing, 1 to 6 pick a mark
        // drawable.
        if (centerBean.getIconId() == 0){
            mCenterCoverTopLeftView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(centerBean.getIconUrl())){
                mTagTwo.setVisibility(View.VISIBLE);
                Glide.with(activity).load(centerBean.getIconUrl())
                        .placeholder(R.drawable.person_dujia)
                        .thumbnail(0.1f).into(mTagTwo);
            }
        }else if (centerBean.getIconId() == 1){
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_renqi);
        }else if (centerBean.getIconId() == 2){
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_dujia);
        }else if (centerBean.getIconId() == 3){
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_huobao);
        }else if (centerBean.getIconId() == 4){
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_qianli);
        }else if (centerBean.getIconId() == 5){
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_jingpin);
        }else if (centerBean.getIconId() == 6){
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_gaofne);
        }

        Glide.with(activity)
                .load(centerBean.getBookPic())
                .placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(mCenterCoverView);
        mCenterAuthor.setText(centerBean.getBookName());

        // 第3位
        BookStoreRankListBean rightBean = bookStoreRank.getList().get(2);
        // Third slot, mirroring the first two with the third list entry; its id is the last one
        // added to idList.
        mRightReadPacket.setVisibility(View.GONE);
        if (RedPacketManager.getInstance().hasRedPacket(rightBean.getBookId())) {
            mRightReadPacket.setVisibility(View.VISIBLE);
        }
        idList.add(rightBean.getId());
        mRightContainer.setOnClickListener(view -> {
            String mBookStoreTrace = BiEventRecorder.getInstance()
                    .extendTrace(viewRenderObject.getBookTrace(),
                            "33-8-1",
                            rightBean.getId()+"");
            l.onClickListener(rightBean,mBookStoreTrace);
        });
        mRightCoverTopLeftView.setVisibility(View.VISIBLE);
        // Same iconId mapping again, applied to the right mark and mTagThree.
        if (rightBean.getIconId() == 0){
            mRightCoverTopLeftView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(rightBean.getIconUrl())){
                mTagThree.setVisibility(View.VISIBLE);
                Glide.with(activity).load(rightBean.getIconUrl())
                        .placeholder(R.drawable.person_dujia)
                        .thumbnail(0.1f).into(mTagThree);
            }
        }else if (rightBean.getIconId() == 1){
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_renqi);
        }else if (rightBean.getIconId() == 2){
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_dujia);
        }else if (rightBean.getIconId() == 3){
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_huobao);
        }else if (rightBean.getIconId() == 4){
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_qianli);
        }else if (rightBean.getIconId() == 5){
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_jingpin);
        }else if (rightBean.getIconId() == 6){
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_gaofne);
        }

        Glide.with(activity)
                .load(rightBean.getBookPic())
                .placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(mRightCoverView);
        mRightAuthor.setText(rightBean.getBookName());




    }
}
