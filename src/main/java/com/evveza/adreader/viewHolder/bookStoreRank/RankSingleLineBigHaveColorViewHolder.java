/*
 * Renders the first book of a rank list as a wide card with its cover, title, blurb, author,
 * category, a corner mark or remote tag, and a read button. The card background and blurb colour
 * depend on the render object's color code. instantiateUI finds the views and keeps the activity
 * in mActivity, which supplies the colour resources. renderView reads the first bean mapped under
 * mapKey, records its id in idList and fills the card. It installs two taps that both carry the
 * same extended trace: one for the whole card and one for the read button.
 */
package com.evveza.adreader.viewHolder.bookStoreRank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeListBean;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BookStoreRenderObject;

import java.util.List;

public class RankSingleLineBigHaveColorViewHolder extends BaseViewHolder {

    private View mBookContainer;
    /**
     * mActivity is used to resolve the rank text colours in renderView.
     */
    private Activity mActivity;
    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private TextView mBookInfo;
    private TextView mBookAuthor;
    private TextView mClassify;
    private Button mBtnRead;
    private ImageView mTagTopRight;

    public RankSingleLineBigHaveColorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
        this.mActivity = activity;
    }

    @Override
    public void instantiateUI(View convertView, Activity activity) {
        super.instantiateUI(convertView, activity);
        // The clickable container is rl_bg here. It is also the view whose background the color
        // switch replaces.
        mBookContainer = convertView.findViewById(R.id.rl_bg);
        mRoundCornerTopLeft = convertView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = convertView.findViewById(R.id.iv_cover);
        mBookName = convertView.findViewById(R.id.tv_book_name);
        mBookInfo = convertView.findViewById(R.id.tv_book_info);
        mBookAuthor = convertView.findViewById(R.id.tv_book_author);
        mClassify = convertView.findViewById(R.id.tv_book_type);
        mBtnRead = convertView.findViewById(R.id.button_read_book);
        mTagTopRight = convertView.findViewById(R.id.iv_tag);
        mActivity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object object, ViewHolderListener listener) {
        super.renderView(object, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) object;
        List<Object> objList = renderObject.map.get(renderObject.mapKey);
        // Binding happens only when mapKey has a list. Item 0 of that list must be a
        // BookStoreRankNativeListBean.
        if (objList != null) {
            renderObject.getBookTrace();
            BookStoreRankNativeListBean bean = (BookStoreRankNativeListBean) objList.get(0);
            // idList is emptied and refilled, so it ends up holding just this book's id.
            idList.clear();
            idList.add(bean.getId());
            mBookName.setText(bean.getBookName());
            // A non-empty recommend text is shown in preference to the intro, and the intro is
            // used only when recommend equals the empty string. Either one passes through
            // CommonUtils.formatContent first.
            if (bean.getRecommend().equals("")) {
                mBookInfo.setText(CommonUtils.formatContent(bean.getIntro()));
            } else {
                mBookInfo.setText(CommonUtils.formatContent(bean.getRecommend()));
            }
            mBookAuthor.setText(bean.getAuthorName());
            // The category name is padded with one space on each side, so "Fantasy" shows as "
            // Fantasy ".
            mClassify.setText(" " + bean.getClassifySecondName() + " ");
            // The mark and the tag are reset before the branch so that a previous book's state
            // does not leak into this render.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mTagTopRight.setVisibility(View.GONE);
            // iconId 0 swaps the mark for the remote tag, which is shown only if iconUrl is
            // non-empty. Ids 1 to 6 each choose one bundled mark drawable.
            if (bean.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bean.getIconUrl())) {
                    mTagTopRight.setVisibility(View.VISIBLE);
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
            // Codes 1, 2 and 3 each pair a background drawable with a matching blurb colour, and 0
            // gives a white background with black999 text. Any other code changes neither, so the
            // card keeps the colours it had before.
            switch (renderObject.color) {
                case 1:
                    mBookContainer.setBackgroundResource(R.drawable.bg_rank_pink_rectangle);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.rank_pink));
                    break;
                case 2:
                    mBookContainer.setBackgroundResource(R.drawable.bg_rank_yellow_rectangle);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.rank_yellow));
                    break;
                case 3:
                    mBookContainer.setBackgroundResource(R.drawable.bg_rank_blue_rectangle);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.rank_blue));
                    break;
                case 0:
                    mBookContainer.setBackgroundColor(Color.WHITE);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.black999));
                    break;
                default:
                    break;
            }
            // The placeholder shows while Glide loads. A preview at 0.1 of the view size appears
            // first.
            Glide.with(activity).load(bean.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRoundCornerCoverView);
            // Both handlers build the trace at tap time from the book trace, the fixed tag and the
            // id as a string. They differ only in which listener method receives the bean.
            mBookContainer.setOnClickListener(v -> listener.onClickListener(bean, BiEventRecorder.getInstance().extendTrace(renderObject.getBookTrace(), "34-3-1", bean.getId() + "")));
            mBtnRead.setOnClickListener(v -> listener.onReadBtnClickListener(bean, BiEventRecorder.getInstance().extendTrace(renderObject.getBookTrace(), "34-3-1", bean.getId() + "")));
        }
    }


}
