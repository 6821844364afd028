/*
 * Builds the filter header for the book vault. For each condition bean in wrapper.list, it creates
 * a horizontal filter row, gives it the bean and its chosen key, and appends it to the header
 * layout. The callback passed to each row ignores the selections it receives.
 */
package com.evveza.adreader.viewHolder.bookVault;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultConditionDataBean;
import com.evveza.adreader.view.FiltrationHorizontalScrollView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class BookVaultConditionHeaderViewHolder extends BaseViewHolder {
    private LinearLayout mHeaderView;

    public BookVaultConditionHeaderViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        mHeaderView = itemView.findViewById(R.id.filtration_type_header_layout);
    }

    @Override
    public void renderView(Object object, ViewHolderListener listener) {
        super.renderView(object, listener);
        BookVaultConditionRenderObject wrapper = (BookVaultConditionRenderObject) object;
        // Old rows are removed first, so rebinding a recycled holder does not stack rows from an
        // earlier bind.
        mHeaderView.removeAllViews();
        // The cast through raw List is unchecked, so a non-BookVaultConditionDataBean element
        // throws ClassCastException only when the loop reaches it.
        for (BookVaultConditionDataBean itemBean : (List<BookVaultConditionDataBean>) (List) wrapper.list) {
            FiltrationHorizontalScrollView filtrationHorizontalScrollView = new FiltrationHorizontalScrollView(activity);
            // filter selections are not handled here
            filtrationHorizontalScrollView.setItems(itemBean, itemBean.getChoseKey(), (key, subKey, countName, position, defaultSubKey) -> {
            });

            // -2 is WRAP_CONTENT, so each row takes its own width and height.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);

            mHeaderView.addView(filtrationHorizontalScrollView, layoutParams);
        }

    }

    @Override
    public void viewRecycled() {
        super.viewRecycled();
    }
}
