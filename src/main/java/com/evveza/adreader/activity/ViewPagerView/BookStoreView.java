/*
 * Tab page that shows the store's recommendation page through BaseWebView, passing night mode
 * along.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.content.Context;

public class BookStoreView extends BaseWebView {

    public BookStoreView(Context context, boolean isNight) {
        super(context, isNight, "https://store.example/bookStore/recommend");
    }
}
