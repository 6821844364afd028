/*
 * Builds the bookshelf header by inflating book_shelf into itself and wiring a horizontal banner
 * pager with an indicator, a vertical banner pager, an ad container and a grid.
 * setBannerToggleData chooses between recommendation banners and banner ads. It stores the
 * recommend data that both pagers' page listeners index to report exposures. getBannerAd, called
 * from setBannerToggleData and resume, loads ads only while bannerAdEnabled is set. During touch
 * dispatch it pins the grid's height and consumes no touches itself.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evveza.adreader.bean.ad.AdBannerToggle;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.view.banner.BannerAdapter;
import com.evveza.adreader.view.banner.BannerIndicator;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;
import com.evveza.adreader.view.banner.BannerVerticalAdapter;
import com.evveza.adreaderwp.R;

import ad.view.manager.AdEventListener;
import app.ad.screen.HeaderAd;
import app.ad.sdk.core.ads.screen.ScreenAdBanner;
import app.report.EventReporter;

public class BookShelf extends LinearLayout {
    private HeaderAd bannerAdController;
    /**
     * Written only by setBannerToggleData, true only for ad type 2; getBannerAd does nothing while
     * it is false.
     */
    private boolean bannerAdEnabled = false;
    private float scrollOffset;
    private View headerView;
    /**
     * Zero means not measured yet; fitGridHeight fills it once and then reuses the stored value.
     */
    private int gridHeight;
    private boolean interceptTouch;
    private Context context;
    private SimpleGridView gridView;
    /**
     * When the banner reports an ad event, the include_banner view is made visible; a dismissal
     * only logs.
     */
    private ScreenAdBanner adBanner = new ScreenAdBanner(new AdEventListener() {
        @Override
        public void onAdEvent(AdContent adContent) {
            DebugLog.logDebugDefault("20200214 mAdBanner expand");
            findViewById(R.id.include_banner).setVisibility(VISIBLE);
        }

        @Override
        public void onDismiss() {
            DebugLog.logDebugDefault("20200214 mAdBanner fold");
        }
    });

    private RelativeLayout recommendBannerLayout;
    private RelativeLayout topBannerLayout,bottomBannerLayout, lineLayout;
    private LinearLayout adLayout;
    private BannerPager bannerPager;
    private BannerAdapter bannerAdapter;
    private BannerIndicator bannerIndicator;
    private BannerPager verticalBannerPager;
    private BannerVerticalAdapter verticalBannerAdapter;
    /**
     * Latest data from setBannerToggleData; the page listeners read its groups by pager position,
     * so it must match what the adapters hold.
     */
    private BookShelfRecommend recommend;

    /**
     * Converts dp to pixels with the display density, e.g. 100 dp at density 2.0 gives 200 px, and
     * replaces only the height in the existing params; the cast requires the view's parent to be a
     * RelativeLayout.
     */
    private void setRecommendViewHeight(int heightDp){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recommendBannerLayout.getLayoutParams();
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,heightDp,getResources().getDisplayMetrics());
        recommendBannerLayout.setLayoutParams(layoutParams);
    }

    /**
     * The screen banner is loaded on every enabled call, but the HeaderAd is created and loaded
     * into rl_header only once; later calls keep the existing controller.
     */
    public void getBannerAd() {
        if (bannerAdEnabled) {
            adBanner.loadAd();
            headerView = findViewById(R.id.rl_header);
            if (bannerAdController == null) {
                bannerAdController = new HeaderAd();
                bannerAdController.load((ViewGroup) headerView);
            }
        }
    }

    /**
     * No layout is inflated here, so every view field stays null; the methods that use them need
     * an instance built by the two-argument constructor.
     */
    public BookShelf(Context context) {
        super(context);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Runs on each intercepted event, so the grid is pinned as soon as it has been laid out.
        fitGridHeight();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up or cancel ends the gesture, so the flag is cleared and the event goes to the
                // children.
                interceptTouch = false;
                return false;
        }
        return interceptTouch;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Every path returns false, so this view never consumes a touch; a down with edge flags only
     * exits earlier with the same result.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (event.getEdgeFlags() != 0) {
                    return false;
                }
                break;
        }
        return false;
    }

    /**
     * The first non-zero value of the grid's y plus its height, its bottom edge in this layout, is
     * stored and written as the grid's fixed height on every call, e.g. y 120 and height 600 give
     * 720 px. Before layout the sum is 0, so nothing changes and a later call retries.
     */
    private void fitGridHeight() {
        if (gridHeight == 0) {
            gridHeight = (int) gridView.getY() + gridView.getHeight();
            if (gridHeight == 0 )
                return;
        }
        // LayoutParams here resolves to LinearLayout.LayoutParams, so the grid's parent must be a
        // LinearLayout.
        LayoutParams gridParams = (LayoutParams) gridView.getLayoutParams();
        gridParams.height = gridHeight;
        gridView.setLayoutParams(gridParams);
    }

    /**
     * A null toggle or list returns without touching any state. Type 1 shows recommendation
     * banners only when at least one group has items; type 1 with both groups empty falls to the
     * last branch, which disables ads but changes no visibility. Type 2 shows the ad layout and
     * enables ads.
     */
    public void setBannerToggleData(AdBannerToggle adBannerToggle, BookShelfRecommend recommendList, boolean scorllToThirdGroup){
        if(adBannerToggle == null) return;
        if(recommendList == null) return;
        recommend = recommendList;
        DebugLog.logDebugDefault("setBannerToggleData");
        BookShelfRecommend.FirstGroupBean recommend1 = recommendList.getFirstGroup();
        BookShelfRecommend.SecondGroupBean recommend2 = recommendList.getSecondGroup();
        if(adBannerToggle.getAdType() == 1 && ((recommend1 != null && recommend1.getList() != null && recommend1.getList().size() > 0) || (recommend2 != null && recommend2.getList() != null && recommend2.getList().size() > 0) )) {
            adLayout.setVisibility(View.GONE);
            recommendBannerLayout.setVisibility(View.VISIBLE);
            bannerAdEnabled = false;
            // The divider stays visible only when both groups have items, since either empty
            // branch hides it again.
            lineLayout.setVisibility(VISIBLE);
            if(recommend1 != null && recommend1.getList() != null && recommend1.getList().size() > 0){
                topBannerLayout.setVisibility(VISIBLE);
                // The adapter receives the same list the page listener indexes, so pager positions
                // map to the same books.
                bannerAdapter.setBooks(recommend1.getList());
                //上报默认显示的第一项的曝光
                EventReporter.reportEvent(context, "100", "show", recommend1.getList().get(0).getBookId(), "0");
                // The count is read from the adapter after setBooks, so the indicator dots match
                // the new pages.
                bannerIndicator.setIndicatorCount(bannerAdapter.getCount());
                bannerPager.refreshAdapter();
                bannerPager.setAutoRun(true);
            }else {
                lineLayout.setVisibility(GONE);
                topBannerLayout.setVisibility(GONE);
            }

            if(recommend2 != null && recommend2.getList() != null && recommend2.getList().size() > 0){
                bottomBannerLayout.setVisibility(VISIBLE);
                // Same pattern as the top banner, filling the vertical pager from the second
                // group.
                verticalBannerAdapter.setItems(recommend2.getList());
                //上报默认显示的第一项的曝光
                EventReporter.reportEvent(context, "101", "show", recommend2.getList().get(0).getBookId(), "0");
                verticalBannerPager.refreshAdapter();
                verticalBannerPager.setAutoRun(true);
            }else {
                lineLayout.setVisibility(GONE);
                bottomBannerLayout.setVisibility(GONE);
            }
            DebugLog.logDebugDefault("setBannerToggleData 1");
        }else if(adBannerToggle.getAdType() == 2) {
            adLayout.setVisibility(View.VISIBLE);
            recommendBannerLayout.setVisibility(View.GONE);
            DebugLog.logDebugDefault("setBannerToggleData 2");
            bannerAdEnabled = true;
            // With the flag off, the ad load waits for the next resume, which calls getBannerAd.
            if(scorllToThirdGroup){
                getBannerAd();
            }
        } else {
            DebugLog.logDebugDefault("setBannerToggleData 3");
            bannerAdEnabled = false;
        }
    }

    public BookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.book_shelf, this);
        // Field initializers have already run, so adBanner exists; it gets its container only now,
        // after inflate has created the views.
        adBanner.setContainer((ViewGroup) findViewById(R.id.ad_container_bookshelf));
        recommendBannerLayout = findViewById(R.id.rl_recommend_banner);
        adLayout = findViewById(R.id.ll_ad);
        bannerPager = findViewById(R.id.bp);
        bannerIndicator = findViewById(R.id.bi);
        bannerPager.setLayoutManager(new BannerLayoutManager(context));
        bannerAdapter = new BannerAdapter(context);
        bannerPager.setBannerAdapter(bannerAdapter);
        // position indexes recommend's first group list, so the adapter must hold that same list.
        bannerPager.addPageListener(new BannerPager.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                DebugLog.logDebugDefault("bannerPager.addOnPageChangeListener:" + position);
                // The indicator is moved before the guard so it follows the page even when no data
                // backs that position.
                bannerIndicator.setCurrentIndicator(position);
                // recommend is null until setBannerToggleData runs, and out-of-range positions are
                // skipped, e.g. position 3 with a 3-item list reports nothing; the position is
                // sent as its decimal string.
                if (recommend == null || recommend.getFirstGroup() == null || recommend.getFirstGroup().getList() == null
                        || position >= recommend.getFirstGroup().getList().size()) {
                    return;
                }
                EventReporter.reportEvent(context, "100", "show", recommend.getFirstGroup().getList().get(position).getBookId(), position + "");
            }
        });

        verticalBannerPager = (BannerPager) findViewById(R.id.bp_lines);
        verticalBannerAdapter = new BannerVerticalAdapter(context);
        verticalBannerPager.setLayoutManager(new BannerLayoutManager(context, 1, 1000f));
        verticalBannerPager.setBannerAdapter(verticalBannerAdapter);
        // The vertical pager has no indicator and only reports exposures for the second group.
        verticalBannerPager.addPageListener(new BannerPager.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                DebugLog.logDebugDefault("bannerPagerVertical.addOnPageChangeListener:" + position);
                if (recommend == null || recommend.getSecondGroup() == null || recommend.getSecondGroup().getList() == null
                        || position >= recommend.getSecondGroup().getList().size()) {
                    return;
                }
                EventReporter.reportEvent(context, "101", "show", recommend.getSecondGroup().getList().get(position).getBookId(), position + "");
            }
        });
        lineLayout = findViewById(R.id.line);
        gridView = (SimpleGridView) findViewById(R.id.gridView);

        topBannerLayout = findViewById(R.id.rl_top_banner);
        bottomBannerLayout = findViewById(R.id.rl_bottom_banner);
    }

    /**
     * Restarts auto-scroll on both pagers and retries the ad load, which only acts when ad type 2
     * enabled it.
     */
    public void resume() {
        Log.i("getBookShelf resume", "getBookShelf resume: " + gridHeight + "offset" + scrollOffset);
        bannerPager.setAutoRun(true);
        verticalBannerPager.setAutoRun(true);
        getBannerAd();
    }
}
