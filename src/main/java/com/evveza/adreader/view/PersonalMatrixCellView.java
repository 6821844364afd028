/*
 * A grid cell showing an icon loaded with Glide and a title, with a click callback. bind fills the
 * cell from an item. clearContent removes the background and empties the title.
 */
package com.evveza.adreader.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.PersonalCenterBean;
import com.evveza.adreader.R;

public class PersonalMatrixCellView extends ConstraintLayout {

    private ImageView iconView;
    private TextView titleView;

    public PersonalMatrixCellView(@NonNull Context context) {
        // Delegates to the two-argument constructor, which inflates the layout and looks up
        // iconView and titleView.
        this(context, null);
    }

    public PersonalMatrixCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.personal_matrix_cell_layout, this);

        iconView = (ImageView) findViewById(R.id.person_matrix_cell_icon);
        titleView = (TextView) findViewById(R.id.person_matrix_cell_title);
    }

    public void clearContent() {
        // Resource 0 removes the background drawable.
        iconView.setBackgroundResource(0);
        titleView.setText("");
    }

    public void bind(Activity activity, PersonalCenterBean.Operations.AppMatrix.App item, OnMatrixCellClickListener listener) {
        // Glide loads only when item.c is non-empty. Otherwise the icon keeps what it showed
        // before, so clearContent or an earlier bind decides it.
        if (!TextUtils.isEmpty(item.c)) {
            Glide.with(activity).load(item.c).into(iconView);
        }
        titleView.setText(item.b);
        // Each bind replaces the previous click listener. The listener receives no arguments.
        setOnClickListener(view -> listener.onClick());
    }

    public interface OnMatrixCellClickListener {
        void onClick();
    }
}
