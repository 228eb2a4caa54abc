/*
 * Runs a scripted start of the app under Robolectric with native graphics, capturing each screen
 * that appears. LaunchActivity is built and captured as the splash, then the main looper advances
 * four seconds. If the activity is still open, its EULA is captured and the accept text is
 * clicked. The intent LaunchActivity started is used to build MainActivity, which is settled and
 * captured. Each capture prints the activity name, the action bar title and every visible text,
 * then writes a PNG to target/screens.
 */
package org.zaldezo.pe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as Android does, and for each screen that appears prints its
 * visible texts and saves a picture of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		show(launch, "1-splash");
		// Four seconds of looper time lets the splash's delayed work run. If that work finishes
		// the activity, the EULA step is skipped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		if (!launch.isFinishing()) {
			show(launch, "2-eula");
			clickAccept(launch.getWindow().getDecorView());
		}
		// Either path must have started MainActivity, which is built from that same intent so it
		// sees what LaunchActivity passed.
		Intent main = shadowOf(launch).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		settle();
		show(screen, "3-main");
	}

	/** Lets the screen's background tasks finish and post their results. */
	private static void settle() throws InterruptedException {
		// Ten rounds of a real 50 ms sleep, about half a second in all, give other threads time to
		// post. Each idle() then runs what they posted on the main looper.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Depth-first search for a TextView whose text equals the accept string. A true result from
	 * performClick stops the search in every parent.
	 */
	private static boolean clickAccept(View view) {
		if (view instanceof TextView && ((TextView) view).getText().toString()
				.equals(view.getContext().getString(R.string.eula_accept)))
			return view.performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (clickAccept(((ViewGroup) view).getChildAt(i)))
					return true;
		return false;
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		clearDisappearing(root);
		// Measuring and laying out at the window's current size prepares the tree for drawing
		// without waiting for a frame.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		System.out.println("== " + name + ": " + activity.getClass().getSimpleName() + " - "
				+ (activity.getActionBar().isShowing() ? activity.getActionBar().getTitle() : ""));
		printTexts(root);
		// The bitmap matches the decor view's size, so a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Drops views that leave with an animation: no frame here ends it, so they would still be drawn. */
	private static void clearDisappearing(View view) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				clearDisappearing(((ViewGroup) view).getChildAt(i));
		}
	}

	private static void printTexts(View view) {
		// isShown is false for a hidden view or any view under a hidden parent, so returning here
		// skips the whole hidden subtree.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
