/*
 * Global uncaught-exception hook that records crashes involving the SDK before handing them on.
 * install must run first, since it keeps the previous default handler and the application context.
 * On a crash the stack text is tested by isPatchCrash, then by isSdkStack. A match is turned into
 * a LogEntity and given to LogCache to send or store, and patch crashes are also counted in
 * StatsManager. The crash then goes to the previous handler, or the process is killed.
 */
package com.evrovan.feedads.error;

import android.content.Context;

import com.evrovan.feedads.data.AdSdkInfo;
import com.evrovan.feedads.data.entity.LogEntity;
import com.evrovan.feedads.stats.StatsManager;
import com.evrovan.feedads.util.DeviceUtil;
import com.evrovan.feedads.util.LogUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;


    private boolean isPatchCrash(String stack, Throwable e) {
        String message = e.getMessage();
        if (message != null && message.contains("pre-verified")) {
            return true;
        }

        if (stack == null) {
            return false;
        }
        // printStackTrace writes each frame as a newline, a tab and "at ...". Splitting on
        // newline-tab therefore leaves each frame line starting with "at ", and the first piece is
        // the exception header.
        String[] lines = stack.split("\n\t");

        for (String line : lines) {
            if (line.contains(File.separator + "app_sg_patch" + File.separator + "patch_dex_")) {
                return true;
            }
        }

        return false;
    }

    private LogEntity buildLogEntity(String stack, Throwable e) {
        LogEntity logEntity = new LogEntity();
        logEntity.ip = DeviceUtil.getIp(context);
        logEntity.network = DeviceUtil.getNetworkType(context) + "";
        logEntity.location = DeviceUtil.getLocation(context);
        logEntity.time = System.currentTimeMillis() + "";
        // Keeps the text before the first colon of toString, usually the class name:
        // "java.lang.IllegalStateException: bad" gives "java.lang.IllegalStateException".
        logEntity.type = e.toString().split(":")[0];
        logEntity.code = 101 + "";
        logEntity.stack = stack;
        return logEntity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Reporting errors are swallowed so that the crash still reaches the previous handler
        // below.
        try {
            String stack = stackTraceOf(e);
            if (isPatchCrash(stack, e)) {
                StatsManager.getInstance().onPatchCrash(AdSdkInfo.getAppContext());
                reportCrash(stack, e);
            } else if (isSdkStack(stack)) {
                reportCrash(stack, e);
            }
        } catch (Exception e1) {
            LogUtil.error(e1);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void install(Context context) {
        // Reading the current handler before replacing it lets uncaughtException pass crashes on.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.context = context.getApplicationContext();

    }

    private void reportCrash(String stack, Throwable e) {
        LogEntity logEntity = buildLogEntity(stack, e);
        LogCache.getInstance().save(logEntity, true);
    }

    private String stackTraceOf(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    private boolean isSdkStack(String stack) {
        if (stack == null) {
            return false;
        }
        String[] lines = stack.split("\n\t");

        for (String line : lines) {
            if (line.startsWith("at com.evrovan.feedads")) {
                return true;
            }
        }
        return false;
    }
}
