/*
 * Binds one book cell on the shelf grid. Each bind logs a show event, then sets the red-packet
 * badge, the management-mode checkmark, one status tag, the title and the cover. Finally it wires
 * tap and long-press to the listener with the book item. Every view is set on each branch because
 * holders are reused for other books.
 */
package com.evveza.adreader.viewHolder.bookShelf;

import android.app.Activity;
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

public class BookViewHolder extends BaseViewHolder {

    private RoundImageView mBookCover;
    private ImageView mBookState;
    private TextView mBookName;
    private RoundImageView mBookTag;
    private ImageView mBookRedPacket;

    public BookViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView,activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);

        mBookCover = rootView.findViewById(R.id.iv_cover);
        mBookState = rootView.findViewById(R.id.check);
        mBookTag = rootView.findViewById(R.id.update);
        mBookName = rootView.findViewById(R.id.name);
        mBookRedPacket = rootView.findViewById(R.id.book_cover_red_packet);
    }

    @Override
    public void renderView(Object renderObject, boolean isManagementMode, boolean isSelected, ViewHolderListener listener) {
        super.renderView(renderObject, listener);

        BookShelfRenderObject viewRenderObject = (BookShelfRenderObject) renderObject;
        BookShelfItem bookShelfItem = viewRenderObject.bookShelfItem;

        // The event id is chosen by the book's source, and a show is recorded on every bind, so
        // scrolling a book back into view records it again.
        String str = BookShelfStore.getInstance().getEventId(bookShelfItem.getSource());
        BiEventRecorder.getInstance().record(str,"show", BiEventRecorder.getInstance().itemParams(bookShelfItem.getBookId(),"20",""));

        // The badge is hidden first so one left over from a previously bound book cannot linger;
        // it is shown only when RedPacketManager has a red packet for this book id.
        mBookRedPacket.setVisibility(View.GONE);
        if (RedPacketManager.getInstance().hasRedPacket(bookShelfItem.getBookId())) {
            mBookRedPacket.setVisibility(View.VISIBLE);
        }

        if (isManagementMode) {
            mBookState.setVisibility(View.VISIBLE);
            if (isSelected) {
                mBookState.setImageResource(R.drawable.book_checked);
            } else {
                mBookState.setImageResource(R.drawable.book_unchecked);
            }
        } else {
            mBookState.setVisibility(View.GONE);
        }

        // The tag follows a precedence: a stored label starting with "1" wins, then the update
        // flag, then a full flag of 1. For example, label "10" on an updated book shows the
        // recommend tag, and a null label falls through to the later checks.
        String label = AppPrefs.getBookLabel(activity, bookShelfItem.getBookId() + "");
        if (label != null && label.startsWith("1")) {
            mBookTag.setImageResource(R.drawable.recommend);
            mBookTag.setVisibility(View.VISIBLE);
        } else if (bookShelfItem.isUpdate()) {
            mBookTag.setImageResource(R.drawable.update);
            mBookTag.setVisibility(View.VISIBLE);
        } else if (bookShelfItem.getFullFlag() == 1) {
            mBookTag.setImageResource(R.drawable.bs_tag_wanjie);
            mBookTag.setVisibility(View.VISIBLE);
        } else {
            mBookTag.setVisibility(View.GONE);
        }

        mBookName.setText(bookShelfItem.getBookName());
        // thumbnail(0.1f) first shows a copy at a tenth of the full size while the cover loads,
        // with the default cover as the placeholder.
        Glide.with(activity).load(bookShelfItem.getBookCover()).thumbnail(0.1f).placeholder(R.drawable.default_cover).into(mBookCover);

        rootView.setOnClickListener(v -> listener.onClickListener(bookShelfItem, ""));
        // Returning true consumes the long press, so the click handler does not also fire.
        rootView.setOnLongClickListener(v -> {
            listener.onLongClick(bookShelfItem, "");
            return true;
        });
    }
}
