/*
 * Binds one book tile in a ranking list: cover, name, an optional red-packet badge, and a corner
 * mark chosen from the entry's icon id. renderView takes the first BookStoreRankListBean of the
 * row's model list, records its id in the inherited idList, and checks RedPacketManager for the
 * badge. It then wires a tap on the cover container that passes the bean and an extended book
 * trace to the listener.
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

public class RankLineFourViewHolder extends BaseViewHolder {
    private View mBookContainer;
    private TextView mBookName;
    private ImageView mReadPacket;
    private RoundImageView mRoundCornerCoverView;
    private RoundImageView mRoundCornerTopLeft;
    private ImageView mTagTopRight;

    public RankLineFourViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override // com.evveza.adreader.viewHolder.base.BaseViewHolder
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        this.mBookContainer = rootView.findViewById(R.id.book_cover_container);
        this.mRoundCornerTopLeft = (RoundImageView) rootView.findViewById(R.id.iv_mark);
        this.mRoundCornerCoverView = (RoundImageView) rootView.findViewById(R.id.iv_cover);
        this.mTagTopRight = (ImageView) rootView.findViewById(R.id.iv_tag);
        this.mBookName = (TextView) rootView.findViewById(R.id.tv_book_name);
        this.mReadPacket = (ImageView) rootView.findViewById(R.id.rank_four_red_packet);
    }

    @SuppressLint({"SetTextI18n"})
    @Override // com.evveza.adreader.viewHolder.base.BaseViewHolder
    public void renderView(Object viewRenderObject, final BaseViewHolder.ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        final BookStoreRenderObject object = (BookStoreRenderObject) viewRenderObject;
        List<Object> subModels = object.map.get(object.mapKey);
        if (subModels != null) {
            // Only the first entry of the list is used; a non-null list must therefore contain at
            // least one bean.
            final BookStoreRankListBean model = (BookStoreRankListBean) subModels.get(0);
            // idList is reset to hold only this entry's id, so it reflects the current bind and
            // not earlier ones.
            this.idList.clear();
            this.idList.add(Integer.valueOf(model.getId()));
            // The badge is hidden first (8 is View.GONE) and shown again (0) only when
            // RedPacketManager reports a packet for this book id, so a recycled tile never keeps
            // an old badge.
            this.mReadPacket.setVisibility(8);
            if (RedPacketManager.getInstance().hasRedPacket(model.getBookId())) {
                this.mReadPacket.setVisibility(0);
            }
            this.mBookName.setText(model.getBookName());
            // These are the defaults for non-zero icon ids: top-left mark shown and top-right tag
            // hidden. The branches below adjust from there.
            this.mRoundCornerTopLeft.setVisibility(0);
            this.mTagTopRight.setVisibility(8);
            // Icon id 0 replaces the bundled mark with a remote tag image. The mark is hidden, and
            // the tag appears only when getIconUrl() is non-empty; for example, id 0 with an empty
            // URL shows neither.
            if (model.getIconId() == 0) {
                this.mRoundCornerTopLeft.setVisibility(8);
                if (!TextUtils.isEmpty(model.getIconUrl())) {
                    this.mTagTopRight.setVisibility(0);
                    Glide.with(this.activity).load(model.getIconUrl()).placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(this.mTagTopRight);
                }
            } else if (model.getIconId() == 1) {
                // Ids 1 through 6 each select a bundled drawable for the mark. Any other id leaves
                // the mark visible, and its image is not changed here.
                this.mRoundCornerTopLeft.setImageResource(R.drawable.book_store_renqi);
            } else if (model.getIconId() == 2) {
                this.mRoundCornerTopLeft.setImageResource(R.drawable.book_store_dujia);
            } else if (model.getIconId() == 3) {
                this.mRoundCornerTopLeft.setImageResource(R.drawable.book_store_huobao);
            } else if (model.getIconId() == 4) {
                this.mRoundCornerTopLeft.setImageResource(R.drawable.book_store_qianli);
            } else if (model.getIconId() == 5) {
                this.mRoundCornerTopLeft.setImageResource(R.drawable.book_store_jingpin);
            } else if (model.getIconId() == 6) {
                this.mRoundCornerTopLeft.setImageResource(R.drawable.book_store_gaofne);
            }
            // The cover shows default_cover until Glide finishes loading, with a tenth-size
            // thumbnail shown first.
            Glide.with(this.activity).load(model.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(this.mRoundCornerCoverView);
            // This tap uses getBookTrace(), not the section trace used by the header and menu
            // rows.
            this.mBookContainer.setOnClickListener(v -> listener.onClickListener(model,
                    BiEventRecorder.getInstance().extendTrace(object.getBookTrace(), "33-8-1", model.getId() + "")));
        }
    }
}
