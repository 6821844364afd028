/*
 * Keeps one Callback in a static field that each setCallback replaces. purchase sets the auto-buy
 * flag on the ChapterApi instance and then calls buySucceed on whichever callback is current at
 * that moment.
 */
package com.evveza.adreader.view.listener;

import com.evveza.adreader.service.api.ChapterApi;

/**
 * Buying a chapter from a paying view. The view names the screen that shows the chapter
 * (setCallback), then purchase asks for the chapter to be bought: the choice of auto-buying the
 * book's next chapters goes with the next chapter download, and the screen loads the chapter
 * again, which the server then sells against the user's balance.
 */
public class SpeechSetListener {

    /**
     * The screen that shows the chapter being bought (the reader, the listening page).
     */
    public interface Callback {
        /**
         * The chapter may be opened now: load it again.
         */
        void buySucceed();
    }

    /**
     * Static and set under the class lock: the screen that set it last wins, and setting null
     * stops notifications.
     */
    private static Callback callback;

    public static synchronized void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * Buys the chapter on screen; autoBuy also turns on auto-buying for the book. The caller has
     * marked the next download as a purchase (ChapterApi.setInBuyView).
     */
    public static void purchase(boolean autoBuy) {
        ChapterApi.instance().setAutoBuy(autoBuy);
        Callback cb;
        // The callback is read under the lock but called outside it, so no lock is held while
        // buySucceed runs.
        synchronized (SpeechSetListener.class) {
            cb = callback;
        }
        if (cb != null) {
            cb.buySucceed();
        }
    }
}
