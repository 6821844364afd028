/*
 * Tab page that opens the store's selected-books page through BaseWebView, passing night mode
 * along.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.content.Context;

public class BookSelectedView extends BaseWebView {

    public BookSelectedView(Context context, boolean isNight) {
        super(context, isNight, "https://store.example/bookStore/selected");
    }
}
