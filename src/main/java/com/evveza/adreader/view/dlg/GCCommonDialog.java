/*
 * Builds a white rounded card in code and shows it on a transparent window. The static helpers
 * card, setCard and dp are shared with the other GC dialogs in this package, which add their own
 * rows to the card before calling setCard.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message an H5 page (game centre, welfare) asks the app to show: title, text and one button.
 */
public class GCCommonDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm(Dialog dialog);
    }

    public GCCommonDialog(Context context, String title, String message, ConfirmListener listener) {
        super(context);
        LinearLayout root = card(context, title, 270);

        TextView messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(0xFF666666);
        messageView.setPadding(0, dp(context, 12), 0, dp(context, 12));
        messageView.setText(message);
        root.addView(messageView);

        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirm.setTextColor(0xFFE8554D);
        confirm.setGravity(Gravity.CENTER);
        confirm.setMinHeight(dp(context, 44));
        // Without a listener the button just closes the dialog; with one, closing is left to
        // onConfirm.
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this);
            } else {
                dismiss();
            }
        });
        root.addView(confirm);

        setCard(this, root);
    }

    /**
     * The white rounded card of the H5 pages' dialogs, minWidth dp wide at least, with the title on
     * top (none when empty).
     */
    static LinearLayout card(Context context, String title, int minWidth) {
        // The bottom padding is 8 dp against 20 dp on the other sides, leaving less room below the
        // last row.
        int padding = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(context, 8));
        // minWidth is in dp: at density 2.75, a minWidth of 270 becomes (int) (270 * 2.75) = 742
        // px.
        root.setMinimumWidth(dp(context, minWidth));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        root.setBackground(background);

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        // The title view is always added and only hidden when empty, so the title is always the
        // card's first child.
        titleView.setVisibility(TextUtils.isEmpty(title) ? TextView.GONE : TextView.VISIBLE);
        root.addView(titleView);
        return root;
    }

    /**
     * Shows the card as the dialog's content, on a see-through window.
     */
    static void setCard(Dialog dialog, LinearLayout root) {
        dialog.setContentView(root);
        // A transparent window background shows only the rounded card instead of the default
        // dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    static int dp(Context context, float value) {
        // applyDimension returns a float and the cast truncates: 1.5 dp at density 1.0 becomes 1
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
