/*
 * Lists two payment rows and a cancel row on the shared card. A tap reports PAY_ALIPAY or
 * PAY_WECHAT to onPay, and the cancel row or a system cancel reports onCancel. No row dismisses
 * the dialog itself.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks how to pay (Alipay or WeChat) for a payment an H5 page (game centre) starts.
 */
public class GCChoicePayDialog extends Dialog {
    /**
     * Codes passed as choice to PayChoiceListener.onPay; callers compare against these constants.
     */
    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WECHAT = 2;

    public interface PayChoiceListener {
        void onPay(Dialog dialog, int choice);

        void onCancel(Dialog dialog);
    }

    public GCChoicePayDialog(Context context, PayChoiceListener listener) {
        super(context);
        LinearLayout root = GCCommonDialog.card(context, "选择支付方式", 270);

        root.addView(option(context, "支付宝支付", v -> listener.onPay(this, PAY_ALIPAY)));
        root.addView(option(context, "微信支付", v -> listener.onPay(this, PAY_WECHAT)));
        TextView cancel = option(context, "取消", v -> listener.onCancel(this));
        cancel.setTextColor(0xFF999999);
        root.addView(cancel);
        // A back press reaches onCancel just as the cancel row does.
        setOnCancelListener(dialog -> listener.onCancel(this));

        GCCommonDialog.setCard(this, root);
    }

    private static TextView option(Context context, String text, android.view.View.OnClickListener click) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(0xFF333333);
        view.setGravity(Gravity.CENTER);
        // The 48 dp minimum height gives each row a touch target at least that tall.
        view.setMinHeight(GCCommonDialog.dp(context, 48));
        view.setOnClickListener(click);
        return view;
    }
}
