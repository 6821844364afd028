package com.evrovan.feedads.error;

import android.text.TextUtils;

import com.evrovan.feedads.data.AdSdkInfo;
import com.evrovan.feedads.data.entity.LogEntity;
import com.evrovan.feedads.data.loader.NetRequests;
import com.evrovan.feedads.data.loader.ResponseCallback;
import com.evrovan.feedads.data.loader.lifecycle.LifecycleListener;
import com.evrovan.feedads.util.DeviceUtil;
import com.evrovan.feedads.util.LogUtil;
import com.evrovan.feedads.util.ObjectStore;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class LogCache implements LifecycleListener {

    private static LogCache INSTANCE = new LogCache();
    private HashSet<LogEntity> pendingLogs = new HashSet<>();
    private String fileName = "CacheLog";

    private LogCache() {

    }

    @Override
    public void onStart() {
        loadFromDisk();
    }

    @Override
    public void onResume() {
        loadFromDisk();
    }

    @Override
    public void onStop() {

    }

    // Resends the logs cached on disk and then deletes the cache file
    private void loadFromDisk() {
        String filePath = AdSdkInfo.getAppContext().getFilesDir().getAbsolutePath() + "/SogouCache" + File.separator + fileName;
        //noinspection unchecked
        pendingLogs = (HashSet<LogEntity>) ObjectStore.readObject(filePath);
        if (pendingLogs == null) {
            return;
        }
        if (!DeviceUtil.isNetworkAvailable(AdSdkInfo.getAppContext())) {
            return;
        }
        for (Iterator<LogEntity> iterator = pendingLogs.iterator(); iterator.hasNext();) {
            LogEntity logEntity = iterator.next();
            save(logEntity, false);
            iterator.remove();
        }
        try {
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
            LogUtil.warn(e);
        }
    }

    public static LogCache getInstance() {
        return INSTANCE;
    }

    public void save(final LogEntity entity, final boolean saveOnFailure) {

        if (!TextUtils.isEmpty(entity.stack)) {
            entity.stack = entity.stack.replaceAll("\n", "\u0003").replaceAll("\t", "");
        }
        Map<String, String> params = new HashMap<>();
        AdSdkInfo.fillDeviceParams(params);
        //noinspection ConstantConditions
        params.put("ip", entity.ip == null ? "" : entity.ip);
        //noinspection ConstantConditions
        params.put("network", entity.network == null ? "" : entity.network);
        //noinspection ConstantConditions
        params.put("location", entity.location == null ? "" : entity.location);
        //noinspection ConstantConditions
        params.put("time", entity.time == null ? "" : entity.time);
        //noinspection ConstantConditions
        params.put("type", entity.type == null ? "" : entity.type);
        //noinspection ConstantConditions
        params.put("code", entity.code == null ? "" : entity.code);
        //noinspection ConstantConditions
        params.put("stack", entity.stack == null ? "" : entity.stack);

        if (!DeviceUtil.isNetworkAvailable(AdSdkInfo.getAppContext())) {
            if (pendingLogs == null) {
                pendingLogs = new HashSet<>();
            }
            pendingLogs.add(entity);
            String absolutePath = AdSdkInfo.getAppContext().getFilesDir().getAbsolutePath() + "/SogouCache";
            ObjectStore.saveObject(pendingLogs, absolutePath, fileName);
            return;
        }

        //noinspection unchecked
        NetRequests.postForm("http://log-collector.example/tracer/sdk", params, new ResponseCallback() {
            @Override
            public void onSuccess(String text) {
                if (pendingLogs == null) {
                    return;
                }
                pendingLogs.remove(entity);
            }

            @Override
            public void onFailure(Exception e) {
                if (!saveOnFailure) {
                    return;
                }
                if (pendingLogs == null) {
                    pendingLogs = new HashSet<>();
                }
                pendingLogs.add(entity);
                String absolutePath = AdSdkInfo.getAppContext().getFilesDir().getAbsolutePath() + "/SogouCache";
                ObjectStore.saveObject(pendingLogs, absolutePath, fileName);
            }
        });
    }
}
