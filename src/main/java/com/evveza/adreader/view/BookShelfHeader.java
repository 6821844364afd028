/*
 * Bookshelf header that shows either two recommendation banners or an ad area, chosen by the
 * AdBannerToggle ad type. The first banner is a horizontal pager with an indicator, and the second
 * is a vertical pager. The constructor with attributes inflates the layout and wires both pagers
 * with page listeners that report show events. bindData then picks the mode, fills the adapters
 * and keeps the recommendation. startBanners and getBannerAd start auto-scrolling and load ads,
 * but ads load only in ad mode. The one-argument constructor finds no views, so every view field
 * stays null.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.umeng.umzid.pro.ShelfBannerAd;
import com.umeng.umzid.pro.ShelfBannerAdListener;
import com.umeng.umzid.pro.ShelfReporter;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.ad.AdBannerToggle;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.view.banner.BannerIndicator;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;
import com.evveza.adreader.view.banner.BannerVerticalAdapter;
import com.evveza.adreader.view.banner.BookShelfBannerAdapter;

import app.ad.screen.HeaderAd;

public class BookShelfHeader extends RelativeLayout {
    private BannerPager topPager;
    private BannerPager linesPager;
    private BookShelfBannerAdapter bannerAdapter;
    private BannerVerticalAdapter verticalAdapter;
    private BannerIndicator indicator;
    private BookShelfRecommend recommend;
    private RelativeLayout lineView;
    private RelativeLayout topBanner;
    private RelativeLayout bottomBanner;
    private Context context;
    private BannerStateListener fragmentListener;
    private LinearLayout adLayout;
    private HeaderAd adLoader;
    /**
     * Built when the field is initialised, and attached to its container in the constructor. The
     * include_banner view appears only after an ad reports that it has been shown.
     */
    private ShelfBannerAd adManager = new ShelfBannerAd(new ShelfBannerAdListener() {
        @Override
        public void showed(AdContent adContent) {
            findViewById(R.id.include_banner).setVisibility(VISIBLE);
        }

        @Override
        public void adClick() {

        }

        @Override
        public void closed() {

        }
    });

    /**
     * Set to true only by bindData for ad type 2; until then getBannerAd does nothing.
     */
    private boolean adMode = false;
    private RelativeLayout bannerRecommendLayout;

    public BookShelfHeader(Context context) {
        super(context);
    }

    /**
     * Both pagers are set to auto-run whatever the mode, and ad loading is then left to
     * getBannerAd.
     */
    public void startBanners() {
        topPager.setAutoRun(true);
        linesPager.setAutoRun(true);
        getBannerAd();
    }

    /**
     * Type 1 with at least one non-empty group switches to recommendation mode. Type 2 switches to
     * ad mode. Type 1 with both groups empty, or any other type, only clears adMode and leaves
     * visibility untouched. For example, type 1 with three top books and no second group fills the
     * top pager with an indicator count of 3, clears the vertical pager, and hides the divider and
     * the bottom banner.
     */
    public void bindData(AdBannerToggle adBannerToggle, BookShelfRecommend recommend, boolean isAdBannerLoad) {
        if (adBannerToggle == null || recommend == null) {
            return;
        }

        BookShelfRecommend.FirstGroupBean top = recommend.getFirstGroup();
        BookShelfRecommend.SecondGroupBean lines = recommend.getSecondGroup();
        if (adBannerToggle.getAdType() == 1 && ((top != null && top.getList() != null && top.getList().size() > 0)
                || (lines != null && lines.getList() != null && lines.getList().size() > 0))) {
            adLayout.setVisibility(GONE);
            bannerRecommendLayout.setVisibility(VISIBLE);
            lineView.setVisibility(VISIBLE);
            topBanner.setVisibility(VISIBLE);
            bottomBanner.setVisibility(VISIBLE);
            adMode = false;
            // Kept only where the pagers are bound from it, so their page listeners read the books shown.
            this.recommend = recommend;
            if (top != null && top.getList() != null && top.getList().size() > 0) {
                // Each bind creates a new adapter, so the stored fragment listener is reapplied to
                // it on the next line.
                bannerAdapter = new BookShelfBannerAdapter(context);
                topPager.setBannerAdapter(bannerAdapter);
                setFragmentStateListener(fragmentListener);
                bannerAdapter.setBooks(top.getList());
                // Reports a show event for the first book at position "0"; later positions are
                // reported from onPageSelected.
                ShelfReporter.reportRecommend(context, "100", "show", top.getList().get(0).getBookId(), "0");
                indicator.setIndicatorCount(bannerAdapter.getCount());
                topPager.refreshAdapter();
                topPager.setAutoRun(true);
            } else {
                // The divider is hidden if either banner is missing, because it separates the two.
                // The hidden pager drops the previous books, which its page listener would look up
                // in this recommend's empty list.
                bannerAdapter.setBooks(null);
                topPager.refreshAdapter();
                lineView.setVisibility(GONE);
                topBanner.setVisibility(GONE);
            }

            if (lines != null && lines.getList() != null && lines.getList().size() > 0) {
                // The vertical adapter is also replaced on each bind. Its else branch can clear
                // the old one because the constructor always sets one.
                verticalAdapter = new BannerVerticalAdapter(context);
                verticalAdapter.setItems(lines.getList());
                linesPager.setBannerAdapter(verticalAdapter);
                ShelfReporter.reportRecommend(context, "101", "show", lines.getList().get(0).getBookId(), "0");
                linesPager.refreshAdapter();
                linesPager.setAutoRun(true);
            } else {
                verticalAdapter.setItems(null);
                linesPager.refreshAdapter();
                lineView.setVisibility(GONE);
                bottomBanner.setVisibility(GONE);
            }
        } else if (adBannerToggle.getAdType() == 2) {
            adLayout.setVisibility(VISIBLE);
            bannerRecommendLayout.setVisibility(GONE);
            adMode = true;
            // When this is false the layout still switches to ad mode, but loading waits for a
            // later getBannerAd or startBanners call.
            if (isAdBannerLoad) {
                getBannerAd();
            }
        } else {
            adMode = false;
        }
    }

    /**
     * startLoad runs on every call in ad mode. The HeaderAd is created and loaded into rl_header
     * only once for each header instance.
     */
    public void getBannerAd() {
        if (adMode) {
            adManager.startLoad();
            View bannerLayout = findViewById(R.id.rl_header);
            if (adLoader == null) {
                adLoader = new HeaderAd();
                adLoader.load((ViewGroup) bannerLayout);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Can be called before bindData. The listener is stored and then set on whichever top adapter
     * exists at that moment.
     */
    public void setFragmentStateListener(BannerStateListener listener) {
        this.fragmentListener = listener;
        if (bannerAdapter == null) {
            return;
        }
        bannerAdapter.setListener(listener);
    }

    public BookShelfHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.public_bannerpager, this);
        // The ad manager needs its container before any call to startLoad.
        adManager.attachTo((ViewGroup) findViewById(R.id.ad_container_bookshelf));

        bannerRecommendLayout = findViewById(R.id.rl_recommend_banner);
        adLayout = findViewById(R.id.ll_ad);
        topPager = findViewById(R.id.bp);
        indicator = findViewById(R.id.bi);
        topPager.setLayoutManager(new BannerLayoutManager(context));
        bannerAdapter = new BookShelfBannerAdapter(context);
        topPager.setBannerAdapter(bannerAdapter);
        topPager.addPageListener(new BannerPager.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator follows the top pager's position before the show event is
                // reported.
                indicator.setCurrentIndicator(position);
                // bindData stores recommend together with the books it gives this pager.
                ShelfReporter.reportRecommend(context, "100", "show", recommend.getFirstGroup().getList().get(position).getBookId(), position + "");
            }
        });

        linesPager = findViewById(R.id.bp_lines);
        verticalAdapter = new BannerVerticalAdapter(context);
        linesPager.setLayoutManager(new BannerLayoutManager(context, LinearLayoutManager.VERTICAL, 1000));
        linesPager.setBannerAdapter(verticalAdapter);
        // The vertical pager reports with "101" and looks the position up in the second group, in
        // the same way the top pager uses "100" and the first group.
        linesPager.addPageListener(new BannerPager.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                ShelfReporter.reportRecommend(context, "101", "show", recommend.getSecondGroup().getList().get(position).getBookId(), position + "");
            }
        });
        lineView = findViewById(R.id.line);
        topBanner = findViewById(R.id.rl_top_banner);
        bottomBanner = findViewById(R.id.rl_bottom_banner);

    }
}
