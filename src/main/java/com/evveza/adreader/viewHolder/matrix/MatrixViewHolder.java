/*
 * Binds a MatrixRenderObject to a row by showing the first App in its list. Its c is loaded into
 * the round icon and its b into the title, and a click hands that App and the object's prefix to
 * the listener. Nothing is rendered when the list is null or empty.
 */
package com.evveza.adreader.viewHolder.matrix;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.MatrixListPage;
import com.evveza.adreader.R;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class MatrixViewHolder extends BaseViewHolder {

    private RoundImageView mRoundIconView;
    private TextView mMatrixName;

    public MatrixViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        mRoundIconView = view.findViewById(R.id.matrix_item_img);
        mMatrixName = view.findViewById(R.id.matrix_item_title);
    }

    @Override
    public void renderView(Object model, ViewHolderListener listener) {
        super.renderView(model, listener);
        // The cast is unchecked, so the model has to be a MatrixRenderObject, and the first list
        // element a MatrixListPage.App.
        final MatrixRenderObject objectModel = (MatrixRenderObject) model;
        if (objectModel.list != null && objectModel.list.size() > 0) {
            final MatrixListPage.App items = (MatrixListPage.App) objectModel.list.get(0);

            // After this step, idList holds only the shown App's a value.
            idList.clear();
            idList.add(items.a);
            mMatrixName.setText(items.b);
            Glide.with(activity).load(items.c).thumbnail(0.1f).into(mRoundIconView);

            rootView.setOnClickListener(view -> listener.onClickListener(items, objectModel.prefix));
        }
    }
}
