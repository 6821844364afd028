/*
 * Names the two stored states of the upgrade red dot by reusing the visibility values, so the
 * stored strings match those constants exactly.
 */
package com.evveza.adreader.util;

/**
 * The stored states of the upgrade red dot on the personal tab (see
 * AppPrefs.getUpgradeDotState / AppPrefs.saveUpgradeDotState): on while a newer version waits,
 * off once the user handled the upgrade.
 */
public class NotchHolder {
    public static final String upgradeDotOn = VisibilityValues.show;
    public static final String upgradeDotOff = VisibilityValues.hide;
}
