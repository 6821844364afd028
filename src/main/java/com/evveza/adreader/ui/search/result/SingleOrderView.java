/*
 * Draws one sort-order row with a title and a check icon, highlighted when the row is the chosen
 * order.
 */
package com.evveza.adreader.ui.search.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.umeng.umzid.pro.SearchCondition;
import com.evveza.adreader.R;

public class SingleOrderView extends FrameLayout {
    private TextView titleView;
    private ImageView checkIcon;

    public SingleOrderView(@NonNull Context context) {
        this(context, null);
    }

    public SingleOrderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_single_order_view, this);
        titleView = findViewById(R.id.single_order_view_title);
        checkIcon = findViewById(R.id.single_order_view_img);
    }

    /**
     * Matches by title text, so the argument must be an order's display text, such as
     * selectedOrder. A match switches the title to the highlight colour and shows the icon;
     * otherwise the title is grey and the icon is hidden.
     */
    public void updateSelected(String defaultText) {
        if (titleView.getText().equals(defaultText)) {
            titleView.setTextColor(getResources().getColor(R.color.color_FD454A));
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.black999));
            checkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only the display text is shown, and updateSelected later compares against this same text.
     */
    public void setOrderView(SearchCondition.SortOrders.Order orderItem) {
        titleView.setText(orderItem.b);
    }
}
