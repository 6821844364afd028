/*
 * Exposes the parts of one self-rendered ad so the app can lay them out itself.
 * registerViewForInteraction then binds the app's views inside an SGSelfRenderingContainer, naming
 * which views count as clicks and which as creatives. Afterwards destroy releases the ad.
 */
package com.evrovan.feedads.api.opensdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.evrovan.feedads.api.listener.AdActionListener;
import com.evrovan.feedads.ChainSetter;

import java.util.List;

/**
 * 自渲染持有者数据对象
 */
@ChainSetter
public interface SGSelfRenderingData {

    /**
     * @return 获取广告标题
     */
    String getTitle();

    /**
     * 获取广告主信息
     */
    String getClient();

    /**
     * 获取logo
     */
    Bitmap getLogo(Context context);

    /**
     * 是否是下载类广告
     */
    boolean isDownLoadAd();

    /**
     * 获取模板id
     */
    int getTemplateId();

    /**
     * 获取视频View
     */
    View getVideoView();

    /**
     * 将自渲染视图绑定到容器，并注册点击与曝光回调
     */
    void registerViewForInteraction(SGSelfRenderingContainer view,
                                    List<View> clickViews,
                                    List<View> creativeViews,
                                    AdInteractionListener interactionListener);

    /**
     * Releases this ad once its views are no longer in use.
     */
    void destroy();

    @ChainSetter
    interface AdInteractionListener extends AdActionListener {
    }

    /**
     * Returns the ad's images as a string array.
     */
    String[] getImgList();
}
