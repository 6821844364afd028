/*
 * Shows a list of text choices in a PopupWindow and reports the chosen one through a listener.
 * show inflates the layout and opens the window. It then fills menu_group with one row per
 * "&"-separated entry and marks the entry equal to sel. Tapping a row passes its text to the
 * listener, and tapping the background passes null; both then dismiss the window. Subclasses can
 * override the layout, height, placement, rows and a post-show hook.
 */
package com.evveza.adreader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evveza.adreaderwp.R;

public class PopupMenu {

    protected PopupWindow popupWindow = null;
    protected View contentView = null;

    private void show(Activity context, View atView, String texts, String sel, OnMenuItemClickListener listener) {
        LayoutInflater inflater = context.getLayoutInflater();
        contentView = inflater.inflate(getLayoutId(), null);
        // The window is full width, takes its height from getPopupHeight, and is not focusable.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, getPopupHeight(atView), false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 显示PopupMenu
        showAtLocation(context, atView);

        // 创建PopupMenu
        String[] values = texts.split("&");
        // For example, "Small&Medium&Large" gives three rows. split drops trailing empty strings,
        // so "A&" gives one row, and texts must not be null.
        addMenuItems(context, values, sel, listener);
        // 点击背景关闭窗口
        contentView.findViewById(R.id.popupwindow_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so callers must pass one. Null here
                // means the menu was closed without a choice.
                listener.onItemClick(null);
                popupWindow.dismiss();
            }
        });
        onShown();
    }

    public static PopupMenu showPopup(Activity context, View atView, String texts, String sel, OnMenuItemClickListener listener) {
        PopupMenu menu = new PopupMenu();
        menu.show(context, atView, texts, sel, listener);
        return menu;
    }

    protected void showAtLocation(Activity context, View atView) {
        if (atView == null) {
            popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
        } else {
            // atView only identifies the window. The popup sits at the bottom centre of that
            // window, not next to atView.
            popupWindow.showAtLocation(atView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    protected void onShown() {
    }

    protected void addMenuItems(Context context, String[] items, String sel, OnMenuItemClickListener listener) {
        for (final String item : items) {
            View v = LayoutInflater.from(context).inflate(R.layout.menu_list_item, null);

            TextView title = (TextView) v.findViewById(com.evrovan.feedads.R.id.title);
            title.setText(item);

            // Only an exact, case-sensitive match with sel is recoloured, to opaque 0xFFE8554D.
            if (item.equals(sel)) {
                ((TextView) v.findViewById(com.evrovan.feedads.R.id.title)).setTextColor(0xFFE8554D);
            }

            v.findViewById(com.evrovan.feedads.R.id.title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                    popupWindow.dismiss();
                }
            });

            ((LinearLayout) contentView.findViewById(R.id.menu_group)).addView(v);
        }
    }

    protected int getLayoutId() {
        return R.layout.popupwindow_menu_list;
    }

    protected int getPopupHeight(View atView) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public interface OnMenuItemClickListener {
        public void onItemClick(String str);
    }


}
