/*
 * Custom panel for text-to-speech settings: five reading speeds, four voices and five sleep-timer
 * lengths. Each option is picked by tapping and marked by text colour, and speeds also by a tick
 * view. The constructor inflates the layout and wires the taps, but the setters do little until
 * bind supplies the book, the SpeechSynthesizer and a listener. bind then runs loadSettings, which
 * copies the synthesizer's speed and voice and SpeechService.sSpeechState into the highlights. A
 * tap goes through onClick to setSpeed or setVoice, which apply, save, notify and report, or to
 * setTimeLimit, which updates sSpeechState and the stored end time; each setter shows a toast and
 * stops early when the network is down.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.speech.SpeechService;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreaderwp.R;

import app.landevex.SpeechPrefs;
import lib.app.core.common.stats.StatsReporter;

public class SpeechSetView extends RelativeLayout implements View.OnClickListener {
    /**
     * Supplied by bind; while null, loadSettings and the three setters return before touching any
     * view, so the highlights stay as inflated.
     */
    private SpeechSynthesizer synthesizer;

    //语速设置
    private TextView speedOneText, speedTwoText, speedThreeText, speedFourText, speedFiveText;
    /**
     * Tick markers beside the five speed rows; setSpeed keeps exactly one visible for a known code
     * and leaves them as they are for any other.
     */
    private TextView firstSelected, secondSelected, thirdSelected, forthSelected, fifthSelected;
    /**
     * Last speed code as a string, as read from or written to the synthesizer's SPEED parameter;
     * only "25", "37", "50", "70" and "90" map to a row.
     */
    private String speed; //记录语速

    //音色设置
    private TextView magneticManText, fashionManText, kindWomanText, lovelyGirlText;
    /**
     * Last voice name; only x2_chaoge, x2_xiaohou, x_qianqian and x2_xiaofang map to a highlighted
     * option.
     */
    private String voiceName; //记录音色名称

    //定时设置
    private TextView timeNoLimitText, time15MinText, time30MinText, time60MinText, time90MinText;

    /**
     * Stored by the three-argument constructor before initViews runs, so the colour lookups in the
     * setters can use it; the two-argument constructor stores it again afterwards.
     */
    private Context context;

    /**
     * May be null; the stats reports are then skipped while settings are still applied.
     */
    private BookShelfItem bookItem;

    /**
     * Called after the user changes speed or voice, once the synthesizer already holds the new
     * value; timer changes do not call it.
     */
    public interface SettingChangeListener {
        void set();
    }

    /**
     * Called without a null check whenever a user change is saved, so bind must give a listener
     * before taps can reach setSpeed or setVoice with a synthesizer present.
     */
    private SettingChangeListener settingListener;

    /**
     * Delegates to the two-argument constructor, so instances created in code also inflate the
     * layout.
     */
    public SpeechSetView(Context context) {
        this(context, null);
    }

    /**
     * Chains to the three-argument constructor first, so context is set before initViews; then it
     * inflates speech_set into this view and wires the top and info areas to onClick.
     */
    public SpeechSetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.speech_set, this);
        // A tap on rl_top hides the whole panel; rl_info has no case in onClick, so its listener
        // only makes it clickable and a tap there has no effect.
        this.findViewById(R.id.rl_top).setOnClickListener(this);
        this.findViewById(R.id.rl_info).setOnClickListener(this);
        // initViews ends in loadSettings, which returns at once here because synthesizer is still
        // null.
        initViews();

        this.context = context;
    }

    /**
     * Only stores the context; inflation and view lookup happen in the two-argument constructor.
     */
    public SpeechSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        //语速设置
        RelativeLayout speedOneLayout = findViewById(R.id.rl_speed_one);
        // The row layouts take the taps while the inner texts and ticks show state, so the layouts
        // stay local and only the texts become fields.
        RelativeLayout speedTwoLayout = findViewById(R.id.rl_speed_two);
        RelativeLayout speedThreeLayout = findViewById(R.id.rl_speed_three);
        RelativeLayout speedFourLayout = findViewById(R.id.rl_speed_four);
        RelativeLayout speedFiveLayout = findViewById(R.id.rl_speed_five);
        speedOneText = findViewById(R.id.tv_speed_one);
        speedTwoText = findViewById(R.id.tv_speed_two);
        speedThreeText = findViewById(R.id.tv_speed_three);
        speedFourText = findViewById(R.id.tv_speed_four);
        speedFiveText = findViewById(R.id.tv_speed_five);
        firstSelected = findViewById(R.id.tv_first_selected);
        secondSelected = findViewById(R.id.tv_second_selected);
        thirdSelected = findViewById(R.id.tv_third_selected);
        forthSelected = findViewById(R.id.tv_forth_selected);
        fifthSelected = findViewById(R.id.tv_fifth_selected);

        //音色设置
        magneticManText = findViewById(R.id.tv_voice_magnetic_man);
        fashionManText = findViewById(R.id.tv_voice_fashion_man);
        kindWomanText = findViewById(R.id.tv_voice_kind_woman);
        lovelyGirlText = findViewById(R.id.tv_lovely_girl);

        //定时设置
        timeNoLimitText = findViewById(R.id.tv_time_no_limit);
        time15MinText = findViewById(R.id.tv_time_15_min);
        time30MinText = findViewById(R.id.tv_time_30_min);
        time60MinText = findViewById(R.id.tv_time_60_min);
        time90MinText = findViewById(R.id.tv_time_90_min);

        //语速设置
        speedOneLayout.setOnClickListener(this);
        speedTwoLayout.setOnClickListener(this);
        speedThreeLayout.setOnClickListener(this);
        speedFourLayout.setOnClickListener(this);
        speedFiveLayout.setOnClickListener(this);

        //音色设置
        magneticManText.setOnClickListener(this);
        fashionManText.setOnClickListener(this);
        kindWomanText.setOnClickListener(this);
        lovelyGirlText.setOnClickListener(this);

        //定时设置
        timeNoLimitText.setOnClickListener(this);
        time15MinText.setOnClickListener(this);
        time30MinText.setOnClickListener(this);
        time60MinText.setOnClickListener(this);
        time90MinText.setOnClickListener(this);

        loadSettings();
    }

    /**
     * Runs the setters with skipSave true, so speed and voice are only shown, not sent to the
     * synthesizer, saved, reported or passed to the listener.
     */
    private void loadSettings() {
        if (null == synthesizer) {
            return;
        }
        //磁性大叔 x2_chaoge
        //时尚男声 x2_xiaohou
        speed = synthesizer.getParameter(SpeechConstant.SPEED);
        voiceName = synthesizer.getParameter(SpeechConstant.VOICE_NAME);

        // Voice, then speed, then the timer from SpeechService.sSpeechState; each setter checks
        // the network on its own, so loading while offline shows the toast up to three times.
        setVoice(voiceName, true);
        setSpeed(speed, true);

        // 设置定时
        setTimeLimit(SpeechService.sSpeechState, true);
    }

    /**
     * Maps each tapped option to a fixed value: timer rows to 0, 15, 30, 60 or 90 minutes, speed
     * rows to the codes 25 to 90, voice texts to engine voice names; ids without a case do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time_no_limit:
                setTimeLimit(0, false);
                break;
            case R.id.tv_time_15_min:
                setTimeLimit(15, false);
                break;
            case R.id.tv_time_30_min:
                setTimeLimit(30, false);
                break;
            case R.id.tv_time_60_min:
                setTimeLimit(60, false);
                break;
            case R.id.tv_time_90_min:
                setTimeLimit(90, false);
                break;
            case R.id.rl_speed_one:
                setSpeed("25", false);
                break;
            case R.id.rl_speed_two:
                setSpeed("37", false);
                break;
            case R.id.rl_speed_three:
                setSpeed("50", false);
                break;
            case R.id.rl_speed_four:
                setSpeed("70", false);
                break;
            case R.id.rl_speed_five:
                setSpeed("90", false);
                break;
            case R.id.tv_voice_magnetic_man:
                setVoice("x2_chaoge", false);
                break;
            case R.id.tv_voice_fashion_man:
                setVoice("x2_xiaohou", false);
                break;
            case R.id.tv_voice_kind_woman:
                setVoice("x_qianqian", false);
                break;
            case R.id.tv_lovely_girl:
                setVoice("x2_xiaofang", false);
                break;
            case R.id.rl_top:
                this.setVisibility(GONE);
                break;
        }
    }

    /**
     * Updates the voice highlight and, unless skipSave, applies the voice to the synthesizer,
     * saves it to SpeechPrefs, calls the listener and reports a stats event of type 10 with the
     * voice name.
     */
    private void setVoice(String voice, Boolean skipSave) {
        // The network check comes before everything, so an offline tap changes nothing, not even
        // the highlight.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(getContext(), "无网络，请稍后重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (null == synthesizer) {
            return;
        }
        // Stored before the switch, so an unknown name is kept but leaves the previous highlight
        // in place.
        voiceName = voice;
        switch (voiceName) {
            case "x2_chaoge":
                magneticManText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                fashionManText.setTextColor(context.getResources().getColor(R.color.black999));
                kindWomanText.setTextColor(context.getResources().getColor(R.color.black999));
                lovelyGirlText.setTextColor(context.getResources().getColor(R.color.black999));
                break;
            case "x2_xiaohou":
                magneticManText.setTextColor(context.getResources().getColor(R.color.black999));
                fashionManText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                kindWomanText.setTextColor(context.getResources().getColor(R.color.black999));
                lovelyGirlText.setTextColor(context.getResources().getColor(R.color.black999));
                break;
            case "x_qianqian":
                magneticManText.setTextColor(context.getResources().getColor(R.color.black999));
                fashionManText.setTextColor(context.getResources().getColor(R.color.black999));
                kindWomanText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                lovelyGirlText.setTextColor(context.getResources().getColor(R.color.black999));
                break;
            case "x2_xiaofang":
                magneticManText.setTextColor(context.getResources().getColor(R.color.black999));
                fashionManText.setTextColor(context.getResources().getColor(R.color.black999));
                kindWomanText.setTextColor(context.getResources().getColor(R.color.black999));
                lovelyGirlText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                break;
        }
        // The synthesizer has the new voice before the listener is called.
        if (!skipSave) {
            synthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName);
            SpeechPrefs.saveVoiceName(getContext(), voiceName);
            settingListener.set();
            if (null != bookItem) {
                StatsReporter.reportBookEvent(getContext(), bookItem.getBookId(), bookItem.getBookType(), 10, "click", voiceName, bookItem.getSource());
            }
        }
    }

    /**
     * Sets the shared timer minutes and reports user picks as type 11; when online with a
     * synthesizer it also updates the stored end time and the highlight, with skipSave marking the
     * load path.
     */
    private void setTimeLimit(int minute, Boolean skipSave) {
        // Written first, so even an offline tap or a call before bind changes the minutes
        // SpeechService reads.
        SpeechService.sSpeechState = minute;

        // The report call also comes before the network check, so it runs for offline taps too.
        if (null != bookItem && !skipSave) {
            StatsReporter.reportBookEvent(getContext(), bookItem.getBookId(), bookItem.getBookType(), 11, "click", minute + "", bookItem.getSource());
        }

        if (!NetworkUtils.isConnected()) {
            Toast.makeText(getContext(), "无网络，请稍后重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (null == synthesizer) {
            return;
        }
        // On load, a timer that ReaderUtils no longer sees as active is cleared both in the store
        // and in sSpeechState, so later reads of sSpeechState see no limit.
        if (skipSave) {
            if (!ReaderUtils.isSpeechTimerActive(getContext())) {
                SpeechPrefs.saveSpeechEndTime(getContext(), 0L);
                SpeechService.sSpeechState = 0;
            }
        } else {
            if (minute > 0) {
                // End time in epoch milliseconds: 15 minutes gives now + 15 * 60 * 1000 = now +
                // 900000; the int product is at most 5400000 for 90 minutes before the long
                // addition.
                SpeechPrefs.saveSpeechEndTime(getContext(), System.currentTimeMillis() + (minute * 60 * 1000));
            } else {
                // Choosing "no limit" clears the stored end time, also that of a running timer.
                SpeechPrefs.saveSpeechEndTime(getContext(), 0L);
                SpeechService.sSpeechState = 0;
            }
        }

        // Uses the argument, not sSpeechState; a value other than the five options leaves the
        // highlight untouched.
        switch (minute) {
            case 0:
                timeNoLimitText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                time15MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time30MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time60MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time90MinText.setTextColor(context.getResources().getColor(R.color.black999));
                break;
            case 15:
                timeNoLimitText.setTextColor(context.getResources().getColor(R.color.black999));
                time15MinText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                time30MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time60MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time90MinText.setTextColor(context.getResources().getColor(R.color.black999));
                break;
            case 30:
                timeNoLimitText.setTextColor(context.getResources().getColor(R.color.black999));
                time15MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time30MinText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                time60MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time90MinText.setTextColor(context.getResources().getColor(R.color.black999));
                break;
            case 60:
                timeNoLimitText.setTextColor(context.getResources().getColor(R.color.black999));
                time15MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time30MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time60MinText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                time90MinText.setTextColor(context.getResources().getColor(R.color.black999));
                break;
            case 90:
                timeNoLimitText.setTextColor(context.getResources().getColor(R.color.black999));
                time15MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time30MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time60MinText.setTextColor(context.getResources().getColor(R.color.black999));
                time90MinText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                break;
        }
    }

    /**
     * Same shape as setVoice: network and synthesizer checks, the highlight, then, unless
     * skipSave, apply to the synthesizer, save, call the listener and report a stats event of type
     * 9 with the code.
     */
    private void setSpeed(String speedCode, boolean skipSave) {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(getContext(), "无网络，请稍后重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (null == synthesizer) {
            return;
        }

        // Stored before the switch, so an unmatched code is still kept.
        speed = speedCode;

        // Each case gives one text the topTextColor and the others black999, and shows only that
        // row's tick.
        switch (speedCode) {
            case "25":
                speedOneText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                speedTwoText.setTextColor(context.getResources().getColor(R.color.black999));
                speedThreeText.setTextColor(context.getResources().getColor(R.color.black999));
                speedFourText.setTextColor(context.getResources().getColor(R.color.black999));
                speedFiveText.setTextColor(context.getResources().getColor(R.color.black999));

                firstSelected.setVisibility(VISIBLE);
                secondSelected.setVisibility(GONE);
                thirdSelected.setVisibility(GONE);
                forthSelected.setVisibility(GONE);
                fifthSelected.setVisibility(GONE);
                break;
            case "37":
                speedOneText.setTextColor(context.getResources().getColor(R.color.black999));
                speedTwoText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                speedThreeText.setTextColor(context.getResources().getColor(R.color.black999));
                speedFourText.setTextColor(context.getResources().getColor(R.color.black999));
                speedFiveText.setTextColor(context.getResources().getColor(R.color.black999));

                firstSelected.setVisibility(GONE);
                secondSelected.setVisibility(VISIBLE);
                thirdSelected.setVisibility(GONE);
                forthSelected.setVisibility(GONE);
                fifthSelected.setVisibility(GONE);
                break;
            case "50":
                speedOneText.setTextColor(context.getResources().getColor(R.color.black999));
                speedTwoText.setTextColor(context.getResources().getColor(R.color.black999));
                speedThreeText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                speedFourText.setTextColor(context.getResources().getColor(R.color.black999));
                speedFiveText.setTextColor(context.getResources().getColor(R.color.black999));

                firstSelected.setVisibility(GONE);
                secondSelected.setVisibility(GONE);
                thirdSelected.setVisibility(VISIBLE);
                forthSelected.setVisibility(GONE);
                fifthSelected.setVisibility(GONE);
                break;
            case "70":
                speedOneText.setTextColor(context.getResources().getColor(R.color.black999));
                speedTwoText.setTextColor(context.getResources().getColor(R.color.black999));
                speedThreeText.setTextColor(context.getResources().getColor(R.color.black999));
                speedFourText.setTextColor(context.getResources().getColor(R.color.topTextColor));
                speedFiveText.setTextColor(context.getResources().getColor(R.color.black999));

                firstSelected.setVisibility(GONE);
                secondSelected.setVisibility(GONE);
                thirdSelected.setVisibility(GONE);
                forthSelected.setVisibility(VISIBLE);
                fifthSelected.setVisibility(GONE);
                break;
            case "90":
                speedOneText.setTextColor(context.getResources().getColor(R.color.black999));
                speedTwoText.setTextColor(context.getResources().getColor(R.color.black999));
                speedThreeText.setTextColor(context.getResources().getColor(R.color.black999));
                speedFourText.setTextColor(context.getResources().getColor(R.color.black999));
                speedFiveText.setTextColor(context.getResources().getColor(R.color.topTextColor));

                firstSelected.setVisibility(GONE);
                secondSelected.setVisibility(GONE);
                thirdSelected.setVisibility(GONE);
                forthSelected.setVisibility(GONE);
                fifthSelected.setVisibility(VISIBLE);
                break;
        }
        if (!skipSave) {
            synthesizer.setParameter(SpeechConstant.SPEED, speed);
            SpeechPrefs.saveSpeed(getContext(), speed);
            settingListener.set();
            if (null != bookItem) {
                StatsReporter.reportBookEvent(getContext(), bookItem.getBookId(), bookItem.getBookType(), 9, "click", speed, bookItem.getSource());
            }
        }
    }

    /**
     * Stores the book (nullable), synthesizer and listener, then loadSettings syncs the highlights
     * with the synthesizer and timer state; calling it again re-syncs.
     */
    public void bind(BookShelfItem bookItem, SpeechSynthesizer synthesizer, SettingChangeListener listener) {
        this.bookItem = bookItem;
        this.synthesizer = synthesizer;
        this.settingListener = listener;
        loadSettings();
    }
}
