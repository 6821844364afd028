/*
 * Shows one bookstore channel page. onCreate reads a channel id and a trace string from the
 * launching intent, then asks the presenter to load that channel. On success the presenter's
 * callbacks set the title and add a feed fragment for the returned feed page. On failure they show
 * a no-network or no-content layout, and tapping either one retries the load. onResume dims the
 * screen with a mask when the saved reading settings are in night mode.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.StoreChannelPresenter;
import com.umeng.umzid.pro.StoreChannelView;
import com.umeng.umzid.pro.StoreChannelPresenterImpl;
import com.umeng.umzid.pro.StoreChannelInfo;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.fragment.bookstore.BookStorePageItemPageFragment;

public class BookStorePageActivity extends BaseActivity implements StoreChannelView {

    /**
     * Intent extra key for the channel id; if the extra is absent, onCreate reads it as 0.
     */
    public static final String PAGE_CHANNEL_ID = "page_channel_id";

    public static final String PAGE_TRACE = "page_trace";

        /**
         * Assigned only in setPresenter.
         */
        private StoreChannelPresenter presenter;

        private int channelId;

        private String pageTrace;

        private ViewGroup noNetLayout;

        private ViewGroup noContentLayout;

        private TextView titleText;

    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is not kept here. The presenter field is filled only when setPresenter
        // receives it, and that must happen before refreshPage at the end of onCreate, which calls
        // loadPage on it.
        new StoreChannelPresenterImpl(this);
        setContentView(R.layout.activity_book_store_page);
        channelId = getIntent().getIntExtra(PAGE_CHANNEL_ID, 0);
        // May be null if the launcher omitted it; it is passed unchanged to the feed fragment.
        pageTrace = getIntent().getStringExtra(PAGE_TRACE);
        findViewById(R.id.top_tool_bar_back).setOnClickListener(view -> finish());
        titleText = findViewById(R.id.top_tool_bar_text);
        noNetLayout = findViewById(R.id.view_no_net_layout);
        noContentLayout = findViewById(R.id.view_no_content_layout);
        // Both error layouts double as retry buttons.
        noNetLayout.setOnClickListener(v -> refreshPage());
        noContentLayout.setOnClickListener(v -> refreshPage());

        maskView = findViewById(R.id.vault_act_list_mask);
        refreshPage();
        ImmersionBar.with(this)
                .transparentStatusBar()
                        .statusBarDarkFont(true)
                        .autoDarkModeEnable(true)
                        .init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once, so a night-mode change made elsewhere takes
        // effect on return; null settings are treated as day mode.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSettingInfo(this);
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            maskView.setVisibility(View.VISIBLE);
            setNavigationBarColorRes(R.color.maskNightColor);
        } else {
            maskView.setVisibility(View.GONE);
            setNavigationBarColorRes(R.color.tt_white);
        }
    }

    private void refreshPage() {
        // Both error views are hidden before each load so that only the outcome of this attempt is
        // shown.
        noNetLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.GONE);
        presenter.loadPage(channelId);
    }

        @Override
        public void setPresenter(StoreChannelPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void loadErrorNoNet(int errorCode, String errorMsg) {
            // Presenter callbacks may arrive off the main thread, so each view change is posted to
            // the UI thread.
            runOnUiThread(() -> noNetLayout.setVisibility(View.VISIBLE));
        }

        @Override
        public void loadErrorNoData(int errorCode, String errorMsg) {
            runOnUiThread(() -> noContentLayout.setVisibility(View.VISIBLE));
        }

        @Override
        public void loadSuccess(StoreChannelInfo data) {
            runOnUiThread(() -> {
                titleText.setText(data.title);
                addFeedFragment(data.feedPage);
            });
        }

        /**
         * The fragment gets the channel id from the intent plus the feed page from the loaded
         * channel data.
         */
        private void addFeedFragment(int feedPage) {
            BookStorePageItemPageFragment fragment = BookStorePageItemPageFragment.newInstance(pageTrace, true);
            fragment.setChannelId(channelId);
            fragment.setFeedPage(feedPage);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.book_store_page_layout, fragment, BookStorePageItemPageFragment.class.getName());
            // Allows the commit even after the activity's state has been saved, since this runs
            // when an asynchronous load finishes; the fragment may then be missing after a state
            // restore.
            fragmentTransaction.commitAllowingStateLoss();
        }

    /**
     * 设置底部导航栏颜色
     */
    private void setNavigationBarColorRes(int color) {
        // setNavigationBarColor exists only from API 21, so older devices keep their default bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(color));
        }
    }

    /**
     * Packs the channel id and trace under the same extra keys that onCreate reads.
     */
    public static void startBookStorePageActivity(Activity from, int channelId, String pageTrace) {
        Intent intent = new Intent(from, BookStorePageActivity.class);
        intent.putExtra(PAGE_CHANNEL_ID, channelId);
        intent.putExtra(PAGE_TRACE, pageTrace);
        from.startActivity(intent);
    }
}
