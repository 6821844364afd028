/*
 * Holds app-wide configuration: several nested config beans plus flags, numbers and link strings.
 * Some members are public and carry SerializedName annotations, others are private behind getters
 * and setters; Gson fills fields by reflection either way. The annotated names equal the field
 * names except urLs, which reads the JSON key "urls". The nested classes are passive holders, and
 * no method here computes, validates or defaults anything beyond the field initializers.
 */
package com.evveza.adreader.bean.app;

import com.umeng.umzid.pro.PersonalCenterBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppBasicInfo {

    private BenefitCfgBean benefitCfg;
    private RebootTabCfgBean rebootTabCfg;
    private CashRaffleCfgBean cashRaffleCfg;
    private DiagnosesCfgBean diagnosesCfg;
    /**
     * Public annotated fields are read and written directly, with no accessors, unlike the private
     * config beans above.
     */
    @SerializedName("bookRedPacket")
    public BookRedPacketBean bookRedPacket;
    @SerializedName("cashSignInCfg")
    public CashSignInCfgBean cashSignInCfg;
    @SerializedName("chestTask")
    public ChestTaskBean chestTask;

    @SerializedName("tabConfList")
    public List<TabConfListBean> tabConfList;
    @SerializedName("urls")
    public PersonalCenterBean.PageUrls urLs;

    /**
     * Primitive fields left out of the JSON keep Java defaults: false for the booleans and zero
     * for the ints.
     */
    private boolean isAdClosed;
    private int isShowGame;
    private String privacyDotKey;
    private boolean isOlder2Store;
    private int shelfStyle;
    /**
     * Starts at 1 rather than zero, and since the class has an implicit no-arg constructor, this
     * initializer runs, so a missing key leaves it at 1.
     */
    private int isShowDLPopup = 1;
    private int hotStartSplashTime;
    private int isShowBFTab;

    /**
     * Plain string with no annotation, so it maps from the JSON key "hyperLinkDot" by field name.
     */
    private String hyperLinkDot;

    /**
     * Chest task settings read straight from JSON keys of the same names; endTime is a long while
     * the other numbers are ints.
     */
    public static class ChestTaskBean {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("desc")
        public String desc;
        @SerializedName("interval")
        public int interval;
        @SerializedName("coins")
        public int coins;
        @SerializedName("endTime")
        public long endTime;
    }

    /**
     * One entry of tabConfList; tabConfList itself is null, not empty, when the JSON has no such
     * key.
     */
    public static class TabConfListBean {

        @SerializedName("description")
        public String description;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("type")
        public int type;
        @SerializedName("urlType")
        public int urlType;
        @SerializedName("jumpUrl")
        public String jumpUrl;
        @SerializedName("status")
        public int status;
        @SerializedName("jumpUrlId")
        public int jumpUrlId;
        @SerializedName("focusImageUrl")
        public String focusImageUrl;
    }

    /**
     * startDate and endDate stay as strings and bookIds is one string rather than a list, so any
     * date parsing or splitting falls to the caller.
     */
    public static class BookRedPacketBean {

        @SerializedName("taskTimes")
        public int taskTimes;
        @SerializedName("startDate")
        public String startDate;
        @SerializedName("displayName")
        public String displayName;
        @SerializedName("coins")
        public int coins;
        @SerializedName("popFrequency")
        public int popFrequency;
        @SerializedName("endDate")
        public String endDate;
        @SerializedName("id")
        public int id;
        @SerializedName("bookIds")
        public String bookIds;
    }

    /**
     * Position and id pair with plain accessors and zero defaults, so zero cannot be told apart
     * from a missing value.
     */
    public static class RebootTabCfgBean {

        private int id;
        private int position;

        public int getId() {
            return id;
        }

        public int getPosition() {
            return position;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public static class CashSignInCfgBean {

        @SerializedName("dialogUrl")
        public String dialogUrl;
    }

    /**
     * Times are held as strings, and condList is null when absent, so callers iterating it must
     * check first.
     */
    public static class CashRaffleCfgBean {

        private String activateTime;
        private int condType;
        private int drawnCnt;
        private String lastDrawTime;
        private int popFrequency;
        private int withdrawAcctStatus;
        private List<CondListBean> condList;

        public String getActivateTime() {
            return activateTime;
        }

        public int getCondType() {
            return condType;
        }

        public int getDrawnCnt() {
            return drawnCnt;
        }

        public String getLastDrawTime() {
            return lastDrawTime;
        }

        public int getPopFrequency() {
            return popFrequency;
        }

        public int getWithdrawAcctStatus() {
            return withdrawAcctStatus;
        }

        public List<CondListBean> getCondList() {
            return condList;
        }

        public void setActivateTime(String activateTime) {
            this.activateTime = activateTime;
        }

        public void setCondType(int condType) {
            this.condType = condType;
        }

        public void setDrawnCnt(int drawnCnt) {
            this.drawnCnt = drawnCnt;
        }

        public void setLastDrawTime(String lastDrawTime) {
            this.lastDrawTime = lastDrawTime;
        }

        public void setPopFrequency(int popFrequency) {
            this.popFrequency = popFrequency;
        }

        public void setWithdrawAcctStatus(int withdrawAcctStatus) {
            this.withdrawAcctStatus = withdrawAcctStatus;
        }

        public void setCondList(List<CondListBean> condList) {
            this.condList = condList;
        }

        /**
         * Condition entry of an id and an amount, both ints defaulting to zero.
         */
        public static class CondListBean {

            private int id;
            private int am;

            public int getAm() {
                return am;
            }

            public int getId() {
                return id;
            }

            public void setAm(int am) {
                this.am = am;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }

    /**
     * The flag field is spelled isEnabe, and its accessors follow that spelling as isIsEnabe and
     * setIsEnabe; ignoredBizCodes holds boxed Integers and may be null.
     */
    public static class DiagnosesCfgBean {

        private boolean isEnabe;
        private List<Integer> ignoredBizCodes;

        public List<Integer> getIgnoredBizCodes() {
            return ignoredBizCodes;
        }

        public boolean isIsEnabe() {
            return isEnabe;
        }

        public void setIgnoredBizCodes(List<Integer> ignoredBizCodes) {
            this.ignoredBizCodes = ignoredBizCodes;
        }

        public void setIsEnabe(boolean isEnabe) {
            this.isEnabe = isEnabe;
        }
    }

    /**
     * Cycle count and description, stored and returned unchanged.
     */
    public static class BenefitCfgBean {

        private int cycle;
        private String description;

        public int getCycle() {
            return cycle;
        }

        public String getDescription() {
            return description;
        }

        public void setCycle(int cycle) {
            this.cycle = cycle;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public BenefitCfgBean getBenefitCfg() {
        return benefitCfg;
    }

    public CashRaffleCfgBean getCashRaffleCfg() {
        return cashRaffleCfg;
    }

    public DiagnosesCfgBean getDiagnosesCfg() {
        return diagnosesCfg;
    }

    /**
     * Boolean getters prefix "is" to fields that already start with it, giving names such as
     * isIsAdClosed and isIsOlder2Store.
     */
    public boolean isIsAdClosed() {
        return isAdClosed;
    }

    public int getIsShowGame() {
        return isShowGame;
    }

    public String getPrivacyDotKey() {
        return privacyDotKey;
    }

    public boolean isIsOlder2Store() {
        return isOlder2Store;
    }

    public RebootTabCfgBean getRebootTabCfg() {
        return rebootTabCfg;
    }

    public int getShelfStyle() {
        return shelfStyle;
    }

    public int getIsShowDLPopup() {
        return isShowDLPopup;
    }

    public void setBenefitCfg(BenefitCfgBean benefitCfgBean) {
        this.benefitCfg = benefitCfgBean;
    }

    public void setRebootTabCfg(RebootTabCfgBean rebootTabCfg) {
        this.rebootTabCfg = rebootTabCfg;
    }

    public void setCashRaffleCfg(CashRaffleCfgBean cashRaffleCfg) {
        this.cashRaffleCfg = cashRaffleCfg;
    }

    public void setDiagnosesCfg(DiagnosesCfgBean diagnosesCfg) {
        this.diagnosesCfg = diagnosesCfg;
    }

    public void setIsAdClosed(boolean isAdClosed) {
        this.isAdClosed = isAdClosed;
    }

    public void setIsShowGame(int isShowGame) {
        this.isShowGame = isShowGame;
    }

    public void setPrivacyDotKey(String privacyDotKey) {
        this.privacyDotKey = privacyDotKey;
    }

    public void setShelfStyle(int shelfStyle) {
        this.shelfStyle = shelfStyle;
    }

    public void setIsOlder2Store(boolean isOlder2Store) {
        this.isOlder2Store = isOlder2Store;
    }


    /**
     * No range check; any int is stored, including values other than the default 1.
     */
    public void setIsShowDLPopup(int isShowDLPopup) {
        this.isShowDLPopup = isShowDLPopup;
    }

    public int getHotStartSplashTime() {
        return hotStartSplashTime;
    }

    public void setHotStartSplashTime(int hotStartSplashTime) {
        this.hotStartSplashTime = hotStartSplashTime;
    }

    public void setIsShowBFTab(int isShowBFTab) {
        this.isShowBFTab = isShowBFTab;
    }

    public int getIsShowBFTab() {
        return isShowBFTab;
    }

    public String getHyperLinkDot() {
        return hyperLinkDot;
    }

    public void setHyperLinkDot(String hyperLinkDot) {
        this.hyperLinkDot = hyperLinkDot;
    }

    /**
     * Package-private and unannotated, so code in the same package can write it directly, and Gson
     * maps it from the key "vipUrl".
     */
    String vipUrl;

    public String getVipUrl() {
        return vipUrl;
    }

    public void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }
}
