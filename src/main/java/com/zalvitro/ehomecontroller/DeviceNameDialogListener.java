/*
 * Renames a device from dialog text on confirm. The selected index serves both as a view id and,
 * through getDeviceIndex, as the byte code under which the name is stored. Empty text is ignored.
 */
package com.zalvitro.ehomecontroller;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class DeviceNameDialogListener implements DialogInterface.OnClickListener {
    final SceneActivity activity;

    DeviceNameDialogListener(SceneActivity sceneActivity) {
        activity = sceneActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = activity.controller.editText.getText().toString();
        if (name.length() > 0) {
            int resId = activity.controller.getSelectedIndex();
            byte code = MainActivity.getDeviceIndex(resId);
            // A false result from setValueAt skips the label update and the save, so nothing
            // changes on screen or on disk.
            if (activity.controller.getCurrentParams().setValueAt(code, name)) {
                View view = activity.mainLayout.findViewById(resId);
                if (view != null) {
                    // A plain TextView shows the name directly; any other view is cast to a
                    // LinearLayout whose device_textview child holds the label.
                    if (view instanceof TextView) {
                        ((TextView) view).setText(name);
                    } else {
                        ((TextView) ((LinearLayout) view).findViewById(R.id.device_textview)).setText(name);
                    }
                }
                // Saves with a fixed state of 4 rather than the current flags.
                activity.controller.saveSettings(4);
            }
        }
    }
}
