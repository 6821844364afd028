/*
 * Runs a pager page's first load only when the view exists, the page is visible to the user and it
 * is not hidden. onViewCreated, onResume and setUserVisibleHint each retry the check, whichever
 * comes last.
 */
package com.evveza.adreader.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page of a view pager that loads its data only once the user sees it. onLazyLoad runs once,
 * at the first moment the view exists and the page is visible to the user.
 */
public abstract class BaseLazyFragment extends Fragment {

    /**
     * True between onViewCreated and onDestroyView.
     */
    private boolean viewCreated;
    /**
     * Never reset, so onLazyLoad runs at most once per fragment instance, even if its view is
     * rebuilt later.
     */
    private boolean lazyLoaded;

    /**
     * Loads the page's data; called once, when the page is first seen.
     */
    protected abstract void onLazyLoad();

    /**
     * Reloads the page's data when its host asks for it. Pages without a reload keep this empty.
     */
    public void refreshPage() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the check, so a page that is already visible loads here.
        viewCreated = true;
        tryLazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers pagers that set visibility after the view exists; before onViewCreated the check
        // simply returns.
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a later visibility change from loading into a view that no longer exists.
        viewCreated = false;
    }

    private void tryLazyLoad() {
        if (lazyLoaded || !viewCreated || !getUserVisibleHint() || isHidden()) {
            return;
        }
        // Set before onLazyLoad runs, so a callback inside the load that triggers the check again
        // does not load twice.
        lazyLoaded = true;
        onLazyLoad();
    }
}
