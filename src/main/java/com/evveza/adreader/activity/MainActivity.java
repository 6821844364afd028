/*
 * Hosts the main tabs behind the splash overlay and forwards app-wide events to them. onCreate
 * builds every tab fragment up front, selects the shelf, then applies any deep link, and selectTab
 * keeps one fragment shown with the others hidden. The shelf and store call back through
 * InteractionListener and DrainageListener to show recommendation dialogs, open push targets and
 * offer the login. Event bus subscribers pass cloud shelf results, floating listen state and
 * reading preference changes on to the fragments.
 */
package com.evveza.adreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.fragment.BookSelectedFragment;
import com.evveza.adreader.fragment.BookShelfFragment;
import com.evveza.adreader.fragment.BookStoreFragment;
import com.evveza.adreader.fragment.BookWelfareFragment;
import com.evveza.adreader.fragment.DrainageListener;
import com.evveza.adreader.fragment.PersonalFragment;
import com.evveza.adreader.ui.user.account.LoginActivity;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.TaskScheduler;
import com.evveza.adreader.view.FloatingView.FloatingView;
import com.evveza.adreader.view.MainPreView;
import com.evveza.adreader.view.dlg.ActivityRecommendDialog;
import com.evveza.adreader.view.dlg.RecommendBookDialog;
import com.evveza.adreader.view.dlg.TitleMessageDialog;
import com.umeng.umzid.pro.AccountActionEvent;
import com.umeng.umzid.pro.CloudyShelfQueryEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.ad.model.FloatingEvent;
import app.landevex.SpeechPrefs;

/**
 * The launcher: the splash overlay MainPreView first, then the main tabs. A deep link
 * evveza://tab/bookStore or evveza://tab/bookWelfare opens that tab; EvveZaApplication.checkTabIndex
 * holds the id of the checked tab (1 shelf, 2 store, 3 selected, 4 welfare, 5 personal).
 */
public class MainActivity extends BaseActivity implements BookShelfFragment.InteractionListener,
        DrainageListener, MainPreView.OnFinishListener {

    /**
     * Tab ids are looked up in tabIds, so an id that was never added through addTab is ignored by
     * selectTab.
     */
    public static final int TAB_BOOK_SHELF = 1;
    public static final int TAB_BOOK_STORE = 2;
    public static final int TAB_BOOK_SELECTED = 3;
    public static final int TAB_BOOK_WELFARE = 4;
    public static final int TAB_PERSONAL = 5;

    /**
     * Three lists kept in step by addTab, where one index gives a tab's id, fragment and title
     * view.
     */
    private final List<Integer> tabIds = new ArrayList<>();
    private final List<Fragment> tabFragments = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private LinearLayout tabBar;
    /**
     * The fragment shown now, which selectTab hides when another tab is chosen.
     */
    private Fragment currentFragment;
    private BookShelfFragment bookShelfFragment;
    private BookStoreFragment bookStoreFragment;
    private MainPreView mainPreView;
    private FloatingView floatingView;
    /**
     * Set while the splash waits for a permission answer. The next onResume resumes the splash
     * once and clears the flag.
     */
    private boolean waitPermissionResult;
    /**
     * Makes openBook act only once per intent, and onNewIntent clears it for the new intent.
     */
    private boolean pushOpened;
    /**
     * Limits the login tip to one showing per activity instance.
     */
    private boolean tipLoginShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built anew, so no fragment state is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tab_bar);
        mainPreView = findViewById(R.id.main_pre_view);
        mainPreView.setListener(this);
        // The floating listen button over the app's screens, hidden until listening leaves its page.
        floatingView = new FloatingView(this);
        // Paired with removeFromWindow in onDestroy.
        floatingView.addToWindow();

        Intent intent = getIntent();
        // The shelf gets the built-in book's name, id and chapter from the launch intent, and any
        // of these may be null.
        bookShelfFragment = BookShelfFragment.newInstance(intent.getStringExtra("intent_builtin_book_name"),
                intent.getStringExtra("intent_builtin_book_id"), intent.getStringExtra("intent_builtin_chapter_id"));
        bookShelfFragment.setInteractionListener(this);
        bookShelfFragment.setDrainageListener(this);
        bookStoreFragment = BookStoreFragment.newInstance();
        bookStoreFragment.setDrainageListener(this);
        addTab(TAB_BOOK_SHELF, R.string.tab_book_shelf, bookShelfFragment);
        addTab(TAB_BOOK_STORE, R.string.tab_book_store, bookStoreFragment);
        addTab(TAB_BOOK_SELECTED, R.string.tab_book_selected, BookSelectedFragment.newInstance(false, null, null, null));
        addTab(TAB_BOOK_WELFARE, R.string.tab_book_welfare, BookWelfareFragment.newInstance());
        addTab(TAB_PERSONAL, R.string.tab_personal, PersonalFragment.newInstance());
        // The shelf is selected first so that some tab is always shown, and a deep link then
        // switches away from it.
        selectTab(TAB_BOOK_SHELF);
        openDeepLink(intent);
        // Checks for a newer version once per process.
        TaskScheduler.getInstance().schedule(this, 50L);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes openBook read the new intent's push extras rather than the launch ones.
        setIntent(intent);
        pushOpened = false;
        // A relaunch after a long time in the background shows the splash ad again.
        if (intent.getBooleanExtra("no_from_init", false)) {
            // Only an intent marked with no_from_init restarts the splash.
            mainPreView.start();
        }
        openDeepLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the splash only once per wait.
        if (waitPermissionResult) {
            waitPermissionResult = false;
            mainPreView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The floating view is taken off the window before the activity goes away.
        floatingView.removeFromWindow();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is handed to the splash overlay.
        mainPreView.onPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void addTab(int tabId, int titleRes, Fragment fragment) {
        TextView tab = new TextView(this);
        tab.setText(titleRes);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> selectTab(tabId));
        // A width of 0 with weight 1 gives every tab an equal share of the bar.
        tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tabIds.add(tabId);
        tabFragments.add(fragment);
        tabViews.add(tab);
    }

    /**
     * Shows the tab's fragment, adding it the first time and hiding the one shown before.
     */
    public void selectTab(int tabId) {
        int index = tabIds.indexOf(tabId);
        if (index < 0) {
            return;
        }
        // Set even when the chosen tab is already the one shown.
        EvveZaApplication.checkTabIndex = tabId;
        Fragment fragment = tabFragments.get(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Choosing the shown tab again neither hides it nor adds it twice; show is simply applied
        // again.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment);
        }
        // commitAllowingStateLoss lets a tap or deep link after onSaveInstanceState still switch
        // tabs instead of throwing.
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
        for (int i = 0; i < tabViews.size(); i++) {
            // Only the selected index gets color_FD454A, and every other tab is reset to black666.
            tabViews.get(i).setTextColor(getResources().getColor(i == index ? R.color.color_FD454A : R.color.black666));
        }
    }

    private void openDeepLink(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        // Any other host, or an intent without data, changes nothing. An unknown path under tab
        // also leaves the current tab as it is.
        if (uri == null || !"tab".equals(uri.getHost())) {
            return;
        }
        String path = uri.getPath();
        if ("/bookStore".equals(path)) {
            selectTab(TAB_BOOK_STORE);
        } else if ("/bookWelfare".equals(path)) {
            selectTab(TAB_BOOK_WELFARE);
        }
    }

    public BookShelfFragment bookShelfView() {
        return bookShelfFragment;
    }

    public void setWaitPermissionResult(boolean waitPermissionResult) {
        this.waitPermissionResult = waitPermissionResult;
    }

    /**
     * Called by EvveZaApplication when the last visible activity, this one, stops.
     */
    public void onAppGetIntoBackground() {
        EvveZaApplication.isEditMenuShow = false;
    }

    @Override
    public void setTabBarVisibility(int visibility) {
        tabBar.setVisibility(visibility);
    }

    /**
     * The splash is done; the tabs behind it are already in place.
     */
    @Override
    public void finish(boolean isAdShown) {
        // The ad flag is unused here; the overlay is only hidden.
        mainPreView.setVisibility(View.GONE);
    }

    /**
     * The anonymous login is done: the shelf fetches what depends on the user.
     */
    @Override
    public void loginFinish() {
        // Switches to the main thread and activates the shelf only while its fragment is attached.
        runOnUiThread(() -> {
            if (bookShelfFragment.isAdded()) {
                bookShelfFragment.activate();
            }
        });
    }

    /**
     * The cloud shelf was pulled: the shelf takes its books.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudyShelfPulled(CloudyShelfQueryEvent result) {
        // The shelf fragment handles the pulled result on the main thread.
        bookShelfFragment.dealWithCloudyBookshelf(result);
    }

    /**
     * Listening went on without its page (shown, with the book's id as count) or ended (hidden).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatingEvent(FloatingEvent event) {
        if (event.isVisible()) {
            // The count is set before the view is shown, so the button appears with it.
            floatingView.setData(event.getCount());
            floatingView.show6();
        } else {
            floatingView.hide();
        }
    }

    /**
     * The reading preference changed (AccountActionEvent 1003): an open store loads its channels for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadPrefChanged(AccountActionEvent event) {
        // Other account event codes are ignored, and so is a store fragment that has not been
        // added.
        if (event.code == 1003 && bookStoreFragment.isAdded()) {
            bookStoreFragment.refresh();
        }
    }

    /**
     * Shows the shelf's recommended book for this place ("1" on the shelf, "2" when the store is
     * the checked tab).
     */
    @Override
    public void showDialog(BookShelfRecommend bookShelfRecommend, String dialogType) {
        if (bookShelfRecommend == null || bookShelfRecommend.getFifthGroup() == null || isFinishing()) {
            return;
        }
        // The first group whose pop position matches dialogType and has items is shown, with its
        // first item only. The return skips any later match.
        for (BookShelfRecommend.FifthGroupBean group : bookShelfRecommend.getFifthGroup()) {
            if (dialogType.equals(group.getPopPosition()) && group.getList() != null && !group.getList().isEmpty()) {
                RecommendBookDialog.show(this, group.getList().get(0), 0, new RecommendBookDialog.RecommendBookListener() {
                    @Override
                    public void clickReadButton(BookShelfRecommend.FifthGroupBean.FifthGroupItem bean, int index) {
                        // A chapter id that is not a number opens the reader at chapter 0.
                        CommonUtils.openReader(MainActivity.this, bean.getBookId(),
                                parseChapterId(bean.getFirstChapterId()), "shelf_recommend");
                    }

                    @Override
                    public void clickJump(BookShelfRecommend.FifthGroupBean.FifthGroupItem bean, int index) {
                        CommonUtils.openLink(MainActivity.this, bean.getJumpUrl(), bean.getTitle(), "shelf_recommend");
                    }
                });
                return;
            }
        }
    }

    private static int parseChapterId(String chapterId) {
        try {
            // For example, "12" gives 12, while null, "" or "abc" give 0.
            return Integer.parseInt(chapterId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void showNewUserDialog(BookShelfRecommend.SixthGroupBean.SixthGroupItem item) {
        if (item == null || isFinishing()) {
            return;
        }
        // The new user dialog's button opens the item's link, with "new_user" as the source.
        ActivityRecommendDialog.show(this, item,
                bean -> CommonUtils.openLink(MainActivity.this, bean.getJumpUrl(), bean.getTitle(), "new_user"));
    }

    /**
     * Opens, once, what a push notification brought the user for: the detail page of book "s" when
     * its type "t" is "book", else the link "s".
     *
     * @return true when a page was opened
     */
    @Override
    public boolean openBook() {
        // Reads the extras of the current intent, which onNewIntent replaces.
        String source = getIntent().getStringExtra("s");
        if (pushOpened || TextUtils.isEmpty(source)) {
            return false;
        }
        pushOpened = true;
        // Type "book" reads "s" as a numeric book id; any other type treats "s" as a link.
        if ("book".equals(getIntent().getStringExtra("t"))) {
            BookDetailActivity.startBookDetail(this, Integer.parseInt(source), "push");
        } else {
            CommonUtils.openLink(this, source, "", "push");
        }
        return true;
    }

    @Override
    public void closeGuideView() {
        // No first-run guide is shown over the tabs.
    }

    /**
     * Offers the login once per launch to a user who has not bound an account.
     */
    @Override
    public void checkShowTipLoginDialog() {
        // Users whose account is bound, and a finishing activity, never get the tip.
        if (tipLoginShown || SpeechPrefs.isUserBind(this) || isFinishing()) {
            return;
        }
        // Marked before the dialog shows, so a second call while it is open does nothing.
        tipLoginShown = true;
        TitleMessageDialog.show(this, getString(R.string.tip_login_title), getString(R.string.tip_login_content),
                login -> {
                    if (login) {
                        // Only a positive answer opens the login page.
                        LoginActivity.startForLogin(MainActivity.this);
                    }
                });
    }
}
