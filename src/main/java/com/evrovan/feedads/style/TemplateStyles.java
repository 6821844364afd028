/*
 * Maps a numeric template id to a StyleConfig filled with built-in layout defaults: image
 * placement and scale, title and description sizes, margins and colors, and button colors. Ids
 * that share a layout fall through to one case. Unknown ids return an untouched StyleConfig
 * holding only its own field defaults, never null.
 */
package com.evrovan.feedads.style;

import com.evrovan.feedads.data.entity.response.StyleConfig;

public class TemplateStyles {

    /**
     * A new object is built on every call, so callers may change the result without affecting
     * later calls.
     */
    public static StyleConfig getStyle(int templateId) {
        StyleConfig switchTemplateStyle = new StyleConfig();
        switch (templateId) {
            // This group is the only one that sets the feed_video_end fields; the other cases
            // leave them at StyleConfig's defaults.
            case 103:
            case 105:
            case 203:
            case 205:
                switchTemplateStyle.setImg_type(4);
                switchTemplateStyle.setImg_scale(0.56);
                switchTemplateStyle.setImg_left(17);
                switchTemplateStyle.setImg_top(10);
                switchTemplateStyle.setImg_right(17);
                switchTemplateStyle.setImg_bottom(6);
                switchTemplateStyle.setTitle_size(14);
                switchTemplateStyle.setTitle_left(17);
                switchTemplateStyle.setTitle_top(20);
                switchTemplateStyle.setTitle_right(17);
                switchTemplateStyle.setTitle_color(-14540254);
                switchTemplateStyle.setDes_color(-6710887);
                switchTemplateStyle.setDes_size(12);
                switchTemplateStyle.setDes_left(17);
                switchTemplateStyle.setButton_right(17);
                switchTemplateStyle.setButton_bottom(20);
                switchTemplateStyle.setButton_frame_color(-13860889);
                switchTemplateStyle.setButton_text_color(-13860889);
                switchTemplateStyle.setFeed_video_end_button_bg(-13860889);
                switchTemplateStyle.setFeed_video_end_button_text_color(-1);
                switchTemplateStyle.setFeed_video_end_button_top(15);
                switchTemplateStyle.setFeed_video_end_title_top(10);
                switchTemplateStyle.setFeed_video_end_title_color(-1);
                break;
            // Only 102 sets three_img_space and des_bottom, and its image scale is 0.65 where the
            // group above uses 0.56.
            case 102:
                switchTemplateStyle.setImg_left(17);
                switchTemplateStyle.setImg_top(10);
                switchTemplateStyle.setImg_right(17);
                switchTemplateStyle.setImg_bottom(10);
                switchTemplateStyle.setImg_scale(0.65);
                switchTemplateStyle.setThree_img_space(6);
                switchTemplateStyle.setTitle_color(-14540254);
                switchTemplateStyle.setTitle_size(14);
                switchTemplateStyle.setTitle_left(17);
                switchTemplateStyle.setTitle_top(20);
                switchTemplateStyle.setTitle_right(17);
                switchTemplateStyle.setDes_color(-6710887);
                switchTemplateStyle.setDes_size(12);
                switchTemplateStyle.setDes_left(17);
                switchTemplateStyle.setDes_bottom(20);
                switchTemplateStyle.setButton_frame_color(-13860889);
                switchTemplateStyle.setButton_text_color(-13860889);
                switchTemplateStyle.setButton_right(17);
                break;
            // These ids get no image or margin values at all, only a countdown of 5, the star
            // flag, description styling and button colors.
            case 111:
            case 112:
            case 118:
            case 211:
            case 212:
            case 218:
                switchTemplateStyle.setCountdown_num(5);
                switchTemplateStyle.setIs_show_star(1);
                switchTemplateStyle.setDes_size(16);
                switchTemplateStyle.setDes_color(-1);
                switchTemplateStyle.setButton_frame_color(-13860889);
                switchTemplateStyle.setButton_text_color(-13860889);
                break;
            // The only case that sets small_img_width and small_img_height, 110 by 72. Here
            // img_right is 11, against 17 in the other layouts.
            case 101:
            case 201:
                switchTemplateStyle.setImg_type(1);
                switchTemplateStyle.setSmall_img_width(110);
                switchTemplateStyle.setSmall_img_height(72);
                switchTemplateStyle.setImg_left(17);
                switchTemplateStyle.setImg_top(10);
                switchTemplateStyle.setImg_right(11);
                switchTemplateStyle.setImg_bottom(10);
                switchTemplateStyle.setTitle_color(-14540254);
                switchTemplateStyle.setTitle_size(14);
                switchTemplateStyle.setDes_color(-6710887);
                switchTemplateStyle.setDes_size(14);
                switchTemplateStyle.setButton_text_color(-13860889);
                switchTemplateStyle.setButton_frame_color(-13860889);
                switchTemplateStyle.setButton_right(17);
                switchTemplateStyle.setTitle_right(17);
                break;
            // Unlisted ids fall here and get the StyleConfig exactly as constructed.
            default:
                break;
        }
        return switchTemplateStyle;
    }
}
