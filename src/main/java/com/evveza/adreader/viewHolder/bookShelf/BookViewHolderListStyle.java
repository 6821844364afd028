package com.evveza.adreader.viewHolder.bookShelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.BookShelfStore;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class BookViewHolderListStyle extends BaseViewHolder {


    private RoundImageView mBookCover;
    private ImageView mBookTag;
    private ImageView mBookState;
    private TextView mBookName;
    private TextView mBookDes;
    private ImageView mBookRedPacket;

    public BookViewHolderListStyle(@NonNull View itemView, Activity activity) {
        super(itemView,activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        mBookCover = rootView.findViewById(R.id.iv_cover);
        mBookTag = rootView.findViewById(R.id.book_state);
        mBookState = rootView.findViewById(R.id.book_check);
        mBookName = rootView.findViewById(R.id.book_name);
        mBookDes = rootView.findViewById(R.id.book_des);
        mBookRedPacket = rootView.findViewById(R.id.book_cover_ll_red_packet);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object renderObject, boolean isManagementMode, boolean isSelected, ViewHolderListener listener) {
        super.renderView(renderObject, listener);

        BookShelfRenderObject viewRenderObject = (BookShelfRenderObject) renderObject;
        BookShelfItem bookShelfItem = viewRenderObject.bookShelfItem;

        // The label is fetched before the tag logic. A null label is treated like one not starting
        // with "1".
        String label = AppPrefs.getBookLabel(activity, bookShelfItem.getBookId() + "");
        String str = BookShelfStore.getInstance().getEventId(bookShelfItem.getSource());

        BiEventRecorder.getInstance().record(str,"show", BiEventRecorder.getInstance().itemParams(bookShelfItem.getBookId(),"20",""));
        // Reset first because recycled holders keep the prior row's visibility.
        mBookRedPacket.setVisibility(View.GONE);
        if (RedPacketManager.getInstance().hasRedPacket(bookShelfItem.getBookId())) {
            mBookRedPacket.setVisibility(View.VISIBLE);
        }
        // Precedence: a label starting with "1", then update, then full flag 1. Otherwise the tag
        // is hidden.
        if (label != null && label.startsWith("1")) {
            mBookTag.setImageResource(R.drawable.bs_state_tuijian);
            mBookTag.setVisibility(View.VISIBLE);
        } else if (bookShelfItem.isUpdate()) {
            mBookTag.setImageResource(R.drawable.bs_state_gengxin);
            mBookTag.setVisibility(View.VISIBLE);
        } else if (bookShelfItem.getFullFlag() == 1) {
            mBookTag.setImageResource(R.drawable.bs_state_wanjie);
            mBookTag.setVisibility(View.VISIBLE);
        } else {
            mBookTag.setVisibility(View.GONE);
        }

        // This comes after the tag block so management mode always hides the tag. Moving it
        // earlier would let the tag branches show the tag again.
        if (isManagementMode) {
            mBookState.setVisibility(View.VISIBLE);
            if (isSelected) {
                mBookState.setImageResource(R.drawable.book_checked);
            } else {
                mBookState.setImageResource(R.drawable.book_unchecked);
            }
            mBookTag.setVisibility(View.GONE);
        } else {
            mBookState.setVisibility(View.GONE);
        }

        mBookName.setText(bookShelfItem.getBookName());

        int n = bookShelfItem.getBookId() + bookShelfItem.getChapterCount() - bookShelfItem.getChapterIndex();

        // A positive n shows an unread-chapter count. Otherwise the text depends on isUpdate and
        // whether a chapter name exists.
        if (n > 0) {
            mBookDes.setText(n + "章未读");
        } else {
            if (bookShelfItem.isUpdate()) {
                // An empty or null chapter name means the book was never opened, so no chapter is
                // shown.
                if (TextUtils.isEmpty(bookShelfItem.getChapterName())) {
                    mBookDes.setText("暂未阅读");
                } else {
                    mBookDes.setText("读至·"+bookShelfItem.getChapterName());
                }
            } else {
                mBookDes.setText("读至最新·"+bookShelfItem.getChapterName());
            }
        }

        // A thumbnail at 10% size loads first, with the default cover as placeholder until the
        // image arrives.
        Glide.with(activity).load(bookShelfItem.getBookCover()).thumbnail(0.1f).placeholder(R.drawable.default_cover).into(mBookCover);

        rootView.setOnClickListener(v-> listener.onClickListener(bookShelfItem,""));
        // Returning true consumes the long press so a click is not also delivered.
        rootView.setOnLongClickListener(v -> {
            listener.onLongClick(bookShelfItem, "");
            return true;
        });
    }

}
