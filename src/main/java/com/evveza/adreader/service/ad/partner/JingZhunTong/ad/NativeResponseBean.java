/*
 * Gson model of the exchange's bid response. seatbid holds the bids, each bid's adm holds the ad
 * items, and each item carries the creative, its landing links and its tracking URLs.
 * JDNativeAdManager reads only the first item of the first bid and passes that ItemsBean around as
 * the ad.
 */
package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NativeResponseBean {

    @SerializedName(value = "id")
    public String id;
    @SerializedName(value = "bidid")
    public String bidid;
    @SerializedName(value = "seatbid")
    public SeatbidBean seatbid;

    /**
     * In the mapped JSON, seatbid is a single object rather than an array, while bid inside it is
     * a list.
     */
    public static class SeatbidBean {
        @SerializedName(value = "bid")
        public List<BidBean> bid;

        public static class BidBean {
            @SerializedName(value = "id")
            public String id;
            @SerializedName(value = "adid")
            public String adid;
            @SerializedName(value = "price")
            public double price;
            @SerializedName(value = "adm")
            public AdmBean adm;
            @SerializedName(value = "ad_type")
            public String adType;
            @SerializedName(value = "impid")
            public String impid;

            public static class AdmBean {
                @SerializedName(value = "items")
                public List<ItemsBean> items;

                public static class ItemsBean {
                    @SerializedName(value = "title")
                    public String title;

                    @SerializedName(value = "desc")
                    public String desc;

                    @SerializedName(value = "img")
                    public String img;

                    @SerializedName(value = "id")
                    public String id;

                    /**
                     * Web landing page, used when there is no deep link or opening the deep link
                     * fails.
                     */
                    @SerializedName(value = "click_url")
                    public String clickUrl;

                    /**
                     * Deep link that is tried first when a jump item is clicked.
                     */
                    @SerializedName(value = "dpl_url")
                    public String dplUrl;

                    @SerializedName(value = "download_url")
                    public String downloadUrl;

                    @SerializedName(value = "exposal_url")
                    public String exposalUrl;

                    /**
                     * Exposure trackers fired by adShow; click_monitor_urls below are fired on
                     * every accepted click.
                     */
                    @SerializedName(value = "exposal_urls")
                    public List<String> exposalUrls;

                    @SerializedName(value = "click_monitor_urls")
                    public List<String> clickMonitorUrls;

                    /**
                     * Compared with the constants "1" and "2" in JDNativeAdManager; other values
                     * make clicks do nothing beyond tracking.
                     */
                    @SerializedName(value = "media_style")
                    public String mediaStyle;  // 物料类型, 1：jump,2:download
                }
            }
        }
    }
}
