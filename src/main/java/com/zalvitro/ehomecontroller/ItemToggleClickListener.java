/*
 * On click, for room ids below 11, shows the image options, and falls back to the image source
 * dialog when showImageOptions returns false.
 */
package com.zalvitro.ehomecontroller;

import android.view.View;

final class ItemToggleClickListener implements View.OnClickListener
{
    ItemToggleClickListener(SceneActivity parent)
	{
	    scene=parent;
	}

    public final void onClick(View v)
	{
	    if(scene.roomId<11 &&
	       !scene.controller.showImageOptions(scene.roomId))
		scene.controller.showImageSourceDialog(scene.roomId);
	}

    final SceneActivity scene;
}
