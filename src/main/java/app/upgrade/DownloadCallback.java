/*
 * Reacts to the buttons of the upgrade dialog for one AppUpgrader. Closing a forced upgrade
 * finishes the activity, while closing an optional one saves its version as skipped so the
 * automatic check stops offering it. Upgrading hands the URL to DeviceInfo.openUrl when
 * webDownload is 1; otherwise forced upgrades download through UpgradeProgressFragment with a
 * ProgressCallback, and optional ones call downloadApk directly with install on completion.
 * ProgressCallback reads the fields kept here.
 */
package app.upgrade;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.frament.UpgradeFragment;
import com.evveza.adreader.frament.UpgradeProgressFragment;
import com.evveza.adreader.util.DeviceInfo;

import app.landevex.SpeechPrefs;

class DownloadCallback implements UpgradeFragment.UpgradeListener {
    final Context context;
    final String title;
    final String desc;
    final AppUpgrader appUpgrader;

    DownloadCallback(AppUpgrader appUpgrader, Context context, String title, String desc) {
        this.appUpgrader = appUpgrader;
        this.context = context;
        this.title = title;
        this.desc = desc;
    }

    @Override
    public void onClose(boolean isForceUpdate) {
        if (isForceUpdate) {
            if (context instanceof FragmentActivity) {
                ((FragmentActivity) context).finish();
            }
        } else {
            // handleUpdateResponse compares this saved version on later automatic checks.
            SpeechPrefs.saveSkipVersion(context, appUpgrader.updateInfo.getApkVersion());
        }
    }

    @Override
    public void onUpgrade(boolean isForceUpdate) {
        if (isForceUpdate) {
            if (appUpgrader.updateInfo.getWebDownload() == 1) {
                DeviceInfo.openUrl(((Activity) context), appUpgrader.updateInfo.getUrl());
                // A finish value of 1 also ends the activity once the URL is opened.
                if (appUpgrader.updateInfo.getFinish() == 1) {
                    ((Activity) context).finish();
                }
            } else if (context instanceof FragmentActivity) {
                ReadSettingInfo setting = SpeechPrefs.getReadSettings(context);
                boolean isNight = setting == null ? false : setting.isNight();
                UpgradeProgressFragment fragment = UpgradeProgressFragment.newInstance(isNight);
                fragment.show(((FragmentActivity) context).getSupportFragmentManager(), UpgradeProgressFragment.tag);
                // ProgressCallback starts the download when the fragment reports it is shown, and
                // installs when it is dismissed.
                fragment.setProgressListener(new ProgressCallback(this));
            }
        } else {
            if (appUpgrader.updateInfo.getWebDownload() == 1) {
                DeviceInfo.openUrl(((Activity) context), appUpgrader.updateInfo.getUrl());
            } else {
                // isJumpTo true opens the installer when the download ends or a matching cached
                // APK exists; no progress fragment is shown on this path.
                appUpgrader.downloadApk(context, true);
            }
        }
    }
}
