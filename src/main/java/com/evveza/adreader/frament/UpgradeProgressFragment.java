/*
 * Shows a progress dialog that ignores the back key and is driven only by timed animations. The
 * overlay slides to 60 percent of progressWidth in 2.5 s, then to the full width in another 2.5 s,
 * while a runner image sweeps repeatedly over the filled part. requestFinish and cancelProgress
 * only set flags. The animations and onDismiss read those flags to decide whether to jump to 100
 * percent, start a repeating timer task, or report onCancel or onDismiss. setProgressListener must
 * be called before the dialog starts, because onStart calls onShow.
 */
package com.evveza.adreader.frament;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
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

import com.evveza.adreaderwp.R;

import java.util.Timer;

public class UpgradeProgressFragment extends DialogFragment
{
	public static String tag = "TAG_UPGRADE_PROGRESS";
	public static String nightModeKey = "KEY_UPGRADE_IS_NIGHT_MODE";

	int progressWidth;

	private ProgressListener progressListener;

	/**
	 * Set by requestFinish. It stops the runner, and if it is set before phase two ends, that
	 * phase ends at 100 percent and dismisses the dialog.
	 */
	boolean finishRequested = false;

	/**
	 * Set by cancelProgress before it dismisses, so onDismiss reports onCancel and phase two's end
	 * action returns early.
	 */
	boolean cancelRequested = false;

	int tickCount = 0;

	/**
	 * Subtracted from the bar value but added back for the text, so the bar trails the shown
	 * percentage by 2 points.
	 */
	private static int progressOffset = 2;

	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);

		progressWidth = getResources().getDimensionPixelSize(R.dimen.upgrade_progress_width);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_upgrade_progress, container, false);
	}

	/**
	 * Cancel is checked first, so onCancel wins when both flags are set; with neither flag the
	 * listener is not called. The timer is stopped in every case.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (cancelRequested) {
			progressListener.onCancel();
		} else if (finishRequested) {
			progressListener.onDismiss();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
		progressListener.onShow();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ImageView ivOverlay = view.findViewById(R.id.progress_bar_overlayer);
		ImageView ivRunner = view.findViewById(R.id.progress_runner);
		ProgressBar progressBar = view.findViewById(R.id.progress_bar);
		TextView tvProgress = view.findViewById(R.id.tv_progress);

		// Phase one example: with progressWidth 500 the target is 300. Halfway through, the value
		// is 300 × 0.5 / 500 × 100 = 30, so the bar gets 28 and the text reads 30%.
		float progressTarget = progressWidth * 0.6F;
		ivOverlay.animate()
				.translationX(progressTarget)
				.setDuration(2500)
				.setInterpolator(new LinearInterpolator())
				.setUpdateListener(animation -> {
					float animatedValue = (float) animation.getAnimatedValue();
					int progress;
					progress = (int) (progressTarget * animatedValue / progressWidth * 100) - progressOffset;
					progressBar.setProgress(progress);
					tvProgress.setText(String.format("%s%%", progress + progressOffset));
				})
				.withStartAction(() -> {
					animateRunner(ivRunner, progressBar, true);
				})
				.withEndAction(() -> {
					// Phase two covers the remaining 40 percent. At its end tx equals
					// progressWidth, so the bar gets 98 and the text is capped at 99%.
					float progressTarget2 = progressWidth - progressTarget;
					ivOverlay.animate()
							.translationX(progressWidth)
							.setDuration(2500)
							.setInterpolator(new LinearInterpolator())
							.setUpdateListener(animation -> {
								float animatedValue = (float) animation.getAnimatedValue();
								float tx = progressTarget + progressTarget2 * animatedValue;
								int progress;
								progress = (int) (tx / progressWidth * 100) - progressOffset;
								progressBar.setProgress(progress);
								tvProgress.setText(String.format("%s%%", Math.min(progress + progressOffset, 99)));
							})
							.withEndAction(() -> {
								if (cancelRequested) {
									// cancelProgress has already dismissed the dialog.
									return;
								}
								// Only a finish requested before phase two ends jumps to 100% and
								// dismisses. Otherwise a 1s timer task takes over.
								if (finishRequested && getActivity() != null) {
									// Moves the overlay one more percent of the width, shows 100%
									// and dismisses, which makes onDismiss report onDismiss.
									getActivity().runOnUiThread(() -> {
										float step = progressWidth / 100F;
										ivOverlay.setX(ivOverlay.getX() + step);
										tvProgress.setText("100%");
										getDialog().dismiss();
									});
								} else {
									// Here this is the fragment, since a lambda does not rebind
									// it. The task runs at once and then every 1000 ms until
									// onDismiss cancels the timer, and tickCount counts these
									// hand-overs.
									timer = new Timer();
									UpgradeProgressTask task = new UpgradeProgressTask(this, ivOverlay, tvProgress);
									timer.schedule(task, 0L, 1000L);
									tickCount++;
								}
							})
							.start();
				});
	}

	/**
	 * On every frame the runner's position is compared with the bar's filled width. Once it
	 * reaches that width, the animation is cancelled, the runner jumps back to minus that
	 * distance, and a new sweep starts, so it loops within the filled part. When finish is
	 * requested, it cancels and hides instead.
	 */
	private void animateRunner(ImageView ivRunner, ProgressBar progressBar, boolean first) {
		final ViewPropertyAnimator propertyAnimator = ivRunner.animate()
				.translationX(progressWidth)
				.setDuration(2000)
				.setInterpolator(new LinearInterpolator())
				.setUpdateListener(valueAnimator -> {
					if (finishRequested) {
						if (valueAnimator.isStarted()) {
							valueAnimator.cancel();
							ivRunner.setVisibility(View.GONE);
						}
						return;
					}
					float progress = progressWidth * (float) valueAnimator.getAnimatedValue();
					if (progress >= progressWidth * (progressBar.getProgress() / 100F)) {
						if (valueAnimator.isStarted()) {
							valueAnimator.cancel();
							ivRunner.setX(0 - progress);
							ivRunner.postInvalidate();
							animateRunner(ivRunner, progressBar, false);
						}
					}
				});
		// The first sweep only gets a 1 s start delay, since ViewPropertyAnimator starts on its
		// own on the next frame; later sweeps call start directly.
		if (first) {
			propertyAnimator.setStartDelay(1000);
		} else {
			propertyAnimator.start();
		}
	}

	/**
	 * Must be called while the dialog is showing, because getDialog is used without a null check.
	 */
	public void cancelProgress() {
		cancelRequested = true;
		getDialog().dismiss();
	}

	/**
	 * Only sets the flag: the runner hides on its next frame, and phase two's end action dismisses
	 * if it has not yet run.
	 */
	public void requestFinish()
	{
		finishRequested = true;
	}

	public static UpgradeProgressFragment newInstance(boolean isNightMode)
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean(nightModeKey, isNightMode);
		UpgradeProgressFragment upgradeFragment = new UpgradeProgressFragment();
		upgradeFragment.setArguments(bundle);
		return upgradeFragment;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public interface ProgressListener
	{
		void onShow();

		void onDismiss();

		void onCancel();
	}
}
