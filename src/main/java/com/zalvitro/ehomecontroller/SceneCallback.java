/*
 * Passes each selected position to the scene activity's fillDots, with null as its first argument.
 */
package com.zalvitro.ehomecontroller;

final class SceneCallback implements IndexSelectionListener {
    final SceneActivity activity;

    SceneCallback(SceneActivity sceneActivity) {
        activity = sceneActivity;
    }

    @Override
    public final void onItemSelected(int position) {
        activity.fillDots(null, position);
    }
}
