/*
 * For each of the five home tools in button order, taps the button and picks one source from the
 * dialog: item 0 is the gallery and item 1 is the file picker. The test checks the picker intent
 * and that cancelling or backing out starts nothing. It then checks that a pick starts the
 * matching tool screen with the video's path in "videofilename".
 */
package com.example.videlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

/** Each home menu tool, through the gallery and through the file picker, opens its own screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * Listed in the home menu's button order, so a tool's index is also its button's index.
	 */
	private static final Class<?>[] SCREENS = { VideoClipFragment.class, VideoAddMusic.class, VideoMuteScreen.class,
			VideoResizer.class, VideoFormatChangerScreen.class };

	/** Taps the tool's button, then the source dialog's item, and returns the picker started. */
	private Intent pick(HomeScreen home, int tool, int source) {
		List<Button> buttons = AppStartTest.buttons(home.getWindow().getDecorView(), new ArrayList<Button>());
		buttons.get(tool).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the source dialog is the gallery and item 1 is the file picker.
		shadowOf(dialog).clickOnItem(source);
		ShadowLooper.idleMainLooper();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void galleryPickOpensToolWithVideoPath() {
		// Row 7 gives the path that the gallery pick must pass on.
		TestMedia.MediaProvider.register(new Object[] { 7, "/sdcard/Movies/clip.mp4" });
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
		for (int tool = 0; tool < SCREENS.length; tool++) {
			Intent picker = pick(home, tool, 0);
			assertEquals(Intent.ACTION_PICK, picker.getAction());
			assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.getData());

			shadowOf(home).receiveResult(picker, Activity.RESULT_CANCELED, null);
			// A cancelled pick with no data must not start a tool screen.
			assertNull(shadowOf(home).getNextStartedActivity());

			Uri picked = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7");
			shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
			Intent screen = shadowOf(home).getNextStartedActivity();
			assertEquals(SCREENS[tool].getName(), screen.getComponent().getClassName());
			assertEquals("/sdcard/Movies/clip.mp4", screen.getStringExtra("videofilename"));
		}
	}

	@Test
	public void filePickerOpensToolWithFilePath() {
		File video = TestMedia.externalFile("Movies/clip.mp4");
		// Creates an empty clip.mp4 and cover.png. Only the clip is expected in the listing.
		TestMedia.run("touch", video.getPath(), video.getParent() + "/cover.png");
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
		for (int tool = 0; tool < SCREENS.length; tool++) {
			Intent picker = pick(home, tool, 1);
			assertEquals(ExFilePickerActivity.class.getName(), picker.getComponent().getClassName());

			ExFilePickerActivity files = Robolectric.buildActivity(ExFilePickerActivity.class, picker).setup().get();
			// The result of a picker nobody has used yet must start nothing.
			shadowOf(home).receiveResult(picker, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
			assertNull("back opens nothing", shadowOf(home).getNextStartedActivity());

			ListView list = files.getListView();
			// Opens the Movies/ entry by its index in the list, then picks its only item,
			// clip.mp4.
			list.performItemClick(null, indexOf(list, "Movies/"), 0);
			assertEquals("[clip.mp4]", itemsOf(list).toString());
			list.performItemClick(null, 0, 0);
			shadowOf(home).receiveResult(picker, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
			Intent screen = shadowOf(home).getNextStartedActivity();
			assertEquals(SCREENS[tool].getName(), screen.getComponent().getClassName());
			assertEquals(video.getAbsolutePath(), screen.getStringExtra("videofilename"));
		}
	}

	private static List<String> itemsOf(ListView list) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Labels come from each adapter item's toString; indexOf gives -1 when the label is
			// absent.
			items.add(list.getAdapter().getItem(i).toString());
		}
		return items;
	}

	private static int indexOf(ListView list, String item) {
		return itemsOf(list).indexOf(item);
	}
}
