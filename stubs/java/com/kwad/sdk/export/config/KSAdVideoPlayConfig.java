/* Stand-in for the Kuaishou ad SDK: loads no ad. */
package com.kwad.sdk.export.config;

public class KSAdVideoPlayConfig {

    private final boolean videoSoundEnable;

    private KSAdVideoPlayConfig(Builder builder) {
        videoSoundEnable = builder.videoSoundEnable;
    }

    public static class Builder {
        private boolean videoSoundEnable;

        public Builder setVideoSoundEnable(boolean enable) {
            videoSoundEnable = enable;
            return this;
        }

        public KSAdVideoPlayConfig build() {
            return new KSAdVideoPlayConfig(this);
        }
    }
}
