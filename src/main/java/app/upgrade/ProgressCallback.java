/*
 * Drives the forced-upgrade progress dialog: showing it starts the download, a cancel shows a
 * timeout toast and reopens the upgrade dialog with the saved title and text, and dismissal
 * installs the cached APK and finishes the activity.
 */
package app.upgrade;

import android.app.Activity;
import android.widget.Toast;

import com.evveza.adreader.frament.UpgradeProgressFragment;
import com.evveza.adreader.util.DeviceInfo;

import app.landevex.BookCoverCache;

import java.io.File;

class ProgressCallback implements UpgradeProgressFragment.ProgressListener {
    final DownloadCallback downloadCallback;

    ProgressCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void onShow() {
        // isJumpTo is false because onDismiss starts the install.
        downloadCallback.appUpgrader.downloadApk(downloadCallback.context, false);
    }

    @Override
    public void onCancel() {
        Toast.makeText(downloadCallback.context, "下载超时，请重试。", Toast.LENGTH_LONG).show();
        downloadCallback.appUpgrader.showUpgradeDialog(downloadCallback.context, downloadCallback.title, downloadCallback.desc);
    }

    @Override
    public void onDismiss() {
        // Rebuilds the same cache path as downloadApk, so the two must stay in step.
        String fileName = DeviceInfo.urlToFileName(downloadCallback.appUpgrader.updateInfo.getUrl()) + ".apk";
        File file = BookCoverCache.getCacheFile(downloadCallback.context, "apk/" + fileName);
        downloadCallback.appUpgrader.installApk(downloadCallback.context, file);
        ((Activity) downloadCallback.context).finish();
    }
}
