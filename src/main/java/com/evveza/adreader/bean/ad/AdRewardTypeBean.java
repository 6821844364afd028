package com.evveza.adreader.bean.ad;

import com.umeng.umzid.pro.zc;

public class AdRewardTypeBean {

    /**
     * Only the raw type number is kept; its meanings are not defined here.
     */
    @zc("type")
    public int type;
}
