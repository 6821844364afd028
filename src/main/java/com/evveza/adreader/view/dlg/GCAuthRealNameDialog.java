/*
 * Builds its UI in code on the shared GCCommonDialog card: two single-line inputs above a row of
 * two equal-width buttons. A valid submit passes the trimmed name and ID to onConfirm. The cancel
 * button and a system cancel both report onCancel. Neither button dismisses the dialog, so closing
 * it is up to the listener.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Asks for the real name and ID number an H5 page (game centre) needs; confirming with either
 * field empty only asks again.
 */
public class GCAuthRealNameDialog extends Dialog {

    public interface RealNameListener {
        void onConfirm(Dialog dialog, String name, String idNumber);

        void onCancel(Dialog dialog);
    }

    public GCAuthRealNameDialog(Context context, RealNameListener listener) {
        super(context);
        LinearLayout root = GCCommonDialog.card(context, "实名认证", 280);

        EditText nameInput = new EditText(context);
        nameInput.setHint("真实姓名");
        nameInput.setSingleLine(true);
        root.addView(nameInput);
        EditText idInput = new EditText(context);
        idInput.setHint("身份证号");
        idInput.setSingleLine(true);
        // A plain text input type, so letters can be typed as well as digits.
        idInput.setInputType(InputType.TYPE_CLASS_TEXT);
        root.addView(idInput);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button(context, "取消", 0xFF999999);
        // listener must not be null: both buttons and the cancel callback call it without a check.
        cancel.setOnClickListener(v -> listener.onCancel(this));
        TextView confirm = button(context, "提交", 0xFFE8554D);
        confirm.setOnClickListener(v -> {
            String name = nameInput.getText().toString().trim();
            String id = idInput.getText().toString().trim();
            // Trimming comes first, so a field holding only spaces counts as empty and only the
            // toast appears.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
                Toast.makeText(context, "请填写姓名和身份证号", Toast.LENGTH_SHORT).show();
                return;
            }
            listener.onConfirm(this, name, id);
        });
        // A width of 0 with weight 1 splits the row evenly between the two buttons, each 48 dp
        // high.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, GCCommonDialog.dp(context, 48), 1f));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, GCCommonDialog.dp(context, 48), 1f));
        root.addView(buttons);
        // A back press also reaches onCancel, so the listener can get onCancel without the cancel
        // button being tapped.
        setOnCancelListener(dialog -> listener.onCancel(this));

        GCCommonDialog.setCard(this, root);
    }

    private static TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
