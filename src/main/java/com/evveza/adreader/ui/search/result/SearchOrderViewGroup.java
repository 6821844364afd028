/*
 * Shows a drop-down list of sort orders and remembers the chosen one as display text, value and
 * request parameter. setOrders builds one SingleOrderView per order and makes the first order the
 * default. Tapping an order updates the shared fields, notifies the listener and hides the list.
 * Tapping the background outside the items only hides the list and calls onDismiss.
 */
package com.evveza.adreader.ui.search.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.umeng.umzid.pro.BiEventRecorder;
import com.umeng.umzid.pro.SearchCondition;
import com.evveza.adreader.R;

import java.util.HashMap;

public class SearchOrderViewGroup extends FrameLayout {
    private ViewGroup orderContainer;
    /**
     * selectedOrder holds the display text used for highlighting, and selectedValue holds the
     * matching request value.
     */
    public String selectedOrder;
    public String selectedValue;
    private OrderStateListener orderListener;
    /**
     * After a click this holds one entry: the sort key mapped to the chosen value.
     */
    public HashMap<String, String> orderParams = new HashMap<>();
    private String defaultOrder;
    public String defaultValue;

    public SearchOrderViewGroup(Context context) {
        this(context, null);
    }

    public SearchOrderViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_order_view_group, this);
        orderContainer = findViewById(R.id.order_view_group_layout);
        setOnClickListener(v -> {
            setVisibility(View.GONE);
            if (orderListener != null) {
                orderListener.onDismiss();
            }
        });
    }

    /**
     * Highlights each item whose title equals selectedOrder and un-highlights the rest.
     */
    public void refreshSelection() {
        int count = orderContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            SingleOrderView orderItemView = (SingleOrderView) orderContainer.getChildAt(i);
            orderItemView.updateSelected(selectedOrder);
        }
    }

    public void setOrders(SearchCondition.SortOrders orderData) {
        // The first order is the default, so the list must be non-empty or get(0) throws.
        selectedOrder = orderData.b.get(0).b;
        defaultOrder = orderData.b.get(0).b;
        selectedValue = orderData.b.get(0).c;
        defaultValue = orderData.b.get(0).c;
        for (SearchCondition.SortOrders.Order order : orderData.b) {
            SingleOrderView orderItemView = new SingleOrderView(getContext());
            orderItemView.setOrderView(order);
            orderItemView.updateSelected(selectedOrder);
            orderItemView.setOnClickListener(v -> {
                selectedOrder = order.b;
                orderParams.clear();
                // The map is cleared first so that only the newest choice is kept.
                orderParams.put(orderData.a, order.c);
                selectedValue = order.c;
                if (orderListener != null) {
                    orderListener.onOrderSelected(order.b);
                }
                BiEventRecorder.getInstance().record("40-4-6", "click", BiEventRecorder.getInstance().itemParams(order.a, "", ""));
                setVisibility(View.GONE);
            });
            orderContainer.addView(orderItemView);
        }
    }

    public void resetOrder() {
        // Restores the first order's text and value, and redraws the highlight.
        selectedOrder = defaultOrder;
        refreshSelection();
        selectedValue = defaultValue;
    }

    public void setOrderViewStateListener(OrderStateListener listener) {
        this.orderListener = listener;
    }

    public interface OrderStateListener {
        void onOrderSelected(String type);
        void onDismiss();
    }
}
