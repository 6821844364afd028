/*
 * Binds the first ranked book of one list to a large cell whose background and intro colour follow
 * the render object's color value. The cell also shows the cover, the name, a formatted intro or
 * recommendation, the author, the category, badges, a red-packet marker and a read button.
 * instantiateUI stores the child views and the activity, and renderView then fills them from the
 * bean at index 0 of the list under mapKey. Tapping the container calls onClickListener and
 * tapping the button calls onReadBtnClickListener, and both receive the bean, an extended trace
 * and the book attribute.
 */
package com.evveza.adreader.viewHolder.bookStore;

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
import com.evveza.adreader.bean.bookstore.BookStoreRankListBean;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class RankSingleLineBigHaveColorViewHolder extends BaseViewHolder {


    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private TextView mBookInfo;
    private TextView mBookAuthor;
    private TextView mClassify;
    private Button mBtnRead;
    private ImageView mTagTopRight;
    /**
     * Used to read colour resources in the colour switch of renderView. It is set both in the
     * constructor and in instantiateUI.
     */
    private Activity mActivity;
    private View mBookContainer;
    private ImageView mReadPacket;

    public RankSingleLineBigHaveColorViewHolder(@NonNull View itemView, Activity activity) {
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
        mClassify = (TextView) itemView.findViewById(R.id.tv_book_type);
        mBtnRead = (Button) itemView.findViewById(R.id.button_read_book);
        mTagTopRight = itemView.findViewById(R.id.iv_tag);
        mReadPacket = itemView.findViewById(R.id.rank_single_1_red_packet);
        mActivity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object modelView, ViewHolderListener listener) {
        super.renderView(modelView, listener);
        BookStoreRenderObject storeRenderObject = (BookStoreRenderObject) modelView;
        // No unit is looked up here, because this layout shows no score or reader figure. A null
        // list skips the whole render.
        List<Object> typeRank = storeRenderObject.map.get(storeRenderObject.mapKey);
        if (typeRank != null) {
            // Only the first element is used, and an empty list would throw
            // IndexOutOfBoundsException.
            BookStoreRankListBean typeRankBean = (BookStoreRankListBean) typeRank.get(0);
            // Cleared and then refilled, so idList always ends up holding just this book's id.
            idList.clear();
            idList.add(typeRankBean.getId());
            // Reset to hidden before the check, so a marker from a previous render does not
            // remain.
            mReadPacket.setVisibility(View.GONE);
            if (RedPacketManager.getInstance().hasRedPacket(typeRankBean.getBookId())) {
                mReadPacket.setVisibility(View.VISIBLE);
            }
            mBookName.setText(typeRankBean.getBookName());
            // An empty recommendation falls back to the intro. Whichever text is chosen passes
            // through CommonUtils.formatContent before it is displayed.
            if (typeRankBean.getRecommend().equals("")) {
                mBookInfo.setText(CommonUtils.formatContent(typeRankBean.getIntro()));
            } else {
                mBookInfo.setText(CommonUtils.formatContent(typeRankBean.getRecommend()));
            }
            mBookAuthor.setText(typeRankBean.getAuthorName());
            // The category name is padded with one space on each side, so "X" becomes " X ".
            mClassify.setText(" " + typeRankBean.getClassifySecondName() + " ");
            // This is the default before the icon branch. Id 0 hides the corner badge and shows
            // the top-right tag only when an icon URL exists, ids 1 to 6 set a fixed drawable, and
            // other ids keep the badge visible with no new image set here.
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
            // color picks the theme. 0 gives a plain white background with black999 intro text,
            // and 1 to 3 give a rectangle drawable with a matching intro colour, so 2 gives
            // bg_rank_yellow_rectangle and rank_yellow. Any other value changes neither the
            // background nor the text colour.
            switch (storeRenderObject.color) {
                case 0:
                    mBookContainer.setBackgroundColor(Color.WHITE);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.black999));
                    break;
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
            }
            // The cover uses the default_cover placeholder and a thumbnail at a tenth of the size
            // while the full image loads.
            Glide.with(activity).load(typeRankBean.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRoundCornerCoverView);
            // Both handlers compute the same trace inside their lambdas, so extendTrace runs on
            // each tap rather than once per render. The three-argument listener methods also
            // receive getBookAttr().
            mBookContainer.setOnClickListener(view -> listener.onClickListener(typeRankBean, BiEventRecorder.getInstance().extendTrace(storeRenderObject.getBookTrace(), "33-8-1", typeRankBean.getId() + ""), storeRenderObject.getBookAttr()));
            // The read button goes to a separate callback, with the same bean, trace and attribute
            // as the container click.
            mBtnRead.setOnClickListener(v -> listener.onReadBtnClickListener(typeRankBean, BiEventRecorder.getInstance().extendTrace(storeRenderObject.getBookTrace(), "33-8-1", typeRankBean.getId() + ""), storeRenderObject.getBookAttr()));
        }
    }
}
