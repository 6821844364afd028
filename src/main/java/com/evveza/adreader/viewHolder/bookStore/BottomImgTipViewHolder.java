/*
 * Sets the bottom tip image of the book store list according to the running app's package name.
 * renderView compares the name from CommonUtils with four fixed package names in turn and applies
 * the matching drawable as the image's background. When none matches, no background is set here,
 * so the view keeps whatever background it already had.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class BottomImgTipViewHolder extends BaseViewHolder {

    private ImageView bottomTipImg;

    public BottomImgTipViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        bottomTipImg = rootView.findViewById(R.id.book_store_item_bottom_img);
    }

    @Override
    public void renderView(Object object, ViewHolderListener viewHolderListener) {
        super.renderView(object, viewHolderListener);

        // The first match wins, and the package name is fetched again for each comparison.
        if(CommonUtils.getPackageName(activity).equals("com.evveza.adreader")) {
            bottomTipImg.setBackgroundResource(R.drawable.book_store_bottom_tips);
        } else if(CommonUtils.getPackageName(activity).equals("com.evveza.adreaderwp")) {
            bottomTipImg.setBackgroundResource(R.drawable.book_store_bottom_tips_wp);
        } else if (CommonUtils.getPackageName(activity).equals("com.evveza.jisu")) {
            bottomTipImg.setBackgroundResource(R.drawable.book_store_bottom_tips_jisu);
        }else if(CommonUtils.getPackageName(activity).equals("com.yymfxsdqcpa")) {
            bottomTipImg.setBackgroundResource(R.drawable.book_store_bottom_tips_dq);
        }
    }
}
