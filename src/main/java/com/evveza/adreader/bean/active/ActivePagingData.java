package com.evveza.adreader.bean.active;

import com.umeng.umzid.pro.zc;

public class ActivePagingData {
    @zc("activeTime")
    public long activeTime;

    @zc("isReported")
    public boolean isReported = false;

    @zc("recordPageNum")
    public int recordPageNum;
}
