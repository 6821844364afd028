/*
 * Shows a full-screen progress dialog that cannot be cancelled; it animates a bar and a percentage
 * on a fixed schedule rather than from reported download progress. The caller reports the real
 * outcome through setProgressFinished or setProgressError. Those flags are read by the phase-two
 * end action, by a once-per-second polling Timer, and by onDismiss, which turns them into
 * onDismiss or onErrorDismiss on the listener. A separate runner image repeatedly sweeps across
 * the filled part of the bar until the finish flag is set.
 */
package com.evveza.adreader.fragment.upgrade;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evveza.adreader.R;

import java.util.Timer;
import java.util.TimerTask;

public class UpgradeProgressFragment extends DialogFragment {

  /**
   * Subtracted from the computed percentage before it reaches the ProgressBar and added back for
   * the label, so the bar trails the text by two points: a computed 30 shows the bar at 28 and the
   * text at 30%.
   */
  private static int PROGRESS_OFFSET = 2;

  public static String KEY_UPGRADE_IS_NIGHT_MODE = "KEY_UPGRADE_IS_NIGHT_MODE";
  public static String TAG_UPGRADE_PROGRESS = "TAG_UPGRADE_PROGRESS";

  /**
   * Must be set before the dialog starts, because onStart and onDismiss call it without a null
   * check.
   */
  private OnUpgradeProgressDialogViewChangedListener mOnUpgradeProgressDialogViewChangedListener;

  public interface OnUpgradeProgressDialogViewChangedListener {

    void onShow();

    void onDismiss();

    /**
     * 下载错误
     */
    void onErrorDismiss();
  }

  /**
   * Full track width in pixels, read in onCreate; every translation and percentage below is a
   * fraction of it.
   */
  int mProgressWidth;

  /**
   * 初始化dialog
   *
   * @return fragment
   */
  public static UpgradeProgressFragment newInstance(boolean isNightMode) {
    Bundle args = new Bundle();
    args.putBoolean(KEY_UPGRADE_IS_NIGHT_MODE, isNightMode);
    UpgradeProgressFragment fragment = new UpgradeProgressFragment();
    fragment.setArguments(args);

    return fragment;
  }

  public void addOnUpgradeProgressDialogDismissListener(
      @NonNull OnUpgradeProgressDialogViewChangedListener onUpgradeProgressDialogViewChangedListener) {
    mOnUpgradeProgressDialogViewChangedListener = onUpgradeProgressDialogViewChangedListener;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);

    mProgressWidth = getResources().getDimensionPixelSize(R.dimen.upgrade_progress_width);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    //屏蔽返回键
    dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // An error wins over a finish, and if neither flag is set the dismissal reports nothing to the
    // listener.
    if (isErrorFinish) {
      mOnUpgradeProgressDialogViewChangedListener.onErrorDismiss();
    }else if (isProgressFinished) {
      mOnUpgradeProgressDialogViewChangedListener.onDismiss();
    }

    // Stops the polling timer so it cannot keep firing after the dialog is gone.
    if (mCheckFinishTimer != null) {
      mCheckFinishTimer.cancel();
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_upgrade_progress, container, false);
      return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    DisplayMetrics dm = new DisplayMetrics();
    if (getActivity() != null) {
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    // Fires on every onStart, so it can run again when the host comes back to the foreground.
    mOnUpgradeProgressDialogViewChangedListener.onShow();
  }

  /**
   * Outcome flags, set by setProgressFinished and setProgressError and read from animation
   * callbacks, the timer thread and onDismiss; mTimes counts polling ticks.
   */
  boolean isProgressFinished = false;
  boolean isErrorFinish = false;
  int mTimes = 0;

  @SuppressLint("SetTextI18n")
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ImageView progressOverLayer = view.findViewById(R.id.progress_bar_overlayer);
    ImageView progressRunner = view.findViewById(R.id.progress_runner);
    ProgressBar progressBar = view.findViewById(R.id.progress_bar);
    TextView progressText = view.findViewById(R.id.tv_progress);

    // Phase one moves the overlay to 60% of the width, which is 300px on a 500px track, over 2.5
    // seconds.
    float firstProgressWidth = mProgressWidth * 0.6f;
    progressOverLayer.animate().translationX(firstProgressWidth)
        .setDuration(2500)
        .setInterpolator(new LinearInterpolator())
        .setUpdateListener(animation -> {
          // The animated value runs from 0 to 1, so progress runs from 0 to 60; at 0.5 it is
          // 300*0.5/500*100 = 30, giving a bar of 28 and a label of 30%.
          int progress = (int) (firstProgressWidth * ((Float) animation.getAnimatedValue())
              / mProgressWidth * 100);
          progress = progress - PROGRESS_OFFSET;
          progressBar.setProgress(progress);
          progressText.setText(String.format("%s%%", (progress + PROGRESS_OFFSET)));
        })
        .withStartAction(() -> {
          // Starts the runner alongside phase one, with a one-second start delay.
          runnerStart(progressRunner, progressBar, true);
        })
        .withEndAction(() -> {
          // Phase two covers the remaining 40% of the width, another 200px on a 500px track.
          float secondProgressWidth = mProgressWidth - firstProgressWidth;

          progressOverLayer.animate()
              .translationX(mProgressWidth)
              .setDuration(2500)
              .setInterpolator(new LinearInterpolator())
              .setUpdateListener(
                  animation -> {
                    // Progress runs from 60 to 100, but the label is capped at 99, so 100% appears
                    // only after a finish is confirmed in the end action.
                    int progress = (int) ((secondProgressWidth * ((Float) animation
                        .getAnimatedValue()) + firstProgressWidth) / mProgressWidth * 100);
                    progress = progress - PROGRESS_OFFSET;
                    progressBar.setProgress(progress);
                    progressText
                        .setText(String
                            .format("%s%%", (Math.min(progress + PROGRESS_OFFSET, 99))));
                  })
              .withEndAction(() -> {
                if (isErrorFinish) {
                  // setProgressError has already dismissed the dialog.
                  return;
                }
                //显示100%
                if (!(isProgressFinished && getActivity() != null)) {
                  // No finish yet, so poll on a Timer thread every second, starting at once; each
                  // poll checks the flags and bumps mTimes.
                  mCheckFinishTimer = new Timer();
                  mCheckFinishTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                      //下载时间超过一定时间
                      if (mTimes >= 30) {
                        // Once mTimes reaches 30 without a finish, the download counts as failed,
                        // and onDismiss will then call onErrorDismiss.
                        isErrorFinish = true;
                        getDialog().dismiss();
                      } else if (getActivity() != null) {
                        // View changes must run on the UI thread, so the finish check and the
                        // final jump are posted there.
                        getActivity().runOnUiThread(() -> {
                          if (!isErrorFinish && isProgressFinished) {
                            // Moves the overlay by one percent of the width (5px on a 500px track)
                            // and shows 100% before dismissing, which onDismiss reports as a
                            // normal finish.
                            float x = mProgressWidth / 100.f;
                            progressOverLayer.setX(progressOverLayer.getX() + x);
                            progressText.setText("100%");
                            getDialog().dismiss();
                          }
                          mTimes++;
                        });
                      }
                    }
                  }, 0, 1000);
                  mTimes++;
                } else {
                  // The finish has already arrived, so show 100% and dismiss on the UI thread at
                  // once.
                  getActivity().runOnUiThread(() -> {
                    float x = mProgressWidth / 100.f;
                    progressOverLayer.setX(progressOverLayer.getX() + x);
                    progressText.setText("100%");
                    getDialog().dismiss();
                  });
                }
              })
              .start();
        })
        .start();
  }

  Timer mCheckFinishTimer;

  /**
   * 下载错误
   */
  public void setProgressError() {
    // The flag is set before dismiss so that onDismiss reports an error and the phase-two end
    // action returns early.
    isErrorFinish = true;
    getDialog().dismiss();
  }

  public void setProgressFinished() {
    // Only sets the flag; the dialog closes when the phase-two end action or the polling timer
    // sees it.
    isProgressFinished = true;
  }

  /**
   * 运动效果器控制
   */
  private void runnerStart(final ImageView progressRunner, final ProgressBar progressBar,
      boolean hasDelay) {
    // Sweeps the runner across the full width over 2 seconds. Once it passes the filled fraction
    // of the bar it is cancelled, moved to the negative of that position, and restarted without
    // delay, so it loops over the filled part; when finish is flagged it is hidden instead.
    ViewPropertyAnimator animator = progressRunner.animate()
        .translationX(mProgressWidth)
        .setDuration(2000)
        .setInterpolator(new LinearInterpolator())
        .setUpdateListener(animation -> {
          if (isProgressFinished) {
            if (animation.isStarted()) {
              animation.cancel();
              progressRunner.setVisibility(View.GONE);
            }
          } else {
            // At progress 40 on a 500px track the limit is 200px, which is reached when the
            // animated value is 0.4.
            float x = mProgressWidth * (float) animation.getAnimatedValue();
            if (x >= mProgressWidth * (progressBar
                .getProgress() / 100.f) && animation.isStarted()) {
              animation.cancel();
              progressRunner.setX(0 - x);
              progressRunner.postInvalidate();
              runnerStart(progressRunner, progressBar, false);
            }
          }
        });

    // With a delay, start() is not called, but the ViewPropertyAnimator still starts by itself on
    // the next frame and waits out the one-second delay.
    if (hasDelay) {
      animator.setStartDelay(1000);
    } else {
      animator.start();
    }
  }
}
