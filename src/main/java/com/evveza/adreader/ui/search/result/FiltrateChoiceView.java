/*
 * Shows one filter block as a title and a three-column grid of checkable options, and tracks which
 * options the user picks. bindData builds one CheckedTextView per choice, in list order. Each
 * click handler enforces single choice or the maxSelect cap, logs the click, then recolours every
 * option through refreshTextColors. reset clears the picks, and getChoiceMap turns the checked
 * options into one key/value pair, relying on child order matching the choice list.
 */
package com.evveza.adreader.ui.search.result;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.umeng.umzid.pro.BiEventRecorder;
import com.umeng.umzid.pro.SearchCondition;
import com.evveza.adreader.R;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.util.DensityUtil;

import java.util.HashMap;

public class FiltrateChoiceView extends LinearLayout {
    /**
     * Taken from the bound block. A value of 1 or less means single-choice mode; larger values cap
     * how many options may be checked at once.
     */
    private int maxSelect = 1;
    private TextView titleView;
    private ViewGroup choiceGroup;
    private SearchCondition.FilterBlock filtrateData;

    public FiltrateChoiceView(Context context) {
        this(context, null);
    }

    public FiltrateChoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_filtrate_choice_view_group, this);
        // Consume clicks so they don't reach the views underneath
        setOnClickListener(v -> {

        });
        titleView = findViewById(R.id.filtrate_choice_title);
        choiceGroup = findViewById(R.id.filtrate_choice_group);
    }

    /**
     * Counts the checked children against maxSelect: with maxSelect 3 and three checked it returns
     * false. Single-choice mode always returns true, because a click there replaces the pick
     * instead of adding one.
     */
    private boolean canSelectMore() {
        if (maxSelect <= 1) {
            return true;
        }
        int count = choiceGroup.getChildCount();
        int selectedCount = 0;
        for (int i = 0; i < count; i++) {
            CheckedTextView itemTextView = (CheckedTextView) choiceGroup.getChildAt(i);
            if (itemTextView.isChecked()) {
                selectedCount++;
            }
        }
        if (selectedCount >= maxSelect) {
            return false;
        }
        return true;
    }

    private void clearChecked() {
        int count = choiceGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckedTextView itemTextView = (CheckedTextView) choiceGroup.getChildAt(i);
            itemTextView.setChecked(false);
        }
    }

    /**
     * Checked options turn white. Unchecked options get the normal grey while more picks are
     * allowed and a lighter grey once the cap is reached.
     */
    private void refreshTextColors() {
        boolean canSelectMore = canSelectMore();
        int count = choiceGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckedTextView itemTextView = (CheckedTextView) choiceGroup.getChildAt(i);
            if (!itemTextView.isChecked()) {
                if (canSelectMore) {
                    itemTextView.setTextColor(getResources().getColor(R.color.black666));
                } else {
                    itemTextView.setTextColor(getResources().getColor(R.color.color_C5C5C5));
                }
            } else {
                itemTextView.setTextColor(getResources().getColor(R.color.color_white));
            }
        }
    }

    public void bindData(SearchCondition.FilterBlock filtrateData) {
        this.maxSelect = filtrateData.b;
        this.filtrateData = filtrateData;
        titleView.setText(filtrateData.c);
        Context context = getContext();
        // Grid sizes in pixels, assuming dp2px scales by 3px per dp. On a 1080px-wide screen the
        // content is 1080 - 2*60 = 960 and items are 288 wide, so the gap is (960 - 864)/2 = 48,
        // giving column margins of 0, 336 and 672.
        int contentWidthReal = DensityUtil.getScreenWidth(context) - ReaderUtils.dp2px(context, 20) * 2;
        int itemWidth = ReaderUtils.dp2px(context, 96);
        int itemHeight = ReaderUtils.dp2px(context, 30);
        int itemIntervalY = ReaderUtils.dp2px(context, 15);
        int height = itemHeight + itemIntervalY;
        int itemIntervalX = (contentWidthReal - (itemWidth * 3)) / 2;
        int leftOffset = itemWidth + itemIntervalX;
        int leftOffset1 = (itemWidth * 2) + (itemIntervalX * 2);
        int topOffset = ReaderUtils.dp2px(context, 20);
        int i = 0;
        for (SearchCondition.FilterBlock.Choice item : filtrateData.d) {
            // The cast requires the view's context to be an Activity; any other context throws
            // ClassCastException here.
            CheckedTextView itemTextView = (CheckedTextView) ((Activity)context).getLayoutInflater().inflate(R.layout.search_filtrate_choice_textview, null);
            itemTextView.setText(item.b);
            itemTextView.setOnClickListener(v -> {
                boolean isChecked = itemTextView.isChecked();
                // Single choice clears everything and then flips this option's earlier state.
                // Tapping the picked option therefore leaves none picked, and tapping another
                // option moves the pick; the click is logged either way.
                if (maxSelect <= 1) {
                    clearChecked();
                    HashMap<String, String> singleValueParams = new HashMap<>();
                    singleValueParams.put("filterkey", this.filtrateData.a);
                    BiEventRecorder.getInstance().record("40-4-8", "click", BiEventRecorder.getInstance().itemParamsWith(item.a, "", singleValueParams));
                    itemTextView.setChecked(!isChecked);
                } else if (!isChecked) {
                    if (canSelectMore()) {
                        HashMap<String, String> multiParams = new HashMap<>();
                        multiParams.put("filterkey", this.filtrateData.a);
                        BiEventRecorder.getInstance().record("40-4-8", "click", BiEventRecorder.getInstance().itemParamsWith(item.a, "", multiParams));
                        itemTextView.setChecked(true);
                    }
                } else {
                    itemTextView.setChecked(false);
                }
                refreshTextColors();
            });
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            // Index i picks the column, and after the third column topOffset grows by one row
            // pitch (90 + 45 = 135px in the example). Items 0-2 therefore sit 60px from the top
            // and items 3-5 at 195px.
            if (i % 3 == 0) {
                layoutParams.setMargins(0, topOffset, 0, 0);
            } else if (i % 3 == 1) {
                layoutParams.setMargins(leftOffset, topOffset, 0, 0);
            } else if (i % 3 == 2) {
                layoutParams.setMargins(leftOffset1, topOffset, 0, 0);
                topOffset = topOffset + height;
            }
            i++;
            choiceGroup.addView(itemTextView, layoutParams);
        }
    }

    public void reset() {
        clearChecked();
        int count = choiceGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckedTextView itemTextView = (CheckedTextView) choiceGroup.getChildAt(i);
            itemTextView.setTextColor(getResources().getColor(R.color.black666));
        }
    }

    /**
     * Joins the value of each checked option with commas under the block's key: picks with values
     * x and z give {key: "x,z"} once the trailing comma is cut. With nothing checked the map is
     * empty, so the block adds no parameter.
     */
    public HashMap<String, String> getChoiceMap() {
        StringBuilder stringBuilder = new StringBuilder();
        int count = choiceGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckedTextView tv = (CheckedTextView) choiceGroup.getChildAt(i);
            if (tv.isChecked()) {
                // Index i addresses the choice list directly. This works because bindData adds
                // children in the same order as filtrateData.d.
                stringBuilder.append(filtrateData.d.get(i).c);
                stringBuilder.append(",");
            }
        }
        HashMap<String, String> choiceMap = new HashMap<>();
        if (stringBuilder.length() >= 1) {
            choiceMap.put(filtrateData.a, stringBuilder.toString().substring(0, stringBuilder.length() - 1));
        }
        return choiceMap;
    }
}
