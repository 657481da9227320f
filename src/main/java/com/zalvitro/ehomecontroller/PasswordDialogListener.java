package com.zalvitro.ehomecontroller;

import android.content.DialogInterface;

final class PasswordDialogListener implements DialogInterface.OnClickListener {
    final SceneActivity activity;

    PasswordDialogListener(SceneActivity sceneActivity) {
        activity = sceneActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        String code = activity.currentScene.inputField.getText().toString();
        // Only exactly 6 characters are accepted; any other length shows a warning.
        if (code.length() == 6) {
            // Re-entering the stored password leaves the state untouched and triggers no
            // onSceneChanged.
            if (activity.currentScene.password == null || !activity.currentScene.password.equals(code)) {
                activity.currentScene.password = code;
                int status = activity.currentScene.getState();
                // A state of 0 falls back to 4
                if (status == 0) {
                    status = 4;
                }
                activity.currentScene.setState(status);
                activity.onSceneChanged();
                return;
            }
            return;
        }
        activity.showWarning(R.string.warnning_password);
    }
}
