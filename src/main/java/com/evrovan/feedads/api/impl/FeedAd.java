/*
 * Holds feed ad data and picks a template view from the template id of the first AdInfo, building
 * it on the first getSGFeedView call and reusing it afterwards. The listener is kept in a field,
 * so it reaches the view whether it is set before or after creation. The VideoOption is passed
 * only to the video template. destroy finishes the view only if one was built.
 */
package com.evrovan.feedads.api.impl;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGFeedAd;
import com.evrovan.feedads.api.opensdk.VideoOption;
import com.evrovan.feedads.api.view.GroupAdView;
import com.evrovan.feedads.api.view.ImageAdView;
import com.evrovan.feedads.api.view.SingleImageAdView;
import com.evrovan.feedads.api.view.VideoTemplateView;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

public class FeedAd implements SGFeedAd {
    private AdInteractionListener listener;
    private AdBaseView feedView;
    private AdInfoList adInfoList;
    private Context context;
    private VideoOption videoOption;

    public FeedAd(AdInfoList adInfoList, Context context, VideoOption videoOption) {
        this.adInfoList = adInfoList;
        this.context = context;
        this.videoOption = videoOption;
    }

    @Override
    public View getSGFeedView() {
        if (feedView == null) {
            //创建模版
            switch (adInfoList.getAdInfos().get(0).getTemplateid()) {
                case 101:
                case 201:
                    feedView = new ImageAdView(context);
                    break;
                case 105:
                case 205:
                    feedView = new VideoTemplateView(context, videoOption);
                    break;
                case 103:
                case 203:
                    feedView = new GroupAdView(context);
                    break;
                case 102:
                    feedView = new SingleImageAdView(context);
                    break;
                default:
                    // An unknown id returns null and leaves feedView null, so every later call
                    // runs the switch again and returns null again.
                    return null;
            }
            feedView.setSgAdBaseInteractionListener(listener);
            feedView.setAdData(adInfoList);
        }
        return feedView;
    }

    @Override
    public void setSGFeedInteractionListener(AdInteractionListener adInteractionListener) {
        this.listener = adInteractionListener;
        if (feedView != null) {
            feedView.setSgAdBaseInteractionListener(listener);
        }
    }

    @Override
    public void destroy() {
        if (feedView != null) {
            feedView.onFinish();
        }
    }
}
