/*
 * Renders a rank card on the book store page: a background image, a title and subtitle, and three
 * book slots. renderView looks up this card's items in the wrapper's map by its key and reads the
 * first item as the section bean. It then reads the first three entries of that bean's list as the
 * left, center and right books. Each slot gets a click listener, a corner mark or URL tag chosen
 * by icon id, a Glide-loaded cover and a name. renderView writes only to views bound in
 * instantiateUI.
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
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeBean;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeListBean;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BookStoreRenderObject;

import java.util.List;

public class RankWithBackgroundViewHolder extends BaseViewHolder {
    private ImageView mBackground;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mMoreTextView;
    private ImageView mArrow;
    private View mLeftContainer;
    private RoundImageView mLeftCoverView;
    /**
     * Corner mark over the left cover. Its drawable is picked by the book's icon id, and it is
     * hidden for id 0. The center and right slots have matching views.
     */
    private RoundImageView mLeftCoverTopLeftView;
    private TextView mLeftAuthor;

    private View mCenterContainer;
    private RoundImageView mCenterCoverView;
    private RoundImageView mCenterCoverTopLeftView;
    private TextView mCenterAuthor;

    private View mRightContainer;
    private RoundImageView mRightCoverView;
    private RoundImageView mRightCoverTopLeftView;
    private TextView mRightAuthor;

    /**
     * mTagOne, mTagTwo and mTagThree belong to the left, center and right slots in that order.
     * Each shows an image loaded from its book's icon URL, and only when that book's icon id is 0.
     */
    private ImageView mTagOne;
    private ImageView mTagTwo;
    private ImageView mTagThree;

    public RankWithBackgroundViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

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
        mTagOne = itemView.findViewById(R.id.iv_tag_1);

        mCenterContainer = itemView.findViewById(R.id.rank_with_bg_center_container);
        mCenterCoverView = itemView.findViewById(R.id.rank_with_bg_center_cover);
        mCenterCoverTopLeftView = itemView.findViewById(R.id.rank_with_bg_center_mark);
        mCenterAuthor = itemView.findViewById(R.id.rank_with_bg_center_author);
        mTagTwo = itemView.findViewById(R.id.iv_tag_2);

        mRightContainer = itemView.findViewById(R.id.rank_with_bg_right_container);
        mRightCoverView = itemView.findViewById(R.id.rank_with_bg_right_cover);
        mRightCoverTopLeftView = itemView.findViewById(R.id.rank_with_bg_right_mark);
        mRightAuthor = itemView.findViewById(R.id.rank_with_bg_right_author);
        mTagThree = itemView.findViewById(R.id.iv_tag_3);
    }

    @Override
    public void renderView(Object object, ViewHolderListener listener) {
        super.renderView(object, listener);
        BookStoreRenderObject wrapper = (BookStoreRenderObject) object;
        // When nothing is stored under mapKey, the method returns before touching any view or
        // listener.
        List<Object> bookStoreList = wrapper.map.get(wrapper.mapKey);
        if (bookStoreList == null) return;
        wrapper.getBookTrace();
        // Only the first entry is read. It supplies the background, both texts and the list of
        // books.
        BookStoreRankNativeBean.ChildrenBean childrenBean = (BookStoreRankNativeBean.ChildrenBean) bookStoreList.get(0);
        //更新背景
        Glide.with(activity)
                .load(childrenBean.getImageUrl())
                .into(mBackground);
        //更新title
        mTitle.setText(childrenBean.getDisplayName());
        // The view is hidden first and shown only for a non-empty name, so a recycled holder never
        // keeps the old visibility. The name must be non-null, because equals is called on it.
        mTitle.setVisibility(View.GONE);
        if (!childrenBean.getDisplayName().equals("")) {
            mTitle.setVisibility(View.VISIBLE);
        }
        //更新subTitle
        mSubTitle.setText(childrenBean.getIntro());
        mSubTitle.setVisibility(View.GONE);
        if (!childrenBean.getIntro().equals("")) {
            mSubTitle.setVisibility(View.VISIBLE);
        }

        //更多跳转
        mMoreTextView.setVisibility(View.GONE);
        mArrow.setVisibility(View.GONE);
        mMoreTextView.setOnClickListener(v ->
                listener.onClickListener(childrenBean,
                        BiEventRecorder.getInstance().extendTrace(wrapper.getSectionTrace(), "34-2-2", wrapper.id + "")));

        //左侧
        BookStoreRankNativeListBean leftBook = (BookStoreRankNativeListBean) childrenBean.getList().get(0);
        // idList is cleared first, so after the bind it holds exactly this card's three ids, in
        // left, center, right order.
        idList.clear();
        idList.add(leftBook.getId());

        mLeftContainer.setOnClickListener(v ->
                listener.onClickListener(leftBook,
                        BiEventRecorder.getInstance().extendTrace(wrapper.getBookTrace(), "34-3-1", leftBook.getId() + "")));
        //更新左侧角标
        mLeftCoverTopLeftView.setVisibility(View.VISIBLE);
        // All three tags are hidden here, once, before any slot is handled. Each slot then only
        // turns on its own tag, and the center and right blocks rely on this reset.
        mTagOne.setVisibility(View.GONE);
        mTagTwo.setVisibility(View.GONE);
        mTagThree.setVisibility(View.GONE);
        // Icon id 0 means no corner mark; the slot shows its URL tag instead when the icon URL is
        // non-empty. Ids 1 to 6 each set one drawable and keep the mark visible, so iconId 3 shows
        // book_store_huobao. Any other id leaves the mark visible with whatever image it held
        // before.
        if (leftBook.getIconId() == 0) {
            mLeftCoverTopLeftView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(leftBook.getIconUrl())) {
                mTagOne.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(leftBook.getIconUrl()).placeholder(R.drawable.person_dujia)
                        .thumbnail(0.1f)
                        .into(mTagOne);
            }
        } else if (leftBook.getIconId() == 1) {
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_renqi);
        } else if (leftBook.getIconId() == 2) {
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_dujia);
        } else if (leftBook.getIconId() == 3) {
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_huobao);
        } else if (leftBook.getIconId() == 4) {
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_qianli);
        } else if (leftBook.getIconId() == 5) {
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_jingpin);
        } else if (leftBook.getIconId() == 6) {
            mLeftCoverTopLeftView.setImageResource(R.drawable.book_store_gaofne);
        }
        // The default cover shows until loading ends. thumbnail(0.1f) first loads a version at one
        // tenth of the target size.
        Glide.with(activity)
                .load(leftBook.getBookPic()).placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(mLeftCoverView);
        // mLeftAuthor receives the book name, not an author; the center and right slots do the
        // same.
        mLeftAuthor.setText(leftBook.getBookName());
        //中间
        BookStoreRankNativeListBean centerBook = (BookStoreRankNativeListBean) childrenBean.getList().get(1);
        idList.add(centerBook.getId());

        mCenterContainer.setOnClickListener(v ->
                listener.onClickListener(centerBook,
                        BiEventRecorder.getInstance().extendTrace(wrapper.getBookTrace(), "34-3-1", centerBook.getId() + "")));
        mCenterCoverTopLeftView.setVisibility(View.VISIBLE);
        if (centerBook.getIconId() == 0) {
            mCenterCoverTopLeftView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(centerBook.getIconUrl())) {
                mTagTwo.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(centerBook.getIconUrl()).placeholder(R.drawable.person_dujia)
                        .thumbnail(0.1f)
                        .into(mTagTwo);
            }
        } else if (centerBook.getIconId() == 1) {
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_renqi);
        } else if (centerBook.getIconId() == 2) {
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_dujia);
        } else if (centerBook.getIconId() == 3) {
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_huobao);
        } else if (centerBook.getIconId() == 4) {
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_qianli);
        } else if (centerBook.getIconId() == 5) {
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_jingpin);
        } else if (centerBook.getIconId() == 6) {
            mCenterCoverTopLeftView.setImageResource(R.drawable.book_store_gaofne);
        }
        Glide.with(activity)
                .load(centerBook.getBookPic()).placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(mCenterCoverView);
        mCenterAuthor.setText(centerBook.getBookName());
        //右侧
        BookStoreRankNativeListBean rightBook = (BookStoreRankNativeListBean) childrenBean.getList().get(2);
        idList.add(rightBook.getId());

        mRightContainer.setOnClickListener(v ->
                listener.onClickListener(rightBook,
                        BiEventRecorder.getInstance().extendTrace(wrapper.getBookTrace(), "34-3-1", rightBook.getId() + "")));
        mRightCoverTopLeftView.setVisibility(View.VISIBLE);
        if (rightBook.getIconId() == 0) {
            mRightCoverTopLeftView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(rightBook.getIconUrl())) {
                mTagThree.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(rightBook.getIconUrl()).placeholder(R.drawable.person_dujia)
                        .thumbnail(0.1f)
                        .into(mTagThree);
            }
        } else if (rightBook.getIconId() == 1) {
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_renqi);
        } else if (rightBook.getIconId() == 2) {
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_dujia);
        } else if (rightBook.getIconId() == 3) {
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_huobao);
        } else if (rightBook.getIconId() == 4) {
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_qianli);
        } else if (rightBook.getIconId() == 5) {
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_jingpin);
        } else if (rightBook.getIconId() == 6) {
            mRightCoverTopLeftView.setImageResource(R.drawable.book_store_gaofne);
        }
        Glide.with(activity)
                .load(rightBook.getBookPic()).placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(mRightCoverView);
        mRightAuthor.setText(rightBook.getBookName());

    }
}
