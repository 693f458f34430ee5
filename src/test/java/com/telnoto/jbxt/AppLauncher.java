/*
 * Drives the app through Robolectric from the splash screen to the home screen and prints that
 * screen's visible content as an indented tree. start builds SplishActivity, waits for the intent
 * it fires, and builds CoreActivity from that intent. It then walks the window's view tree with
 * print.
 */
package com.telnoto.jbxt;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnoto.jbxt.change.CoreActivity;
import com.telnoto.jbxt.change.SplishActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the app in Robolectric with the stub API server answering,
 * runs until the home screen shows and prints what it shows. Not part of the test suite.
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void start() {
		SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
		// waitForStarted runs the main looper until the splash screen starts its next screen, so
		// CoreActivity gets that exact intent.
		CoreActivity home = Robolectric.buildActivity(CoreActivity.class, waitForStarted(splash)).setup().get();
		System.out.println("== home screen (" + home.getClass().getSimpleName() + ") ==");
		print(home.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// A GONE view is skipped together with its children; INVISIBLE views are still printed.
		if (v.getVisibility() == View.GONE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + "text: " + ((TextView) v).getText());
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			// getCreatedFromResId is 0 for a drawable not made from a resource, such as a bitmap
			// set in code, and such pictures are not printed.
			int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			if (res != 0) {
				System.out.println(indent + "picture: " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res));
			}
		}
		// AdapterView is tested before ViewGroup because it is one. Its rows are asked from the
		// adapter with no convert view, so every item is printed even when it is off screen.
		if (v instanceof AdapterView) {
			Adapter items = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < items.getCount(); i++) {
				print(items.getView(i, null, (ViewGroup) v), indent + "  ");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
