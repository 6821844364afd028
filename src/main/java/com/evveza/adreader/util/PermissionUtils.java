/*
 * Checks and requests the phone-state and external-storage runtime permissions. requestPermissions
 * asks for the missing ones under request code 1024, and isPermissionGranted reads results only
 * for that same code, so the two must keep matching numbers. Once SpeechPrefs reports three or
 * more earlier requests, requestPermissions stops asking and reports success.
 */
package com.evveza.adreader.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import app.landevex.SpeechPrefs;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    @TargetApi(23)
    public static boolean requestPermissions(Activity act) {
        // The count is only read here, never incremented. With a count of 3, for example, the
        // method returns true without checking any permission.
        int exist = SpeechPrefs.getPermissionRequestCount(act);
        if (exist >= 3) {
            return true;
        }

        List<String> list = new ArrayList<String>();
        if (act.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // True means both permissions are already granted. False means the system request dialog
        // was started, and the answer arrives in the activity's onRequestPermissionsResult.
        if (list.size() == 0) {
            return true;
        }

        String[] mlist = new String[list.size()];
        list.toArray(mlist);
        act.requestPermissions(mlist, 1024);
        return false;
    }

    @TargetApi(23)
    public static List<String> getMissingPermissions(Activity act) {
        // Runs the same two checks without requesting anything; an empty list means both
        // permissions are granted.
        List<String> list = new ArrayList<String>();

        if (act.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return list;
    }

    /**
     * Opens the system settings page for this app's details so the user can grant permissions by
     * hand.
     */
    public static void openAppSettings(Activity activity) {
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(settingsIntent);
    }

    /**
     * A null array counts as granted, and so does an empty one, because only a PERMISSION_DENIED
     * entry fails the check.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults == null) {
            return true;
        }

        for (int res : grantResults) {
            if (res == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only for request code 1024 with no denied entry in res; any other request code gives
     * false.
     */
    public static boolean isPermissionGranted(final Activity activity, int reqCode, String[] perm, int[] res) {
        if (reqCode == 1024) {
            return allGranted(res);
        }

        return false;
    }
}
