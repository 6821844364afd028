package com.evveza.adreader.activity.base;

import androidx.appcompat.app.AppCompatActivity;

import com.evveza.adreader.view.dlg.ProgressDlg;

/**
 * Base of the app's screens. It records itself as the current activity while resumed, so popups
 * raised from background work find the screen to show on, and owns the screen's loading dialog.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDlg progressDlg;

    @Override
    protected void onResume() {
        super.onResume();
        YYActivityManager.getInstance().setCurrentActivity(this);
    }

    /**
     * The loading dialog of this screen, made on first use.
     */
    public ProgressDlg progressDlg() {
        if (progressDlg == null) {
            progressDlg = new ProgressDlg(this);
        }
        return progressDlg;
    }

    @Override
    protected void onDestroy() {
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
        super.onDestroy();
    }
}
