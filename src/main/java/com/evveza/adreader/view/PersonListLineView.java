/*
 * Draws a full-width gray divider about one dp thick; its color and size are fixed once in the
 * constructor.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.R;

/**
 * The thin divider between two rows of the personal tab's text links.
 */
public class PersonListLineView extends View {

    public PersonListLineView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.color_C5C5C5));
        // Thickness is densityDpi / 160 pixels but never under 1: 480 dpi gives 3 px, while 120
        // dpi gives 0, which is raised to 1.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, getResources().getDisplayMetrics().densityDpi / 160)));
    }
}
