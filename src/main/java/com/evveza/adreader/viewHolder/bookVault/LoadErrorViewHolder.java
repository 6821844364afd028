/*
 * Turns a row into a single click target: instantiateUI keeps the root view, and renderView makes
 * the whole row clickable, handing the bound model back to the listener's onClickListener with an
 * empty string as the second argument.
 */
package com.evveza.adreader.viewHolder.bookVault;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class LoadErrorViewHolder extends BaseViewHolder {

    private View view;

    public LoadErrorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        this.view = view;

    }

    @Override
    public void renderView(Object model, ViewHolderListener listener) {
        super.renderView(model, listener);
        view.setOnClickListener(view -> {
            listener.onClickListener(model,"");
        });
    }
}
