/*
 * Sets the server name from dialog text on confirm. Non-empty text that differs from the current
 * name replaces it, while empty text clears an existing name to null. Either change saves settings
 * with the current flags and refreshes the settings list. No change means no save.
 */
package com.zalvitro.ehomecontroller;

import android.content.DialogInterface;

final class SceneNameDialogListener implements DialogInterface.OnClickListener {
    final SceneActivity activity;

    SceneNameDialogListener(SceneActivity sceneActivity) {
        activity = sceneActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        String name = activity.controller.editText.getText().toString();
        if (name.length() > 0) {
            // Re-entering the current name changes nothing and triggers no refreshSettingList.
            if (activity.controller.serverName == null || !activity.controller.serverName.equals(name)) {
                activity.controller.serverName = name;
                int status = activity.controller.getFlags();
                // A state of 0 falls back to 4
                if (status == 0) {
                    status = 4;
                }
                activity.controller.saveSettings(status);
                activity.refreshSettingList();
            }
            return;
        }
        // Empty text clears the name only when one is set, so confirming an empty field twice
        // saves just once.
        if (activity.controller.serverName != null) {
            activity.controller.serverName = null;
            int status = activity.controller.getFlags();
            // As in the branch above, a state of 0 is saved as 4.
            if (status == 0) {
                status = 4;
            }
            activity.controller.saveSettings(status);
            activity.refreshSettingList();
        }
    }
}
