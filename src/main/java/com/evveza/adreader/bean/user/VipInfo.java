/*
 * Read-only holder; a null end time means no membership of that kind, and a set date can be
 * compared with the current time to test expiry.
 */
package com.evveza.adreader.bean.user;

import java.util.Date;

/**
 * 会员信息：阅读会员与全站会员的到期时间（无则为 null），以及账号是否已绑定（1 = 已绑定）
 */
public class VipInfo {
    private Date readVipEndTime;
    private Date allVipEndTime;
    private int isBind;

    public Date getReadVipEndTime() {
        return readVipEndTime;
    }

    public Date getAllVipEndTime() {
        return allVipEndTime;
    }

    public int getIsBind() {
        return isBind;
    }
}
