/*
 * Binds a menu strip of up to four image cards, one per BookStoreMenu in the row's model list.
 * instantiateUI collects the card and image views into two parallel lists indexed 0 to 3 and hides
 * every card. renderView then reveals one card per entry, loads its image with Glide, and wires
 * its click to pass the menu model and an extended trace to the listener.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreMenu;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MenuViewHolder extends BaseViewHolder {
    /**
     * Parallel to imageViewList: index i in both lists refers to the same menu slot.
     */
    private List<CardView> cardViewList;
    private List<ImageView> imageViewList;

    public MenuViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override // com.evveza.adreader.viewHolder.base.BaseViewHolder
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        this.cardViewList = new ArrayList<>();
        this.imageViewList = new ArrayList<>();
        this.cardViewList.add(rootView.findViewById(R.id.book_store_menu_item_card_0));
        this.imageViewList.add(rootView.findViewById(R.id.book_store_menu_item_0));
        this.cardViewList.add(rootView.findViewById(R.id.book_store_menu_item_card_1));
        this.imageViewList.add(rootView.findViewById(R.id.book_store_menu_item_1));
        this.cardViewList.add(rootView.findViewById(R.id.book_store_menu_item_card_2));
        this.imageViewList.add(rootView.findViewById(R.id.book_store_menu_item_2));
        this.cardViewList.add(rootView.findViewById(R.id.book_store_menu_item_card_3));
        this.imageViewList.add(rootView.findViewById(R.id.book_store_menu_item_3));
        // 8 is View.GONE, so slots with no matching entry stay hidden.
        for (CardView card : this.cardViewList) {
            card.setVisibility(8);
        }
    }

    @Override // com.evveza.adreader.viewHolder.base.BaseViewHolder
    public void renderView(Object viewRenderObject, final BaseViewHolder.ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject object = (BookStoreRenderObject) viewRenderObject;
        List<Object> subList = object.map.get(object.mapKey);
        if (subList != null) {
            // Entries map to slots by position, so the list may hold at most four items, the
            // number of cards collected in instantiateUI.
            for (int i = 0; i < subList.size(); i++) {
                final BookStoreMenu menu = (BookStoreMenu) subList.get(i);
                CardView card = this.cardViewList.get(i);
                card.setVisibility(0);
                card.setOnClickListener(v -> {
                    // The trace comes from the holder's viewRenderObject field, read at the moment
                    // of the tap rather than from the object passed to this call. The menu model,
                    // by contrast, is captured at bind time.
                    BookStoreRenderObject tmpObject = (BookStoreRenderObject) this.viewRenderObject;
                    String traceFirst = tmpObject.getSectionTrace();
                    listener.onClickListener(menu, BiEventRecorder.getInstance().extendTrace(traceFirst, "33-4-1", menu.getId() + ""));
                });
                // thumbnail(0.1f) makes Glide show a tenth-size version of the image while the
                // full one loads.
                Glide.with(this.activity).load(menu.getImageUrl()).thumbnail(0.1f).into(this.imageViewList.get(i));
            }
        }
    }
}
