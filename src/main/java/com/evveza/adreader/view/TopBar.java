/*
 * Header bar that inflates top_bar and exposes a title, left and right image buttons, a close
 * button and further action views. setup fills the title and buttons and gives all six clickable
 * views one listener, which has to tell them apart by view id. The setters can also be called on
 * their own later.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveza.adreaderwp.R;

public class TopBar extends LinearLayout {

    /**
     * Does not inflate top_bar, so the lookups in the other methods find nothing when only this
     * constructor ran.
     */
    public TopBar(Context context) {
        super(context);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.top_bar, this);
    }

    public void setup(String titleText, int leftImgId, int rightImgId, OnClickListener onClickListener) {
        // With a left button present the title gets CENTER_VERTICAL gravity, which has no
        // horizontal part, so the title sits at the start edge beside the button.
        if (leftImgId != 0) {
            ((TextView) findViewById(R.id.top_bar_title)).setGravity(Gravity.CENTER_VERTICAL);
        }

        setTitle(titleText);
        // A resource id of 0 hides the matching button instead of setting an image.
        setLeftButtonImageId(leftImgId);
        setRightButtonImageId(rightImgId);
        findViewById(R.id.top_bar_l_button).setOnClickListener(onClickListener);
        findViewById(R.id.top_bar_r_button).setOnClickListener(onClickListener);
        findViewById(R.id.top_bar_close_button).setOnClickListener(onClickListener);
        findViewById(R.id.top_bar_right_edittext).setOnClickListener(onClickListener);
        findViewById(R.id.iv_top_yun_bookshelf).setOnClickListener(onClickListener);
        findViewById(R.id.iv_top_game_center).setOnClickListener(onClickListener);
    }

    /**
     * setTextSize(float) takes scaled pixels, so 17 follows the user's font scale.
     */
    public void applyTitleStyle() {
        ((TextView) findViewById(R.id.top_bar_title)).setTextSize(17.0F);
        ((TextView) findViewById(R.id.top_bar_title)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public String getTitle() {
        return ((TextView) findViewById(R.id.top_bar_title)).getText().toString();
    }

    public void setLeftButtonImageId(int resId) {
        if (resId == 0) {
            findViewById(R.id.top_bar_l_button).setVisibility(View.GONE);
            return;
        }
        ((ImageView) findViewById(R.id.top_bar_l_button)).setImageResource(resId);
        findViewById(R.id.top_bar_l_button).setVisibility(View.VISIBLE);
    }

    public void setRightButtonImageId(int resId) {
        if (resId == 0) {
            findViewById(R.id.top_bar_r_button).setVisibility(View.GONE);
            return;
        }
        ((ImageView) findViewById(R.id.top_bar_r_button)).setImageResource(resId);
        findViewById(R.id.top_bar_r_button).setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.top_bar_title)).setText(title);
    }

    public void showCloseButton() {
        // Showing the close button also centres the title in both directions.
        findViewById(R.id.top_bar_close_button).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.top_bar_title)).setGravity(Gravity.CENTER);
    }
}
