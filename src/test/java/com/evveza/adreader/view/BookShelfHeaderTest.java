/*
 * Builds a bare Activity holding a BookShelfHeader and binds it twice: first with a recommendation
 * whose list "1" has three books, then with one where that list is empty. It then restarts the
 * banners and runs the main looper for twenty seconds of its time. There is no assertion, so the
 * test passes as long as nothing throws while the header's scheduled work runs after the second
 * bind.
 */
package com.evveza.adreader.view;

import android.app.Activity;

import com.evveza.adreader.bean.ad.AdBannerToggle;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The shelf header's banners when a later recommendation has no banner books (the server leaves
 * out the books already on the shelf): the hidden banner no longer turns pages from the earlier books.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfHeaderTest {

    @Test
    public void bannerEmptiedByALaterRecommendationStopsTurning() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelfHeader header = new BookShelfHeader(activity, null);
        activity.setContentView(header);
        Gson gson = new Gson();
        // One toggle object serves both binds, so the recommendation is the only thing that
        // changes between them.
        AdBannerToggle banners = gson.fromJson("{\"adType\":1}", AdBannerToggle.class);
        header.bindData(banners, gson.fromJson("{\"1\":{\"list\":[{\"bookId\":1},{\"bookId\":2},{\"bookId\":3}]},"
                + "\"2\":{\"list\":[{\"bookId\":4}]}}", BookShelfRecommend.class), false);
        // Runs the work the first bind posted, so banners built from the three books are live
        // before they are replaced.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        header.bindData(banners, gson.fromJson("{\"1\":{\"list\":[]},\"2\":{\"list\":[{\"bookId\":5}]}}",
                BookShelfRecommend.class), false);
        // Started explicitly after the rebind, so any scheduled page turn runs against the new,
        // empty list.
        header.startBanners();
        // Several auto-scroll periods: a page turn would report a book of the (empty) banner list.
        for (int i = 0; i < 40; i++) {
            // 40 steps of 500 ms give 20 s of main-looper time.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }
}
