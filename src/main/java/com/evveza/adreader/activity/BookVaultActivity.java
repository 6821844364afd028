/*
 * Hosts a single BookSelectedFragment built from three intent extras. On each resume it keeps a
 * night-mode mask and the navigation-bar color in step with the reading settings.
 * startBookVaultActivity writes the extras under the public key constants that onCreate reads
 * back.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.umzid.pro.AppPrefs;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.fragment.BookSelectedFragment;

public class BookVaultActivity extends BaseActivity {

    /**
     * CLASSIFY_ID carries categoryIdList, RANK_ID carries tagIdList and SOURCE carries showTitle,
     * both when writing the extras and when reading them.
     */
    public static final String CLASSIFY_ID = "classifyID";
    public static final String RANK_ID = "rankId";
    public static final String SOURCE = "source";
    private View maskView;

    /**
     * Setting the window navigation-bar color needs API 21; earlier versions keep the default
     * color.
     */
    private void setNavigationBarColorRes(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(colorId));
        }
    }

    public static void startBookVaultActivity(Activity activity, String categoryIdList, String tagIdList, String showTitle){
        Intent intent = new Intent(activity, BookVaultActivity.class);
        intent.putExtra(CLASSIFY_ID, categoryIdList);
        intent.putExtra(RANK_ID, tagIdList);
        intent.putExtra(SOURCE, showTitle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_vault);

        String categoryIdList = getIntent().getStringExtra(CLASSIFY_ID);
        String tagIdList = getIntent().getStringExtra(RANK_ID);
        String showTitle = getIntent().getStringExtra(SOURCE);

        maskView = findViewById(R.id.vault_act_list_mask);

        // The fragment is added only when the fragment manager has not already restored one under
        // the same tag, as it may on recreation from saved state.
        if (getSupportFragmentManager().findFragmentByTag(BookSelectedFragment.class.getName()) == null) {
            BookSelectedFragment fragment = BookSelectedFragment.newInstance(true, categoryIdList, tagIdList, showTitle);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.vault_act_group, fragment, BookSelectedFragment.class.getName());
            // commitAllowingStateLoss does not throw if state was already saved, but the add can
            // then be lost on restore.
            trans.commitAllowingStateLoss();
        }


        //沉浸式
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true)
                .autoDarkModeEnable(true).init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //  夜间模式变化
        ReadSettingInfo rsi = AppPrefs.getReadSettingInfo(this);
        // Checked on every resume so a night-mode switch made elsewhere shows on return. A missing
        // settings object counts as day mode.
        if (rsi != null && rsi.isNight()) {
            maskView.setVisibility(View.VISIBLE);
            setNavigationBarColorRes(R.color.maskNightColor);
        } else {
            maskView.setVisibility(View.GONE);
            setNavigationBarColorRes(R.color.tt_white);
        }
    }
}
