/*
 * Tab-style toolbar item that inflates an icon, a larger icon, a title and a red dot and fills
 * them from XML attributes. The style attribute picks which icon shows, and setChecked then
 * toggles the selected state of both icons and the title together.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveza.adreaderwp.R;

import app.reader.core.Styleable;

public class ToolBar extends LinearLayout {
    private ImageView icon;
    private ImageView bigIcon;
    private TextView titleText;
    private ImageView redDot;

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read by position: index 0 is the style, 1 the icon drawable, 2 the title; recycle runs
        // once the values are copied out.
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.tool_bar);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutId can be overridden and is called during construction, so a subclass can swap
        // the layout as long as it keeps the four ids.
        layoutInflater.inflate(getLayoutId(), this);

        icon = findViewById(R.id.tool_bar_img);
        bigIcon = findViewById(R.id.tool_bar_img_big);
        titleText = findViewById(R.id.tool_bar_title);
        redDot = findViewById(R.id.tool_bar_reddot);

        // 0 when unset, which setBackgroundResource treats as removing the background.
        int iconDrawableId = attributes.getResourceId(1, 0);
        String title = attributes.getString(2);
        int style = attributes.getInt(0, 0);

        icon.setBackgroundResource(iconDrawableId);
        bigIcon.setBackgroundResource(iconDrawableId);
        titleText.setText(title);

        // Style 0 shows the small icon; any other value shows the big one.
        if (style == 0) {
            icon.setVisibility(VISIBLE);
            bigIcon.setVisibility(GONE);
        } else {
            icon.setVisibility(GONE);
            bigIcon.setVisibility(VISIBLE);
        }

        attributes.recycle();
    }

    /**
     * Inflates nothing, so the view fields stay null and the setters depend on the attribute
     * constructor.
     */
    public ToolBar(Context context) {
        super(context);
    }

    public void setChecked(boolean isChecked) {
        icon.setSelected(isChecked);
        bigIcon.setSelected(isChecked);
        titleText.setSelected(isChecked);
    }

    /**
     * Only the small icon changes; bigIcon keeps the drawable from the attributes.
     */
    public void setImg(int resId) {
        icon.setBackgroundResource(resId);
    }

    public void setRedDotVisibility(int visibility) {
        redDot.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public int getLayoutId() {
        return R.layout.tool_bar;
    }
}
