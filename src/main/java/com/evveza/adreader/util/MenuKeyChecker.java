/*
 * Returns true only when the device has both a permanent menu key, as ViewConfiguration reports
 * it, and a back key, as KeyCharacterMap reports it. If either is missing, the result is false.
 */
package com.evveza.adreader.util;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class MenuKeyChecker {

    public static boolean hasPermanentMenuKey2(Context mContext) {
        boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);//hasBackKey==true表示带有物理按键

        if (hasMenuKey && hasBackKey) { //这样表示 既有Menu按键，有有back按键(也就是常说的物理按键)
            return true;
        }

        return false;
    }
}
