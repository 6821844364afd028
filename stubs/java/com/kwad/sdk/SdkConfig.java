/* Stand-in for the Kuaishou ad SDK: loads no ad. */
package com.kwad.sdk;

public class SdkConfig {

    private final String appId;
    private final String appName;
    private final boolean showNotification;

    private SdkConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        showNotification = builder.showNotification;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean showNotification;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder showNotification(boolean show) {
            this.showNotification = show;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
