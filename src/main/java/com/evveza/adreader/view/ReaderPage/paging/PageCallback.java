package com.evveza.adreader.view.ReaderPage.paging;

/**
 * Hooks the pager uses to ask its host for navigation, ad banner visibility and redraws.
 */
public interface PageCallback {

    void goRecommend();

    boolean isCanFlipChapter(int prevChapterId, int nextChapterId);

    void hideAdBannerRootContainer();

    void showAdBannerRootContainer();

    void refreshChapter(boolean toChangeBgTheme);

    /** The book is read on trial, kept on the shelf in memory only. */
    boolean isTmpBook();
}
