/*
 * Asks the user to accept the user agreement and the privacy policy, with the two document names
 * in the message turned into tappable links. Agree and decline dismiss the dialog and report true
 * or false through UserAgreementListener. The links call onUserAgreementClick or
 * onPrivacyPolicyClick and leave the dialog open. show makes the dialog non-cancelable and taps
 * outside are ignored, so only the two buttons close it.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.evveza.adreader.util.DebugLog;
import com.evveza.adreaderwp.R;

/**
 * 确认框，消息框
 */
public class UserAgreementDialog extends Dialog {


    public UserAgreementDialog(Context context, final UserAgreementListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);
        TextView tvUserAgreement = this.findViewById(R.id.tv_user_agreement);
        //  设置空的点击监听
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onResult(false);
                }
            }
        });
        this.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onResult(true);
                }
            }
        });

        // The span offsets below are character indexes into visibleText, so any edit to the
        // sentence must move them: index 15 is the 《 before 用户协议, and 22 is the 《 before 隐私政策.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String visibleText = "欢迎使用墨页！您需要阅读并同意《用户协议》和《隐私政策》，方可使用墨页提供的阅读服务，是否同意？";
        builder.append(visibleText);
        //协议字体可点击
        ClickableSpan userAgreementSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                DebugLog.logDebugDefault("clickableSpan 用户协议");
                // Link taps only notify the listener; the dialog stays open.
                if (listener != null)
                    listener.onUserAgreementClick();
            }
        };
        ClickableSpan privacyPolicySpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                DebugLog.logDebugDefault("clickableSpan 隐私政策");
                if (listener != null)
                    listener.onPrivacyPolicyClick();
            }
        };
        // Each range gets its own span object, because setting the same span instance twice moves
        // it rather than applying it to both ranges.
        ForegroundColorSpan userAgreementForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ffef1818"));
        ForegroundColorSpan privacyPolicyForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ffef1818"));
        UnderlineSpan userAgreementUnderlineSpan = new UnderlineSpan();
        UnderlineSpan privacyPolicyUnderlineSpan = new UnderlineSpan();

        //设置字体可点击;如果是可点击字体的话，必须是从0开始计算的；
        builder.setSpan(userAgreementSpan, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The clickable ranges cover only the names inside the brackets, with the end index
        // excluded: 16 to 20 is 用户协议 and 23 to 27 is 隐私政策.
        builder.setSpan(privacyPolicySpan, 23, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置字体的颜色
        builder.setSpan(userAgreementForegroundColorSpan, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color ranges reach one character further on each side, so the 《》 brackets are red
        // too, while only the names respond to taps.
        builder.setSpan(privacyPolicyForegroundColorSpan, 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置下划线；如果是设置下划线的话，必须是从0开始计算的；
        builder.setSpan(userAgreementUnderlineSpan, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置下划线；如果是设置下划线的话，必须是从0开始计算的；
        builder.setSpan(privacyPolicyUnderlineSpan, 24, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight hides the background flash that LinkMovementMethod draws on a
        // tapped span.
        tvUserAgreement.setHighlightColor(Color.TRANSPARENT);
        tvUserAgreement.setText(builder);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        tvUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void show(Context context, final UserAgreementListener listener) {
        Dialog messageDialog = new UserAgreementDialog(context, listener);
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    protected int getLayoutId() {
        return R.layout.message_user_agreement_dlg;
    }

    public interface UserAgreementListener {
        void onResult(boolean result);

        void onUserAgreementClick();

        void onPrivacyPolicyClick();
    }
}
