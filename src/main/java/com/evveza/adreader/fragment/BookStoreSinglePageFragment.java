/*
 * Shows one bookstore channel: onViewCreated reads the channel id, builds the presenter and asks
 * it to load that channel. The presenter answers through the StoreChannelView callbacks, which
 * return early once the fragment has no activity and otherwise switch to the UI thread before
 * touching views. Success sets the title and adds a child list fragment for the channel's feed
 * page. Failure shows either the no-network or the no-content view, and tapping either one loads
 * again.
 */
package com.evveza.adreader.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.umeng.umzid.pro.StoreChannelPresenter;
import com.umeng.umzid.pro.StoreChannelView;
import com.umeng.umzid.pro.StoreChannelPresenterImpl;
import com.umeng.umzid.pro.StoreChannelInfo;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.SearchActivity;
import com.evveza.adreader.fragment.bookstore.BookStorePageItemPageFragment;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.util.CommonUtils;

/**
 * 书城子频道书籍页面。
 */
public class BookStoreSinglePageFragment extends BaseFragment implements StoreChannelView {

    /**
     * Bundle key under which newInstance stores the channel id as a string.
     */
    private static final String CHAN_ID = "CHAN_ID";

    private TextView mTitleView;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int mChannelId;
    private StoreChannelPresenter mPresenter;

    private ViewGroup noNetViewGroup;
    private ViewGroup noContentViewGroup;

    /**
     * Built once per view creation and handed to the child list fragment.
     */
    private String mTrace;

    /**
     * The id travels as a string and is parsed with Integer.parseInt later, so "12" becomes
     * channel 12 while "abc" makes onViewCreated throw NumberFormatException.
     */
    public static BookStoreSinglePageFragment newInstance(String channId) {
        BookStoreSinglePageFragment fragment = new BookStoreSinglePageFragment();
        Bundle args = new Bundle();
        args.putString(CHAN_ID, channId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getResId() {
        return R.layout.module_fragment_main_book_store_page;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Presenter 和 View 互相关联。
        new StoreChannelPresenterImpl(this);

        // The id must be read before the trace below appends it; with no arguments the trace gets
        // "0".
        Bundle args = getArguments();
        if (args != null) {
            mChannelId = Integer.parseInt(args.getString(CHAN_ID));
        }

        mTrace = BiEventRecorder.getInstance().extendTrace("30", "30-2-6", mChannelId + "");

        mTitleView = mRootView.findViewById(R.id.book_store_page_bar_text);
        mRootView.findViewById(R.id.book_store_page_search).setOnClickListener(v -> gotoSearchActivity());

        noNetViewGroup = mRootView.findViewById(R.id.view_no_net_layout);
        noContentViewGroup = mRootView.findViewById(R.id.view_no_content_layout);
        // Both placeholders act as retry buttons on the same load path as the first request.
        noNetViewGroup.setOnClickListener(v -> loadBookStoreChannelInfo());
        noContentViewGroup.setOnClickListener(v -> loadBookStoreChannelInfo());

        loadBookStoreChannelInfo();
    }

    private void gotoSearchActivity() {
        if (getActivity() == null) {
            return;
        }
        CommonUtils.startActivity(getActivity(), SearchActivity.class);
    }

    /**
     * Both placeholders are hidden first so a retry starts with neither showing, and an error
     * callback shows the right one again. mPresenter is assigned only in setPresenter, so that
     * call must have happened before this runs.
     */
    private void loadBookStoreChannelInfo() {
        noNetViewGroup.setVisibility(View.GONE);
        noContentViewGroup.setVisibility(View.GONE);
        mPresenter.loadPage(mChannelId);
    }

    /**
     * The page number and error text are ignored; only the no-content view is shown.
     */
    @Override
    public void loadErrorNoData(int page, String errorMsg) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            noContentViewGroup.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void loadErrorNoNet(int page, String errorMsg) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            noNetViewGroup.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void loadSuccess(StoreChannelInfo info) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            mTitleView.setText(info.title);
            addBookStorePageFragment(info.feedPage);
        });
    }

    @Override
    public void setPresenter(StoreChannelPresenter p) {
        mPresenter = p;
    }

    /**
     * The child gets the trace, channel id and feed page before it is attached under its class
     * name as tag. commitAllowingStateLoss lets the commit go through after the activity saved its
     * state, where a plain commit would throw.
     */
    private void addBookStorePageFragment(int feedPage) {
        BookStorePageItemPageFragment fragment = BookStorePageItemPageFragment.newInstance(mTrace, true);
        fragment.setChannelId(mChannelId);
        fragment.setFeedPage(feedPage);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.book_store_page_group, fragment, BookStorePageItemPageFragment.class.getName());
        ft.commitAllowingStateLoss();
    }
}
