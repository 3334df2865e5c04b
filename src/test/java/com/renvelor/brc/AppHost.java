/*
 * Follows the app's launch chain one screen at a time. Each screen is built from the intent the
 * previous one started and given five seconds of looper clock so delayed redirects fire, and the
 * guide pager is tapped through when it shows. The last screen built is the one reported: its
 * visible texts are printed and its decor view is drawn into a PNG.
 */
package com.renvelor.brc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.brc.ui.GuideActivity;
import com.vallevel.life.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start command (mvn -B -Pstart test): starts the backend stand-in, launches the
 * manifest's launcher, lets the splash redirect run, prints the screen it lands on and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppHost {

	@Test
	public void start() throws Exception {
		TestSupport.startBackend();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		// The loop ends when a screen starts nothing, because the intent is then null, or after
		// five screens, whichever comes first.
		for (int i = 0; intent != null && i < 5; i++) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("started " + activity.getClass().getName());
			// Advancing the clock, not just draining queued work, lets messages posted with a
			// delay, such as a splash timer, run.
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
			if (activity instanceof GuideActivity)
				tapThroughGuide(activity);
			// getNextStartedActivity consumes the intent, so each pass follows only the screen
			// this one started.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		TestSupport.idleUntil(() -> true);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("landed on " + activity.getClass().getName() + "\n" + texts);
		// The bitmap takes the decor view's laid-out size, which the @Config qualifiers fix: at
		// xhdpi one dp is two pixels, so a 360dp-wide screen gives a 720-pixel-wide image.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the file opens only if a target folder
		// exists there.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start-screen.png");
	}

	/** As a person does on a first start: pages to the guide's last image and taps it. */
	private static void tapThroughGuide(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Jumping without smooth scrolling leaves no animation to finish; the idle that follows
		// lets the pager lay out the last page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(guide.getMainLooper()).idle();
		// Every attached page with a click listener is clicked, not only the current one, since
		// the pager also keeps neighbouring pages attached.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A hidden view ends the walk for its whole subtree, so no text inside a gone container is
		// printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
