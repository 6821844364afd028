/*
 * Inflates a layout resource and wraps it in a new FrameLayout, so callers get one container view
 * that holds the layout stretched to fill it.
 */
package com.evveza.adreader.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

public class BaseLayout {

    private FrameLayout frameLayout;

    public BaseLayout(Context context, @LayoutRes int resId) {
        // A null root means the inflated view has no parent yet and its root layout_* XML
        // attributes are not applied; the match-parent params below set its size instead.
        View view = LayoutInflater.from(context).inflate(resId, null);
        frameLayout = new FrameLayout(context);
        frameLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getView() {
        return frameLayout;
    }
}
