package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

import com.umeng.umzid.pro.zc;

import java.util.List;

public class NativeResponseBean {

    @zc(value = "id")
    public String id;
    @zc(value = "bidid")
    public String bidid;
    @zc(value = "seatbid")
    public SeatbidBean seatbid;

    public static class SeatbidBean {
        @zc(value = "bid")
        public List<BidBean> bid;

        public static class BidBean {
            @zc(value = "id")
            public String id;
            @zc(value = "adid")
            public String adid;
            @zc(value = "price")
            public double price;
            @zc(value = "adm")
            public AdmBean adm;
            @zc(value = "ad_type")
            public String adType;
            @zc(value = "impid")
            public String impid;

            public static class AdmBean {
                @zc(value = "items")
                public List<ItemsBean> items;

                public static class ItemsBean {
                    @zc(value = "title")
                    public String title;

                    @zc(value = "desc")
                    public String desc;

                    @zc(value = "img")
                    public String img;

                    @zc(value = "id")
                    public String id;

                    @zc(value = "click_url")
                    public String clickUrl;

                    @zc(value = "dpl_url")
                    public String dplUrl;

                    @zc(value = "download_url")
                    public String downloadUrl;

                    @zc(value = "exposal_url")
                    public String exposalUrl;

                    @zc(value = "exposal_urls")
                    public List<String> exposalUrls;

                    @zc(value = "click_monitor_urls")
                    public List<String> clickMonitorUrls;

                    @zc(value = "media_style")
                    public String mediaStyle;  // 物料类型, 1：jump,2:download
                }
            }
        }
    }
}
