/*
 * A settings-list row inflated from a layout holding a title, a description and a dot indicator.
 * Callers fill the texts with setData, toggle the dot with setSpotVisibility and attach a click
 * callback with bindClickListener.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.umeng.umzid.pro.PersonalCenterBean;
import com.evveza.adreader.R;

public class PersonListCellView extends ConstraintLayout {

    private TextView titleView;
    private TextView desView;
    private View spotView;

    public PersonListCellView(Context context) {
        this(context, null);
    }


    public PersonListCellView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.person_cell_layout, this);
        titleView = findViewById(R.id.list_custom_cell_title);
        desView = findViewById(R.id.list_custom_cell_des);
        spotView = findViewById(R.id.list_custom_cell_spot);
    }

    public void setData(String title, String des) {
        titleView.setText(title);
        desView.setText(des);
    }

    public void bindClickListener(PersonalCenterBean.Operations.TextLinks.TextLink data, OnCellClickListener listener) {
        // The whole cell is the click target. The listener receives no arguments, so callers must
        // capture any context they need.
        setOnClickListener(view -> listener.onClick());
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setSpotVisibility(int visibility) {
        spotView.setVisibility(visibility);
    }


    public interface OnCellClickListener {
        void onClick();
    }

}
