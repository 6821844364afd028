/*
 * A Fragment base whose view comes from the subclass's layout. onCreateView inflates that layout
 * and keeps its root in mRootView.
 */
package com.evveza.adreader.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the main tabs. The view is the layout named by getResId, kept in mRootView so
 * subclasses look their children up from onViewCreated on.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in every onCreateView, and this class never clears it when the view is destroyed.
     */
    protected View mRootView;

    public BaseFragment() {
        super();
    }

    @LayoutRes
    protected abstract int getResId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passing container with attachToRoot false gives the root its layout params without
        // attaching it; the fragment manager adds the view itself.
        mRootView = inflater.inflate(getResId(), container, false);
        return mRootView;
    }
}
