package com.evveza.adreader.view.ReaderPage.paging;

import java.util.List;

/**
 * Mutable progress of paging a chapter.
 */
public class PageBuildState {
    int index;
    int chapterId;
    int lineCount;
    int offset;
    int width;
    int height;
    List<TxtLine> pages;
    boolean complete;
    String title;
    int pageCount;
}
