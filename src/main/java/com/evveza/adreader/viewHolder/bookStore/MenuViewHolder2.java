/*
 * Binds a fixed five-slot menu row in which every slot shows a label, an image and a tappable
 * container for one BookStoreMenu. instantiateUI looks up the three views of each slot by id.
 * renderView fills slot n from entry n of the row's model list, loads its image with Glide, and
 * sets a click handler that passes that menu model, with a trace extended by the menu id, to the
 * listener. No slot is ever hidden, so the layout always shows all five.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreMenu;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class MenuViewHolder2 extends BaseViewHolder {
    /**
     * Fields sharing a digit belong to the same slot: imgViewN, textViewN and viewN together make
     * up slot N.
     */
    private ImageView imgView0;
    private ImageView imgView1;
    private ImageView imgView2;
    private ImageView imgView3;
    private ImageView imgView4;
    private TextView textView0;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private View view0;
    private View view1;
    private View view2;
    private View view3;
    private View view4;

    public MenuViewHolder2(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override // com.evveza.adreader.viewHolder.base.BaseViewHolder
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        this.textView0 = (TextView) rootView.findViewById(R.id.type_menu_item_0_text);
        this.textView1 = (TextView) rootView.findViewById(R.id.type_menu_item_1_text);
        this.textView2 = (TextView) rootView.findViewById(R.id.type_menu_item_2_text);
        this.textView3 = (TextView) rootView.findViewById(R.id.type_menu_item_3_text);
        this.textView4 = (TextView) rootView.findViewById(R.id.type_menu_item_4_text);
        this.imgView0 = (ImageView) rootView.findViewById(R.id.type_menu_item_0_img);
        this.imgView1 = (ImageView) rootView.findViewById(R.id.type_menu_item_1_img);
        this.imgView2 = (ImageView) rootView.findViewById(R.id.type_menu_item_2_img);
        this.imgView3 = (ImageView) rootView.findViewById(R.id.type_menu_item_3_img);
        this.imgView4 = (ImageView) rootView.findViewById(R.id.type_menu_item_4_img);
        // The click handlers are attached to these container views, not to the image or label
        // views.
        this.view0 = rootView.findViewById(R.id.type_menu_item_0);
        this.view1 = rootView.findViewById(R.id.type_menu_item_1);
        this.view2 = rootView.findViewById(R.id.type_menu_item_2);
        this.view3 = rootView.findViewById(R.id.type_menu_item_3);
        this.view4 = rootView.findViewById(R.id.type_menu_item_4);
    }

    @Override // com.evveza.adreader.viewHolder.base.BaseViewHolder
    public void renderView(Object viewRenderObject, final BaseViewHolder.ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject object = (BookStoreRenderObject) viewRenderObject;
        List<Object> subList = object.map.get(object.mapKey);
        // Indexes 0 to 4 are read without checking the size, so a non-null list must carry at
        // least five menus. Any entries beyond the fifth are ignored.
        if (subList != null) {
            // Each entry is cast to BookStoreMenu, so any other type in the list raises
            // ClassCastException here.
            final BookStoreMenu model0 = (BookStoreMenu) subList.get(0);
            this.textView0.setText(model0.getDisplayName());
            // Glide shows a tenth-size thumbnail first, then loads the full image into the slot.
            Glide.with(this.activity).load(model0.getImageUrl()).thumbnail(0.1f).into(this.imgView0);
            this.view0.setOnClickListener(v -> {
                // The section trace is read from the holder's current viewRenderObject when the
                // tap happens, while the model was captured at bind time. A later bind replaces
                // this handler, because setOnClickListener keeps only one listener per view.
                BookStoreRenderObject tmpObject = (BookStoreRenderObject) this.viewRenderObject;
                String traceFirst = tmpObject.getSectionTrace();
                listener.onClickListener(model0, BiEventRecorder.getInstance().extendTrace(traceFirst, "33-4-1", model0.getId() + ""));
            });
            // Slots 1 to 4 repeat the same steps with their own entry. Every slot uses the same
            // trace segment, so only the appended menu id tells them apart in the trace.
            final BookStoreMenu model1 = (BookStoreMenu) subList.get(1);
            this.textView1.setText(model1.getDisplayName());
            Glide.with(this.activity).load(model1.getImageUrl()).thumbnail(0.1f).into(this.imgView1);
            this.view1.setOnClickListener(v -> {
                BookStoreRenderObject tmpObject = (BookStoreRenderObject) this.viewRenderObject;
                String traceFirst = tmpObject.getSectionTrace();
                listener.onClickListener(model1, BiEventRecorder.getInstance().extendTrace(traceFirst, "33-4-1", model1.getId() + ""));
            });
            final BookStoreMenu model2 = (BookStoreMenu) subList.get(2);
            this.textView2.setText(model2.getDisplayName());
            Glide.with(this.activity).load(model2.getImageUrl()).thumbnail(0.1f).into(this.imgView2);
            this.view2.setOnClickListener(v -> {
                BookStoreRenderObject tmpObject = (BookStoreRenderObject) this.viewRenderObject;
                String traceFirst = tmpObject.getSectionTrace();
                listener.onClickListener(model2, BiEventRecorder.getInstance().extendTrace(traceFirst, "33-4-1", model2.getId() + ""));
            });
            final BookStoreMenu model3 = (BookStoreMenu) subList.get(3);
            this.textView3.setText(model3.getDisplayName());
            Glide.with(this.activity).load(model3.getImageUrl()).thumbnail(0.1f).into(this.imgView3);
            this.view3.setOnClickListener(v -> {
                BookStoreRenderObject tmpObject = (BookStoreRenderObject) this.viewRenderObject;
                String traceFirst = tmpObject.getSectionTrace();
                listener.onClickListener(model3, BiEventRecorder.getInstance().extendTrace(traceFirst, "33-4-1", model3.getId() + ""));
            });
            final BookStoreMenu model4 = (BookStoreMenu) subList.get(4);
            this.textView4.setText(model4.getDisplayName());
            Glide.with(this.activity).load(model4.getImageUrl()).thumbnail(0.1f).into(this.imgView4);
            this.view4.setOnClickListener(v -> {
                BookStoreRenderObject tmpObject = (BookStoreRenderObject) this.viewRenderObject;
                String traceFirst = tmpObject.getSectionTrace();
                listener.onClickListener(model4, BiEventRecorder.getInstance().extendTrace(traceFirst, "33-4-1", model4.getId() + ""));
            });
        }
    }
}
