/*
 * Finds the activity this package declares for MAIN with the LAUNCHER category and builds it
 * through its full start-up with that intent. It then lets pending work finish and prints the
 * server's base URL and the visible view tree. print walks depth first, adding two spaces per
 * level. It skips hidden subtrees entirely and lists only views that carry text or a resource id.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app (README: mvn -B test -Dtest=LaunchApp): starts the activity the manifest marks as
 * launcher against the stand-in server and prints what the screen shows.
 */
public class LaunchApp extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// resolveActivity returns null when no activity matches, hence the assertion before the
		// class lookup.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertNotNull("no launcher activity", launcher);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		settle();
		System.out.println("Stand-in server: " + server.getBaseUrl());
		System.out.println("Screen of " + type.getSimpleName() + ":");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		// A view that is not shown hides all of its children too, so returning here skips the
		// whole subtree.
		if (!v.isShown()) {
			return;
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Views without an id carry View.NO_ID, which is -1, so only positive ids are looked up as
		// resource entry names.
		String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		// A view with neither text nor id is not printed, but its children are still visited
		// below.
		if (!text.isEmpty() || !id.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + id + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
