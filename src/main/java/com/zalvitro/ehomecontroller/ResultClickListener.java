/*
 * On click, returns the controller's flags as the scene's result code and closes the scene.
 */
package com.zalvitro.ehomecontroller;

import android.view.View;

final class ResultClickListener implements View.OnClickListener
{
    final SceneActivity scene;
    ResultClickListener(SceneActivity parent)
	{ scene=parent; }
    public final void onClick(View v)
	{
	    scene.setResult(scene.controller.getFlags());
	    scene.finish();
	}
}
