/* Stand-in for the MagicIndicator library: a small working tab strip. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/** The mark under the selected title; implementations are Views laid over the titles. */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The title views, in order, in the same coordinates as the indicator. */
    void setTitleViews(List<View> titleViews);
}
