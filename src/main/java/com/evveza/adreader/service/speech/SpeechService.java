/*
 * A foreground Android service that reads a book aloud with the iflytek SpeechSynthesizer and
 * keeps the reading position in step. onStartCommand looks up the book by id and builds a
 * BuyingPageFactory. Each chapter it delivers reaches chapterLoadListener, which splits the text
 * into 500-character segments and speaks them in turn. onCompleted moves to the next segment or
 * asks the paging controller for the next chapter. Progress callbacks turn the position inside a
 * segment into a chapter offset, which is saved as the read record and posted as
 * BookProgressEvent. Playback is driven by EventBus SpeechControlEvent, the notification buttons,
 * incoming calls and audio focus, which share EvveZaApplication.playState, the paused flag and
 * notification 291.
 */
package com.evveza.adreader.service.speech;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.ReaderPage.paging.BuyingPageFactory;
import com.evveza.adreader.view.ReaderPage.paging.ChapterData;
import com.evveza.adreader.view.ReaderPage.paging.ListenTimer;
import com.evveza.adreader.view.ReaderPage.paging.PageLoader;
import com.evveza.adreaderwp.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.Target;
import app.ad.model.BookProgressEvent;
import app.ad.model.ChapterLoadedEvent;
import app.ad.model.FloatingEvent;
import app.ad.model.RequestPermissionEvent;
import app.ad.model.SpeechContentEvent;
import app.ad.model.SpeechControlEvent;
import app.ad.model.SpeechStateEvent;
import app.landevex.BookCoverCache;
import app.landevex.SpeechPrefs;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onCreate registers with EventBus before onStartCommand sets synthesizer, book and
 * pagingController. A control event arriving in between meets null fields, and the catch in
 * onSpeechControlEvent only logs the exception.
 */
public class SpeechService extends Service {

    /**
     * Within this class it is only ever set to 0, both in isListenAllowed once the close time has
     * passed and in onDestroy.
     */
    public static int sSpeechState;

    /**
     * The same id is used to create the channel on Android 8 and later and to build every
     * notification.
     */
    private String channelId = "10001";
    // 用户可以看到的渠道名称
    private String channelName = "channelName";

    /**
     * Rebuilt on each updateNotification call; startForeground posts whichever instance was built
     * last.
     */
    private Notification notification;
    private RemoteViews remoteViews;

    /**
     * Fetched again from the shelf at several points so it follows the shelf's current object; it
     * may be null when the book is not on the shelf.
     */
    private BookShelfItem book;
    private TtsConfigBean ttsConfig;
    /**
     * A non-null getPayInfo() marks a chapter that must be bought; such chapters are not split or
     * spoken beyond a short prompt.
     */
    private ChapterData chapter;
    private int bookId;
    /**
     * Index into contentList of the segment being spoken, not a chapter number; it resets to 0 for
     * each loaded chapter.
     */
    private int chapterIndex = 0;
    // 当前分段内的播放起止位置，换算到章节位置时要加上 500*chapterIndex
    private int progressStart = 0;
    /**
     * Both bounds come from onSpeakProgress and are relative to the text last passed to
     * startSpeaking.
     */
    private int progressEnd = 0;
    // 当前分段中已跳过的字数
    private int discardedSize;
    // 防止onSpeakProgress回调重复
    private int lastProgress = -1;
    /**
     * Chapter-content position where speaking began when resuming inside the chapter; 0 means the
     * segment list starts with the chapter title.
     */
    private int chapterOffset = 0;

    /**
     * Built by ReaderUtils.splitByLength with length 500. The offset arithmetic counts every
     * earlier segment as 500 characters.
     */
    private List<String> contentList;
    /**
     * Assigned in onStartCommand; callers that may run earlier check it for null.
     */
    private SpeechSynthesizer synthesizer;
    private NotificationManager notificationManager;
    private NotificationTarget notificationTarget;
    /**
     * Started in onCreate and stopped in onDestroy.
     */
    ListenTimer listenTimer;//听书计时器

    //通知栏按钮广播
    private MyBroadcastReceiver receiver;

    /**
     * 讯飞语音播报监听,并且统一控制是否有听书权益
     */
    private SynthesizerListener speechListener = new SynthesizerListener() {
        //暂停播放
        @Override
        public void onSpeakPaused() {
            DebugLog.logDebugDefault("暂停播放");
            // Reset so that the first progress callback after resuming is not treated as a
            // duplicate.
            lastProgress = -1;
            // 比如看小说看到50%的部分，退出听书，下次再进来听书，就要从50%播起
            pagingController.saveReadRecord(getSpeakStartOffset());
            // 阅读的进度条控制同步   送一个播放状态过去，同时用订阅方处理即可
            EventBus.getDefault().post(new SpeechStateEvent("onSpeakPaused"));
        }

        //继续播放
        @Override
        public void onSpeakResumed() {
            lastProgress = -1;
            DebugLog.logDebugDefault("继续播放");
            EventBus.getDefault().post(new SpeechStateEvent("onSpeakResumed"));
        }

        //开始播放
        @Override
        public void onSpeakBegin() {
            lastProgress = -1;
            DebugLog.logDebugDefault("开始播放");
            // Refreshed so that later progress updates write to the shelf's current object.
            book = ((EvveZaApplication) getApplicationContext()).getMainActivity().bookShelfView()
                    .getBook(bookId);
            pagingController.saveReadRecord(getSpeakStartOffset());
            EventBus.getDefault().post(new SpeechStateEvent("onSpeakBegin"));
        }

        // Runs only from onSpeakProgress, and only when the start position has moved. It does not
        // return after pausing for a missing listening right, so the progress update below is
        // still posted. When the close time has passed it stops speech and the service itself.
        private void checkPermissionAndPostReadProgress() {
            DebugLog.logDebugDefault("SpeechService checkPermissionAndPostReadProgress" + progressStart);
            if (!hasListenRight()) {
                DebugLog.logDebugDefault("您的听书权益已到期，可看视频或者开通会员继续听书");
                synthesizer.pauseSpeaking();
                DebugLog.logDebugDefault("20200426 pauseSpeaking @10");
                EvveZaApplication.playState = "iflyPause";
                // 去取得听书权益
                EventBus.getDefault().post(new RequestPermissionEvent("requestPermission"));
            }

            // 动态更新当前听书的一个进度
            if (book == null) {
                // Without a book there is nothing to store the offset on, so neither the
                // close-time check nor the progress post runs.
                return;
            }
            book.setListenOffset(getSpeakStartOffset());
            // isListenAllowed also sets sSpeechState to 0 once the close time has passed.
            if (!isListenAllowed()) {
                // 听书时间到了,去改自己的播放状况
                synthesizer.stopSpeaking();
                EvveZaApplication.playState = "iflyPause";
                SpeechPrefs.setSpeechOpen(SpeechService.this,false);
                // 悬浮的按钮也赶紧取消
                EventBus.getDefault().post(new FloatingEvent(false,false, bookId));
                // stopSelf leads to onDestroy, which saves the read record and clears the close
                // time.
                SpeechService.this.stopSelf();
            }
            if (contentList != null) {
                DebugLog.logDebugDefault("20200417 " +
                        contentList.get(chapterIndex).substring(
                                progressStart, progressEnd));
            }
            // Posts the end of the spoken range, while the read record stores the start.
            EventBus.getDefault().post(new BookProgressEvent(book,getSpeakEndOffset()));
        }

        //合成完毕回调
        @Override
        public void onCompleted(SpeechError error) {
            // Posted first, so subscribers hear of every completion, including paid-chapter
            // prompts and failed sessions.
            EventBus.getDefault().post(new SpeechStateEvent("onCompleted"));
            DebugLog.logDebugDefault("SpeechService TTS onCompleted");
            // The completion here is the purchase prompt, so the record is reset to the chapter
            // start and nothing further is spoken.
            if (chapter != null && chapter.getPayInfo() != null) {
                // 说明章节是需要买的
                pagingController.saveReadRecord(0);
                return;
            }
            if (!hasListenRight()) {
                // Speaks a notice with the same listener instead of advancing, so its own
                // completion comes back through this method.
                synthesizer.startSpeaking("您的听书权益已到期，可看视频或者开通会员继续听书", speechListener);
                return;
            }
            pagingController.saveReadRecord(getSpeakStartOffset());
            if (error == null) {
                DebugLog.logDebugDefault("SpeechService 正常播放完成");
                // With three segments, index 0 becomes 1 and then 2. At index 2 the paging
                // controller is asked for the next chapter, whose text arrives through
                // chapterLoadListener.
                if (chapterIndex < contentList.size() - 1) {
                    chapterIndex++;
                    discardedSize = 0;
                    speakContent(contentList.get(chapterIndex));
                } else {
                    DebugLog.logDebugDefault("SpeechService gotoNextChapter");
                    pagingController.gotoNextChapter();
                }
            } else {
                // On an error the position stays where it is and nothing further is spoken.
                DebugLog.logDebugDefault("TTS onCompleted error:" + error.getPlainDescription(true));
            }
        }

        @Override
        public void onBufferProgress(int progress, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakProgress(int progress, int beginPos, int endPos) {
            // Positions are stored on every callback, but events are posted only when the start
            // differs from lastProgress.
            progressStart = beginPos;
            progressEnd = endPos;
            if (lastProgress != progressStart) {
                // 发消息，通知阅读的进度同步到听书的进度，就比如收到当前的一个播放状态
                EventBus.getDefault().post(new SpeechStateEvent("onSpeakProgress"));
                checkPermissionAndPostReadProgress();
                lastProgress = progressStart;
            }
        }

        // Session-id and audio-buffer events are only logged; the other event types are ignored.
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            // 会话id事件
            if (20001 == eventType) {
                String sid = bundle.getString("session_id");
                DebugLog.logDebugDefault("session id =" + sid);
            }

            //开发者可以通过该回调拿到音源数据
            if (21001 == eventType) {
                //合成音频流
                byte[] buf = bundle.getByteArray("buffer");
                DebugLog.logDebugDefault("bufis =" + buf.length);

            }
        }
    };
    /**
     * Built in onStartCommand with chapterLoadListener; it stores read records and moves between
     * chapters on request.
     */
    private BuyingPageFactory pagingController;
    /**
     * Receives each loaded chapter and turns it into the segment list that the synthesizer speaks.
     */
    PageLoader.PageLoadListener chapterLoadListener = new PageLoader.PageLoadListener() {
        @Override
        public void onPagesLoaded(ChapterData chapter) {
            // Download threads hand chapters over too; they are spoken from the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The reposted call re-enters this method on the main thread, so the body below
                // runs only there.
                new Handler(Looper.getMainLooper()).post(() -> onPagesLoaded(chapter));
                return;
            }
            try {
                SpeechService.this.chapter = chapter;
                // Updated before speaking so the notification shows the new chapter title.
                updateNotification(SpeechService.this);
                DebugLog.logDebugDefault("SpeechService  onChapterLoaded:" + chapter.getContent());
                discardedSize = 0;
                // For a paid chapter only the prompt is spoken; contentList and chapterIndex keep
                // their old values, which onCompleted does not use for such chapters.
                if (chapter.getPayInfo() != null) {
                    // 说明章节是需要购买的
                    speakContent("请购买本章");
                } else {
                    // A null result throws on the next line, and the catch below drops the chapter
                    // without speaking.
                    book = ((EvveZaApplication) getApplicationContext()).getMainActivity().bookShelfView()
                            .getBook(bookId);
                    // Speaking continues from the displayed offset only when the shelf's saved
                    // chapter is this one and the offset is past the start.
                    if (book.getChapterIndex() == chapter.getChapterId() && book.getDisplayOffset() > 0) {
                        // 在本章之内 ,跳读,开始播放内容，rawTitle算一下扣除
                        chapterOffset = book.getDisplayOffset() - chapter.getRawTitle().length();
                        // Offsets that fall inside the title start the content from its first
                        // character.
                        if (chapterOffset < 0) chapterOffset = 0;
                        contentList = ReaderUtils.splitByLength(chapter.getContent().substring(chapterOffset)
                                + " 本章完", 500);
                    } else {
                        // 在不同章节，从头播
                        chapterOffset = 0;
                        // From the beginning the title is spoken first, followed by two spaces and
                        // then the content.
                        contentList = ReaderUtils.splitByLength(chapter.getRawTitle() + "  "
                                + chapter.getContent() + " 本章完", 500);
                    }
                    // speakContent stops any current speech before starting this segment.
                    speakContent(contentList.get(0));
                    EvveZaApplication.playState = "iflyPlaying";
                    chapterIndex = 0;
                }
                // Posted for paid chapters too, so subscribers learn the chapter even when it is
                // not read.
                EventBus.getDefault().post(new ChapterLoadedEvent(chapter));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered at the end of onDestroy.
        EventBus.getDefault().register(this);
        DebugLog.logDebugDefault("SpeechService onCreate");
        // The receiver handles the play/pause and close buttons in the notification.
        registerControlReceiver();

        listenTimer = new ListenTimer(this);
        listenTimer.start();
        // An incoming call pauses speech (phoneStateListener); onDestroy stops listening again.
        try {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logDebugDefault("SpeechService onStartCommand@1");
        try {
            synthesizer = SpeechSynthesizer.getSynthesizer();
            // Defaults to 0 when the extra is missing.
            bookId = intent.getIntExtra("keyBookId", 0);
            book = ((EvveZaApplication) getApplicationContext()).getMainActivity().bookShelfView()
                    .getBook(bookId);
            // A book that is not on the shelf cannot be spoken: the service ends at once.
            if(book == null) {
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
            ttsConfig = (TtsConfigBean) intent.getSerializableExtra("keyTtsConfig");
            // Each start command builds a new controller bound to the current book and listener.
            pagingController = new BuyingPageFactory(this, book, chapterLoadListener);
            DebugLog.logDebugDefault("SpeechService onStartCommand@2");

            // Creating a channel whose id already exists does not add a second channel, so
            // repeated start commands are harmless here.
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 从Android 8开始需要通知渠道
                NotificationChannel channel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            // Builds the notification field before startForeground needs it.
            updateNotification(this);
            // 通知id 291，更新和取消通知时也用它
            startForeground(291, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The extra keys must match the ones onStartCommand reads.
     */
    public static void startSpeech(Context context, int bookId, TtsConfigBean ttsConfig) {
        Intent intent = new Intent(context, SpeechService.class);
        intent.putExtra("keyBookId", bookId);
        intent.putExtra("keyTtsConfig", ttsConfig);
        context.startService(intent);
    }

    /**
     * True while the current time in milliseconds is before the stored expiry time.
     */
    private boolean isTimedAccessActive() {
        long curTime = System.currentTimeMillis();
        long authTime = SpeechPrefs.getListenRightExpireTime(this);
        if (curTime < authTime) {
            return true;
        } else return false;
    }

    /**
     * A close time of 0 means no limit is set. With a close time one minute ahead it returns true
     * for that minute; afterwards it zeroes sSpeechState and returns false.
     */
    private boolean isListenAllowed() {
        long close = SpeechPrefs.getListenCloseTime(this);
        if (close == 0) return true;
        if (System.currentTimeMillis() < close) {
            return true;
        }
        sSpeechState = 0;
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Carries the same extras as the notification's content intent. The new-task flag is required
     * because a service has no activity task to start from.
     */
    private void openSpeechActivity(Context context) {
        Intent intent = new Intent(context, SpeechActivity.class);
        intent.putExtra("keyBookId", bookId);
        if (chapter != null) {
            intent.putExtra("keyChapterId", chapter.getChapterId());
        }
        intent.putExtra("keyBookName", book.getBookName());
        intent.putExtra("keyTtsConfig", ttsConfig);
        intent.putExtra("keyFrom", "notification");// 可以打印来源
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Listening is allowed by either the stored grant flag or an unexpired timed right.
     */
    private boolean hasListenRight() {

        boolean curFlag = SpeechPrefs.isListenRightGranted(this);
        boolean timedAuth = isTimedAccessActive();
        return curFlag || timedAuth;
    }

    // 获取当前语音播报到了书上的哪个位置，关系到记录阅读进度的问题
    private int getSpeakEndOffset() {
        int offset;
        try {
            if (chapterOffset > 0) {
                offset = chapterIndex * 500 + chapterOffset + 1 + progressEnd + discardedSize + chapter.getRawTitle().length();
            } else {
                offset = chapterIndex * 500 - 1 + progressEnd + discardedSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        if (offset < 0) {
            return 0;
        }
        return offset;
    }

    // 获取当前语音播报到了书上的哪个位置，关系到记录阅读进度的问题
    private int getSpeakStartOffset() {
        int offset;
        try {
            if (chapterOffset > 0) {
                offset = chapterIndex * 500 + chapterOffset + 1 + progressStart + discardedSize + chapter.getRawTitle().length();
            } else {
                offset = chapterIndex * 500 - 1 + progressStart + discardedSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        if (offset < 0) {
            return 0;
        }
        return offset;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (pagingController != null) {
            // pagingController is null when onStartCommand stopped early or failed, so no record
            // is saved then.
            pagingController.saveReadRecord(getSpeakStartOffset());
        }
        if (synthesizer != null) {
            // The record is saved before speech stops, while the position fields still hold the
            // last callback's values.
            synthesizer.stopSpeaking();
        }
        releaseAudioFocus();
        EventBus.getDefault().post(new SpeechStateEvent("close_speech"));
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        sSpeechState = 0;
        // Clearing the close time keeps a later session from inheriting the old limit.
        SpeechPrefs.setListenCloseTime(this,0L);
        book = ((EvveZaApplication) getApplicationContext()).getMainActivity().bookShelfView()
                .getBook(bookId);
        if (book != null) {
            // The final event passes true, unlike the per-progress events, and is posted before
            // this service unregisters from EventBus.
            EventBus.getDefault().post(new BookProgressEvent(book, getSpeakEndOffset(), true));
        }
        EventBus.getDefault().unregister(this);
        //去取消计时，停止发送Event
        if (listenTimer != null) {
            listenTimer.stop();
        }
    }

    // Handled on the main thread, where the synthesizer reports its progress: the commands move
    // the same positions and engine, and saving progress refreshes the shelf.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechControlEvent(SpeechControlEvent event) {
        try {
            DebugLog.logDebugDefault("SpeechService onSpeechContentEvent speechContentEvent:"
                    + event.getType());
            switch (event.getType()) {
                case "deleteBook":
                    // Only a deletion of the book being read stops the service.
                    if (event.getBookId() == book.getBookId()) {
                        synthesizer.stopSpeaking();
                        SpeechPrefs.setSpeechOpen(this,false);
                        stopSelf();
                    }
                    break;
                case "play":
                    // play and pause only set the paused flag and the icon; paused decides whether
                    // an audio-focus gain resumes speech.
                    paused = false;
                    updateNotification(this);
                    break;

                case "pause":
                    paused = true;
                    updateNotification(this);
                    break;

                case "set":
                    // Restarts the current segment from where speech had reached. With
                    // discardedSize 0 and progressStart 120, it becomes 120 and speaks
                    // substring(120). A later set at progressStart 50 raises it to 170, because
                    // positions are relative to the shortened text.
                    lastProgress = -1;
                    DebugLog.logDebugDefault("SpeechService speakPos" + progressStart);
                    DebugLog.logDebugDefault("SpeechService contentList.get(index).substring(speakPos):" +
                            contentList.get(chapterIndex).substring(progressStart + discardedSize));
                    discardedSize += progressStart;
                    DebugLog.logDebugDefault("SpeechService discardContentSize" + discardedSize);
                    // Once the skipped count reaches the segment length, nothing is restarted.
                    if (discardedSize < contentList.get(chapterIndex).length()) {
                        SpeechService.this.synthesizer.stopSpeaking();
                        SpeechService.this.synthesizer.startSpeaking(
                                contentList.get(chapterIndex).substring(discardedSize),
                                SpeechService.this.speechListener);
                    }
                    break;
                case "gotoChapter":
                    lastProgress = -1;
                    pagingController.jumpToChapter(event.getChapterId());
                    break;
                case "gotoNextChapter":
                    lastProgress = -1;
                    // A false result from the controller is reported to the reading page as
                    // no_next_chapter.
                    if (!pagingController.gotoNextChapter()) {
                        // 这里抛一个状态给阅读页面，做流程逻辑的控制
                        EventBus.getDefault().post(new SpeechStateEvent("no_next_chapter"));
                    }
                    break;
                case "gotoPreChapter":
                    lastProgress = -1;
                    // A false result from playNextSegment is reported as no_pre_chapter.
                    if (!pagingController.playNextSegment()) {
                        // 这里抛一个状态给阅读页面，做流程逻辑的控制
                        EventBus.getDefault().post(new SpeechStateEvent("no_pre_chapter"));
                    }
                    break;
                case "buyBookSucceed":
                    lastProgress = -1;
                    pagingController.onBuySucceed();
                    break;
                case "openChapter":
                    lastProgress = -1;
                    pagingController.restartListenChapter();
                    break;
                case "saveListenProgress":
                    // 阅读页面发这个消息，记录听书进度
                    pagingController.saveReadRecord(getSpeakStartOffset());
                    break;
                case "buySucceed":
                    // 未在播放且是当前这本书时，跳到对应章节去播
                    if (!EvveZaApplication.playState.equals("iflyPlaying") && book.getBookId() == event.getBookId()) {
                        EvveZaApplication.playState = "iflyPlaying";
                        pagingController.jumpToChapter(event.getChapterId());
                    }
                    break;
                case "rewardplay":
                    // 激励视频开始播，暂停听书
                    synthesizer.pauseSpeaking();
                    DebugLog.logDebugDefault("20200426 pauseSpeaking @8");
                    EvveZaApplication.playState = "iflyPause";
                    break;
                case "rewardclose":
                    // 激励视频播完，继续播放
                    synthesizer.resumeSpeaking();
                    EvveZaApplication.playState = "iflyPlaying";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager exists only after the first call to speakContent.
     */
    void releaseAudioFocus() {
        if (audioFocusManager != null) {
            audioFocusManager.abandonFocus();
        }
    }

    /**
     * Handles the two notification buttons: ButtonId 1 toggles play and pause based on playState,
     * and ButtonId 2 closes listening.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) return;
            DebugLog.logDebugDefault("MyBroadcastReceiver action:" + action);
            DebugLog.logDebugDefault("MyBroadcastReceiver context:" + context);
            if (action.equals("intent_action")) {
                try {
                    // A missing ButtonId reads as 0, which matches neither case.
                    int buttonId = intent.getIntExtra("ButtonId", 0);
                    switch (buttonId) {
                        case 1:
                            DebugLog.logDebugDefault("ButtonId 1");
                            // 没有听书权益就打开听书界面
                            if (!hasListenRight()) {
                                openSpeechActivity(context);
                            }
                            if ("iflyPlaying".equals(EvveZaApplication.playState)) {
                                // paused is set alongside the synthesizer so that a later
                                // audio-focus gain does not undo the user's pause.
                                paused = true;
                                EvveZaApplication.playState = "iflyPause";
                                synthesizer.pauseSpeaking();
                                DebugLog.logDebugDefault("20200426 pauseSpeaking @5");
                                // 播放器也显示下暂停
                                EventBus.getDefault().post(new FloatingEvent(true,false, bookId));
                            } else {
                                paused = false;
                                EvveZaApplication.playState = "iflyPlaying";
                                synthesizer.resumeSpeaking();
                                EventBus.getDefault().post(new FloatingEvent(true,true, bookId));
                            }
                            EventBus.getDefault().post(new SpeechStateEvent("notification_click_play"));
                            updateNotification(SpeechService.this);
                            break;
                        case 2:
                            DebugLog.logDebugDefault("ButtonId 2");
                            // Removes the foreground notification before stopSelf runs onDestroy.
                            notificationManager.cancel(291);
                            EvveZaApplication.playState = "iflyPlaying";
                            // 状态的控制
                            SpeechPrefs.setSpeechOpen(SpeechService.this,false);
                            // 阅读的同步UI状态
                            EventBus.getDefault().post(new SpeechStateEvent("close_speech"));
                            // 播放器也去关闭
                            EventBus.getDefault().post(new FloatingEvent(false,false, bookId));
                            synthesizer.stopSpeaking();
                            SpeechService.this.stopSelf();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注册通知栏按钮广播
     */
    public void registerControlReceiver() {
        try {
            receiver = new MyBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("intent_action");
            // Only the app's own notification buttons send this action.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the ringing state pauses speech; speech is not resumed from here when the call ends.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            DebugLog.logDebugDefault("20204020 mPhoneStateListener state:" + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // 电话打入时的状态
                    // 系统编号为1
                    try {
                        if (synthesizer != null) {
                            synthesizer.pauseSpeaking();
                            DebugLog.logDebugDefault("20200426 pauseSpeaking @6");
                            EvveZaApplication.playState = "iflyPause";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * Stopping first ensures the new text replaces the current session instead of overlapping it.
     * A non-zero start code is only logged.
     */
    private void speakContent(String content) {
        synthesizer.stopSpeaking();
        DebugLog.logDebugDefault("SpeechService startSpeaking content:" + content);
        int code = synthesizer.startSpeaking(content, speechListener);
        if (code != 0) {
            DebugLog.logDebugDefault("语音合成失败,错误码: " + code);
        }
        // 请求音频焦点
        requestAudioFocus();
    }

    /**
     * Created lazily on the first speakContent and kept for the service's life, so focus is
     * requested once.
     */
    private AudioFocusManager audioFocusManager = null;
    /**
     * Records a pause chosen by the user, through the notification or a pause event, as opposed to
     * a pause caused by focus loss.
     */
    private boolean paused = false;

    /**
     * 请求音频焦点，并在焦点变化时暂停或恢复播放
     */
    void requestAudioFocus() {
        DebugLog.logDebug("AudioFocusManager 11111 ---- ");
        if (audioFocusManager != null) {
            return;
        }
        audioFocusManager = new AudioFocusManager(this);
        // State types 0, 1 and 2 are only logged.
        audioFocusManager.setOnFocusStateListener(type -> {
            if (type == 1) {
                DebugLog.logDebug("AudioFocusManager 22222 ---- ");
            } else if (type == 2) {
                DebugLog.logDebug("AudioFocusManager 33333 ---- ");
            } else if (type == 0) {
                DebugLog.logDebug("AudioFocusManager 44444 ---- ");
            }
        });
        audioFocusManager.setOnFocusChangeListener(value -> {
            DebugLog.logDebug("AudioFocusManager 999999 ---- " + value);
            switch (value) {
                // Losing focus briefly, ducked or not, pauses speech and updates the icon.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    DebugLog.logDebug("AudioFocusManager 777777 ---- ");
                    if (synthesizer != null) {
                        synthesizer.pauseSpeaking();
                        DebugLog.logDebugDefault("20200426 pauseSpeaking @3");
                        EvveZaApplication.playState = "iflyPause";
                        updateNotification(SpeechService.this);
                    }
                }
                break;

                case AudioManager.AUDIOFOCUS_LOSS: {
                    DebugLog.logDebug("AudioFocusManager 66666 ---- ");
                    if (synthesizer != null) {
                        synthesizer.pauseSpeaking();
                        DebugLog.logDebugDefault("20200426 pauseSpeaking @4");
                        EvveZaApplication.playState = "iflyPause";
                        updateNotification(SpeechService.this);
                    }
                }
                break;

                // After another app releases focus, speech resumes unless the user had paused it.
                // For example, a pause during a navigation prompt ends when focus returns.
                case AudioManager.AUDIOFOCUS_GAIN:
                    DebugLog.logDebug("AudioFocusManager 55555 ---- ");
                    if (synthesizer != null && !paused) {
                        synthesizer.resumeSpeaking();
                        EvveZaApplication.playState = "iflyPlaying";
                        updateNotification(SpeechService.this);
                    }
                    break;
            }

        });
        audioFocusManager.requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSpeechContentEvent(SpeechContentEvent speechContentEvent) {
        DebugLog.logDebugDefault("SpeechService onSpeechContentEvent speechContentEvent:"
                + speechContentEvent.getSource());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechFloatingEvent(FloatingEvent floatingEvent) {
        try {
            updateNotification(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新通知栏
     */
    public void updateNotification(Context context) {
        try {
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this, channelId);
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_speech);
            remoteViews.setTextViewText(R.id.book_name, book.getBookName());
            if (chapter != null) {
                remoteViews.setTextViewText(R.id.chapter_name, chapter.getRawTitle());
            }
            // Shows the pause image while playing and the play image otherwise.
            if (EvveZaApplication.playState.equals("iflyPlaying")) {
                remoteViews.setImageViewResource(R.id.iv_play,
                        com.evveza.adreaderwp.R.drawable.notification_pause);
            } else {
                remoteViews.setImageViewResource(R.id.iv_play,
                        com.evveza.adreaderwp.R.drawable.notification_play);
            }


            Intent notificationIntent = new Intent(context, SpeechActivity.class);
            notificationIntent.putExtra("keyBookId", bookId);
            if (chapter != null) {
                notificationIntent.putExtra("keyChapterId", chapter.getChapterId());
            }
            notificationIntent.putExtra("keyBookName", book.getBookName());
            notificationIntent.putExtra("keyTtsConfig", ttsConfig);
            notificationIntent.putExtra("keyFrom", "notification");// 可以打印来源
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            nb.setAutoCancel(false);
            // 设置通知小图标
            nb.setSmallIcon(R.mipmap.logo_300);
            nb.setTicker("");
            nb.setContentTitle("");
            nb.setOngoing(true);

            // A single intent serves both buttons. Request codes 1 and 2 keep the two broadcasts
            // apart, and each PendingIntent keeps the ButtonId it had when it was created.
            // setPackage makes the broadcast reach the receiver registered as not exported.
            Intent intent = new Intent("intent_action");
            intent.setPackage(context.getPackageName());

            //通知栏播放/暂停
            intent.putExtra("ButtonId", 1);
            PendingIntent intent_pause = PendingIntent.getBroadcast(context, 1, // 1-  播放/暂停键
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.iv_play, intent_pause);

            //通知栏关闭
            intent.putExtra("ButtonId", 2);
            PendingIntent intent_exit = PendingIntent.getBroadcast(context, 2,      //2-  关闭键
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.iv_close, intent_exit);

            if (Build.VERSION.SDK_INT >= 26) {
                nb.setChannelId(channelId);
            }
            nb.setContent(remoteViews);
            // Cancelling the current PendingIntent makes the content intent carry the latest
            // chapter id.
            nb.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            notification = nb.build();
            // The target uses the same id 291 so the loaded cover updates the existing
            // notification.
            notificationTarget = new NotificationTarget(context, R.id.iv_book_cover,
                    remoteViews, notification, 291);
            RequestBuilder<Bitmap> glideRequest = Glide.with(context).asBitmap();
            glideRequest.load(BookCoverCache.getCoverPath(context,bookId));
            // Both callbacks return false, so Glide handles success and failure in its usual way.
            glideRequest.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
            glideRequest.apply(new RequestOptions().placeholder(R.drawable.default_cover).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(notificationTarget);
            // Posted at once with the placeholder cover; the target updates it again when the
            // bitmap arrives.
            notificationManager.notify(291, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
