/*
 * Boots the app in Robolectric, resolves a start intent, follows up to five activity hops and
 * reports the screen it ends on as text and as a PNG. startIntent builds the intent either from
 * the start.* properties or from a MAIN/LAUNCHER query limited to the app's package. start builds
 * each activity from that intent, idles the main looper and takes the next activity it started as
 * the following hop. print walks the decor view tree depth first. Native graphics mode lets
 * root.draw render real pixels into the bitmap.
 */
package com.weltaza.astro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in Robolectric as a device would: the manifest's Application, then its MAIN/LAUNCHER
 * activity (or the intent given by the start.* system properties) taken to resumed, following each activity
 * it starts. Prints the screen that shows as a tree of the visible views and writes target/start.png.
 * Run with: mvn -q test -Dtest=Start [-Dstart.component=CLASS] [-Dstart.action=ACTION] [-Dstart.data=URI]
 * [-Dstart.extras=key=value,...]. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + context.getClass().getName() + " (" + context.getPackageName() + ")");
		Intent intent = startIntent(context);
		if (intent == null) {
			fail("The manifest has no MAIN/LAUNCHER activity yet: nothing to start");
		}
		Activity activity = null;
		// At most five hops, so activities that start each other cannot loop forever. The loop
		// also stops as soon as nothing new is started.
		for (int i = 0; i < 5 && intent != null; i++) {
			System.out.println("Starting " + intent);
			// Any intent that reaches this point has a component: startIntent always sets one, and
			// intents without one are nulled below.
			Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(activityClass, intent).setup().get();
			// Idling runs posted work, such as a redirect to another screen, before the next
			// started activity is read.
			ShadowLooper.idleMainLooper();
			intent = shadowOf(activity).getNextStartedActivity();
			// An implicit intent names no class that could be built here, so following stops at
			// the current activity.
			if (intent != null && intent.getComponent() == null) {
				System.out.println("It sends " + intent + " outside the app");
				intent = null;
			}
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen of " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "") + ":");
		print(root, "");
		// A view that was never measured reports a size of 0. Raising each side to at least 1
		// keeps createBitmap from rejecting a zero dimension.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start.png");
	}

	private static Intent startIntent(Context context) {
		String component = System.getProperty("start.component");
		String action = System.getProperty("start.action");
		Intent intent;
		// Setting either start.component or start.action switches to a built request. start.data
		// and start.extras are read only in that case.
		if (component != null || action != null) {
			// The action is null here when only a component was given.
			intent = new Intent(action);
			String data = System.getProperty("start.data");
			if (data != null) {
				intent.setData(Uri.parse(data));
			}
			String extras = System.getProperty("start.extras");
			if (extras != null) {
				for (String extra : extras.split(",")) {
					String[] pair = extra.split("=", 2);
					// Each pair is split on its first '=' only, so "a=b=c" gives key a with value
					// "b=c". A key with no '=' gets a null String extra, and every value is a
					// string.
					intent.putExtra(pair[0], pair.length > 1 ? pair[1] : null);
				}
			}
			// A named component is used as given, and the manifest is not consulted to see whether
			// it is declared.
			if (component != null) {
				intent.setComponent(new ComponentName(context, component));
				return intent;
			}
			// Limiting an action-only request to the app's own package keeps it from resolving to
			// another app's activity.
			intent.setPackage(context.getPackageName());
		} else {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		}
		// When several activities match, the first one the package manager returns is used.
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
		if (found.isEmpty()) {
			return null;
		}
		return intent.setComponent(new ComponentName(context, found.get(0).activityInfo.name));
	}

	private static void print(View view, String indent) {
		// Hidden and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// An id with no resource entry makes getResourceEntryName throw, so the raw number
				// is printed instead.
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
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
