/*
 * Shows an upgrade prompt as a full-screen dialog that cannot be cancelled, using the title,
 * description, force flag and night-mode flag that newInstance packs into the arguments bundle.
 * onCreate reads two dimension resources, and onCreateView then uses them to size the content
 * area. onViewCreated fills the views from the arguments and stores the force flag as the selected
 * state of both buttons. The shared click listener reads that state back, reports it to the
 * registered OnDialogClickListener, and then dismisses the dialog and disables the task scheduler.
 */
package com.evveza.adreader.fragment.upgrade;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evveza.adreader.R;
import com.evveza.adreader.util.StringFormatUtil;
import com.evveza.adreader.util.TaskScheduler;

public class UpgradeFragment extends DialogFragment {

  /**
   * Argument keys that onViewCreated reads back; the arguments bundle outlives fragment
   * re-creation, while the listener field does not.
   */
  public static String KEY_UPGRADE_TITLE = "KEY_UPGRADE_TITLE";
  public static String KEY_UPGRADE_DESC = "KEY_UPGRADE_DESC";
  public static String KEY_UPGRADE_IS_FORCE = "KEY_UPGRADE_IS_FORCE";
  public static String KEY_UPGRADE_IS_NIGHT_MODE = "KEY_UPGRADE_IS_NIGHT_MODE";
  public static String TAG_UPGRADE = "TAG_UPGRADE";

  /**
   * Pixel sizes read in onCreate, which runs before onCreateView uses them to lay out the content.
   */
  private int mHeaderHeight;
  private int mDialogHeight;

  public interface OnDialogClickListener {

    /**
     * @param isForce 是否强制升级
     */
    void onUpgrade(boolean isForce);

    /**
     * @param isForce 是否强制升级
     */
    void onClose(boolean isForce);
  }

  /**
   * Single listener slot, so a later call to addOnDialogClickListener replaces the earlier
   * listener.
   */
  private OnDialogClickListener mOnDialogClickListener;

  /**
   * 初始化
   *
   * @param upgrade_title 升级标题
   * @param upgrade_desc 升级描述
   * @param isForce 是否强制升级
   * @return fragment
   */
  public static UpgradeFragment newInstance(@NonNull String upgrade_title,
      @NonNull String upgrade_desc, boolean isForce, boolean isNightMode) {
    Bundle args = new Bundle();
    args.putString(KEY_UPGRADE_TITLE, upgrade_title);
    args.putString(KEY_UPGRADE_DESC, upgrade_desc);
    args.putBoolean(KEY_UPGRADE_IS_FORCE, isForce);
    args.putBoolean(KEY_UPGRADE_IS_NIGHT_MODE, isNightMode);
    UpgradeFragment fragment = new UpgradeFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * 设置监听
   */
  public void addOnDialogClickListener(@NonNull OnDialogClickListener onDialogClickListener) {
    mOnDialogClickListener = onDialogClickListener;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);

    mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.upgrade_dialog_header_height);
    mDialogHeight = getResources().getDimensionPixelSize(R.dimen.upgrade_dialog_height);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    // Back presses and outside touches cannot close the dialog, so only the two buttons dismiss
    // it.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    //屏蔽返回键
    dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

    return dialog;
  }


  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
    View content = view.findViewById(R.id.update_content_wrapper);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
    // The content fills the dialog below the header: with a 300px dialog and an 80px header it is
    // 220px tall and starts 70px down, overlapping the header by 10px.
    params.height = mDialogHeight - mHeaderHeight;
    //设置距属高度
    params.topMargin = (mHeaderHeight - 10);

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    DisplayMetrics dm = new DisplayMetrics();
    if (getActivity() != null) {
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      TextView titleTv = view.findViewById(R.id.tv_upgrade_title);
      TextView titleSubTv = view.findViewById(R.id.tv_upgrade_title_sub);
      TextView upgradeDesc = view.findViewById(R.id.tv_update_desc);
      ImageView upgradeClose = view.findViewById(R.id.btn_close);
      View upgradeBtn = view.findViewById(R.id.btn_upgrade);

      // The force flag is kept in the selected state of both buttons, and the click listener reads
      // it back with isSelected.
      boolean isForce = args.getBoolean(KEY_UPGRADE_IS_FORCE);
      upgradeClose.setSelected(isForce);
      upgradeClose.setOnClickListener(onClickListener);

      String readLogin = args.getString(KEY_UPGRADE_TITLE);

      // For a forced upgrade the subtitle is hidden and the title is centred vertically in its
      // RelativeLayout parent.
      if (isForce) {
        titleSubTv.setVisibility(View.GONE);
        //改变标题样式
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleTv.setLayoutParams(params);
      }

      titleTv.setText(readLogin);
      upgradeDesc.setText(args.getString(KEY_UPGRADE_DESC));
      upgradeBtn.setSelected(isForce);
      upgradeBtn.setOnClickListener(onClickListener);

      // The mask stays hidden when the night-mode key is missing from the arguments.
      View nightMask = view.findViewById(R.id.night_mask);
      nightMask.setVisibility(
          args.getBoolean(KEY_UPGRADE_IS_NIGHT_MODE, false) ? View.VISIBLE : View.GONE);

    }
  }


  /**
   * Both buttons share this handler, and the id of the tapped view decides which callback fires.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Without a listener the click is only logged and the dialog stays open.
      if (mOnDialogClickListener == null) {
        StringFormatUtil.log("UpgradeFragment", "onClick: mOnDialogClickListener is null");
        return;
      }

      switch (v.getId()) {
        case R.id.btn_close: {
          mOnDialogClickListener.onClose(v.isSelected());
        }
        break;
        case R.id.btn_upgrade: {
          mOnDialogClickListener.onUpgrade(v.isSelected());
        }
        break;
      }

      // The dialog is dismissed and the scheduler disabled after either callback has run.
      if (getDialog() != null) {
        getDialog().dismiss();

        TaskScheduler.getInstance().setEnabled(false);
      }
    }
  };
}
