/*
 * show packs the title and text into the fragment's arguments, and AlertFragment rebuilds its
 * dialog from them, so a dialog recreated by the framework shows the same texts.
 */
package com.umeng.umzid.pro;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows a plain alert (a title, a text and an OK button) as a dialog fragment of the given
 * fragment manager, e.g. the personal tab's note about push messages.
 */
public class AlertHelper {
    private static final String TAG = "ky_alert";
    private static final AlertHelper instance = new AlertHelper();

    private AlertHelper() {
    }

    public static AlertHelper getInstance() {
        return instance;
    }

    /**
     * Does nothing once the manager's state is saved, when a fragment can no longer be shown.
     */
    public void show(FragmentManager manager, String title, String content) {
        // Showing a fragment after the state is saved would throw IllegalStateException, so the
        // alert is dropped instead.
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        fragment.setArguments(args);
        fragment.show(manager, TAG);
    }

    /**
     * Public and static, as a fragment the framework recreates needs a public no-argument
     * constructor.
     */
    public static class AlertFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Bundle args = requireArguments();
            // The OK button has no listener, so a press only dismisses the dialog.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("content"))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
