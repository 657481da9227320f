/*
 * Finds the launcher through the package manager, builds it with Robolectric and dumps its view
 * tree. With both properties set, it fills in the login form, taps login, waits for the outcome
 * and dumps the screen the login started. print walks the tree depth first, with one line per
 * visible view giving its class, id name, text or hint, ticked state and disabled mark, indented
 * two spaces per level.
 */
package com.zalvitro.ehomecontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example, not a test: Robolectric plays the host, starts the activity that the manifest
 * names as launcher, as Android would, and prints what the screen shows. Given -Dhub=ADDRESS and
 * -Dpassword=PASSWORD, it then logs in there, starts the screen that the login opens and prints it
 * once it has read the hub. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher's class is loaded by the name in the intent's component, so no activity
		// class is named here.
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		show(activity);
		String hub = System.getProperty("hub");
		String password = System.getProperty("password");
		// Without both properties, only the start screen is printed.
		if (hub == null || password == null) {
			return;
		}
		((TextView) activity.findViewById(R.id.editText_domain)).setText(hub);
		((TextView) activity.findViewById(R.id.editText_login_password)).setText(password);
		activity.findViewById(R.id.button_login).performClick();
		// The wait ends when the login screen finishes or its login button is enabled again.
		HubPeer.waitFor("the login", () -> activity.isFinishing()
				|| activity.findViewById(R.id.button_login).isEnabled());
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		// No started activity means the login opened nothing, so the latest toast is printed as
		// the reason.
		if (next == null) {
			System.out.println("login failed: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		// The search button becoming enabled is taken as the end of the main screen's status read.
		HubPeer.waitFor("the status read", () -> main.findViewById(R.id.search_server_button).isEnabled());
		show(main);
	}

	static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// Ids set in code have no resource entry and throw, so those views print without a
				// name.
				String name = view.getResources().getResourceEntryName(view.getId());
				line.append(" #").append(name);
			} catch (Resources.NotFoundException madeByCode) {
				// an id that the code gave
			}
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Text is printed in quotes; failing that, the hint in brackets.
			if (text.getText().length() > 0) {
				line.append(" \"").append(text.getText()).append('"');
			} else if (text.getHint() != null) {
				line.append(" [").append(text.getHint()).append(']');
			}
			if (view instanceof CompoundButton) {
				line.append(((CompoundButton) view).isChecked() ? " (ticked)" : " (not ticked)");
			}
		}
		if (!view.isEnabled()) {
			line.append(" (disabled)");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
