/*
 * Renders the pay-or-unlock panel over a chapter in the speech screen and routes the reader's
 * choice to a purchase, a recharge page, a VIP page or a rewarded video. setData fills the panel
 * from ChapterPayParams and picks one of two layouts by isSuperUnlock. It wires click handlers
 * that read the same params and the autoBuy flag when tapped. Video loads register this view as
 * the completion listener, so onVideoCompleted reports back to the host. The host context must be
 * a SpeechActivity for video completion, an Activity for the normal-layout video and VIP buttons,
 * and a SpeechSetListener.Callback for direct purchases.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.StringFormatUtil;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.view.listener.SpeechSetListener;

import app.ad.screen.VideoAdLoader;
import app.ad.screen.VideoCompletionListener;

import java.util.HashMap;

public class SpeechPayingView extends RelativeLayout implements View.OnClickListener, VideoCompletionListener {
    public SpeechPayingView(Context context) {
        this(context, null);
    }

    Context context;
    DLChapterPayInfo chapterPayInfo;
    TextView titleView;
    TextView promptView;
    /**
     * Auto-purchase choice held as a one-element array: setData resets it to true, the subscribe
     * row flips it, and purchase and recharge clicks read it at click time.
     */
    final boolean[] autoBuy = {true};

    /**
     * Only this constructor inflates speech_paying and binds titleView and promptView; the
     * three-argument constructor just stores the context, so setData relies on construction going
     * through this path.
     */
    public SpeechPayingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.speech_paying, this);
        findViewById(R.id.rl_top).setOnClickListener(this);
        findViewById(R.id.rl_info).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        promptView = findViewById(R.id.paying_prompt);

        this.context = context;
    }

    public SpeechPayingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        // rl_info is routed here as well but matches no branch, so only rl_top changes anything,
        // by hiding the whole panel.
        int id = v.getId();
        if (id == R.id.rl_top) {
            setVisibility(GONE);
        }
    }

    public void adConfLoaded(AdContentList data) {

    }

    public void adClosed(AdContent data) {

    }

    public void onVideoSkipped(Context context, AdContent data) {

    }

    /**
     * Called by VideoAdLoader when a video started from either video button finishes. For a
     * super-unlock chapter the range (chapter id and getUnlockPer) is saved before
     * buyVideoCompleted is called; if setData last received null info, only buyVideoCompleted
     * runs. The cast throws ClassCastException unless the view's context is a SpeechActivity.
     */
    @Override
    public void onVideoCompleted(Context context, AdContent data) {
        if (chapterPayInfo != null && chapterPayInfo.getIsSuperUnlock() == 1) {
            ((SpeechActivity) this.context).saveSuperUnlockRange(chapterPayInfo.getChapterId(), chapterPayInfo.getUnlockPer());
        }
        ((SpeechActivity) this.context).buyVideoCompleted();
    }

    public void setTouchEventListener(ScreenAdView.TouchListener listener) {
    }

    /**
     * Each call resets the toggle and replaces the click listeners of the views it wires. The
     * lambdas capture this params object and compare balance and price again on every click.
     */
    public void setData(ChapterPayParams params) {
        // Shadows the field; every lambda below uses this value from getContext().
        Context context = getContext();
        // Stored before the null check, so a null here also clears the info that onVideoCompleted
        // reads.
        chapterPayInfo = params.getChapterPayInfo();
        if (chapterPayInfo == null) {
            //未获取章节信息
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (chapterPayInfo.getIsSuperUnlock() == 1) {
            BiEventRecorder.getInstance().record("12-15-2", "show", new HashMap<>());
        } else {
            BiEventRecorder.getInstance().record("12-15-5", "show", new HashMap<>());
        }

        titleView.setText(params.getTitle());

        // Both labels are set even when the price is 0 or less; in that case the container below
        // is hidden.
        String priceStr = "价格:" + chapterPayInfo.getPrice() + "阅币";
        String balanceStr = "余额:" + chapterPayInfo.getBalance() + "阅币";
        ((TextView) findViewById(R.id.paying_price)).setText(priceStr);
        ((TextView) findViewById(R.id.paying_balance)).setText(balanceStr);



        // A price of 0 or less hides both the price row and the auto-subscribe row.
        if (chapterPayInfo.getPrice() <= 0) {
            findViewById(R.id.paying_price_container).setVisibility(GONE);
        } else {
            findViewById(R.id.paying_price_container).setVisibility(VISIBLE);
        }

        // The toggle and its icon are reset to selected on every call, whatever was chosen for an
        // earlier chapter.
        ImageView iconSelectIcon = findViewById(R.id.iv_select_icon);
        iconSelectIcon.setImageResource(R.drawable.auto_pay_selected);
        autoBuy[0] = true;
        RelativeLayout llSub = findViewById(R.id.ll_subscribe);
        if (chapterPayInfo.getPrice() <= 0) {
            llSub.setVisibility(GONE);
        } else {
            llSub.setVisibility(VISIBLE);
        }
        // Tapping the row flips autoBuy, swaps the icon and records a click event whose code
        // depends on the new value and on isSuperUnlock.
        llSub.setOnClickListener(v -> {

            autoBuy[0] = !autoBuy[0];
            if (autoBuy[0]) {
                if (chapterPayInfo.getIsSuperUnlock() == 1) {
                    BiEventRecorder.getInstance().record("12-15-1", "click", new HashMap<>());
                } else {
                    BiEventRecorder.getInstance().record("12-15-11", "click", new HashMap<>());
                }

                iconSelectIcon.setImageResource(R.drawable.auto_pay_selected);
            } else {
                if (chapterPayInfo.getIsSuperUnlock() == 1) {
                    BiEventRecorder.getInstance().record("12-15-4", "click", new HashMap<>());
                } else {
                    BiEventRecorder.getInstance().record("12-15-10", "click", new HashMap<>());
                }

                iconSelectIcon.setImageResource(R.drawable.auto_pay_normal);
            }


        });


        // Super-unlock layout: the video button text embeds getUnlockPer, so a value of 3 ends the
        // label with 3章节, and optional VIP and chapter-purchase rows follow.
        if (chapterPayInfo.getIsSuperUnlock() == 1) {
            //解锁权限
            BiEventRecorder.getInstance().record("12-12-1", "show", new HashMap<>());
            findViewById(R.id.rl_super_unlock_wrapper).setVisibility(VISIBLE);
            findViewById(R.id.rl_normal_pay_wrapper).setVisibility(GONE);
            promptView.setText("解锁章节");
            ((TextView) findViewById(R.id.bt_super_watch_video)).setText("完整观看视频，免费解锁" + chapterPayInfo.getUnlockPer() + "章节");

            findViewById(R.id.bt_super_watch_video).setOnClickListener(v -> {
                BiEventRecorder.getInstance().record("12-12-1", "click", new HashMap<>());
                try {
                    // Passing this as listener routes completion to onVideoCompleted; any
                    // exception from building or loading is only printed.
                    VideoAdLoader adForword = new VideoAdLoader(19);
                    adForword.setListener(this);
                    String adConfigId = StringFormatUtil.buildChapterExtra(context, params.getBookId(), params.getChapterId());
                    adForword.load("", "解锁章节", params.getBookId(), params.getChapterId(), adConfigId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Vip 信息
            if (chapterPayInfo.getIsVipFree() == 1 || chapterPayInfo.getPrice() <= 0) {
                // Shown when the chapter is VIP-free or has no price; the normal layout checks
                // isVipFree only.
                BiEventRecorder.getInstance().record("12-13-1", "show", new HashMap<>());
                findViewById(R.id.ll_super_buying_vip).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.ll_super_buying_vip).setVisibility(GONE);
            }

            findViewById(R.id.ll_super_buying_vip).setOnClickListener(v -> {
                // A fast repeated tap returns before anything is recorded or opened.
                if (ClickGuard.isFastClick()) return;
                BiEventRecorder.getInstance().record("12-13-1", "click", new HashMap<>());

                try {
                    String vipUrl = chapterPayInfo.getVipUrl();
                    // An empty chapter URL falls back to the application-wide one; if that is null
                    // as well, contains throws and the catch only prints it.
                    if (TextUtils.isEmpty(vipUrl)) {
                        vipUrl = EvveZaApplication.getInstance().vipUrl;
                    }
                    // Ensures a query marker before appending, so a URL ending in /vip becomes
                    // /vip?&recharge_and_buy=1, while a URL that already holds recharge_and_buy=1
                    // is left unchanged.
                    if (!vipUrl.contains("?")) {
                        vipUrl = vipUrl + "?";
                    }
                    if (!vipUrl.contains("recharge_and_buy=1")) {
                        vipUrl = vipUrl + "&recharge_and_buy=1";
                    }

                    ChapterApi.instance().startRechargeWebView(context, 3, "购买会员", vipUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


            // Buy Chapter
            if (chapterPayInfo.getPrice() > 0) {
                // The purchase row exists only for a positive price.
                findViewById(R.id.ll_buying_chapter).setVisibility(VISIBLE);
                TextView buyChapterView = findViewById(R.id.tv_buying_chapter);
                // A balance at least equal to the price subscribes directly: balance 30 with price
                // 30 subscribes, while balance 29 goes to recharge.
                if (params.getChapterPayInfo().getBalance() >= params.getChapterPayInfo().getPrice()) {
                    buyChapterView.setText("订阅本章 >");
                    BiEventRecorder.getInstance().record("12-15-3", "show", new HashMap<>());
                } else {
                    buyChapterView.setText("充值订阅本章 >");
                    BiEventRecorder.getInstance().record("12-14-1", "show", new HashMap<>());
                }
                buyChapterView.setOnClickListener(v -> {
                    // The same comparison as for the label, so the action matches the text shown
                    // as long as the info object is unchanged.
                    if (params.getChapterPayInfo().getBalance() >= params.getChapterPayInfo().getPrice()) {
                        ChapterApi.instance().setInBuyView(true);
                        // The context must implement SpeechSetListener.Callback or this cast throws.
                        SpeechSetListener.setCallback((SpeechSetListener.Callback) context);
                        SpeechSetListener.purchase(autoBuy[0]);
                        BiEventRecorder.getInstance().record("12-15-3", "click", new HashMap<>());
                    } else {
                        // autoBuy is appended as true or false, giving &auto_buy=false after the
                        // toggle was tapped once.
                        String rechargeUrl = chapterPayInfo.getRechargeUrl() + "&auto_buy=" + autoBuy[0];
                        ChapterApi.instance().startRechargeWebView(context, 2, "充值", rechargeUrl);
                        BiEventRecorder.getInstance().record("12-14-1", "click", new HashMap<>());
                    }
                });
            } else {
                findViewById(R.id.ll_buying_chapter).setVisibility(View.GONE);
            }
        } else {
            // Normal layout: a video unlock row, a subscribe-or-recharge button and an optional
            // VIP row.
            findViewById(R.id.rl_super_unlock_wrapper).setVisibility(GONE);
            findViewById(R.id.rl_normal_pay_wrapper).setVisibility(VISIBLE);
            promptView.setText("购买本章");
            // Remaining unlocks: a total of 5 with 3 used gives 2, shown as 剩余2次; 0 or less hides
            // the video row.
            int availableUnlockTimes = chapterPayInfo.getUnlockTotal() - chapterPayInfo.getUnlockUsed();
            String vidioStr = "看视频解锁（剩余" + availableUnlockTimes + "次）";
            TextView videoView = findViewById(R.id.paying_tv_video);

            // The video row needs both isOpenVideo == 1 and at least one remaining unlock.
            if (chapterPayInfo.getIsOpenVideo() == 1 && availableUnlockTimes > 0) {
                findViewById(R.id.paying_ll_video).setVisibility(VISIBLE);

                videoView.setText(vidioStr);
                BiEventRecorder.getInstance().record("12-15-6", "show", new HashMap<>());

            } else {
                findViewById(R.id.paying_ll_video).setVisibility(GONE);
            }


            TextView buyChap;
            buyChap = findViewById(R.id.paying_button);
            if (params.getChapterPayInfo().getBalance() >= params.getChapterPayInfo().getPrice()) {
                buyChap.setText("订阅本章");
                BiEventRecorder.getInstance().record("12-15-9", "show", new HashMap<>());
            } else {
                buyChap.setText("充值订阅本章");
                BiEventRecorder.getInstance().record("12-15-8", "show", new HashMap<>());
            }


            // When the VIP row is shown beside it, the video button loses its background;
            // otherwise it gets bg_red_rectangle_line_button_175.
            if (chapterPayInfo.getIsVipFree() == 1) {
                //看视频会员双选
                findViewById(R.id.paying_ll_vip).setVisibility(VISIBLE);
                BiEventRecorder.getInstance().record("12-15-7", "show", new HashMap<>());
                try {
                    videoView.setBackground(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //仅看视频
                findViewById(R.id.paying_ll_vip).setVisibility(GONE);
                videoView.setBackgroundResource(R.drawable.bg_red_rectangle_line_button_175);
            }


            // Same subscribe-or-recharge choice as the super-unlock layout, with its own event
            // codes.
            buyChap.setOnClickListener(v -> {
                if (params.getChapterPayInfo().getBalance() >= params.getChapterPayInfo().getPrice()) {
                    ChapterApi.instance().setInBuyView(true);
                    SpeechSetListener.setCallback((SpeechSetListener.Callback) context);
                    SpeechSetListener.purchase(autoBuy[0]);
                    BiEventRecorder.getInstance().record("12-15-9", "click", new HashMap<>());
                } else {
                    String rechargeUrl = chapterPayInfo.getRechargeUrl() + "&auto_buy=" + autoBuy[0];
                    ChapterApi.instance().startRechargeWebView(context, 2, "充值", rechargeUrl);
                    BiEventRecorder.getInstance().record("12-15-8", "click", new HashMap<>());
                }
            });

            // runOnUiThread runs the block at once, because click callbacks already arrive on the
            // UI thread, and the cast needs an Activity context. The click event is recorded only
            // if load returns without throwing.
            findViewById(R.id.paying_ll_video).setOnClickListener(vp -> {
                ((Activity) context).runOnUiThread(() -> {
                    try {
                        VideoAdLoader adForword = new VideoAdLoader(19);
                        adForword.setListener(this);
                        String adConfigId = StringFormatUtil.buildChapterExtra(context, params.getBookId(), params.getChapterId());
                        adForword.load("", "解锁章节", params.getBookId(), params.getChapterId(), adConfigId);
                        BiEventRecorder.getInstance().record("12-15-6", "click", new HashMap<>());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });


            // Builds the VIP URL the same way as the super-unlock VIP row, but without the
            // fast-click check, and records the click after opening the page.
            findViewById(R.id.paying_ll_vip).setOnClickListener(v -> ((Activity) context).runOnUiThread(() -> {
                try {

                    String vipUrl = chapterPayInfo.getVipUrl();
                    if (TextUtils.isEmpty(vipUrl)) {
                        vipUrl = EvveZaApplication.getInstance().vipUrl;
                    }
                    if (!vipUrl.contains("?")) {
                        vipUrl = vipUrl + "?";
                    }
                    if (!vipUrl.contains("recharge_and_buy=1")) {
                        vipUrl = vipUrl + "&recharge_and_buy=1";
                    }

                    ChapterApi.instance().startRechargeWebView(context, 3, "购买会员", vipUrl);
                    BiEventRecorder.getInstance().record("12-15-7", "click", new HashMap<>());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
        }
    }
}
