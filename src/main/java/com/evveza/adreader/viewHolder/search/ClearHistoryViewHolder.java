/*
 * Binds a clear-history row; rendering only makes the whole row report a click, passing the bound
 * data and an empty string to the listener.
 */
package com.evveza.adreader.viewHolder.search;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class ClearHistoryViewHolder extends BaseViewHolder {
    public ClearHistoryViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View v, Activity activity) {
        super.instantiateUI(v, activity);
    }

    @Override
    public void renderView(Object data, ViewHolderListener listener) {
        super.renderView(data, listener);
        // Set again on every bind so a recycled row reports its current data.
        rootView.setOnClickListener(view -> {
            listener.onClickListener(data, "");
        });
    }
}
