package com.umeng.umzid.pro;

/**
 * The device's identifiers sent with requests: the OAID, the device id, and installId, the id
 * made once for this installation.
 */
public class DeviceIds {
    public String oaid;
    public String deviceId;
    public String installId;
}
