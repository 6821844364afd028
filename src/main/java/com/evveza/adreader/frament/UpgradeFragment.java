/*
 * Shows a full-screen upgrade prompt that ignores the back key and outside touches, so only its
 * two buttons close it. newInstance packs the title, description, forced flag and night flag into
 * arguments. onViewCreated reads them back and stores the forced flag as the selected state of
 * both buttons. A click reads that state, passes it to UpgradeListener and dismisses the dialog.
 * setUpgradeListener must be called before either button is clicked.
 */
package com.evveza.adreader.frament;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreaderwp.R;

public class UpgradeFragment extends DialogFragment
{
	public static String titleKey = "KEY_UPGRADE_TITLE";
	public static String descKey = "KEY_UPGRADE_DESC";
	public static String forceKey = "KEY_UPGRADE_IS_FORCE";
	public static String nightModeKey = "KEY_UPGRADE_IS_NIGHT_MODE";
	public static String tagKey = "TAG_UPGRADE";

	/**
	 * Pixel sizes read once in onCreate, which onCreateView uses to size the content area.
	 */
	private int headerHeight;
	private int dialogHeight;

	private UpgradeListener upgradeListener;

	public interface UpgradeListener
	{
		void onClose(boolean isForced);

		void onUpgrade(boolean isForced);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);

		headerHeight = getResources().getDimensionPixelSize(R.dimen.upgrade_dialog_header_height);
		dialogHeight = getResources().getDimensionPixelSize(R.dimen.upgrade_dialog_height);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
		// Together with the key listener below, this leaves the two buttons as the only way to
		// close the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				// Returning true consumes both the down and the up event of the back key, so the
				// dialog never reacts to it.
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
		View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.update_content_wrapper).getLayoutParams();
		// The content area fills the dialog height below the header and starts 10 pixels above the
		// header's bottom edge, so it overlaps the header slightly.
		layoutParams.height = dialogHeight - headerHeight;
		layoutParams.topMargin = headerHeight - 10;
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments nothing is filled in and no click listener is set, so neither button
		// responds.
		if (bundle != null) {
			TextView tvTitle = view.findViewById(R.id.tv_upgrade_title);
			TextView tvTitleSub = view.findViewById(R.id.tv_upgrade_title_sub);
			TextView tvDesc = view.findViewById(R.id.tv_update_desc);
			ImageView ivClose = view.findViewById(R.id.btn_close);
			View btnUpgrade = view.findViewById(R.id.btn_upgrade);
			boolean isForce = bundle.getBoolean(forceKey);
			ivClose.setSelected(isForce);
			ivClose.setOnClickListener(clickListener);
			String title = bundle.getString(titleKey);
			// A forced upgrade hides the subtitle and centres the title vertically instead.
			if (isForce) {
				tvTitleSub.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				tvTitle.setLayoutParams(layoutParams);
			}
			tvTitle.setText(title);
			tvDesc.setText(bundle.getString(descKey));
			btnUpgrade.setSelected(isForce);
			btnUpgrade.setOnClickListener(clickListener);
			view.findViewById(R.id.night_mask).setVisibility(bundle.getBoolean(nightModeKey, false) ? View.VISIBLE : View.GONE);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Both branches pass the forced flag read back from the button's selected state, and
			// the dialog is dismissed after either click.
			switch (view.getId())
			{
				case R.id.btn_close:
					upgradeListener.onClose(view.isSelected());
					break;

				case R.id.btn_upgrade:
					upgradeListener.onUpgrade(view.isSelected());
					break;
			}
			if (getDialog() != null) {
				getDialog().dismiss();
			}
		}
	};

	/**
	 * Packs the arguments that onViewCreated reads; a fragment without them shows empty, inactive
	 * content.
	 */
	public static UpgradeFragment newInstance(String title, String desc, boolean isForceUpgrade, boolean isNightMode)
	{
		Bundle bundle = new Bundle();
		bundle.putString(titleKey, title);
		bundle.putString(descKey, desc);
		bundle.putBoolean(forceKey, isForceUpgrade);
		bundle.putBoolean(nightModeKey, isNightMode);
		UpgradeFragment upgradeFragment = new UpgradeFragment();
		upgradeFragment.setArguments(bundle);
		return upgradeFragment;
	}

	public void setUpgradeListener(UpgradeListener upgradeListener) {
		this.upgradeListener = upgradeListener;
	}
}
