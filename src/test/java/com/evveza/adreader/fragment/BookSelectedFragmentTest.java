/*
 * Opens BookVaultActivity and drives its fragment by the texts it shows, against one stub server
 * shared by the class. Visible texts are gathered by a walk of the view tree that skips anything
 * hidden or off screen, so content on a pager page not shown is left out. The test waits on those
 * texts and checks sections, categories and rank order. It then clicks a category and reads the
 * filter intent.
 */
package com.evveza.adreader.fragment;

import static com.evveza.adreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evveza.adreader.TestSupport;
import com.evveza.adreader.activity.BookVaultActivity;
import com.evveza.adreader.activity.BookVaultConditionActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The vault (BookSelectedFragment in BookVaultActivity) against the stand-in server: its sections,
 * the chosen section's categories and rank lists, a rank page, and a category opening its filter.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSelectedFragmentTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void vaultShowsTheServersCategoriesAndRanks() {
        BookVaultActivity activity = Robolectric.buildActivity(BookVaultActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits, with the limit 20 handed to waitFor, until 科幻 is on screen, which marks the
        // server's categories as loaded.
        waitFor("the categories", 20, () -> shownTexts(root).contains("科幻"));

        List<String> shown = shownTexts(root);
        // Both sections as tabs; the first (boys') section with its three categories and the
        // server's leaf rank lists; the girls' categories sit on the page not shown.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("男生", "女生", "全部分类",
                "人气榜", "完本榜", "新书榜", "科幻", "都市", "奇幻", "星海之外的故事")));
        // 古言 stays out because collect drops views outside the visible screen area.
        assertFalse(shown.toString(), shown.contains("古言"));

        // A rank list shows its books in the server's order.
        findShown(root, "人气榜").performClick();
        waitFor("the rank's books", 20, () -> shownTexts(root).contains("雾港旧事"));
        shown = shownTexts(root);
        // indexOf follows the walk's tree order, which is used here to compare the books' places
        // in the list.
        assertTrue(shown.toString(), shown.indexOf("星河拾遗") < shown.indexOf("长安月下")
                && shown.indexOf("长安月下") < shown.indexOf("雾港旧事"));
        assertFalse(shown.toString(), shown.contains("青石巷的猫"));
        assertTrue(shown.toString(), shown.contains("5.2万人在读"));

        // A category opens the filter page for that category.
        findShown(root, "全部分类").performClick();
        waitFor("the categories", 20, () -> shownTexts(root).contains("科幻"));
        ((View) findShown(root, "科幻").getParent()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookVaultConditionActivity.class.getName(), next.getComponent().getClassName());
        // Checks that the category id "11" and its title are passed to the filter page.
        assertEquals("11", next.getStringExtra("book_vault_condition_key_second"));
        assertEquals("科幻", next.getStringExtra("book_vault_condition_title"));
    }

    /** Texts of the text views the screen shows (on screen, not on an off-screen page). */
    static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        // A null views list gathers texts only.
        collect(root, texts, null);
        return texts;
    }

    private static TextView findShown(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, new ArrayList<>(), found);
        for (TextView view : found) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        // Fails the test, naming the text, when no shown view matches it exactly.
        throw new AssertionError(text + " not shown");
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        // A view that is not shown, or has no part in the visible screen area, is dropped together
        // with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty text views are skipped, so blank labels never appear in the lists.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, views);
            }
        }
    }
}
