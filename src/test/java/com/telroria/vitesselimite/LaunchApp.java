/*
 * Starts the app the way the launcher would and prints the screen as text. The launch intent comes
 * from the manifest, and the activity class is loaded from the component it names. print walks the
 * view tree depth first and writes one line per checkbox, text view and progress bar. A clickable
 * text view, such as a Button, is shown in brackets.
 */
package com.telroria.vitesselimite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: opens the launcher activity as Android does and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The package manager builds the intent from the activity that declares the launcher
		// category.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// Passing the launch intent lets the activity read it from getIntent as it would on a real
		// start.
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println("== " + activity.getTitle() + " (" + screen.getSimpleName() + ")");
		print(activity.findViewById(android.R.id.content));
	}

	static void print(View view) {
		// CheckBox must be tested before TextView because it is a TextView too; in the other order
		// it would print as plain text.
		if (view instanceof CheckBox) {
			System.out.println((((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) view).getText());
		} else if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			System.out.println(view.isClickable() ? "[ " + text + " ]" : text);
		} else if (view instanceof ProgressBar) {
			// A SeekBar is a ProgressBar, so it prints as progress over max, e.g. <5 / 100>.
			System.out.println("<" + ((ProgressBar) view).getProgress() + " / " + ((ProgressBar) view).getMax() + ">");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
