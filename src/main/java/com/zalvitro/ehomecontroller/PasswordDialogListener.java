/*
 * Accepts typed text as the new password only at exactly six characters. It then saves settings
 * with the current flags and refreshes the settings list. Any other length shows a warning
 * instead.
 */
package com.zalvitro.ehomecontroller;

import android.content.DialogInterface;

final class PasswordDialogListener implements DialogInterface.OnClickListener {
    final SceneActivity activity;

    PasswordDialogListener(SceneActivity sceneActivity) {
        activity = sceneActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        String code = activity.controller.editText.getText().toString();
        // Only the character count is checked, so any six characters pass, letters included.
        if (code.length() == 6) {
            // Re-entering the stored password leaves the state untouched and triggers no
            // refreshSettingList.
            if (activity.controller.password == null || !activity.controller.password.equals(code)) {
                activity.controller.password = code;
                int status = activity.controller.getFlags();
                // A state of 0 falls back to 4
                if (status == 0) {
                    status = 4;
                }
                activity.controller.saveSettings(status);
                activity.refreshSettingList();
                return;
            }
            return;
        }
        // The stored password and settings stay unchanged here.
        activity.showToast(R.string.warnning_password);
    }
}
