/*
 * Shows the paywall for a locked chapter and handles its purchase options. setData fills the
 * price, balance, video-unlock and VIP rows from the chapter's pay info. It wires clicks to an
 * in-app purchase, a recharge web page, a rewarded video ad or a VIP page. An auto-subscribe
 * choice is shared between the toggle row and the pay button. A completed video reports success
 * through ReadActivity.buySucceed. The hosting context must be an Activity, a ReadActivity and a
 * SpeechSetListener.Callback for these paths to work.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.listener.SpeechSetListener;
import com.evveza.adreaderwp.R;

import app.ad.screen.VideoAdLoader;
import app.ad.screen.VideoCompletionListener;

public class PayingView extends RelativeLayout implements VideoCompletionListener {

    /**
     * Kept so onVideoCompleted can reach the hosting activity.
     */
    Context mContext;

    /**
     * When true, setData hides the video-unlock row even when unlocks remain.
     */
    private boolean closeVideoUnlocking = false;

    public PayingView(Context context) {
        this(context, null);
    }

    public PayingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The one- and two-argument constructors inflate the layout into this view; the
        // three-argument constructor alone does not.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chapter_paying, this);
        mContext = context;
        closeVideoUnlocking = false;
    }

    public PayingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
         closeVideoUnlocking = false;
    }

    /**
     * 是否正在显示
     */
    public boolean isShowing(){
        return this.getVisibility() == VISIBLE;
    }

    /**
     * 设置提示风格
     */
    public void setPromptStyle(int style, boolean isNight) {
        // Missing or mistyped views throw inside the try, and the exception is only printed.
        try {
            TextView prompt = ((TextView) findViewById(R.id.paying_prompt));
            TextView price = ((TextView) findViewById(R.id.paying_price));
            TextView balance = ((TextView) findViewById(R.id.paying_balance));
            TextView tv_subscribe = ((TextView) findViewById(R.id.tv_subscribe));

            // style is a colour int applied to all four labels.
            prompt.setGravity(Gravity.CENTER);
            prompt.setTextColor(style);
            price.setTextColor(style);
            balance.setTextColor(style);
            tv_subscribe.setTextColor(style);

            View maskView = findViewById(R.id.paying_screen_mask);
            // Night mode shows the dark mask and gives the button the style colour; day mode hides
            // the mask and makes the button text white.
            if (isNight){
                maskView.setVisibility(VISIBLE);
                prompt.setTextColor(style);
                price.setTextColor(style);
                balance.setTextColor(style);
                tv_subscribe.setTextColor(style);
                ((Button) findViewById(R.id.paying_button)).setTextColor(style);
            }else {
                maskView.setVisibility(GONE);
                ((Button) findViewById(R.id.paying_button)).setTextColor(0xFFFFFFFF);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Auto-subscribe choice shared by the toggle and pay-button lambdas; it starts true.
     */
    final boolean[] subscribeChecked = {true};

    public void setData(ChapterData chapterData) {
        Context ctx = getContext();
        final DLChapterPayInfo dlChapterPayInfo = chapterData.getPayInfo();
        String priceNum = "价格:" + dlChapterPayInfo.getPrice()+"阅币";
        String balanceNum = "余额:" + dlChapterPayInfo.getBalance()+"阅币";

        // Remaining free video unlocks, for example total 5 minus used 2 leaves 3.
        int freeUnlock = dlChapterPayInfo.getUnlockTotal() - dlChapterPayInfo.getUnlockUsed();
        String videoUnlock = "观看视频兑换" + dlChapterPayInfo.getUnlockPer() + "章内容（剩余" + freeUnlock + "次）";

        ((TextView)findViewById(R.id.paying_price)).setText(priceNum);
        ((TextView)findViewById(R.id.paying_balance)).setText(balanceNum);

        // The video row shows only when video unlocking is on (1), at least one unlock remains,
        // and it has not been switched off here.
        if (dlChapterPayInfo.getIsOpenVideo() == 1 && freeUnlock>0 && !closeVideoUnlocking) {
            findViewById(R.id.paying_ll_video).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.paying_tv_video)).setText(videoUnlock);
        } else {
            findViewById(R.id.paying_ll_video).setVisibility(View.GONE);
        }
        //价格
        final Button payButton = findViewById(R.id.paying_button);
        // A balance equal to the price counts as enough: price 30 with balance 30 shows the
        // subscribe label, not the recharge one.
        if (chapterData.getPayInfo().getBalance() >= chapterData.getPayInfo().getPrice()) {
            payButton.setText("订阅本章");
        } else {
            payButton.setText("充值订阅本章");
        }

        if (dlChapterPayInfo.getIsVipFree() == 1) {
            findViewById(R.id.paying_ll_vip).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.paying_ll_vip).setVisibility(GONE);
        }

        ImageView ivSelected = findViewById(R.id.iv_select_icon);
        ivSelected.setImageResource(R.drawable.icon_selected);
        // Each setData resets the toggle to checked, both in the icon and in the shared flag.
        subscribeChecked[0] = true;

        // Each tap flips the shared flag and swaps the icon to match.
        findViewById(R.id.ll_subscribe).setOnClickListener(v -> {
            //进入全书自动订阅
            subscribeChecked[0] = !subscribeChecked[0];
            if (subscribeChecked[0]) {
                ivSelected.setImageResource(R.drawable.icon_selected);
            } else {
                ivSelected.setImageResource(R.drawable.icon_normal);
            }
        });
        // 点击支付购买按钮
        payButton.setOnClickListener(v -> {
            //余额充足 调用购买接口
            if (chapterData.getPayInfo().getBalance() >= chapterData.getPayInfo().getPrice()) {
                // The buy-view flag is set, the context is registered as the purchase callback,
                // and the purchase carries the auto-subscribe choice.
                ChapterApi.instance().setInBuyView(true);
                SpeechSetListener.setCallback((SpeechSetListener.Callback) ctx);
                SpeechSetListener.purchase(subscribeChecked[0]);
            } else {
                //余额不足 打开充值页面
                String url = dlChapterPayInfo.getRechargeUrl() + "&auto_buy=" + subscribeChecked[0];
                ChapterApi.instance().startRechargeWebView(ctx, chapterData.getBookId(), "充值", url);
            }
        });
        // 点击看视频解锁
        findViewById(R.id.paying_ll_video).setOnClickListener(v -> {
            ((Activity) ctx).runOnUiThread(() -> {
                try {
                    VideoAdLoader novelRewardAdLoader = new VideoAdLoader(19);
                    // This view listens for completion, so a finished video reaches
                    // onVideoCompleted.
                    novelRewardAdLoader.setListener(this);
                    // The ad request is signed with the book and chapter ids.
                    String sign = ReaderUtils.buildAdSign(ctx, chapterData.getBookId(), chapterData.getChapterId());
                    novelRewardAdLoader.load("", "解锁章节", chapterData.getBookId(), chapterData.getChapterId(), sign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
        // 购买会员
        findViewById(R.id.paying_ll_vip).setOnClickListener(v -> {
            ((Activity) ctx).runOnUiThread(() -> {
                try {
                    ChapterApi.instance().startRechargeWebView(ctx, chapterData.getBookId(), "购买会员", dlChapterPayInfo.getVipUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    public void setTouchEventListener(ScreenAdView.TouchEventListener listener) {

    }

    /**
     * Takes effect at the next setData, which decides whether the video row is shown.
     */
    public void setIsCloseVideoUnlocking(boolean isCloseVideoUnlocking){
        closeVideoUnlocking = isCloseVideoUnlocking;
    }

    @Override
    public void onVideoCompleted(Context context, AdContent adContent) {
        // A completed reward video is treated as a successful purchase by the hosting
        // ReadActivity.
        ReaderUtils.logInfo("PayingView","adRewardVideoCompleted: exchange by ad video, thread:"+Thread.currentThread().getId());
        ReaderUtils.logInfo("PayingView","adRewardVideoCompleted: context="+mContext);
        ((ReadActivity)mContext).buySucceed();
    }
}
