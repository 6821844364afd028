/*
 * Keeps the app-wide singleton and shared flags, tells foreground from background, and runs the
 * timed duration reporting. An inner lifecycle callback counts started activities and tracks the
 * current MainActivity. If the app comes back to the foreground after more than a minute away, and
 * MainActivity was not destroyed, it posts message 2 to the handler, which starts MainActivity
 * again in a new task. Message 1 repeats every 60 seconds. Each time, while in the foreground, it
 * reports the read and listen seconds gathered so far and then zeroes them. onCreate sets up the
 * SDKs, makes a session token, starts the timer, reads the OAID and uploads the gender once.
 */
package com.evveza.adreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.multidex.MultiDex;

import com.bun.miitmdid.core.JLibrary;
import com.iflytek.cloud.SpeechUtility;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.tuia.ad.b;
import com.evveza.adreader.util.Gender;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.OaidHelper;

import lib.app.core.common.stats.StatsReporter;
import app.reader.core.base.report.AdErrorLogger;
import com.evveza.adreader.service.api.UserApi;
import ad.view.manager.AdEventTracker;
import app.landevex.LandeVexManager;
import app.landevex.SpeechPrefs;

import java.util.UUID;

public class EvveZaApplication extends Application {

    /**
     * Set each time the app goes to the background: true only when the last activity to stop was a
     * ReadActivity.
     */
    public static boolean mExitFromRead;
    public static int badgeNum;

    public static int getBadgeNum(){
        return badgeNum;
    }

    public static void setBadgeNum(int num){
        badgeNum = num;
    }

    public static boolean isEditMenuShow;
    public static boolean isBenefitButtonClicked;
    public static boolean isWelfareNeedRefresh;
    public static boolean mIsAutoOpenBook;
    public static boolean isAdClosed;
    public static boolean isLoadingBookFromCloudy;
    public static int checkTabIndex;
    public static String mUserIp = "";

    public String privacyDotKey;
    public String vipUrl;
    public int showGameState;

    /**
     * Assigned in onCreate, so getInstance returns null before then and getContext would fail.
     */
    private static EvveZaApplication instance;

    public static EvveZaApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed in attachBaseContext so classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this);
    }
    
    /**
     * Rises in onActivityStarted and falls in onActivityStopped. During a switch, the new activity
     * starts before the old one stops, so the count reaches zero only when nothing is visible.
     */
    private int startedActivityCount;
    public boolean isBackground() {
        return startedActivityCount == 0;
    }

    private MainActivity mainActivity;

    public MainActivity getMainActivity() {
        return this.mainActivity;
    }

    /**
     * Set when MainActivity is destroyed and cleared when it resumes. While it is set, no relaunch
     * is posted on return to the foreground.
     */
    private boolean mainActivityDestroyed;

    private class EvveZaActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof MainActivity) {
                mainActivity = (MainActivity) activity;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            try {
                // Only the first start after a background stop passes this test, because
                // lastBackgroundTime stays 0 until the count drops to zero. For example, going to
                // the background at t=0 and starting at t=90 s gives 90000 > 60000, which posts
                // message 2.
                if (startedActivityCount == 0 && !mainActivityDestroyed && lastBackgroundTime != 0) {
                    if (System.currentTimeMillis() - lastBackgroundTime > 60 * 1000) {
                        handler.sendEmptyMessage(2);
                    }
                    AdErrorLogger.onBackToForeground(activity);
                }
                // Cleared on every start, so later starts cannot compare against an old background
                // time.
                lastBackgroundTime = 0;
                startedActivityCount++;
                //  判断程序是否在后台
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof MainActivity) {
                mainActivityDestroyed = false;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            if (startedActivityCount == 0) {
                //  切到后台，做一些处理
                if (activity instanceof ReadActivity) {
                    mExitFromRead = true;
                } else {
                    mExitFromRead = false;
                }
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onAppGetIntoBackground();
                }
                // Marks the start of the background period that onActivityStarted measures against
                // the 60-second limit.
                lastBackgroundTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof MainActivity) {
                mainActivityDestroyed = true;
                // Dropped so no destroyed activity is held. getMainActivity returns null until
                // another MainActivity is created.
                mainActivity = null;
            }
        }

    }

    /**
     * Regenerated on every process start: a random UUID with its dashes removed, so 32 lowercase
     * hex characters.
     */
    private String sessionToken = "";
    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Callers add to these counters, and refreshValid reports and resets them on the 60-second
     * tick.
     */
    private int readSeconds = 0;
    private int listenSeconds = 0;
    public void incrReadSeconds(int d) {
        readSeconds += d;
    }
    public void incrListenSeconds(int d) {
        listenSeconds += d;
    }

    public static String playState = "iflyStop";
    public static boolean isSpeechStart = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // These java.net properties make the process prefer IPv4 addresses for its connections.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
        registerActivityLifecycleCallbacks(new EvveZaActivityLifecycleCallbacks());
        Context applicationContext = getApplicationContext();

        sessionToken =  UUID.randomUUID().toString().replace("-", "").toLowerCase();
        // Starts the self-repeating message-1 loop; the first report comes 60 seconds after
        // launch.
        startRefreshValid();

        b.a(this);

        AdErrorLogger.init(applicationContext);

        AdErrorLogger.start(applicationContext);

        MultiProcessFlag.setMultiProcess(true);
        AdEventTracker.getInstance().attach(this);
        StatsReporter.init(this);

        LandeVexManager.init(this);

        //讯飞
        SpeechUtility.createUtility(applicationContext, "appid=YOUR_IFLYTEK_APP_ID");

        initChannel();
        //oaid的获取
        initOaid();

        //性别上报
        String gender = SpeechPrefs.getGender(this);
        // Uploads only when a gender is stored, it is not UNKNOWN, and the stored flag says it was
        // not uploaded yet.
        if (gender != null && !gender.equals(Gender.UNKNOWN.getName()) && !SpeechPrefs.isGenderUploaded(this)) {
            UserApi.instance().uploadGender(this, gender);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refreshValid();
                // Rescheduled even when nothing was reported, so the loop keeps running in the
                // background and reporting resumes once the app is in the foreground.
                handler.sendEmptyMessageDelayed(1, 60 * 1000);
            }else if (msg.what == 2) {  //大于1 分钟进入
                AdErrorLogger.onRelaunch(getApplicationContext());
                Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                DebugLog.logDebugDefault("mHandler mExitFromRead:" + mExitFromRead);
                newIntent.putExtra("no_from_init", true);
                try {
                    // An activity started from the application context, not from an activity,
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(newIntent);
                }catch (Exception e){
                    AdErrorLogger.logError(getApplicationContext(), e);
                }
            }
        }
    };

    public void refreshValid() {
        try {
            // In the background the counters are kept, not reported, so time gathered then goes
            // out with the next foreground tick.
            if (!isBackground()) {
                StatsReporter.reportDuration(this, readSeconds, listenSeconds);
                resetReadSeconds();
                resetListenSeconds();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Zero means the app has not gone to the background since it was last in the foreground; it is
     * set in onActivityStopped.
     */
    private long lastBackgroundTime;
    public void startRefreshValid() {
        handler.sendEmptyMessageDelayed(1, 60 * 1000);
    }

    private void resetReadSeconds() {
        readSeconds = 0;
    }

    private void resetListenSeconds() {
        listenSeconds = 0;
    }

    private void initChannel() {
        // Resets the stored upgrade flag and update time on every launch.
        SpeechPrefs.setUpgradeFlag(this, false);
        SpeechPrefs.setUpdateTime(this, 0);
    }

    private void initOaid() {
        try {
            // The library entry is set up before the helper is built. The OAID arrives through the
            // callback and is stored in preferences, and any exception is caught so startup goes
            // on.
            JLibrary.InitEntry(this);
            new OaidHelper(oaid -> {
                SpeechPrefs.setOaid(this, oaid);
                DebugLog.logDebugDefault("OAID:" + oaid) ;
            }).fetchOaid(this);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
