/*
 * Dialog that offers the user more listening time, either through a purchase button or through a
 * reward video. Each step reports a book event with its own numeric code: showing the dialog, the
 * close icon, the purchase button and the reward link. Both paid actions are blocked with a toast
 * when there is no network. Reward clicks are throttled to one every two seconds. The reward link
 * is hidden once the unlocked count reaches the configured limit. showListenPermission also sets
 * the application-wide play state after showing the dialog.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreaderwp.R;

import app.report.EventReporter;
import app.landevex.SpeechPrefs;

public class ListenPermissionDialog extends Dialog {

    private TextView rewardVideoText;
    private ImageView rightArrow;
    /**
     * Holds the earliest time at which the next reward click is accepted, not the time of the last
     * click.
     */
    private long lastRewardClickTime;
    private View mask;

    public ListenPermissionDialog(Context context, BookShelfItem book, int minute, ListenPermissionListener listListener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        // The show event is reported in the constructor, so it fires even if the dialog is built
        // and never shown.
        EventReporter.reportBookEvent(context,book.getBookId(), book.getBookType(), 2, "show", minute+"", book.getSource());
        // A touch outside dismisses the dialog without calling onClose and without reporting the
        // close event.
        setCanceledOnTouchOutside(true);

        ImageView iv_close = findViewById(R.id.iv_close);
        Button button = findViewById(R.id.button);
        rewardVideoText = findViewById(R.id.tv_reward_video);
        rightArrow = findViewById(R.id.iv_right_arrow);
        rewardVideoText.setText("看视频，获得" + minute + "分钟听书时长");

        mask = findViewById(R.id.dialog_mask);

        updateRewardVisibility(context);
        updateMask(context);

        iv_close.setOnClickListener(e->{
            if (listListener != null) {
                listListener.onClose();
            }
            EventReporter.reportBookEvent(context, book.getBookId(), book.getBookType(), 5, "click", minute+"", book.getSource());
            this.dismiss();
        });

        button.setOnClickListener(e -> {
            // The network check runs before the event is reported, so offline clicks are not
            // counted.
            if(!NetworkUtils.isConnected()){
                Toast.makeText(context, "无网络，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }

            EventReporter.reportBookEvent(context, book.getBookId(), book.getBookType(), 3, "click", minute+"", book.getSource());

            if (listListener != null) {
                listListener.clickOpenVipButton();
            }
        });

        rewardVideoText.setOnClickListener(e -> {
            if(!NetworkUtils.isConnected()){
                Toast.makeText(context, "无网络，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }

            // Example: a click at 10,000 ms sets the limit to 12,000; a click at 11,500 is ignored
            // and one at 12,001 is accepted.
            if(System.currentTimeMillis() > lastRewardClickTime){
                EventReporter.reportBookEvent(context, book.getBookId(), book.getBookType(), 4, "click", minute+"", book.getSource());

                if (listListener != null) {
                    // The dialog is passed to the listener and is not dismissed here, unlike with
                    // the close icon.
                    listListener.clickRewardVideo(this);
                }

                lastRewardClickTime = System.currentTimeMillis() + 2000;
            }
        });

    }

    protected int getLayoutId() {
        return R.layout.get_listen_book_permission_dlg;
    }

    public static ListenPermissionDialog showListenPermission(Context context, BookShelfItem book, int minute, ListenPermissionListener listener) {
        ListenPermissionDialog dialog = new ListenPermissionDialog(context, book, minute, listener);
        // Cancelable, so the back key also closes it without calling onClose.
        dialog.setCancelable(true);
        dialog.show();
        EvveZaApplication.playState = "iflyPause";
        return dialog;
    }

    public interface ListenPermissionListener {
        void clickOpenVipButton();

        void clickRewardVideo(ListenPermissionDialog dialog);

        void onClose();

    }

    private void updateRewardVisibility(Context context) {
        try{
            // Example: a limit of 3 with 2 unlocks shows the link, and 3 unlocks hides it. Any
            // exception, such as a missing config, is printed and leaves the layout's default
            // visibility.
            int maxReward = SpeechPrefs.getUnlockConfig(context).getUnlockCount();
            int rewardCount = SpeechPrefs.getUnlockedCount(context);
            if (rewardCount < maxReward) {
                rewardVideoText.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                rewardVideoText.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dims the dialog only when saved settings exist and report night mode.
     */
    private void updateMask(Context context) {
        ReadSettingInfo readSettingInfo = SpeechPrefs.getReadSettingInfo(context);
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            mask.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
        }
    }

}
