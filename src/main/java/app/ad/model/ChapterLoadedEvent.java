/*
 * Wraps one ChapterData given at construction; getPage and getChapter both return that same
 * object.
 */
package app.ad.model;

import com.evveza.adreader.view.ReaderPage.paging.ChapterData;

public class ChapterLoadedEvent {

    ChapterData page;
    public ChapterLoadedEvent(ChapterData current){
              this.page = current;
    }

    public ChapterData getPage() {
        return page;
    }

    public ChapterData getChapter() {
        return page;
    }
}
