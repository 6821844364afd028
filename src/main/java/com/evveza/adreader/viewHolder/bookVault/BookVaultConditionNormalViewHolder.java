/*
 * Binds one book row from a condition search result, using the first entry of wrapper.list. The
 * row shows the book name, the recommend text or intro, a detail line chosen by the wrapper's sort
 * order, the author, a corner mark by icon id and a Glide cover. A click passes the bean and the
 * wrapper's prefix to the listener.
 */
package com.evveza.adreader.viewHolder.bookVault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class BookVaultConditionNormalViewHolder extends BaseViewHolder {
    private View mBookContainer;
    private RoundImageView mRoundCornerCoverView;
    private RoundImageView mRoundCornerTopLeft;
    private TextView mBookName;
    private TextView mBookInfo;
    private TextView mBookAuthor;
    private TextView mTextRed;


    public BookVaultConditionNormalViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        mBookContainer = itemView.findViewById(R.id.rl_bg);
        mRoundCornerCoverView = itemView.findViewById(R.id.iv_cover);
        mRoundCornerTopLeft = itemView.findViewById(R.id.iv_mark);
        mBookName = itemView.findViewById(R.id.tv_book_name);
        mBookInfo = itemView.findViewById(R.id.tv_book_info);
        mBookAuthor = itemView.findViewById(R.id.tv_book_author);
        mTextRed = itemView.findViewById(R.id.tv_hot1);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object object, ViewHolderListener listener) {
        super.renderView(object, listener);
        BookVaultConditionRenderObject wrapper = (BookVaultConditionRenderObject) object;

        // A null or empty list returns without changing any view, idList or the click listener.
        if (wrapper.list == null || wrapper.list.size() <= 0) {
            return;
        }

        BookVaultConditionSearchDataBean itemBean = (BookVaultConditionSearchDataBean) wrapper.list.get(0);

        // idList is reset so it holds only this row's single book id.
        idList.clear();
        idList.add(itemBean.getId());

        mBookName.setText(itemBean.getBookName());

        // A non-empty recommend text is preferred and an empty one falls back to the intro. The
        // recommend value must be non-null, because equals is called on it.
        if (itemBean.getRecommend().equals("")) {
            mBookInfo.setText(CommonUtils.formatContent(itemBean.getIntro()));
        } else {
            mBookInfo.setText(CommonUtils.formatContent(itemBean.getRecommend()));
        }

        // "readers" shows the reader description, and the two time orders show the formatted
        // update or creation time. Any other value leaves mTextRed with its previous text, and a
        // null orderBy throws NullPointerException in the switch.
        switch (wrapper.orderBy) {
            case "readers":
                //热度排序显示阅读量
                mTextRed.setText(itemBean.getReaderDesc());
                break;
            case "cpsUpdateTime":
                mTextRed.setText(CommonUtils.formatTime(activity, itemBean.getUpdateTime()));
                break;
            case "createTime":
                mTextRed.setText(CommonUtils.formatTime(activity, itemBean.getCreateTime()));
                break;
        }
        mBookAuthor.setText(itemBean.getAuthorName());
        //角标，0:无角标
        mRoundCornerTopLeft.setVisibility(View.VISIBLE);
        if (itemBean.getIconId() == 0) {
            mRoundCornerTopLeft.setVisibility(View.GONE);
        } else if (itemBean.getIconId() == 1) {
            mRoundCornerTopLeft.setImageResource(R.drawable.book_store_renqi);
        } else if (itemBean.getIconId() == 2) {
            mRoundCornerTopLeft.setImageResource(R.drawable.book_store_dujia);
        } else if (itemBean.getIconId() == 3) {
            mRoundCornerTopLeft.setImageResource(R.drawable.book_store_huobao);
        } else if (itemBean.getIconId() == 4) {
            mRoundCornerTopLeft.setImageResource(R.drawable.book_store_qianli);
        } else if (itemBean.getIconId() == 5) {
            mRoundCornerTopLeft.setImageResource(R.drawable.book_store_jingpin);
        } else if (itemBean.getIconId() == 6) {
            mRoundCornerTopLeft.setImageResource(R.drawable.book_store_gaofne);
        }
        Glide.with(activity)
                .load(itemBean.getBookPic()).placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(mRoundCornerCoverView);
        // The listener receives the bean and wrapper.prefix as its second argument, not a trace
        // built here.
        mBookContainer.setOnClickListener(v ->
                listener.onClickListener(itemBean, wrapper.prefix));
    }


    @Override
    public void viewRecycled() {
        super.viewRecycled();
    }
}
