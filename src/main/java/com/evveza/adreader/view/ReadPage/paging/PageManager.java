/*
 * Keeps one SuperUnlockCfg in a static volatile field, so a value set on any thread is seen by
 * later reads on other threads; until the first set, reads return null.
 */
package com.evveza.adreader.view.ReadPage.paging;

import com.evveza.adreader.bean.read.SuperUnlockCfg;

/**
 * The super-unlock settings the chapter downloads last received, shared by the paying views.
 */
public class PageManager {
    private static volatile SuperUnlockCfg superUnlockCfg;

    public static SuperUnlockCfg getSuperUnlockCfg() {
        return superUnlockCfg;
    }

    public static void setSuperUnlockCfg(SuperUnlockCfg cfg) {
        superUnlockCfg = cfg;
    }
}
