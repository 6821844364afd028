package com.evveza.adreader.fragment;

/**
 * The host of the main tabs, as the tabs see it: it may open the book a user came for (from a
 * link, a push or an ad) and shows the first-run guide and the tip to log in.
 */
public interface DrainageListener {

    /**
     * Opens the book the user came for, if there is one and it was not opened yet.
     *
     * @return true when a book was opened, so the tab should not raise its own dialogs now
     */
    boolean openBook();

    /**
     * Closes the first-run guide, because a dialog now covers the tab.
     */
    void closeGuideView();

    /**
     * Shows the tip to log in when the user has not logged in and it is due.
     */
    void checkShowTipLoginDialog();
}
