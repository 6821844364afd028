/*
 * Obtains the device OAID through MdidSdkHelper and passes it to an OaidCallback. fetchOaid starts
 * the SDK with this object as listener and logs the SDK's return code. The SDK later calls
 * OnSupport, which forwards a non-null OAID to the callback. A null supplier or a null OAID is
 * dropped silently, so the callback may never be called.
 */
package com.evveza.adreader.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidHelper implements IIdentifierListener  {

    private OaidCallback callback;

    public OaidHelper(OaidCallback cb) {
        callback = cb;
    }

    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        if (callback != null && oaid != null) {
            callback.onOaidReceived(oaid);
        }
    }

    public void fetchOaid(Context context) {
        long startTime = System.currentTimeMillis();
        // The SDK's return code is only logged; the OAID itself arrives later through OnSupport.
        int value = initSdk(context);
        long endTime = System.currentTimeMillis();
        DebugLog.logDebugWithTag(OaidHelper.class.getSimpleName(), "return value: " + String.valueOf(value));
    }

    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }
}
