/*
 * Checks for a newer APK, offers it in a dialog, downloads it into the cache and starts the system
 * installer. checkUpdate fetches the update info, and handleUpdateResponse, on the UI thread,
 * drops empty, incomplete or skipped updates, may prefetch the APK, then shows UpgradeFragment
 * with a DownloadCallback that drives the next steps. downloadApk reuses a cached APK of the
 * offered version or fetches the bytes on a worker thread, reporting to any
 * UpgradeProgressFragment. installApk chooses the install route by Android version; on 8.0 and
 * later without install permission it opens settings, parks the instance in a static field and
 * resumes from onActivityResult.
 */
package app.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.FileProvider;

import com.evveza.adreader.bean.app.AppUpdateInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.frament.UpgradeFragment;
import com.evveza.adreader.frament.UpgradeProgressFragment;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.FileUtils;
import com.evveza.adreader.view.dlg.SimpleToastDlg;

import ad.request.ConfigApi;
import ad.request.RequestManager;
import app.landevex.BookCoverCache;
import app.landevex.SpeechPrefs;

import java.io.File;

public class AppUpgrader {

    /** The upgrader whose APK waits for the user to allow installs from unknown sources. */
    private static AppUpgrader waitingInstall;

    /**
     * Set by handleUpdateResponse and read by DownloadCallback and ProgressCallback, so their
     * callbacks rely on a response having been handled first.
     */
    AppUpdateInfo updateInfo;
    /**
     * Written by installApk and read by launchInstaller, including the later launch from
     * onActivityResult.
     */
    private File apkFile;
    private UpgradeListener listener;

    public interface UpgradeListener {
        void onHandleUpgrade();
        void onCancelUpgrade();
    }

    private void handleUpdateResponse(Context context, Object data, boolean isTip) {
        // A null parse means no update: the user gets a toast only when they asked by hand, and
        // the listener is told of the cancel.
        updateInfo = (AppUpdateInfo) CommonUtils.parseJson(data, AppUpdateInfo.class);
        if (updateInfo == null) {
            if (isTip) {
                SimpleToastDlg.showToast(context, "已经是最新版本");
            }
            notifyCancel();
            return;
        }

        // Both URL and version are needed: the URL names the cache file and the version is
        // compared with the cached APK and the skipped version.
        if (DeviceInfo.isEmpty(updateInfo.getUrl()) || DeviceInfo.isEmpty(updateInfo.getApkVersion())) {
            if (isTip) {
                SimpleToastDlg.showToast(context, "已经是最新版本");
            }
            notifyCancel();
            return;
        }

        // A version the user skipped is not offered again by the automatic check; asking by hand
        // (isTip) still offers it, and a forced upgrade is always offered.
        if (!isTip && !updateInfo.isForceUpdate()
                && updateInfo.getApkVersion().equals(SpeechPrefs.getSkipVersion(context))) {
            notifyCancel();
            return;
        }

        // Prefetch with isJumpTo false so nothing installs yet. downloadApk returns true only for
        // a cached APK of this version; when it has to start a download it returns false, so the
        // first check starts the download in the background, cancels, and shows the dialog only on
        // a later check.
        if (updateInfo.getAutoDownload() == 1 && updateInfo.getWebDownload() == 0) {
            if (!downloadApk(context, false)) {
                notifyCancel();
                return;
            }
        }

        if (listener != null) {
            listener.onHandleUpgrade();
        }

        // Each feature name is followed by "\n\r", so features A and B give "A\n\rB\n\r"; an empty
        // or null list gives an empty description.
        StringBuilder builder = new StringBuilder();
        if (updateInfo.getList() != null && updateInfo.getList().size() > 0) {
            for (int i = 0; i < updateInfo.getList().size(); i++) {
                builder.append(((AppUpdateInfo.Feture) updateInfo.getList().get(i)).getName())
                        .append("\n\r");
            }
        }
        showUpgradeDialog(context, updateInfo.getTitle(), builder.toString());
    }

    public void checkUpdate(Context context, boolean isTip) {
        ConfigApi.getInstance().checkAppUpdate(context, (code, data) -> {
            // A failed check returns silently: no toast and no listener call.
            if (code != 0) {
                return;
            }
            ((Activity) context).runOnUiThread(() -> {
                try {
                    handleUpdateResponse(context, data, isTip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    final void showUpgradeDialog(Context context, String title, String desc) {
        // A new DownloadCallback keeps this title and description so ProgressCallback.onCancel can
        // reopen the same dialog.
        showUpgradeFragment(context, title, desc, updateInfo.isForceUpdate(), new DownloadCallback(this, context, title, desc));
    }

    public void setUpgradeListener(UpgradeListener listener) {
        this.listener = listener;
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancelUpgrade();
        }
    }

    private void showUpgradeFragment(Context context, String title, String desc, boolean isForceUpdate, UpgradeFragment.UpgradeListener l) {
        // With any other kind of context no dialog is shown.
        if (context instanceof FragmentActivity) {
            ReadSettingInfo info = SpeechPrefs.getReadSettings(context);
            boolean isNight = info == null ? false : info.isNight();
            UpgradeFragment fragment = UpgradeFragment.newInstance(title, desc, isForceUpdate, isNight);
            fragment.setUpgradeListener(l);
            fragment.show(((FragmentActivity) context).getSupportFragmentManager(), UpgradeFragment.tagKey);
        }
    }

    final boolean downloadApk(Context context, boolean isJumpTo) {
        try {

            // The file name comes from the URL, so the same URL always maps to the same file under
            // apk/ in the cache.
            String fileName = DeviceInfo.urlToFileName(updateInfo.getUrl()) + ".apk";
            File file = BookCoverCache.getCacheFile(context, "apk/" + fileName);
            if (file == null) {
                cancelProgress(context);
                return false;
            }
            // A cached file is reused only when its archive version equals the offered one;
            // offered "2.1" with a cached "2.0" falls through, deletes it and downloads again.
            if (file.exists() && updateInfo.getApkVersion() != null) {
                String version = DeviceInfo.getArchiveVersion(context, file.getAbsolutePath());
                if (updateInfo.getApkVersion().equals(version)) {
                    if (isJumpTo) {
                        installApk(context, file);
                    }
                    DebugLog.logDebugDefault("updateUpgradeProgressFinished");
                    // A cache hit also finishes any shown progress fragment, just as a completed
                    // download does.
                    finishProgress(context);
                    return true;
                }
            }
            // Removes a stale or partial APK before the new bytes are written.
            file.delete();

            // The method returns false right after starting this thread; the outcome reaches the
            // user only through finishProgress, cancelProgress or the installer.
            new Thread(() -> {
                Looper.prepare();
                DebugLog.logDebugDefault("start download apk");
                // The whole APK is held in memory; null bytes count as a failed download.
                byte[] bytes = (byte[]) RequestManager.getInstance().getClient().getClient()
                        .loadBytes(context, updateInfo.getUrl(), false);
                if (bytes == null) {
                    cancelProgress(context);
                    return;
                }

                FileUtils.writeBytes(file, bytes);

                DebugLog.logDebugDefault("apk downloaded");
                if (isJumpTo) {
                    installApk(context, file);
                }
                DebugLog.logDebugDefault("updateUpgradeProgressFinished");
                finishProgress(context);
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
            cancelProgress(context);
        }
        // Reached both on failure and when a download was started, so only a cache hit returns
        // true.
        return false;
    }

    private void cancelProgress(Context context) {
        // Does nothing unless the context is a FragmentActivity showing an UpgradeProgressFragment
        // under its tag.
        if (context instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            Fragment f = manager.findFragmentByTag(UpgradeProgressFragment.tag);
            if (f instanceof UpgradeProgressFragment) {
                ((UpgradeProgressFragment) f).cancelProgress();
            }
        }
    }

    private void finishProgress(Context context) {
        // Same lookup as cancelProgress, but asks the fragment to finish instead of cancel.
        if (context instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            Fragment f = manager.findFragmentByTag(UpgradeProgressFragment.tag);
            if (f instanceof UpgradeProgressFragment) {
                ((UpgradeProgressFragment) f).requestFinish();
            }
        }
    }

    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }

    void installApk(Context context, File file) {
        // Stored first so launchInstaller, now or after the settings screen, opens this file.
        setApkFile(file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Before Android 7 a file URI is accepted; from 7 the file is shared as a content URI from
        // the app's FileProvider with a read grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            context.startActivity(intent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, DeviceInfo.getAppPackage(context) + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else if (canInstallPackages(context)) {
            launchInstaller(context);
        } else {
            // Android 8.0+ 需先允许安装未知来源应用
            openUnknownSourcesSettings(context);
        }
    }

    /**
     * Reached only on the 8.0-and-later path, since waitingInstall is set nowhere else, so the API
     * 26 call is available.
     */
    private boolean canInstallPackages(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    private void openUnknownSourcesSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.setData(Uri.parse("package:" + DeviceInfo.getAppPackage(context)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The static field keeps this instance, and its apkFile, until a matching result arrives
        // with permission granted.
        waitingInstall = this;
        ((Activity) context).startActivityForResult(intent, 101);
    }

    /**
     * The user is back from the unknown-sources settings (request 101): the waiting APK's installer
     * starts once installs are allowed.
     */
    public static void onActivityResult(Activity activity, int requestCode) {
        // The field is cleared before launching so a later result cannot start a second install;
        // if permission is still missing it stays set for the next return.
        AppUpgrader upgrader = waitingInstall;
        if (requestCode == 101 && upgrader != null && upgrader.canInstallPackages(activity)) {
            waitingInstall = null;
            upgrader.launchInstaller(activity);
        }
    }

    public void launchInstaller(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // apkFile must already be set by installApk; any failure building or starting the
            // intent is only printed.
            Uri uri = FileProvider.getUriForFile(context, DeviceInfo.getAppPackage(context) + ".fileprovider", apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
