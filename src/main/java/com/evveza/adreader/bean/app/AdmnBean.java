/*
 * Groups device, network, app and memory details into four nested beans, each reached through a
 * plain getter and setter on the outer object. The class fills in nothing itself: every section
 * starts null and every nested field starts null, or false for the memory flag, until a caller
 * sets it. No method checks, copies or converts a value; setters store exactly what they are given
 * and getters return the same reference. Fields carry no SerializedName annotations, so any JSON
 * mapping relies on the field names as written.
 */
package com.evveza.adreader.bean.app;

public class AdmnBean {

    /**
     * Each of the four sections stays null until its setter runs, so readers must check before
     * dereferencing a section.
     */
    private DeviceBean device;
    private NetBean net;
    private AppBean app;
    private MemoryBean memory;

    public AppBean getApp() {
        return app;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public MemoryBean getMemory() {
        return memory;
    }

    public NetBean getNet() {
        return net;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public void setMemory(MemoryBean memory) {
        this.memory = memory;
    }

    public void setNet(NetBean net) {
        this.net = net;
    }

    /**
     * Network details held as three strings; nothing here checks their format or fills them from
     * the device.
     */
    public static class NetBean {

        private String op;
        private String uip;
        private String state;

        public String getOp() {
            return op;
        }

        public String getState() {
            return state;
        }

        public String getUip() {
            return uip;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setUip(String uip) {
            this.uip = uip;
        }
    }

    /**
     * Memory totals are kept as strings, so any arithmetic needs parsing by the caller; low is a
     * plain boolean that defaults to false.
     */
    public static class MemoryBean {

        private String total;
        private String free;
        private boolean low;

        public String getFree() {
            return free;
        }

        public String getTotal() {
            return total;
        }

        public boolean isLow() {
            return low;
        }

        public void setFree(String free) {
            this.free = free;
        }

        public void setLow(boolean low) {
            this.low = low;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }

    /**
     * Device identifiers, all strings and all null until set; several of them may stay null when
     * the value is not available, so callers should not assume every field is present.
     */
    public static class DeviceBean {

        private String dId;
        private String uId;
        private String brand;
        private String model;
        private String imei;
        private String version;
        private String oaid;
        private String aId;

        /**
         * Accessor names capitalize the letter after the first, as getAId for aId, getDId for dId
         * and getUId for uId; keep that pairing when renaming.
         */
        public String getAId() {
            return aId;
        }

        public String getBrand() {
            return brand;
        }

        public String getDId() {
            return dId;
        }

        public String getImei() {
            return imei;
        }

        public String getModel() {
            return model;
        }

        public String getOaid() {
            return oaid;
        }

        public String getUId() {
            return uId;
        }

        public String getVersion() {
            return version;
        }

        public void setAId(String aId) {
            this.aId = aId;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setDId(String dId) {
            this.dId = dId;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        public void setUId(String uId) {
            this.uId = uId;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * App identity as three strings: package name, version and channel, all null until set.
     */
    public static class AppBean {

        private String pkgName;
        private String version;
        private String channel;

        public String getChannel() {
            return channel;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getVersion() {
            return version;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
