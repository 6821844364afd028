/*
 * Tells the user that listening access has run out and offers a reward video or a VIP purchase to
 * continue. The static show builds the dialog, makes it non-cancelable, shows it and sets the
 * shared EvveZaApplication.playState. The constructor reports a stats event, picks which buttons
 * appear from the unlock counts in SpeechPrefs, applies the night mask and wires clicks to
 * ListenPermissionListener. Only the close button dismisses the dialog; the VIP and reward buttons
 * leave it open for the listener to act on.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreaderwp.R;

import app.landevex.SpeechPrefs;
import lib.app.core.common.stats.StatsReporter;

/**
 * 听书权益过期提示Dialog
 */
public class ListenPermissionExpireDialog extends Dialog {


    private Button rewardVideoButton;
    private Button openVipButton;
    /**
     * Wide VIP button that is shown alone once no rewards remain, taking the place of
     * openVipButton and rewardVideoButton.
     */
    private Button bigButton;
    private TextView noticeText;
    private View maskView;
    /**
     * Earliest time, in epoch milliseconds, after which another reward click is accepted; the
     * starting value of 0 lets the first click through.
     */
    private long lastRewardClickTime = 0;

    public ListenPermissionExpireDialog(Context context, BookShelfItem bookShelfItem, int index, final ListenPermissionListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());

        // Reported from the constructor, so the show event fires even if the dialog is built and
        // never shown. Each event carries the book's id, type and source plus the index as a
        // string. The event code is 2 here, 3 for either VIP button, 4 for reward and 5 for close.
        StatsReporter.reportEvent(context, bookShelfItem.getBookId(), bookShelfItem.getBookType(), 2,
                "show",
                index + "",
                bookShelfItem.getSource());

        setCanceledOnTouchOutside(false);
        ImageView closeButton = (ImageView) this.findViewById(R.id.iv_close);
        openVipButton = (Button) this.findViewById(R.id.button);
        rewardVideoButton = (Button) this.findViewById(R.id.bt_reward_video);
        bigButton = (Button) this.findViewById(R.id.big_button);
        noticeText = (TextView) findViewById(R.id.tv_notice);

        maskView = this.findViewById(R.id.dialog_mask);


        // Must run after the button and notice fields are looked up, since it sets their
        // visibility and text.
        refreshRewardState(context);

        applyNightMode(context);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportEvent(context, bookShelfItem.getBookId(), bookShelfItem.getBookType(), 5,
                        "click",
                        index + "",
                        bookShelfItem.getSource());
                if (null != listener) {
                    listener.onClose();
                }
                dismiss();
            }
        });

        // bigButton and openVipButton report the same event code and call the same callback, so
        // the listener cannot tell which one was tapped.
        bigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportEvent(context, bookShelfItem.getBookId(), bookShelfItem.getBookType(), 3,
                        "click",
                        index + "",
                        bookShelfItem.getSource());
                if (null != listener) {
                    listener.clickOpenVipButton();
                }
            }
        });

        openVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportEvent(context, bookShelfItem.getBookId(), bookShelfItem.getBookType(), 3,
                        "click",
                        index + "",
                        bookShelfItem.getSource());
                if (null != listener) {
                    listener.clickOpenVipButton();
                }
            }
        });
        rewardVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2秒内重复点击忽略
                if (System.currentTimeMillis() > lastRewardClickTime) {
                    StatsReporter.reportEvent(context, bookShelfItem.getBookId(), bookShelfItem.getBookType(), 4,
                            "click",
                            index + "",
                            bookShelfItem.getSource());
                    if (null != listener) {
                        // Passes the dialog itself because this handler does not dismiss it;
                        // closing it after the video is left to the listener.
                        listener.clickRewardVideo(ListenPermissionExpireDialog.this);
                    }
                    lastRewardClickTime = System.currentTimeMillis() + 2 * 1000;
                }
            }
        });
    }

    public static ListenPermissionExpireDialog show(Context context, BookShelfItem bookShelfItem, int index, final ListenPermissionListener listener) {
        ListenPermissionExpireDialog dialog = new ListenPermissionExpireDialog(context, bookShelfItem, index, listener);
        dialog.setCancelable(false);
        dialog.show();
        // Set after show() returns, so the shared play state changes only once the dialog has been
        // shown.
        EvveZaApplication.playState = "iflyPause";
        return dialog;
    }

    /**
     * 根据已解锁次数刷新按钮显示
     */
    private void refreshRewardState(Context context) {
        try {
            // Example: with an unlock count of 3, users with 0 to 2 unlocks see the small VIP and
            // reward buttons, and from 3 on they see only the big VIP button. Any exception, for
            // instance from the config lookup, is printed and the buttons keep their layout
            // visibility.
            int max = SpeechPrefs.getListenConfig(context).getUnlockCount();
            if (SpeechPrefs.getUnlockedCount(context) < max) {
                //可继续领取奖励
                openVipButton.setVisibility(View.VISIBLE);
                rewardVideoButton.setVisibility(View.VISIBLE);
                bigButton.setVisibility(View.GONE);
                noticeText.setText("您的听书权益已到期，可看视频或者开通会员继续听书；");
            } else {
                //领取次数已达最大，只显示开通VIP按钮
                openVipButton.setVisibility(View.GONE);
                rewardVideoButton.setVisibility(View.GONE);
                bigButton.setVisibility(View.VISIBLE);
                noticeText.setText("您的听书权益已到期，可开通会员继续听书；");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Night mode from the reading settings turns the mask on, and a null settings object counts as
     * day. Unlike refreshRewardState, this is not wrapped in a try.
     */
    private void applyNightMode(Context context) {
        ReadSettingInfo info = SpeechPrefs.getReadSettingInfo(context);
        if (null != info && info.isNight()) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }

    protected int getLayoutId() {
        return R.layout.listen_permission_expire_dlg;
    }

    public interface ListenPermissionListener {
        // 关闭按钮
        void onClose();

        // 点击打开VIP
        void clickOpenVipButton();

        // 点击看视频
        void clickRewardVideo(ListenPermissionExpireDialog dialog);
    }
}
