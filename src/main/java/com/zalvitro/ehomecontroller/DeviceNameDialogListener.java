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
        String name = activity.currentScene.inputField.getText().toString();
        // An empty name is ignored, so the dialog closes without renaming.
        if (name.length() > 0) {
            int resId = activity.currentScene.getSelectedViewId();
            byte code = MainActivity.getDeviceCode(resId);
            // The on-screen label and state change only when the device accepts the new name.
            if (activity.currentScene.getDevice().setDeviceName(code, name)) {
                View view = activity.contentView.findViewById(resId);
                if (view != null) {
                    // The selected view is either a TextView itself or a LinearLayout holding
                    // device_textview.
                    if (view instanceof TextView) {
                        ((TextView) view).setText(name);
                    } else {
                        ((TextView) ((LinearLayout) view).findViewById(R.id.device_textview)).setText(name);
                    }
                }
                activity.currentScene.setState(4);
            }
        }
    }
}
