package com.evveza.adreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.fragment.BookWelfareFragment;
import com.evveza.adreader.util.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: hosts the main tabs. A deep link evveza://tab/bookStore or evveza://tab/bookWelfare
 * opens that tab; EvveZaApplication.checkTabIndex holds the id of the checked tab
 * (1 shelf, 2 store, 3 selected, 4 welfare, 5 personal).
 */
public class MainActivity extends BaseActivity {

    public static final int TAB_BOOK_SHELF = 1;
    public static final int TAB_BOOK_STORE = 2;
    public static final int TAB_BOOK_SELECTED = 3;
    public static final int TAB_BOOK_WELFARE = 4;
    public static final int TAB_PERSONAL = 5;

    private final List<Integer> tabIds = new ArrayList<>();
    private final List<Fragment> tabFragments = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private LinearLayout tabBar;
    private Fragment currentFragment;
    private boolean waitPermissionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built anew, so no fragment state is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tab_bar);
        addTab(TAB_BOOK_WELFARE, R.string.tab_book_welfare, BookWelfareFragment.newInstance());
        selectTab(tabIds.get(0));
        openDeepLink(getIntent());
        // Checks for a newer version once per process.
        TaskScheduler.getInstance().schedule(this, 50L);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openDeepLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitPermissionResult) {
            waitPermissionResult = false;
        }
    }

    private void addTab(int tabId, int titleRes, Fragment fragment) {
        TextView tab = new TextView(this);
        tab.setText(titleRes);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> selectTab(tabId));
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
        EvveZaApplication.checkTabIndex = tabId;
        Fragment fragment = tabFragments.get(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(getResources().getColor(i == index ? R.color.color_FD454A : R.color.black666));
        }
    }

    private void openDeepLink(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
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

    public void setWaitPermissionResult(boolean waitPermissionResult) {
        this.waitPermissionResult = waitPermissionResult;
    }

    /**
     * Called by EvveZaApplication when the last visible activity, this one, stops.
     */
    public void onAppGetIntoBackground() {
        EvveZaApplication.isEditMenuShow = false;
    }

    public void setTabBarVisibility(int visibility) {
        tabBar.setVisibility(visibility);
    }
}
