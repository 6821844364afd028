/*
 * A horizontally scrolling strip of radio buttons built from a condition bean. setItems inflates
 * one button per list entry into the RadioGroup, using the entry's index as its id. Each newly
 * checked button reports the bean key, entry, index, on-screen x and width to the listener. The
 * context must be an Activity, because buttons are inflated through the Activity's inflater.
 */
package com.evveza.adreader.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultConditionDataBean;
import com.evveza.adreader.util.ReaderUtils;

import java.util.Objects;

public class FiltrationHorizontalScrollView extends LinearLayout {
    private Context context;
    private HorizontalScrollView scrollView;
    private RadioGroup radioGroup;

    public FiltrationHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        inflater.inflate(R.layout.module_filt_horizontal_scrollview, this);
        scrollView = findViewById(R.id.filt_horizontal_scrollview);
        radioGroup = findViewById(R.id.filt_horizontal_scrollview_group);
    }

    public void scrollToArrow(int direction) {
        // Delegates to HorizontalScrollView.arrowScroll with a View focus direction constant.
        scrollView.arrowScroll(direction);
    }


    /**
     * defSelect is matched against list indexes, so a value outside 0..size−1 leaves every button
     * unchecked.
     */
    public void setItems(final BookVaultConditionDataBean bean, int defSelect, final OnFiltrationSelectListener listener) {
        int space = ReaderUtils.dp2px(context, 5.0F);
        int edge = ReaderUtils.dp2px(context, 20.0F);

        int max = bean.getList().size();
        int count = 0;
        for (final BookVaultConditionDataBean.ListBean listBean : bean.getList()) {
            final RadioButton radioButton = (RadioButton) ((Activity) context).getLayoutInflater().inflate(R.layout.module_filt_radio_button, null);
            radioButton.setText(listBean.getName());
            // Ids equal positions, so the RadioGroup's checked id is the entry index.
            radioButton.setId(count);
            if (count == defSelect) {
                radioButton.setChecked(true);
            }
            final int finalCount = count;
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The button the group unchecks also fires this callback. Only the newly checked
                // one reports.
                if (buttonView.isChecked()) {
                    int[] location = new int[2];
                    buttonView.getLocationOnScreen(location);
                    listener.onSelect(bean.getKey(), listBean, finalCount, location[0], buttonView.getWidth());
                }
            });
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every button gets 5 dp on both sides. The first gets a 20 dp start margin and the
            // last a 20 dp end margin. With a single entry only the start edge widens, because the
            // first branch wins.
            params.setMargins(space, 0, space, 0);
            count++;
            if (count == 1) {
                params.setMarginStart(edge);
            } else if (count == max) {
                params.setMarginEnd(edge);
            }
            radioGroup.addView(radioButton, params);
        }
    }

    public interface OnFiltrationSelectListener {
        void onSelect(String key, BookVaultConditionDataBean.ListBean bean, int position, float buttonX, int buttonWidth);
    }

}
