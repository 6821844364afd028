/*
 * Base RecyclerView holder that keeps the row's root view and owning Activity and defines the
 * render and callback contract the bookshelf holders follow. The constructor calls instantiateUI,
 * so subclasses look up their child views there. Adapters call the four-argument renderView, and
 * overrides call the two-argument one to store the bound object.
 */
package com.evveza.adreader.viewHolder.base;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public Activity activity = null;
    public View rootView = null;
    public List<Integer> idList = new ArrayList<>();
    public Object viewRenderObject;
    /**
     * instantiateUI is overridable and runs here, before subclass field initializers, so a
     * subclass field given an initializer would overwrite what its override assigned.
     */
    public BaseViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        instantiateUI(itemView,activity);
    }

    public void instantiateUI(View rootView, Activity activity){
        this.rootView = rootView;
        this.activity = activity;
    }

    public void renderView(Object renderObject, ViewHolderListener listener){
        viewRenderObject = renderObject;
    }

    public void renderView(Object renderObject, boolean isManagementMode, boolean isSelected, ViewHolderListener listener){
    }

    public void viewRecycled(){

    }
    /**
     * The shown holders pass the bound model first, an empty string as the tag, and no extra
     * arguments.
     */
    public interface ViewHolderListener{
        void onClickListener(Object object, String string, Object... obj);
        void onLongClick(Object object, String string,  Object... obj);
        void onReadBtnClickListener(Object object, String string, Object... obj);
    }
}
