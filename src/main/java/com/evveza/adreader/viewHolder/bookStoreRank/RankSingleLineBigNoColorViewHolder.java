/*
 * Renders the first book of a rank list as a wide card with its cover, title, blurb, author, a
 * size or reader line, category, and a corner mark or remote tag; tapping the card notifies the
 * listener. instantiateUI caches the views. renderView reads the first bean mapped under the
 * render object's mapKey, puts its id in idList, fills each field and binds the click handler with
 * a trace extended at tap time.
 */
package com.evveza.adreader.viewHolder.bookStoreRank;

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
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeListBean;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BookStoreRenderObject;

import java.util.List;

public class RankSingleLineBigNoColorViewHolder extends BaseViewHolder {

    private Activity mActivity;
    private View mBookContainer;

    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private TextView mBookInfo;
    private TextView mBookAuthor;
    private TextView mWords;
    private TextView mClassify;
    private ImageView mTagTopRight;

    public RankSingleLineBigNoColorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View convertView, Activity activity) {
        super.instantiateUI(convertView, activity);
        this.mActivity = activity;
        mBookContainer = convertView.findViewById(R.id.rl_bg);
        mRoundCornerTopLeft = convertView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = convertView.findViewById(R.id.iv_cover);
        mBookName = convertView.findViewById(R.id.tv_book_name);
        mBookInfo = convertView.findViewById(R.id.tv_book_info);
        mBookAuthor = convertView.findViewById(R.id.tv_book_author);
        // mWords, looked up from tv_hot, shows either the formatted word count or the reader
        // description.
        mWords = convertView.findViewById(R.id.tv_hot);
        mClassify = convertView.findViewById(R.id.tv_book_type);
        mTagTopRight = convertView.findViewById(R.id.iv_tag);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object object, ViewHolderListener listener) {
        super.renderView(object, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) object;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        // Nothing is bound when mapKey has no list. A present list needs a
        // BookStoreRankNativeListBean at index 0.
        if (list != null) {
            renderObject.getBookTrace();
            BookStoreRankNativeListBean bean = (BookStoreRankNativeListBean) list.get(0);
            // Clearing first keeps idList to exactly one entry, the current book's id.
            idList.clear();
            idList.add(bean.getId());
            mBookName.setText(bean.getBookName());
            // The recommend text is preferred, and the intro is shown only when recommend is the
            // empty string. Both pass through CommonUtils.formatContent.
            if (bean.getRecommend().equals("")) {
                mBookInfo.setText(CommonUtils.formatContent(bean.getIntro()));
            } else {
                mBookInfo.setText(CommonUtils.formatContent(bean.getRecommend()));
            }
            mBookAuthor.setText(bean.getAuthorName());
            // With no reader description, the word count goes through
            // CommonUtils.formatTenThousands and gets the fixed suffix. Otherwise the description
            // is joined directly to renderObject.unit, so "8.5" with unit u shows as "8.5"
            // followed by u.
            if (TextUtils.isEmpty(bean.getReaderDesc()))
                mWords.setText(CommonUtils.formatTenThousands(bean.getWords()) + "万字");
            else
                mWords.setText(bean.getReaderDesc() + renderObject.unit);
            // One space pads each side of the category, turning "Fantasy" into " Fantasy ".
            mClassify.setText(" " + bean.getClassifySecondName() + " ");
            // The mark is shown and the tag hidden before the branch, so that leftovers from a
            // previously rendered book are cleared.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mTagTopRight.setVisibility(View.GONE);
            // iconId 0 hides the mark and shows the tag only for a non-empty iconUrl. Ids 1 to 6
            // set one bundled drawable each, and other ids assign no image here.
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
            Glide.with(activity).load(bean.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRoundCornerCoverView);
            // The trace is built only on tap, by extending the book trace with the fixed tag and
            // the id as a string, for example "42".
            mBookContainer.setOnClickListener(v -> listener.onClickListener(bean, BiEventRecorder.getInstance().extendTrace(renderObject.getBookTrace(), "34-3-1", bean.getId() + "")));
        }
    }


}
