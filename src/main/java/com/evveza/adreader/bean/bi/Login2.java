/*
 * Extends UserBase with screen, network and device strings plus site, book and other id values.
 * screen, carrier, net, brand, model, osv, std_model and std_brand are public and written
 * directly. siteId, bookId, bookName, umId, umUtdId and tdDeviceId are private and reached only
 * through plain getters and setters, which store and return the value unchanged.
 */
package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.UserBase;

public class Login2 extends UserBase {

    public String screen;
    public String carrier;//网络运营商： 中国移动、中国联通
    public String net;//网络类型：2、3、4 G，wifi
    public String brand;//品牌
    public String model;//型号
    public String osv;//系统版本
    private String siteId;//渠道号
    private String bookId;//书id
    private String bookName;//书name
    private String umId;
    private String umUtdId;
    private String tdDeviceId;
    /**
     * std_model and std_brand sit beside model and brand with no code linking them, so setting one
     * pair leaves the other pair as it was.
     */
    public String std_model;
    public String std_brand;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getSiteId() {
        return siteId;
    }


    public String getTdDeviceId() {
        return tdDeviceId;
    }

    public String getUmId() {
        return umId;
    }

    public String getUmUtdId() {
        return umUtdId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }


    public void setTdDeviceId(String tdDeviceId) {
        this.tdDeviceId = tdDeviceId;
    }

    public void setUmId(String umId) {
        this.umId = umId;
    }

    public void setUmUtdId(String umUtdId) {
        this.umUtdId = umUtdId;
    }
}
