/*
 * Counts reading time with a Handler tick that reschedules itself, and pays a weighted random coin
 * reward each time a configured cycle fills. The constructor fetches the reward configuration from
 * ReadTaskRequester, and until it arrives rewards are off and no progress reaches the listener.
 * Each tick advances the cycle, reports progress through ReadTimerListener, adds the interval to
 * the application's read seconds, and pauses once no heartbeat has come within the idle limit.
 * resume, pause, heartbeat, restart and stop start and cancel the tick chain, while the number of
 * rewards sent is kept in a ReadTimerCoins record saved through SpeechPrefs.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.task.ReadTaskConf;
import com.evveza.adreader.bean.task.ReadTimerCoins;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.ReaderUtils;

import ad.request.ReadTaskRequester;
import app.landevex.SpeechPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ReadTimer {
    private Context context;

    private List<ReadTaskConf.CoinsConf> coinsConfs;
    /**
     * Counts ticks in the current cycle, not seconds; it is multiplied by intervalSeconds to get
     * the time covered.
     */
    private int secondsCounter;
    private int intervalSeconds;
    private int maxIdleSeconds;
    private long lastActiveTime;
    private int circleDuration;
    private int maxCircleTimes;
    private boolean running;
    private ReadTimerListener listener;
    private ReadTimerCoins coinsRecord;
    private boolean rewardEnabled;
    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            if (!running) {
                return;
            }
            secondsCounter++;
            // 进度
            int covered = secondsCounter * intervalSeconds;
            // Percent of the cycle covered: with 2-second ticks and a 60-second cycle, tick 15
            // gives 30/60 = 50 and tick 30 gives 100.
            int ratio = (int) ((float) covered / (float) circleDuration * 100);

            // 是否周期性奖励
            int choiceCoins = 0;
            // The counter restarts only while rewards are on; while they are off, ratio keeps
            // growing past 100 but is never reported. A reward is chosen only while the sent count
            // is under maxCircleTimes and the user is bound.
            if (ratio >= 100 && rewardEnabled) {
                secondsCounter = 0;
                if (coinsRecord.getSentTimes() < maxCircleTimes && listener.isUserBind()) {
                    // 选择金币
                    choiceCoins = chooseCoins();
                    ReaderUtils.logInfo("ReadTimer", "handleMessage: choiceCoins=" + choiceCoins);
                    ReaderUtils.logInfo("ReadTimer", "handleMessage: mReadTimerCoins.date=" + coinsRecord.getDate());
                    ReaderUtils.logInfo("ReadTimer", "handleMessage: mReadTimerCoins.times=" + coinsRecord.getSentTimes());
                    if (choiceCoins > 0) {
                        // 计算次数
                        try {
                            String currentDate = ReaderUtils.getCurrentDate();
                            // On a new day the stored record is reloaded before reporting, and the
                            // callback's count update then applies to that reloaded record.
                            if (!currentDate.equals(coinsRecord.getDate())) {
                                coinsRecord = SpeechPrefs.getReadTimerCoins(context);
                            }
                            ReadTaskRequester.getInstance().reportReadTaskTimer(context, choiceCoins, (responseCode, response) -> {
                                ReaderUtils.logInfo("ReadTimer", "handleMessage: addReadTimerRecord, responseCode=" + responseCode);
                                // A failed report turns rewards off and marks the limit as
                                // reached, while a successful one counts one more reward. Either
                                // way the record is saved, and onFinish fires once the limit is
                                // met.
                                if (responseCode != 0) {
                                    rewardEnabled = false;
                                    coinsRecord.setSentTimes(maxCircleTimes);
                                } else {
                                    coinsRecord.setSentTimes(coinsRecord.getSentTimes() + 1);
                                }
                                SpeechPrefs.saveReadTimerCoins(context, coinsRecord);
                                if (coinsRecord.getSentTimes() >= maxCircleTimes) {
                                    listener.onFinish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // On a reward tick, onTick receives the chosen coins before the server has answered
            // the report; on other ticks it receives 0.
            if (rewardEnabled && coinsRecord.getSentTimes() < maxCircleTimes && listener.isUserBind()) {
                // 继续通知进度
                listener.onTick(ratio, choiceCoins);
            }
            ((EvveZaApplication) context.getApplicationContext()).incrReadSeconds(intervalSeconds);
            // 检查空闲时间是否超时
            long now = new Date().getTime();
            // With no heartbeat for maxIdleSeconds (45 s, so 45000 ms), the chain stops through
            // pause. The cycle count is kept, and heartbeat resumes it.
            if (now - lastActiveTime >= maxIdleSeconds * 1000) {
                pause();
                return;
            }
            if (intervalSeconds <= 0) {
                return;
            }
            // 继续执行计时
            tickHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
        }
    };

    public ReadTimer(Context context, ReadTimerListener listener) {
        this.context = context;
        this.secondsCounter = 0;
        // 如果设置累加时间间隔每2秒,那么60次就能从0累加到120秒
        this.intervalSeconds = 2;
        this.maxIdleSeconds = 45;
        // 设置累积时间60秒,1分钟之后会发放奖励
        this.circleDuration = 60;
        // 设置最大累积次数
        this.maxCircleTimes = 0;
        // With maxCircleTimes 0 and rewards off, ticks report nothing to the listener until the
        // configuration arrives.
        this.running = false;
        this.rewardEnabled = false;
        this.listener = listener;
        this.coinsRecord = SpeechPrefs.getReadTimerCoins(context);
        // 获取配置
        ReadTaskRequester.getInstance().fetchReadTaskConf(context, (responseCode, response) -> {
            try {
                // A failed request or an unparseable response leaves rewards off. On success, the
                // server's cycle length, limit and done count replace the defaults, and onFinish
                // or onStart is posted to the UI thread depending on whether the limit is already
                // met. That post requires the context to be an Activity.
                if (responseCode != 0) {
                    rewardEnabled = false;
                    ReaderUtils.logInfo("ReadTimer", "ReadTimer: responseCode=" + responseCode);
                    return;
                }
                ReadTaskConf readTaskConf = (ReadTaskConf) CommonUtils.parseJson((Object) response, ReadTaskConf.class);
                ReaderUtils.logInfo("ReadTimer", "ReadTimer: readTaskConf=" + DeviceInfo.toJson(readTaskConf));
                if (readTaskConf == null) {
                    return;
                }
                rewardEnabled = true;
                this.coinsConfs = readTaskConf.getConfs();
                this.circleDuration = readTaskConf.getDuration();
                this.maxCircleTimes = readTaskConf.getMaxTimes();
                int doneTimes = readTaskConf.getDoneTimes();

                coinsRecord.setSentTimes(doneTimes);
                ReaderUtils.logInfo("ReadTimer", "ReadTimer: getSentTimes()=" + coinsRecord.getSentTimes());
                ReaderUtils.logInfo("ReadTimer", "ReadTimer: currentThread()=" + Thread.currentThread().getId());
                ((Activity) this.context).runOnUiThread(() -> {
                    if (coinsRecord.getSentTimes() >= maxCircleTimes) {
                        this.listener.onFinish();
                    } else {
                        this.listener.onStart();
                    }
                });

                ReaderUtils.logInfo("ReadTimer", "ReadTimer: mCircleDuration=" + circleDuration);
                ReaderUtils.logInfo("ReadTimer", "ReadTimer: mMaxCircleTimes=" + maxCircleTimes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // 根据缓存的权重,选择应该发放的金币
    private int chooseCoins() {
        // Builds consecutive half-open ranges from the weights and picks the one holding a random
        // number below their sum. With weight 3 for 10 coins and weight 1 for 20 coins, the ranges
        // are [0,3) and [3,4), so 10 coins comes three times in four. Random.nextInt needs the
        // weights to sum to a positive value.
        if (coinsConfs == null || coinsConfs.size() <= 0) {
            return 0;
        }
        int accumulated = 0;
        List<CoinsRange> rangeArr = new ArrayList<>();
        for (ReadTaskConf.CoinsConf coinsConf : coinsConfs) {
            CoinsRange coinsRange = new CoinsRange(coinsConf.getCoins(), accumulated, accumulated + coinsConf.getWeight());
            rangeArr.add(rangeArr.size(), coinsRange);
            accumulated += coinsConf.getWeight();
        }
        Random rand = new Random();
        int randomInt = rand.nextInt(accumulated);
        ReaderUtils.logInfo("ReadTimer", "choiceCoins: accumulated=" + accumulated);
        ReaderUtils.logInfo("ReadTimer", "choiceCoins: randInt=" + randomInt);
        for (CoinsRange rangeItem : rangeArr) {
            if (randomInt >= rangeItem.rangeStart && randomInt < rangeItem.rangeEnd) {
                return rangeItem.coins;
            }
        }
        return 0;
    }

    public boolean pause() {
        ReaderUtils.logInfo("ReadTimer", "pause: ........");
        // Cancels the pending tick but keeps the cycle count, so a later resume continues the same
        // cycle.
        tickHandler.removeCallbacksAndMessages(null);
        running = false;
        return true;
    }

    public boolean resume() {
        // An already running timer returns true without scheduling a second chain. Otherwise the
        // idle clock restarts and the first tick comes one interval later.
        if (running) {
            return true;
        }
        if (intervalSeconds <= 0) {
            ReaderUtils.logInfo("ReadTimer", "ReadTimer wrong mTimeInterval=" + intervalSeconds);
            return false;
        }
        lastActiveTime = new Date().getTime();
        // 每隔N*1000 ms执行方法
        tickHandler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
        running = true;
        return true;
    }

    public void stop() {
        ReaderUtils.logInfo("ReadTimer", "stop: ........");
        // Unlike pause, stop resets the cycle count and saves the coin record.
        secondsCounter = 0;
        running = false;
        //去除所有回调和消息
        tickHandler.removeCallbacksAndMessages(null);
        SpeechPrefs.saveReadTimerCoins(context, coinsRecord);
    }

    public void heartbeat() {
        ReaderUtils.logInfo("ReadTimer", "heartbeat: ........");
        lastActiveTime = new Date().getTime();
        // Any user activity resumes a paused tick schedule and keeps the cycle progress.
        resume();
    }

    public boolean restart(boolean sendTimes) {
        // With sendTimes the cycle starts over; without it, progress is kept. Clearing running
        // first makes resume schedule a fresh chain even when the timer was already running.
        if (sendTimes) {
            secondsCounter = 0;
        }
        running = false;
        //去除所有回调和消息
        tickHandler.removeCallbacksAndMessages(null);
        return resume();
    }

    /**
     * Holds a coin amount with its weight range [rangeStart, rangeEnd) inside the running total
     * built by chooseCoins.
     */
    static class CoinsRange {
        public int coins;
        public int rangeStart;
        public int rangeEnd;

        CoinsRange(int _coins, int start, int end) {
            coins = _coins;
            rangeStart = start;
            rangeEnd = end;
        }
    }

    public interface ReadTimerListener {
        // 是否绑定用户,未绑定不实现
        boolean isUserBind();

        // 更新进度(0-100)
        void onTick(int progress, int coins);

        // 选择开始后调用
        void onStart();

        // 结束后调用
        void onFinish();
    }
}
