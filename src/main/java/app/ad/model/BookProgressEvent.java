/*
 * Event value holding a bookshelf item, its position and a selected flag, read through getters;
 * the two-argument constructor leaves selected at its default of false.
 */
package app.ad.model;

import com.evveza.adreader.model.BookShelfItem;

public class BookProgressEvent {

    BookShelfItem item;
    int position;
    boolean selected;

    public BookProgressEvent(BookShelfItem item,int position){
        this.item = item;
        this.position = position;
    }

    public BookShelfItem getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public BookProgressEvent(BookShelfItem item,int position,boolean selected){
        this.item = item;
        this.position = position;
        this.selected = selected;
    }
}
