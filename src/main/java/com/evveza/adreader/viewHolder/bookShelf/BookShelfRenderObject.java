/*
 * Data for one shelf row: a book item, or an ad view with its index.
 */
package com.evveza.adreader.viewHolder.bookShelf;

import android.view.View;

import com.evveza.adreader.model.BookShelfItem;

public class BookShelfRenderObject {
    public BookShelfItem bookShelfItem;
    public int adIndex;
    public View adView;
}
