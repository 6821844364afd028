/*
 * Process-wide registry that maps string keys to video views. The holder class creates the single
 * instance on the first call to getInstance. getVideoViews returns the live, unsynchronized map,
 * which callers fill and read directly.
 */
package com.evrovan.feedads.common;

import com.evrovan.feedads.api.view.SogouVideoView;

import java.util.HashMap;
import java.util.Map;

public class VideoViewRegistry {
    private static class Holder{
        private static VideoViewRegistry instance = new VideoViewRegistry();
    }
    public static VideoViewRegistry getInstance() {
        return Holder.instance;
    }

    private Map<String ,SogouVideoView> videoViews = new HashMap<>();

    public Map<String, SogouVideoView> getVideoViews() {
        return videoViews;
    }

    private VideoViewRegistry() {

    }
}
