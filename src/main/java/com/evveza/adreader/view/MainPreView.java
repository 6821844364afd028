/*
 * Startup screen that shows a user-agreement dialog, asks for runtime permissions, then either
 * shows a one-time gender chooser or loads an ad, and finally hides itself and tells an
 * OnFinishListener. Control runs through one Handler keyed on message codes: 2 runs gotoNext, 3
 * reveals the chooser's top texts, and 1 hides the chooser, clears every pending message and calls
 * finishView. Ad callbacks, permission results and resume() all feed that handler. While an ad
 * loads, a 6.5-second message 1 is queued so the view finishes even without an ad callback. Login
 * runs alongside and reports separately through loginFinish.
 */
package com.evveza.adreader.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.ResponseCode;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.Gender;
import com.evveza.adreader.util.PermissionUtils;
import com.evveza.adreader.view.dlg.PermissionDialog;
import com.evveza.adreader.view.dlg.UserAgreementDialog;
import com.evveza.adreaderwp.R;

import ad.view.manager.AdLoader;
import app.landevex.SpeechPrefs;
import ad.request.UserRequester;

@SuppressLint("AppCompatCustomView")
public class MainPreView extends RelativeLayout {

   /**
    * Delay in milliseconds before message 1 forces the view to finish while an ad is loading; it
    * is also the delay used when an ad reports more than 7 seconds.
    */
   private static final long MAX_AD_WAIT_TIME = 6500;
   private Context context = null;
   private OnFinishListener listener;
   /**
    * Passed to listener.finish; only start() sets it, so it stays false on the first startup pass.
    */
   private boolean adShown;
   private ImageView welcomeView;
   private ImageView welcomeIconView;
   private ViewGroup adContainer;
   private TextView skipView;

   private ImageView boyUnselectedIcon;
   private TextView boyTopText;
   private RelativeLayout boyLayout;
   private ImageView girlUnselectedIcon;
   private TextView girlTopText;
   private RelativeLayout girlLayout;
   private RelativeLayout titleLayout;

   /**
    * Set by the first tap on either gender card, so later taps do nothing while the animation
    * runs.
    */
   private boolean sexChosen = false;

   /**
    * Inflates no layout and looks up no views, so only the two-argument constructor prepares the
    * fields that the other methods use.
    */
   public MainPreView(Context context) {
      super(context);
      this.context = context;
   }

   public void setListener(OnFinishListener listener) {
      this.listener = listener;
   }

   public MainPreView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate(R.layout.main_pre_view, this);

      welcomeView = findViewById(R.id.iv_welcome);
      welcomeIconView = findViewById(R.id.iv_welcome_icon);
      welcomeView.setImageResource(R.drawable.welcome);
      welcomeIconView.setImageResource(R.drawable.welcome_icon);

      boyUnselectedIcon = findViewById(R.id.chose_sex_boy_weixuan);
      girlUnselectedIcon = findViewById(R.id.chose_sex_girl_weixuan);

      boyTopText = findViewById(R.id.chose_sex_boy_top_text);
      girlTopText = findViewById(R.id.chose_sex_girl_top_text);

      titleLayout = findViewById(R.id.chose_sex_title_layout);
      boyLayout = findViewById(R.id.chose_sex_boy_layout);
      girlLayout = findViewById(R.id.chose_sex_girl_layout);
      // Saves the choice locally, sends it through UserRequester, marks the card and animates the
      // girl card away; the girl listener below mirrors this.
      boyLayout.setOnClickListener(v -> {
         if (! sexChosen) {
            SpeechPrefs.saveSex(context, Gender.BOY.getName());
            UserRequester.getInstance().updateSex(context, Gender.BOY.getName());
            sexChosen = true;
            boyUnselectedIcon.setBackgroundResource(R.drawable.chose_sex_xuanhzong_nan);
            animateSexChoice(titleLayout, girlLayout, boyLayout);
         }
      });
      girlLayout.setOnClickListener(v -> {
         if (! sexChosen) {
            SpeechPrefs.saveSex(context, Gender.GIRL.getName());
            UserRequester.getInstance().updateSex(context, Gender.GIRL.getName());
            sexChosen = true;
            girlUnselectedIcon.setBackgroundResource(R.drawable.chose_sex_xuanhzong_nv);
            animateSexChoice(titleLayout, boyLayout, girlLayout);
         }
      });

      // Hides ll_bottom on short screens. The Activity casts throw if the context is not an
      // Activity, and the catch then leaves ll_bottom visible. 3/4f divides by a float, so it is
      // 0.75, not integer zero.
      try {
         int statusHeight = 0;
         int navHeight = 0;
         if (BarUtils.isStatusBarVisible((Activity)context)) {
            statusHeight = BarUtils.getStatusBarHeight();
         }
         if (BarUtils.isNavBarVisible((Activity)context)){
            navHeight = BarUtils.getNavBarHeight();
         }
         int screenH = ScreenUtils.getScreenHeight();
         // Five sixths of ScreenUtils.getScreenHeight() after subtracting both bars. For example, ScreenUtils.getScreenHeight() 2000 with bars of
         // 80 and 120 gives 1500, which is not below 3/4 of 2000 (1500), so ll_bottom stays
         // visible unless 400dp is more than 1500px.
         float height = (screenH - statusHeight - navHeight)*5f/6;
         if (height < 3/4f*screenH || height < ReaderUtils.dp2px(context, 400)) {
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      adContainer = findViewById(R.id.ad_container);
      // Binds the loader, built in a field initializer with adListener, to the container before
      // any loadAd call.
      adLoader.init(adContainer);
      skipView = findViewById(R.id.skip_view);

      // The flag is written only when the user agrees, so a declined dialog appears again on the
      // next launch, while this launch still carries on.
      if (!DeviceInfo.getBoolean(context, "user_agreement", false)) {

         UserAgreementDialog.show(context, new UserAgreementDialog.UserAgreementListener() {
            @Override
            public void onUserAgreementClick() {
               if (context instanceof MainActivity) {
                  // Opens the agreement page only when the host is MainActivity; with any other
                  // context the tap does nothing.
                  WebViewActivity.show((MainActivity) context,"https://app.example/h5/permission/agree", "unknown", "");
               }
            }

            @Override
            public void onPrivacyPolicyClick() {
               if (context instanceof MainActivity) {
                  WebViewActivity.show((MainActivity) context,"https://app.example/h5/permission/rules", "unknown", "");
               }
            }

            @Override
            public void onResult(boolean isAgree) {
               if (isAgree) {
                  DeviceInfo.putBoolean(context, "user_agreement", true);
               }
               // From API 23 on, runtime permissions apply. When requestPermissions returns false
               // this callback schedules nothing, so the next step must come from
               // onPermissionsResult or resume().
               if (Build.VERSION.SDK_INT >= 23) {
                  boolean requested = PermissionUtils.requestPermissions((Activity)context);
                  if (! requested) return;
               }
               DeviceInfo.sendMessageDelayed(handler, 2, 100);
            }
         });

      } else {

         // Same permission gate as after the dialog, used when the agreement was accepted on an
         // earlier launch.
         if (Build.VERSION.SDK_INT >= 23) {
            boolean requested = PermissionUtils.requestPermissions((Activity)context);
            if (! requested) return;
         }
         DeviceInfo.sendMessageDelayed(handler, 2, 100);
      }
   }

   /**
    * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
    * constructs the view.
    */
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         // Message 1 ends startup: clearing every queued message drops any pending fallback,
         // gotoNext or top-text message before the view is hidden.
         if (msg.what == 1) {
            MainPreView.this.findViewById(R.id.chose_sex_view).setVisibility(View.GONE);

            MainPreView.this.handler.removeCallbacksAndMessages(null);
            finishView();
         } else if (msg.what == 2) {
            gotoNext();
         } else if (msg.what == 3) {
            boyTopText.setVisibility(View.VISIBLE);
            girlTopText.setVisibility(View.VISIBLE);
         }
      }
   };

   private AdLoader.AdLoadListener adListener = new AdLoader.AdLoadListener() {
      @Override
      public void onAdShow(AdContent content) {
         // Cancels the 6.5 s fallback so it cannot cut the ad short. content.getTime() is in
         // seconds: 5 gives a finish after 5000 ms, while 10 exceeds 7 and gives 6500 ms.
         handler.removeCallbacksAndMessages(null);
         if (content.getTime() > 7) {
            DeviceInfo.sendMessageDelayed(handler, 1, MAX_AD_WAIT_TIME);
         } else {
            DeviceInfo.sendMessageDelayed(handler, 1, content.getTime() * 1000);
         }
      }

      @Override
      public void onAdFinish() {
         // Because of finishView's visibility check, this callback and a later message 1 end the
         // view only once.
         finishView();
      }
   };

   /**
    * Runs at most once per visible period: the GONE check returns early, and only start() makes
    * the view visible again.
    */
   private synchronized void finishView() {
      if (MainPreView.this.getVisibility() == GONE) {
         return;
      }
      MainPreView.this.setVisibility(GONE);
      if (listener != null) {
         listener.finish(adShown);
		}
   }

   /**
    * Declared after adListener so that field is already set when it is passed in; field
    * initializers run in source order before the constructor body.
    */
   private AdLoader adLoader = new AdLoader(adListener);

    /**
     * With no saved gender it stores UNKNOWN, so the chooser appears only once, and shows it with
     * no ad and no fallback timer; the chooser's animation sends message 1 instead. Otherwise it
     * loads an ad and queues the 6.5 s fallback.
     */
    private void gotoNext() {
		DebugLog.logDebugDefault("MainPreView next");
		if (SpeechPrefs.getSex(context) == null) {
			SpeechPrefs.saveSex(context, Gender.UNKNOWN.getName());
            findViewById(R.id.chose_sex_view).setVisibility(View.VISIBLE);
            requestLogin();
		} else {
			adLoader.loadAd(adContainer, skipView);
            requestLogin();
            DeviceInfo.sendMessageDelayed(handler, 1, MAX_AD_WAIT_TIME);
		}
    }

    /**
     * Shows the view again for a fresh ad after clearing old ad views. It sets adShown and queues
     * the same fallback, but skips the login and gender steps.
     */
    public void start() {
      adShown = true;
      setVisibility(View.VISIBLE);
      adContainer.removeAllViews();
      adLoader.loadAd(adContainer, skipView);
      DeviceInfo.sendMessageDelayed(handler, 1, MAX_AD_WAIT_TIME);
    }

    /**
     * The auto-login answers code 6 with the user's id and token, which the request layer has
     * stored by the time this callback runs, so 6 counts as success here as 0 does.
     */
    void requestLogin() {
      UserRequester.getInstance().loginUser(getContext(), (status, result) -> {
         if (status != ResponseCode.SUCCESS && status != ResponseCode.SAVE_USER_INFO) return;
         // The answer arrives on a network thread; the listener is told on the main thread.
         new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.loginFinish();
         });
      });
    }

   /**
    * Re-runs gotoNext after 100 ms, which loads another ad once any gender is saved, including the
    * UNKNOWN stored on the first run.
    */
   public void resume() {
      DeviceInfo.sendMessageDelayed(handler, 2, 100);
   }

	public void onPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
      try {
         // On denial it works out which of the two permissions failed and whether a denied one can
         // no longer be asked. A grant, or any exception such as arrays of different lengths, goes
         // straight to gotoNext.
         if (!PermissionUtils.isPermissionGranted(activity, requestCode, permissions, grantResults)) {
            boolean hasReadPhoneState = true;
            boolean hasWriteSD = true;
            boolean neverAsk = false;
            if (permissions.length > 0) {
               for (int i = 0; i < permissions.length; i++) {
                  if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                     // Grant results 0 and -1 are PackageManager's PERMISSION_GRANTED and
                     // PERMISSION_DENIED; a permission absent from the arrays counts as held.
                     hasReadPhoneState = grantResults[i] == 0;
                  } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                     hasWriteSD = grantResults[i] == 0;
                  }
                  if (grantResults[i] == -1) {
                     // A denied permission whose rationale may not be shown is taken as
                     // permanently refused, which leads the dialog to open app settings instead of
                     // asking again.
                     if (! ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        neverAsk = true;
                     }
                  }
               }
            }
            showPermissionDialog(activity, hasWriteSD, hasReadPhoneState, neverAsk);
         } else {
            DeviceInfo.sendMessageDelayed(handler, 2, 100);
         }
      } catch (Exception e) {
         DeviceInfo.sendMessageDelayed(handler, 2, 100);
      }
	}

   /**
    * Keeps the persisted dialog count from rising more than once for this view instance, however
    * often the dialog is answered.
    */
   private boolean recorded = false;
   public void showPermissionDialog(Activity activity, boolean hasWriteSD, boolean hasReadPhoneState, boolean neverAsk) {
      // The persisted count allows three answered dialogs: at 2 the dialog shows and an answer
      // saves 3, and from then on gotoNext runs directly.
      int counter = SpeechPrefs.getPermissionDialogCount(activity);
      if (counter < 3) {
         PermissionDialog.show5(activity, hasWriteSD, hasReadPhoneState, new PermissionDialog.ResultListener() {
            @Override
            public void onResult(boolean isOk) {
               if (isOk) {
                  // Settings path: nothing is scheduled and the count is not raised;
                  // MainActivity's wait flag is set instead.
                  if (neverAsk) {
                     PermissionUtils.openAppSettings(activity);
                     if(activity instanceof MainActivity){
                        ((MainActivity) activity).setWaitPermissionResult(true);
                     }
                  } else {
                     if(activity instanceof MainActivity){
                        ((MainActivity) activity).setWaitPermissionResult(false);
                     }
                     // Asks again; the count is raised and gotoNext is scheduled only when the
                     // request is made.
                     boolean requested = PermissionUtils.requestPermissions(activity);
                     if (requested) {
                        if (!recorded) {
                           SpeechPrefs.savePermissionDialogCount(activity, counter + 1);
                        }
                        recorded = true;
                        DeviceInfo.sendMessageDelayed(handler, 2, 100);
                     }
                  }
               } else {
                  if(activity instanceof MainActivity){
                     ((MainActivity) activity).setWaitPermissionResult(false);
                  }
                  // Declining still counts toward the three-dialog limit and lets startup carry
                  // on.
                  if (!recorded) {
                     SpeechPrefs.savePermissionDialogCount(activity, counter + 1);
                  }
                  recorded = true;
                  DeviceInfo.sendMessageDelayed(handler, 2, 100);
               }
            }
         });
      } else {
         DeviceInfo.sendMessageDelayed(handler, 2, 100);
      }
   }

   /**
    * finish fires once per visible period and reports whether start() was used; loginFinish fires
    * on the main thread after a successful login, independently of finish.
    */
   public interface OnFinishListener {
      void finish(boolean isAdShown);

      void loginFinish();
   }

   /**
    * Timeline from the tap: at 0 ms the title slides left off screen over 400 ms; at 80 ms the
    * other card slides right over 400 ms; at 480 ms the chosen card moves vertically over 200 ms;
    * at 680 ms message 3 shows both top texts; at 700 ms message 1 ends the view. setFillAfter
    * keeps each view at its end position.
    */
   private void animateSexChoice(View titleView, View from, View to) {

      TranslateAnimation a = new TranslateAnimation(Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, -ScreenUtils.getScreenWidth()-100,
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, 0);
      a.setDuration(400);
      a.setRepeatCount(0);
      a.setFillAfter(true);
      titleView.startAnimation(a);
      // The 80 ms lag staggers the card's slide behind the title's.
      new Handler().postDelayed(() -> {

         TranslateAnimation b1 = new TranslateAnimation(Animation.ABSOLUTE, 0,
                 Animation.ABSOLUTE, ScreenUtils.getScreenWidth()+100,
                 Animation.ABSOLUTE, 0,
                 Animation.ABSOLUTE, 0);
         b1.setDuration(400);
         b1.setRepeatCount(0);
         b1.setFillAfter(true);
         from.startAnimation(b1);
      }, 80);

      // Measured once now, not when the move starts. For example, ScreenUtils.getScreenHeight() 2000, 60dp at density 3
      // (180px) and getY() 1200 give -380, an upward move.
      float distance = (ScreenUtils.getScreenHeight()/2f - DeviceInfo.dpToPx(context, 60) - to.getY());

      new Handler().postDelayed(() -> {

         TranslateAnimation c2 = new TranslateAnimation(Animation.ABSOLUTE, 0,
                 Animation.ABSOLUTE, 0,
                 Animation.ABSOLUTE, 0,
                 Animation.ABSOLUTE, distance);
         c2.setDuration(200);
         c2.setRepeatCount(0);
         c2.setFillAfter(true);
         to.startAnimation(c2);
      }, 80+400);

      DeviceInfo.sendMessageDelayed(handler, 3, 80 + 400+200);
      DeviceInfo.sendMessageDelayed(handler, 1, 80 + 400+200 + 20);
   }
}
