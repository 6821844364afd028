/*
 * Shows the pay panel for a locked chapter in speech mode and starts the chosen unlock path.
 * setData fills price, balance, remaining video unlocks and the VIP entry from the chapter's pay
 * info, then wires the buttons. If the balance covers the price, buying happens at once through
 * SpeechSetListener; otherwise a recharge or VIP web page opens and onRecharged buys afterwards. A
 * finished video ad reports to SpeechActivity. The hosting context must be an Activity
 * implementing SpeechSetListener.Callback, and a SpeechActivity for video unlocks.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.listener.SpeechSetListener;
import com.evveza.adreaderwp.R;

import app.ad.screen.VideoAdLoader;
import app.ad.screen.VideoCompletionListener;

public class SpeechPayingView extends RelativeLayout implements View.OnClickListener, VideoCompletionListener {
    TextView titleView;
    Context context;
    /**
     * Auto-buy choice shared by the toggle and buy-button lambdas; setData resets it to true each
     * time, and it is read only when the buy button is pressed.
     */
    final boolean[] autoPaySelected = new boolean[]{true};

    public SpeechPayingView(Context context) {
        this(context, null);
    }

    /**
     * Only rl_top hides the panel; rl_info is registered too but has no case, so its clicks are
     * consumed with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top:
                setVisibility(View.GONE);
                break;
        }
    }

    public void setTouchEventListener(ScreenAdView.TouchEventListener touchEventListener) {
    }

    /**
     * A recharge opened from this view ended: the chapter is bought now, with the auto-buy choice
     * made on the recharge page. The view's context must implement SpeechSetListener.Callback.
     */
    private void onRecharged(boolean fromBuy, boolean autoBuy) {
        ((Activity) context).runOnUiThread(() -> {
            // Sets the host as callback right before buying, as the direct-buy path in setData
            // does.
            SpeechSetListener.setCallback((SpeechSetListener.Callback) context);
            SpeechSetListener.purchase(autoBuy);
        });
    }

    /**
     * Both parameters are ignored; the unlock is reported through this view's own context, which
     * must be a SpeechActivity.
     */
    @Override
    public void onVideoCompleted(Context context, AdContent adItem) {
        ((SpeechActivity) this.context).buyVideoCompleted();
    }

    /**
     * Only this constructor inflates speech_paying and binds titleView, which setData needs.
     */
    public SpeechPayingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.speech_paying, this);
        findViewById(R.id.rl_top).setOnClickListener(this);
        findViewById(R.id.rl_info).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        this.context = context;
    }


    public SpeechPayingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * A null pay info hides the panel and returns. Each call replaces every click listener, so the
     * buttons act on the latest chapterData.
     */
    public void setData(ChapterData chapterData) {

        Context context = getContext();
        DLChapterPayInfo payInfo = chapterData.getPayInfo();
        if (payInfo == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        ReaderUtils.logInfo("PayingView", "setData: context=" + context, new Object[0]);
        titleView.setText(chapterData.getRawTitle());

        String price = "价格:" + payInfo.getPrice() + "阅币";
        String balance = "余额:" + payInfo.getBalance() + "阅币";
        // Remaining video unlocks: 5 allowed with 2 used leaves 3. The video row shows only when
        // the video flag is 1 and this count is above zero.
        int canUnlockChapterNum = payInfo.getUnlockTotal() - payInfo.getUnlockUsed();
        String video = "看视频解锁（剩余" + canUnlockChapterNum + "次）";

        ((TextView) findViewById(R.id.paying_price)).setText(price);
        ((TextView) findViewById(R.id.paying_balance)).setText(balance);
        TextView videoTextView = findViewById(R.id.paying_tv_video);
        if (payInfo.getIsOpenVideo() == 1 && canUnlockChapterNum > 0) {
            findViewById(R.id.paying_ll_video).setVisibility(View.VISIBLE);
            videoTextView.setText(video);
        } else {
            findViewById(R.id.paying_ll_video).setVisibility(View.GONE);
        }
        Button button = findViewById(R.id.paying_button);
        // Equal balance and price count as enough: price 30 with balance 30 shows the direct
        // subscribe label.
        if (chapterData.getPayInfo().getBalance() >= chapterData.getPayInfo().getPrice()) {
            button.setText("订阅本章");
        } else {
            button.setText("充值订阅本章");
        }
        // With a VIP row the video button loses its red outline background; the else branch sets
        // it again for later calls on the same view.
        if (payInfo.getIsVipFree() == 1) {
            findViewById(R.id.paying_ll_vip).setVisibility(View.VISIBLE);
            try {
                videoTextView.setBackground(null);
            } catch (Exception ignored) {
            }
        } else {
            findViewById(R.id.paying_ll_vip).setVisibility(View.GONE);
            videoTextView.setBackgroundResource(R.drawable.bg_red_rectangle_line_button_175);
        }
        ImageView imageView = findViewById(R.id.iv_select_icon);
        imageView.setImageResource(R.drawable.auto_pay_selected);
        autoPaySelected[0] = true;
        RelativeLayout layout = findViewById(R.id.ll_subscribe);
        layout.setOnClickListener(v -> {
            autoPaySelected[0] = !autoPaySelected[0];
            if (autoPaySelected[0]) {
                imageView.setImageResource(R.drawable.auto_pay_selected);
            } else {
                imageView.setImageResource(R.drawable.auto_pay_normal);
            }
        });
        button.setOnClickListener(v -> {
            // The balance is checked again at click time against the price, choosing a direct buy
            // or the recharge page.
            if (chapterData.getPayInfo().getBalance() >= chapterData.getPayInfo().getPrice()) {
                ChapterApi.instance().setInBuyView(true);
                SpeechSetListener.setCallback((SpeechSetListener.Callback) context);
                SpeechSetListener.purchase(autoPaySelected[0]);
            } else {
                // The toggle state is appended as a query parameter, so the recharge URL ends in
                // &auto_buy=false when the toggle is off.
                String rechargeUrl = payInfo.getRechargeUrl() + "&auto_buy=" + autoPaySelected[0];
                ReaderUtils.logInfo("PayingView", "setData: getRechargeUrl=" + rechargeUrl, new Object[0]);
                ChapterApi.instance().startRechargeWebView(context, chapterData.getBookId(), "充值", rechargeUrl, this::onRecharged);

            }
        });
        findViewById(R.id.paying_ll_video).setOnClickListener(v -> {
            ((Activity) context).runOnUiThread(() -> {
                try {
                    // Loads a video ad for this book and chapter with this view as listener, so
                    // onVideoCompleted runs when it finishes; failures are printed.
                    VideoAdLoader loader = new VideoAdLoader(19);
                    loader.setListener(this);
                    String showFrom = ReaderUtils.buildUnlockChapterExtra(context, chapterData.getBookId(), chapterData.getChapterId());
                    loader.load("", "解锁章节", chapterData.getBookId(), chapterData.getChapterId(), showFrom);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
        findViewById(R.id.paying_ll_vip).setOnClickListener(v -> {
            ((Activity) context).runOnUiThread(() -> {
                try {
                    ReaderUtils.logInfo("PayingView", "setData: getVipUrl=" + payInfo.getVipUrl(), new Object[0]);
                    // Opens the VIP purchase page through the same recharge flow, so it also ends
                    // in onRecharged.
                    ChapterApi.instance().startRechargeWebView(context, chapterData.getBookId(), "购买会员", payInfo.getVipUrl(), this::onRecharged);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });

    }

}
