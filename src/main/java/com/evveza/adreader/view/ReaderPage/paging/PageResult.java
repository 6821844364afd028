/*
 * Plain result holder: the constructor sets every field, and the fields stay package-visible and
 * non-final, so paging code in this package reads them directly.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import java.util.List;

/**
 * What TxtEngine.loadPages returns: the pages, the index of the page holding the asked offset,
 * whether a second layout pass was needed and whether the content was laid out to its end.
 */
public class PageResult {
    boolean needRelayout;
    List<PageBuildState> pages;
    /**
     * An index into pages, meaningful only against that list.
     */
    int curPageIndex;
    boolean complete;

    PageResult(boolean needRelayout, List<PageBuildState> pages, int curPageIndex, boolean complete) {
        this.needRelayout = needRelayout;
        this.pages = pages;
        this.curPageIndex = curPageIndex;
        this.complete = complete;
    }
}
