/*
 * Runs the listen-to-book screen: it shows the chapter list, play, pause, previous and next
 * controls and a wave animation, and steers SpeechService and the shared SpeechSynthesizer, mostly
 * by posting SpeechControlEvent commands on EventBus. Play state is shared through the static
 * EvveZaApplication.playState string ("iflyPlaying", "iflyPause", "iflyStop") and through
 * SpeechPrefs, which also hold TTS settings and the listen expiry time. Incoming EventBus events
 * refresh the UI when a chapter loads or the notification toggles playback. A permission event or
 * a failed ReaderUtils.canListen check pauses the UI and offers VIP or a reward video, and
 * onResume finishes that work through one-shot flags.
 */
package com.evveza.adreader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.bean.user.VipInfo;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.speech.SpeechService;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.ReaderPage.paging.SpeechPayingView;
import com.evveza.adreader.view.ReaderPage.paging.ChapterData;
import com.evveza.adreader.view.ReaderPage.ChapterListView;
import com.evveza.adreader.view.SpeechSetView;
import com.evveza.adreader.view.WaveLineView;
import com.evveza.adreader.view.dlg.ListenPermissionExpireDialog;
import com.evveza.adreader.view.listener.SpeechSetListener;
import com.evveza.adreaderwp.R;

import app.ad.model.SpeechControlEvent;
import app.ad.model.RequestPermissionEvent;
import app.ad.model.SpeechStateEvent;
import app.ad.model.ChapterLoadedEvent;
import app.ad.model.FloatingEvent;
import app.ad.screen.RewardVideoAd;
import app.ad.screen.VideoCompletionListener;
import lib.app.core.common.stats.StatsReporter;
import com.evveza.adreader.service.api.UserApi;
import app.landevex.SpeechPrefs;
import ad.request.ConfigApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 语音播放页
 */
public class SpeechActivity extends AppCompatActivity implements SpeechSetListener.Callback,
        View.OnClickListener, SpeechSetView.SettingChangeListener {

    /**
     * Intent extra keys read back in onCreate; the book and chapter ids use the literal keys
     * "keyBookId" and "keyChapterId" instead of constants.
     */
    public static final String KEY_BOOK_NAME = "keyBookName";
    public static final String KEY_TTS_CONFIG = "keyTtsConfig";
    public static final String KEY_FROM = "keyFrom";

    /**
     * Read from the intent with a default of 0 when the extra is absent, and stored in SpeechPrefs
     * as the book being spoken.
     */
    private int bookId;
    private int chapterId;
    private String bookName;
    private ChapterListView chapterListView;
    View chapterListMask;
    private ImageView playButton;
    private SpeechSynthesizer synthesizer;
    private TtsConfigBean ttsConfig;
    private BookShelfItem book;
    private SpeechSetView setView;
    private SpeechPayingView payingView;
    private WaveLineView waveLineView;
    /**
     * Set when the VIP web page is opened from the expiry dialog, so that onResume asks the server
     * for the VIP state once on return.
     */
    private boolean pendingVipCheck = false;
    /**
     * Set by buyVideoCompleted so that onResume, after the ad has closed, posts "buyBookSucceed"
     * and hides the paying view.
     */
    private boolean buyVideoDone = false;
    /**
     * Set when a reward video completes, so that onResume resumes synthesis once the activity is
     * in front again.
     */
    private boolean pendingResume = false;
    private ListenPermissionExpireDialog vipDialog;
    String fromPage;

    /**
     * Packs the ids, name, origin page and optional TTS config into the extras that onCreate
     * reads; the config travels as a Serializable extra.
     */
    public static void start(Context context, int bookId, int chapterId, String bookName, String from,
                             TtsConfigBean bean) {
        Intent intent = new Intent(context, SpeechActivity.class);
        intent.putExtra("keyBookId", bookId);
        intent.putExtra("keyChapterId", chapterId);
        intent.putExtra(KEY_BOOK_NAME, bookName);
        intent.putExtra(KEY_TTS_CONFIG, bean);
        intent.putExtra(KEY_FROM, from);
        context.startActivity(intent);
    }

    /**
     * Forces fontScale back to 1.0 on every lookup, so the system font-size setting never enlarges
     * this screen's text; the configuration is only rewritten when the scale differs.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        // Unless a video is playing, the speech timer in SpeechPrefs and the static SpeechService
        // state are reset to zero; the same reset is repeated before each control in onClick.
        boolean isVideoPlaying = ReaderUtils.isVideoPlaying(this);
        if(isVideoPlaying){
        }else {
            SpeechPrefs.setSpeechTime(this,0L);
            SpeechService.sSpeechState = 0;
        }

        DebugLog.logDebugDefault("SpeechActivity onCreate");
        bookId = getIntent().getIntExtra("keyBookId", 0);
        chapterId = getIntent().getIntExtra("keyChapterId", 0);
        bookName = getIntent().getStringExtra(KEY_BOOK_NAME);
        ttsConfig = (TtsConfigBean) getIntent().getSerializableExtra(KEY_TTS_CONFIG);
        if (ttsConfig == null) {
            // A caller without a config gets the stored one; the first time none is stored, it is
            // fetched from the server.
            ttsConfig = SpeechPrefs.getTtsConfig(this);
            if (ttsConfig == null) {
                loadTtsConfig();
            }
        }
        fromPage = getIntent().getStringExtra(KEY_FROM);
        // These writes happen before the book lookup, so they stay in place even when the book is
        // missing and the activity finishes.
        SpeechPrefs.setSpeechBookId(this, bookId);
        SpeechPrefs.setSpeaking(this, true);
        checkNetwork();
        try {
            // The book is looked up on the main activity's bookshelf; any failure there leaves
            // book null, which closes the screen below before views or EventBus are set up.
            book = ((EvveZaApplication) getApplicationContext()).getMainActivity().bookShelfView().getBook(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (book == null) {
            finish();
            return;
        }
        // Arriving from the reading page starts the service for this book and marks playback as
        // playing. The "openChapter" command is delayed 300 ms; initViews, which runs later in
        // this same call, stops any current speech first.
        if(fromPage.equals(ReadActivity.class.getSimpleName())){
            SpeechService.startSpeech(this, bookId, ttsConfig);
            //  开始播放
            EvveZaApplication.playState = "iflyPlaying";

            chapterHandler.sendEmptyMessageDelayed(0, 300);
        }
        initViews();
        EventBus.getDefault().register(this);
    }

    /**
     * Every message, whatever its what value, just posts the "openChapter" command; onCreate uses
     * it for the delayed start.
     */
    Handler chapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventBus.getDefault().post(new SpeechControlEvent("openChapter",0));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Leaving the page while listening goes on shows the floating button over the app.
        EventBus.getDefault().post(new FloatingEvent(SpeechPrefs.isSpeechOpen(this),
                "iflyPlaying".equals(EvveZaApplication.playState), bookId));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logDebugDefault("SpeechActivity onResume");
        // Night mode shows the grey mask and dark bars; otherwise the mask is hidden and the bars
        // use light colours.
        ReadSettingInfo readSettingInfo = SpeechPrefs.getReadSettingInfo(this);
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            chapterListMask.setVisibility(View.VISIBLE);//修改背景变灰色
            setNavigationBarColor5(R.color.readMenu);//修改底部和状态栏颜色
            setStatusBarColor("1a1a1a");
        } else {
            chapterListMask.setVisibility(View.GONE);//修改背景变白色
            setNavigationBarColor5(R.color.tt_white);//修改底部和状态栏颜色
            setStatusBarColor("3B3B3B");
        }
        // Each pending flag is cleared before it is acted on, so the follow-up runs only once per
        // return to this screen.
        if (pendingVipCheck) {
            pendingVipCheck = false;
            checkVipStatus();
        }
        if (buyVideoDone) {
            buyVideoDone = false;
            EventBus.getDefault().post(new SpeechControlEvent("buyBookSucceed",0));
            payingView.setVisibility(View.GONE);
        }
        if (pendingResume) {
            pendingResume = false;
            // synthesizer is assigned in initViews, which runs in onCreate before the first
            // onResume.
            synthesizer.resumeSpeaking();        }
        // Called for its side effect alone: if listening is no longer allowed, the UI is paused
        // and the expiry dialog is shown; the result is ignored.
        handleVipLimit();
        if (EvveZaApplication.playState.equals("iflyPlaying")) {
            playButton.setImageResource(R.drawable.listen_pause);
            waveLineView.resume();
        }
        // Reports a show event with code 6 each time the page comes to the front.
        StatsReporter.report(this, book.getBookId(),book.getBookType(), 6, "show","",book.getSource());
    }

    /**
     * Fetches the config off the main thread with the application context; a null response changes
     * nothing. The result is saved to SpeechPrefs, and it is put into ttsConfig on the UI thread
     * only if no config arrived in the meantime.
     */
    private void loadTtsConfig() {
        Context appContext = getApplicationContext();
        new Thread(() -> {
            TtsConfigBean config = ConfigApi.getInstance().getTtsConfig(appContext);
            if (config == null) {
                return;
            }
            SpeechPrefs.saveTtsConfig(appContext, config);
            runOnUiThread(() -> {
                if (ttsConfig == null) {
                    ttsConfig = config;
                }
            });
        }).start();
    }

    /**
     * Warns with a short toast when offline, or with a long toast about data use when on mobile
     * data; on other connections nothing is shown.
     */
    private void checkNetwork() {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this, "无网络，请稍后重试！", Toast.LENGTH_SHORT).show();
        } else if (NetworkUtils.isMobileData()) {
            Toast.makeText(this, "在线朗读消耗流量，请注意流量使用情况！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only a result code of 0 is handled. The VIP flag itself is read from SpeechPrefs; the parsed
     * reply only has to be non-null. When the user is VIP and the expiry dialog is still up, the
     * dialog closes and the shared synthesizer resumes.
     */
    private void checkVipStatus() {
        UserApi.instance().getUserVipInfo(this, book.getBookId(), (code, content) -> {
            if (code != 0) {
                return;
            }
            try {
                VipInfo vipInfo = (VipInfo) CommonUtils.parseJson((Object) content, new TypeToken<VipInfo>() {
                }.getType());
                if (vipInfo == null) return;
                if (SpeechPrefs.isVip(this) && (vipDialog != null && vipDialog.isShowing())) {
                    vipDialog.dismiss();
                    SpeechSynthesizer.getSynthesizer().resumeSpeaking();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 朗读设置
     */
    private void setTtsParameters() {
        // Passing null for "params" clears earlier parameters before the ones below are set.
        synthesizer.setParameter("params", null);
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.setParameter("tts_data_notify", "1");
        // Voice and speed come from SpeechPrefs, so changes made in the settings view apply here;
        // pitch and volume are fixed at the middle value 50.
        synthesizer.setParameter("voice_name", SpeechPrefs.getVoiceName(this));//设置发音人
        synthesizer.setParameter("speed", SpeechPrefs.getSpeed(this));//设置语速
        synthesizer.setParameter("pitch", "50");//设置音调
        synthesizer.setParameter("volume", "50");//设置音量
        synthesizer.setParameter("stream_type", "3");
        // The synthesizer is told not to request audio focus itself.
        synthesizer.setParameter("request_audio_focus", "false");
//      设置合成音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        synthesizer.setParameter("audio_format", "pcm");
        // Synthesized audio is written as raw PCM to a file under the external storage root.
        synthesizer.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.pcm");
    }

    /**
     * Dispatches on the event type string; unknown types are ignored and any exception is only
     * printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechEvent(SpeechStateEvent event) {
        try{
            String eventType = event.getType();
            if(eventType.equals("notification_click_play")){
                // The notification has already changed playState; this only makes the button icon
                // and wave match it.
                if ("iflyPlaying".equals(EvveZaApplication.playState)) {
                    playButton.setImageResource(R.drawable.listen_pause);
                    waveLineView.resume();
                }else {
                    playButton.setImageResource(R.drawable.listen_start);
                    waveLineView.pause();
                }
            }else if(eventType.equals("close_speech")){
                finish();
            }else if(eventType.equals("no_pre_chapter")){

                Toast.makeText(this, "已到第一章", Toast.LENGTH_SHORT).show();
            }else if(eventType.equals("no_next_chapter")){
                Toast.makeText(this, "已到最新章节", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }


    /**
     * Runs when the service has loaded a chapter. If listening is not allowed, the dialog is shown
     * and nothing else changes. Otherwise the title, list selection and play icon follow the new
     * chapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechTxtChapter(ChapterLoadedEvent event) {
        DebugLog.logDebugDefault("onSpeechTxtChapter");
        try {
            if (!handleVipLimit()) {
                return;
            }
            ChapterData chapterData = event.getChapter();
            // The paying view gets the chapter only while the expiry dialog is not showing, so it
            // does not compete with the dialog.
            if (vipDialog == null || !vipDialog.isShowing()) {
                payingView.setData(chapterData);
            }
            ((TextView) findViewById(R.id.tv_chapter_title)).setText(chapterData.getRawTitle());
            if (chapterListView != null) {
                chapterListView.selectChapter(chapterData.getChapterId(), false);
            }
            if (EvveZaApplication.playState.equals("iflyPlaying")) {
                playButton.setImageResource(R.drawable.listen_pause);
                waveLineView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechGetPermissionEvent(RequestPermissionEvent event) {
        // Defaults are 30 minutes and the built-in VIP page; a config with a positive unlock time
        // or a non-empty jump URL replaces them.
        if(event.getType().equals("requestPermission")){
            int minutes = 30;
            String url = "https://books.example/h5/ucenter/privilegeAd?YYFullScreen=1";
            if(ttsConfig!= null){
                if(ttsConfig.getUnlockMinute()>0){
                    minutes = ttsConfig.getUnlockMinute();
                }
                if(ttsConfig.getVipJumpUrl() != null && ttsConfig.getVipJumpUrl().length()>0){
                    // A path without "http" gets the site host prefixed. trace and book_id are
                    // added with "?" or "&" depending on whether a query already exists; for
                    // example, "/vip" with book 12 becomes host + "/vip?trace=tts&book_id=12".
                    url = ttsConfig.getVipJumpUrl().contains("http")?ttsConfig.getVipJumpUrl():"https://books.example"+ttsConfig.getVipJumpUrl();
                    url += url.contains("?")?"&trace=tts&book_id="+book.getBookId():"?trace=tts&book_id="+book.getBookId();
                }
            }
            // The UI is paused before the dialog check, so it shows paused even when no new dialog
            // opens.
            playButton.setImageResource(R.drawable.listen_start);
            EvveZaApplication.playState = "iflyPause";
            waveLineView.pause();
            // No second dialog opens while one exists and is showing or the paying view is
            // visible; with no dialog created yet, one is always shown.
            if (vipDialog != null && (vipDialog.isShowing() || payingView.isShown())) {
                return;
            }
            String finalUrl = url;
            int finalMinutes = minutes;
            vipDialog = ListenPermissionExpireDialog.show(this, book, finalMinutes, new ListenPermissionExpireDialog.ListenPermissionListener() {

                @Override
                public void clickOpenVipButton() {
                    DebugLog.logDebugDefault("clickOpenVipButton:"+finalUrl);
                    WebViewActivity.showAndSetStatusBarColor(SpeechActivity.this, finalUrl, "privilegeAd","", "3B3B3B");
                    // The VIP page runs in another activity; this flag makes onResume ask for the
                    // VIP state once on return.
                    pendingVipCheck = true;
                }

                @Override
                public void clickRewardVideo(ListenPermissionExpireDialog dialog) {
                    // The reward video uses ad slot 22.
                    RewardVideoAd adManager = new RewardVideoAd(22);
                    adManager.setVideoListener(new VideoCompletionListener() {

                        @Override
                        public void onVideoCompleted(Context context, AdContent ad) {
                                // The unlock time is counted from now in milliseconds: 30 minutes
                                // gives 30 * 60 * 1000 = 1,800,000 ms added to the current time.
                                long listenTime = finalMinutes * 60 * 1000 + System.currentTimeMillis() ;

                            SpeechPrefs.setListenExpireTime(context,listenTime);

                            vipDialog.dismiss();
                            SpeechPrefs.recordRewardUnlock(SpeechActivity.this);
                            // Resuming is left to onResume, after the ad activity has closed.
                            pendingResume = true;

                            // Reports code 15 with the unlocked minutes as the extra value.
                            StatsReporter.report(SpeechActivity.this, book.getBookId(),book.getBookType(), 15, "show",""+finalMinutes,book.getSource());
                        }
                    });
                    adManager.showVideo("", "看视频解锁听书时长", book.getBookId(), book.getChapterIndex(), "");

                }

                @Override
                public void onClose() {
                }
            });
        }
    }

    /**
     * 控制UI方法
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Previous, play, next, stop and jump-to-read first reset the speech timer and service
        // state unless a video is playing, the same reset as in onCreate.
        switch (view.getId()) {
            case R.id.iv_pre://上一曲
                boolean isVideoPlaying = ReaderUtils.isVideoPlaying(this);
                if(isVideoPlaying){
                }else {
                    SpeechPrefs.setSpeechTime(this,0L);
                    SpeechService.sSpeechState = 0;
                }
                // The service moves to the previous chapter; the UI is set to playing at once,
                // without waiting for a reply.
                EventBus.getDefault().post(new SpeechControlEvent("gotoPreChapter",0));

                playButton.setImageResource(R.drawable.listen_pause);
                EvveZaApplication.playState = "iflyPlaying";
                waveLineView.resume();
                break;
            case R.id.iv_play: {  //播放
                // Playing is refused and the dialog is shown when listening is no longer allowed.
                if (!handleVipLimit()) {
                    return;
                }
                // This line checks synthesizer for null itself, since it runs before the null check below.
                DebugLog.logDebugDefault("mTts.isSpeaking() "+(synthesizer != null && synthesizer.isSpeaking()));
                boolean isVideoPlaying1 = ReaderUtils.isVideoPlaying(this);
                if(isVideoPlaying1){
                }else {
                    SpeechPrefs.setSpeechTime(this,0L);
                    SpeechService.sSpeechState = 0;
                }
                if (synthesizer == null) return;
                // While the synthesizer reports speaking, playState decides between pausing and
                // resuming. Otherwise the state becomes "iflyStop" and the service is asked to
                // open the chapter again.
                if (synthesizer.isSpeaking()) {
                    if ("iflyPlaying".equals(EvveZaApplication.playState)) {
                        // 真正意义的开始播放逻辑 暂停
                        synthesizer.pauseSpeaking();
                        DebugLog.logDebugDefault("20200426 pauseSpeaking @7");
                        playButton.setImageResource(R.drawable.listen_start);
                        EvveZaApplication.playState = "iflyPause";
                        waveLineView.pause();
                        EventBus.getDefault().post(new SpeechControlEvent("pause",0));
                    } else {
                        // 真正意义的开始播放逻辑 开始播放
                        synthesizer.resumeSpeaking();
                        playButton.setImageResource(R.drawable.listen_pause);
                        EvveZaApplication.playState = "iflyPlaying";
                        waveLineView.resume();
                        EventBus.getDefault().post(new SpeechControlEvent("play",0));
                    }
                } else {
                    playButton.setImageResource(R.drawable.listen_start);
                    waveLineView.pause();
                    EvveZaApplication.playState = "iflyStop";
                    EventBus.getDefault().post(new SpeechControlEvent("openChapter",0));
                }
            }
            break;
            // Mirrors the previous button: the service moves to the next chapter and the UI is set
            // to playing at once.
            case R.id.iv_next://下一曲
                boolean isVideoPlaying2 = ReaderUtils.isVideoPlaying(this);
                if(isVideoPlaying2){
                }else {
                    SpeechPrefs.setSpeechTime(this,0L);
                    SpeechService.sSpeechState = 0;
                }
                EventBus.getDefault().post(new SpeechControlEvent("gotoNextChapter",0));
                playButton.setImageResource(R.drawable.listen_pause);
                EvveZaApplication.playState = "iflyPlaying";
                waveLineView.resume();
                break;
            // Opens the settings overlay and reports click code 8.
            case R.id.rl_left_button:
                setView.setVisibility(View.VISIBLE);
                StatsReporter.report(this, book.getBookId(),book.getBookType(), 8, "click","",book.getSource());
                break;
            case R.id.rl_right_button:
                // Ends listening entirely: speech stops, the speaking flag is cleared, the service
                // stops and the page closes. The FloatingEvent posted in onDestroy then carries
                // the stopped state.
                boolean isVideoPlaying3 = ReaderUtils.isVideoPlaying(this);
                if(isVideoPlaying3){
                }else {
                    SpeechPrefs.setSpeechTime(this,0L);
                    SpeechService.sSpeechState = 0;
                }
                if (synthesizer != null) synthesizer.stopSpeaking();
                playButton.setImageResource(R.drawable.listen_start);
                EvveZaApplication.playState = "iflyStop";
                SpeechPrefs.setSpeaking(this, false);
                stopService(new Intent(this, SpeechService.class));
                finish();
                break;
            // Reports code 7, asks the service to save listening progress, then opens the reader
            // with this book id as a String. REORDER_TO_FRONT brings a running reader forward
            // instead of stacking a new one.
            case R.id.tv_jump_to_read:
                StatsReporter.report(this, book.getBookId(),book.getBookType(), 7, "click","",book.getSource());
                boolean isVideoPlaying4 = ReaderUtils.isVideoPlaying(this);
                if(isVideoPlaying4){
                }else {
                    SpeechPrefs.setSpeechTime(this,0L);
                    SpeechService.sSpeechState = 0;
                }
                EventBus.getDefault().post(new SpeechControlEvent("saveListenProgress",0));
                Intent intent = new Intent(SpeechActivity.this, ReadActivity.class);
                intent.putExtra("keyBookId", bookId + "");
                intent.putExtra("keyFrom", "speech");
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 设置点击回调
     */
    @Override
    public void set() {
        // Settings-change callback: the service is told to apply the new settings, and the UI
        // assumes playback continues.
        EventBus.getDefault().post(new SpeechControlEvent("set",0));
        playButton.setImageResource(R.drawable.listen_pause);
        EvveZaApplication.playState = "iflyPlaying";
        waveLineView.resume();
    }

    /**
     * Payment for the chapter succeeded: the service is told, and the paying view is hidden at
     * once.
     */
    @Override
    public void buySucceed() {
        DebugLog.logDebugDefault("20200418 SpeechActivity buySucceed");
        EventBus.getDefault().post(new SpeechControlEvent("buyBookSucceed",0));
        payingView.setVisibility(View.GONE);
    }

    /**
     * Called when a paid video finishes; only the flag is set, so onResume does the same work as
     * buySucceed once this screen is back in front.
     */
    public void buyVideoCompleted() {
        DebugLog.logDebugDefault("20200418 SpeechActivity buySucceed");
        buyVideoDone = true;
    }

    /**
     * Only logs the init result code from synthesizer creation; 0 means success.
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                DebugLog.logDebugDefault("初始化失败,错误码：" + (code));
            } else {
                DebugLog.logDebugDefault("初始化成功");
            }
        }
    };

    /**
     * 判断是否是VIP，或者听书是否过期
     */
    private boolean handleVipLimit() {
        // Returns true and closes any expiry dialog when ReaderUtils.canListen allows listening.
        // Otherwise it pauses the UI, shows the dialog unless one is already up, and returns
        // false. Callers in the play button and chapter-load paths stop on false.
        String url;
        if (!ReaderUtils.canListen(this)) {
            // Builds the VIP page URL and the unlock minutes the same way as the permission event
            // handler: relative paths get the site host, trace and book_id are appended, and
            // without a config (or a positive value) 30 minutes and the built-in page apply.
            int minutes = 30;
            if (ttsConfig != null && ttsConfig.getUnlockMinute() > 0) {
                minutes = ttsConfig.getUnlockMinute();
            }
            if(ttsConfig != null && ttsConfig.getVipJumpUrl() != null && ttsConfig.getVipJumpUrl().length()>0){
                url = ttsConfig.getVipJumpUrl().contains("http")?ttsConfig.getVipJumpUrl():"https://books.example"+ttsConfig.getVipJumpUrl();
                url += url.contains("?")?"&trace=tts&book_id="+book.getBookId():"?trace=tts&book_id="+book.getBookId();
            }else {
                url = "https://books.example/h5/ucenter/privilegeAd?YYFullScreen=1";
            }
            playButton.setImageResource(R.drawable.listen_start);
            EvveZaApplication.playState = "iflyPause";
            waveLineView.pause();
            // The same guard as in the permission event: a showing dialog or a visible paying view
            // blocks a new dialog, but only when a dialog was created before.
            if (vipDialog != null && (vipDialog.isShowing() || payingView.isShown())) {
                return false;
            }
            String finalUrl = url;
            int finalMinutes = minutes;
            vipDialog = ListenPermissionExpireDialog.show(this, book, finalMinutes, new ListenPermissionExpireDialog.ListenPermissionListener() {
                @Override
                public void onClose() {
                }

                @Override
                public void clickOpenVipButton() {
                    DebugLog.logDebugDefault("clickOpenVipButton:"+finalUrl);
                    WebViewActivity.showAndSetStatusBarColor(SpeechActivity.this, finalUrl, "privilegeAd","", "3B3B3B");
                    // As from the permission event: the VIP state is asked again on return.
                    pendingVipCheck = true;
                }

                @Override
                public void clickRewardVideo(ListenPermissionExpireDialog dialog) {
                    RewardVideoAd adManager = new RewardVideoAd(22);
                    adManager.setVideoListener(new VideoCompletionListener() {
                        @Override
                        public void onVideoCompleted(Context context, AdContent ad) {
                            // As in the permission handler, the expiry is now plus the minutes in
                            // milliseconds, and resuming waits for onResume.
                            long listenTime = finalMinutes * 60 * 1000 + System.currentTimeMillis() ;
                            SpeechPrefs.setListenExpireTime(context,listenTime);
                            vipDialog.dismiss();
                            SpeechPrefs.recordRewardUnlock(SpeechActivity.this);
                            pendingResume = true;
                            StatsReporter.report(SpeechActivity.this, book.getBookId(),book.getBookType(), 15, "show",""+finalMinutes,book.getSource());
                        }
                    });
                    adManager.showVideo("", "看视频解锁听书时长", book.getBookId(), book.getChapterIndex(), "");

                }
            });
            return false;
        }
        if (vipDialog != null) {
            vipDialog.dismiss();
        }

        return true;
    }

    /**
     * Wires the controls to onClick, builds the chapter list, then gets the synthesizer and brings
     * its play state in line with the UI. Any exception in the list or synthesizer part is caught,
     * hides the night mask and leaves the rest unset.
     */
    private void initViews() {
        final TextView chapterTitle = findViewById(R.id.tv_chapter_title);
        final TextView jumpToRead = findViewById(R.id.tv_jump_to_read);

        ((TextView) findViewById(R.id.tv_book_name)).setText(bookName);
        payingView = findViewById(R.id.speech_paying_view);
        setView = findViewById(R.id.speech_set_view);
        ImageView preButton = findViewById(R.id.iv_pre);
        playButton = findViewById(R.id.iv_play);
        ImageView nextButton = findViewById(R.id.iv_next);
        waveLineView = findViewById(R.id.iv_playing);

        RelativeLayout leftButton = findViewById(R.id.rl_left_button);
        RelativeLayout rightButton = findViewById(R.id.rl_right_button);

        preButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        jumpToRead.setOnClickListener(this);
        chapterListMask = findViewById(R.id.chapter_list_mask);

        try {
            FrameLayout chapterViewContainer = findViewById(R.id.speech_chapter_view);
            chapterListView = new ChapterListView(this, bookId, chapterId);
            ChapterListView.CatalogListener catalogListener = new ChapterListView.CatalogListener() {

                // The list is always reported as not finished, and 0 is returned as the current
                // chapter id.
                public boolean isFinished() {
                    return false;
                }

                @Override
                public int getDLCurrentChapterId() {
                    return 0;
                }

                @Override
                public void gotoChapter(int chapterId) {
                    DebugLog.logDebugDefault("gotoChapter:"+chapterId);
                    if (!NetworkUtils.isConnected()) {
                        Toast.makeText(SpeechActivity.this, "无网络，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }else {
                        chapterListView.selectChapter(chapterId, false);
                        if (synthesizer != null) synthesizer.stopSpeaking();
                        EventBus.getDefault().post(new SpeechControlEvent("gotoChapter", chapterId));
                    }
                }

                @Override
                public void chapterName(final String chapterName) {
                    chapterTitle.setText(chapterName);
                }
            };
            chapterListView.setCatalogListener(catalogListener);
            chapterViewContainer.addView(chapterListView);

            findViewById(R.id.chapter_back).setOnClickListener(view -> finish());

            // The global flag makes only the first open create the synthesizer, with initListener;
            // it is cleared, so later opens reuse the existing instance.
            if (EvveZaApplication.isSpeechStart) {
                DebugLog.logDebugDefault("SpeechActivity createSynthesizer");
                EvveZaApplication.isSpeechStart = false;
                //1.创建SpeechSynthesizer对象, 第二个参数：本地合成时传InitListener
                synthesizer = SpeechSynthesizer.createSynthesizer(this, initListener);
            } else {
                DebugLog.logDebugDefault("SpeechActivity getSynthesizer");
                synthesizer = SpeechSynthesizer.getSynthesizer();
            }
            // From the reader, current speech is stopped, since onCreate already asked the service
            // to start this book. From elsewhere, speech resumes or pauses to match playState,
            // along with the icon and wave.
            if(fromPage.equals(ReadActivity.class.getSimpleName())){
                synthesizer.stopSpeaking();
            }else {
                if ("iflyPlaying".equals(EvveZaApplication.playState)) {// 开始播放
                    synthesizer.resumeSpeaking();
                    playButton.setImageResource(R.drawable.listen_pause);
                    waveLineView.resume();
                    DebugLog.logDebugDefault("SpeechActivity IFLY_STATE_PLAYING");
                } else {
                    synthesizer.pauseSpeaking();
                    DebugLog.logDebugDefault("20200426 pauseSpeaking @9");
                    playButton.setImageResource(R.drawable.listen_start);
                    waveLineView.pause();
                    DebugLog.logDebugDefault("SpeechActivity other");
                }
            }
            // Parameters are set after the synthesizer is known, and the same synthesizer is given
            // to the settings view.
            setTtsParameters();
            setView.bind(book, synthesizer, this);

        } catch (Exception e) {
            chapterListMask.setVisibility(View.GONE);//修改背景变白色
            e.printStackTrace();
        }
    }

    /**
     * A "#" is added to the hex digits before parsing; an unparseable colour is caught and the bar
     * keeps its colour. Lollipop or later is required.
     */
    private void setStatusBarColor(String color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#"+ color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a colour resource id, not a hex string; below Lollipop nothing changes.
     */
    private void setNavigationBarColor5(int id){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(id));
        }
    }
}
