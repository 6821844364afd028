package com.evveza.adreader.view.ReadPage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.StringFormatUtil;

import java.util.HashMap;

/**
 * @Description: 书籍封面
 */
public class CoverView extends RelativeLayout {
    /**
     * Set only by the attribute constructor; with the single-argument constructor it stays null
     * and clicks notify no one.
     */
    private ListenButtonListener listener;
    /**
     * Listen button, bound in bindBook; while it is null the hide paths skip it.
     */
    private ImageView ttsIcon;
    /**
     * Makes bringToFront record the listen-button show event only once.
     */
    private boolean showReported;
    /**
     * Set by release so that bringToFront no longer queues the delayed hide.
     */
    private boolean stopped;

    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only message 0 is handled; bringToFront and scheduleHide send it after 3000 ms.
            if (msg.what == 0) {
                if (ttsIcon != null) {
                    ttsIcon.setVisibility(GONE);
                }
            }
        }
    };

    public CoverView(Context context) {
        super(context);
    }

    /**
     * The Context cast throws ClassCastException unless the Context implements
     * ListenButtonListener; only this constructor inflates the cover layout.
     */
    public CoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.listener = (ListenButtonListener) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.book_cover_for_reader, this);
    }

    private boolean isInTimeWindow() {
        long expireTime = AppPrefs.j0(getContext());
        return System.currentTimeMillis() < expireTime;
    }

    /**
     * Records the show event on the first call, then hides the listen button at once or queues a
     * hide in 3000 ms, unless release has run.
     */
    @Override
    public void bringToFront() {
        super.bringToFront();
        if (! showReported) {
            BiEventRecorder.getInstance().record("12-19-1", "show", new HashMap<>() );
            showReported = true;
        }
        // When either AppPrefs condition holds, the button is hidden at once and no delayed hide is
        // queued.
        if (AppPrefs.v0(getContext()) || isInTimeWindow()) {
            if (ttsIcon != null) {
                ttsIcon.setVisibility(GONE);
                return;
            }
        }
        if (stopped) return;
        hideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Marks the view stopped and drops every pending message, so no queued hide runs afterwards.
     */
    public void release() {
        stopped = true;
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    public void hideTtsIcon() {
        findViewById(R.id.iv_tts_icon).setVisibility(GONE);
    }

    /**
     * Records the cover show event when a book is given, then fills and styles the page; any
     * exception is printed and stops the remaining steps.
     */
    public void bindBook(BookShelfItem book, int bgColor, int textColor, int authorBadgeColor,
                         boolean parchmentModel, boolean nightModel) {
        try {
            if (book != null) {
                BiEventRecorder.getInstance().record("12-26-2", "show", BiEventRecorder.getInstance().itemParams(book.getBookId(),
                        "", "") );

            }
            TextView tvBookName = (TextView) findViewById(R.id.tv_bookname);
            TextView tvBookAuthor = (TextView) findViewById(R.id.tv_book_author);
            TextView tvClaim = (TextView) findViewById(R.id.tv_copyright);
            TextView tvDisclaimer = (TextView) findViewById(R.id.tv_statement);
            // 听书按钮点击回调
            ImageView ivListen = findViewById(R.id.iv_tts_icon);
            ttsIcon = ivListen;
            ivListen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.clickListenButton();
                    }

                    BiEventRecorder.getInstance().record("12-19-1", "click", new HashMap<>() );
                }
            });
            tvBookName.setTextColor(textColor);
            tvBookAuthor.setTextColor(textColor);
            tvClaim.setTextColor(textColor);
            tvDisclaimer.setTextColor(textColor);
            tvBookName.setText(book.getBookName());
            tvBookAuthor.setText(book.getAuthor());
            RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
            View rlBg = findViewById(R.id.rl_cover_bg);
            // Parchment gives the root its own image and fades the cover background to 0.3 alpha;
            // otherwise the root takes bgColor and the alpha is reset to 1.
            if (parchmentModel) {
                rlRoot.setBackgroundResource(R.drawable.parchment);
                rlBg.setBackgroundResource(R.drawable.cover_bg2);
                rlBg.setAlpha(0.3f);
            } else {
                rlBg.setAlpha(1);
                rlRoot.setBackgroundColor(bgColor);

                // The background colour is matched as a hex string to one of four cover drawables;
                // if colorToHex yields "ffceead3", case 0 picks cover_bg1. Any other colour leaves
                // the cover background unchanged.
                String colorStr =  StringFormatUtil.colorToHex(bgColor, getContext());
                int covers = -1;
                switch (colorStr) {
                    case "fff5f5f5":
                        covers = 1;
                        break;
                    case "ffceead3":
                        covers = 0;
                        break;
                    case "fff4e1e7":
                        covers = 2;
                        break;
                    case "ff393431":
                        covers = 3;
                        break;
                }
                switch (covers) {
                    case 0:
                        rlBg.setBackgroundResource(R.drawable.cover_bg1);
                        break;
                    case 1:
                        rlBg.setBackgroundResource(R.drawable.cover_bg3);
                        break;
                    case 2:
                        rlBg.setBackgroundResource(R.drawable.cover_bg4);
                        break;
                    case 3:
                        rlBg.setBackgroundResource(R.drawable.cover_bg5);
                        break;
                }
            }
            View maskIcon =  findViewById(R.id.mask_icon);
            View maskCover = findViewById(R.id.mask_cover);
            // Night mode shows both masks and replaces the cover background and listen icon chosen
            // above.
            if (nightModel) {
                maskIcon.setVisibility(VISIBLE);
                maskCover.setVisibility(VISIBLE);
                rlBg.setBackgroundResource(R.drawable.cover_bg_night);
                ivListen.setImageResource(R.drawable.tts_button_night);
            } else {
                maskIcon.setVisibility(GONE);
                maskCover.setVisibility(GONE);
            }

            // 版权声明
            String author = book.getCopyrightName();
            if (author != null && author.length() > 0) {
                tvClaim.setText("本书由" + author + "授权进行电子制作和发行");
            } else {
                findViewById(R.id.rl_icon).setVisibility(GONE);
                findViewById(R.id.rl_copyright).setVisibility(GONE);
            }
            ImageView ivCover = findViewById(R.id.iv_cover);
            Glide.with(getContext()).load(book.getBookCover()).placeholder(R.drawable.default_cover).into(ivCover);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isViewVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Queues the 3000 ms hide without the stopped and AppPrefs checks that bringToFront makes.
     */
    public void scheduleHide() {
        if (hideHandler != null) {
            hideHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Implemented by the Context given to the attribute constructor to receive listen-button
     * clicks.
     */
    public interface ListenButtonListener {
        void clickListenButton();
    }
}
