/*
 * A footer row with a fixed layout; the view and activity go to BaseViewHolder unchanged and
 * nothing is bound.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * The closing line under a ranking's books; it shows its layout and binds no data of its own.
 */
public class BottomTipsViewHolder extends BaseViewHolder {

    public BottomTipsViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }
}
