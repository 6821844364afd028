package com.evveza.adreader.view.ReaderPage.paging;

import java.util.List;

/**
 * One page of a paged chapter. Page types: 1 text, 2 screen ad, 3 book cover, 4 paying, 5
 * recommend.
 */
public class PageBuildState {
    /**
     * Index of the page in its chapter's page list, inserted pages included.
     */
    int position;
    int type;
    /**
     * Character offset of the page's first line within the chapter (title and newline included).
     */
    int offset;
    /**
     * Height the page's text uses, from the top of the content area.
     */
    int topTextY;
    String title;
    List<TxtLine> lines;
    /**
     * Number of title lines at the head of lines; the first body line is at this index.
     */
    int lineIndex;
    /**
     * Index of the page among the chapter's text pages only.
     */
    int rawPos;
    /**
     * For a recommend page: bit 1 shows the recommendation, bit 2 the reward video entry.
     */
    int flags;
    /**
     * An ad page that was shown once is skipped afterwards.
     */
    boolean adShown;
}
