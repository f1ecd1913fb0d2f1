/*
 * Launches the splash under Robolectric and polls its shadow for the next started activity. It
 * checks that about two seconds pass and that HomeScreen is started while the splash finishes. It
 * then builds HomeScreen from that very intent and reads its button labels in layout order. The
 * buttons walker is shared by the other screen tests.
 */
package com.example.videlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The start: the launcher's splash, then the home menu, whose buttons it prints. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Walks depth-first in child index order, so labels come out in layout order. A Button's own
	 * children are not searched, and the list passed in is filled and returned.
	 */
	static List<Button> buttons(View view, List<Button> found) {
		if (view instanceof Button) {
			found.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				buttons(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	@Test
	public void splashOpensHomeMenuAfterTwoSeconds() throws Exception {
		long start = System.currentTimeMillis();
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		Intent next = null;
		// Polls every 100 ms of wall-clock time for up to 10 s. If nothing starts, next stays null
		// and the component check fails.
		while (next == null && System.currentTimeMillis() - start < 10000) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		// 1900 ms leaves 100 ms of slack below the two seconds.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
		List<String> labels = new ArrayList<>();
		for (Button button : buttons(home.getWindow().getDecorView(), new ArrayList<Button>())) {
			labels.add(button.getText().toString());
		}
		System.out.println("HomeScreen opened; its buttons: " + labels);
		assertEquals("[Trim, Add Music, Mute, Resize, Format]", labels.toString());
	}
}
