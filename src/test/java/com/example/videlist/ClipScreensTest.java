/*
 * Before each test, ffmpeg makes a real 3 s clip and ShadowMediaPlayer is told the clip lasts 3000
 * ms, so the screens can prepare it. The bar test drives RangeSeekBar with synthetic touches. The
 * trim and snapshot tests press OK and check the files ffmpeg writes with ffprobe, then check that
 * the player plays again and is released. The grid test taps a cell once for each Types value.
 */
package com.example.videlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.example.videlist.utils.Types;
import com.example.videlist.view.RangeSeekBar;
import com.obdarix.videoEditorpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The range bar, the trim and snapshot screens, and the video grid. */
@RunWith(RobolectricTestRunner.class)
public class ClipScreensTest {
	/**
	 * A fresh clip is made before each test.
	 */
	private File video;

	@Before
	public void makeVideo() {
		TestMedia.useDebianFfmpeg();
		video = TestMedia.makeVideo("Movies/clip.mp4");
		// MediaInfo(3000, 0) means a 3000 ms duration and no preparation delay. Without it the
		// shadow player has no media for this path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	private static void touch(RangeSeekBar<?> bar, int action, float x) {
		// The touch is at the bar's vertical centre, with meta state 0.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0);
		bar.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Presses at from, moves to to and lifts there. */
	private static void drag(RangeSeekBar<?> bar, float from, float to) {
		touch(bar, MotionEvent.ACTION_DOWN, from);
		touch(bar, MotionEvent.ACTION_MOVE, to);
		touch(bar, MotionEvent.ACTION_UP, to);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void barDragStaysInRangeAndTellsTheListener() {
		RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(0, 100, RuntimeEnvironment.getApplication());
		// Laying the bar out gives it a width of 400. With width 0, every touch would map to
		// fraction 0.
		bar.layout(0, 0, 400, 50);
		// Holds the last min and max the listener reported; -1 means it was never called.
		final int[] told = { -1, -1 };
		bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> changed, Integer min, Integer max) {
				told[0] = min;
				told[1] = max;
			}
		});

		// x 0 is left of the thumbs' midpoint, so the min thumb moves. x 200 is the bar's centre
		// for any thumb radius, giving (200 - r) / (400 - 2r) = 0.5, which is 50.
		drag(bar, 0, 200);
		assertEquals(50, (int) bar.getSelectedMinValue());
		assertEquals("[50, 100]", Arrays.toString(told));
		// x 400 is right of the midpoint, so the max thumb is taken. x 100 lies below the min's
		// 0.5, so the max stops at 0.5.
		drag(bar, 400, 100);
		assertEquals("the max thumb stops at the min thumb", 50, (int) bar.getSelectedMaxValue());
		// With both thumbs at 200, a press at 300 takes the max thumb, and 500 clamps to 1. A
		// press at 200 is then left of the new midpoint, so the min thumb goes to -80, which
		// clamps to 0.
		drag(bar, 300, 500);
		drag(bar, 200, -80);
		assertEquals("[0, 100]", Arrays.toString(told));
		bar.setSelectedMinValue(25);
		bar.setSelectedMaxValue(75);
		// The fractions 0.25 and 0.75 are kept, so the values become 250 and 750.
		bar.setAbsoluteMaxValue(1000);
		assertEquals(250, (int) bar.getSelectedMinValue());
		assertEquals(750, (int) bar.getSelectedMaxValue());
	}

	@Test
	public void trimSavesTheChosenSpan() {
		Intent intent = new Intent().putExtra("videofilename", video.getPath());
		ActivityController<VideoClipFragment> controller = Robolectric.buildActivity(VideoClipFragment.class, intent).setup();
		VideoClipFragment screen = controller.get();
		// Idling lets the screen's posted work run, so the end time, duration and playing state
		// can be read.
		ShadowLooper.idleMainLooper();
		assertEquals("00:00:03", text(screen, R.id.textview_endTime));
		assertEquals("3s", text(screen, R.id.textview_duration));
		RangeSeekBar<?> bar = (RangeSeekBar<?>) ((FrameLayout) screen.findViewById(R.id.frameLayout_rangeseekbar)).getChildAt(0);
		assertEquals(3000, bar.getSelectedMaxValue().intValue());
		assertEquals("playing", View.GONE, screen.findViewById(R.id.imageview_video_clip_play).getVisibility());

		// Presses at the bar's ends pick the min thumb and then the max thumb. Because of the
		// thumb inset, the drops land a little below 35% and a little above 70% of 3000 ms. The
		// test only needs from > 500 and to < 2500.
		drag(bar, 0, bar.getWidth() * 0.35f);
		drag(bar, bar.getWidth(), bar.getWidth() * 0.7f);
		int from = bar.getSelectedMinValue().intValue();
		int to = bar.getSelectedMaxValue().intValue();
		assertTrue(from > 500 && to < 2500);
		assertEquals(screen.changeTimeFormat(from / 1000), text(screen, R.id.textview_startTime));
		// The duration is a difference of whole seconds, so from 1050 and to 2100 give 2 - 1 = 1s.
		assertEquals((to / 1000 - from / 1000) + "s", text(screen, R.id.textview_duration));

		screen.findViewById(R.id.imgview_ok).performClick();
		ShadowLooper.idleMainLooper();
		File output = FFmpegToolsTest.finished(screen);
		// The saved clip must last the chosen span to within 0.15 s.
		assertEquals((to - from) / 1000.0, TestMedia.duration(output), 0.15);
		playsAgainAndReleasesAtTheEnd(controller);
	}

	/** After the job has released the player, play prepares the file again; leaving releases it. */
	private static void playsAgainAndReleasesAtTheEnd(ActivityController<? extends Activity> controller) {
		View play = controller.get().findViewById(R.id.imageview_video_clip_play);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("playing", View.GONE, play.getVisibility());
		// The player is read by reflection before destroy so its shadow state can be checked
		// afterwards; END is the state after release.
		MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mediaPlayer");
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void snapshotSavesTheFrameAtThePlayersPosition() {
		Intent intent = new Intent().putExtra("videofilename", video.getPath());
		ActivityController<VideoSnapScreen> controller = Robolectric.buildActivity(VideoSnapScreen.class, intent).setup();
		ShadowLooper.idleMainLooper();
		// Advancing 2500 ms of main-looper time moves the player's position before the first snap.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		controller.get().findViewById(R.id.imgview_ok).performClick();
		ShadowLooper.idleMainLooper();
		controller.get().findViewById(R.id.imgview_ok).performClick();
		ShadowLooper.idleMainLooper();

		File[] outputs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"VideoCollage").listFiles();
		// Sorting by path makes the order of the two files stable.
		Arrays.sort(outputs);
		assertEquals(2, outputs.length);
		// The frame keeps the source clip's width of 320.
		assertEquals("codec_name=png\nwidth=320\n", TestMedia.probe(outputs[0], "stream=codec_name,width"));
		assertTrue("the second snap, after the player's release, is the first frame",
				outputs[0].length() != outputs[1].length());
		playsAgainAndReleasesAtTheEnd(controller);
	}

	@Test
	public void gridOpensTheTypesScreenWithTheTappedVideo() {
		TestMedia.MediaProvider.register(new Object[] { 1, "/sdcard/Movies/a.mp4" }, new Object[] { 2, "/sdcard/Movies/b.mp4" },
				new Object[] { 3, "/sdcard/Movies/c.mp4" });
		// Indexed by Types ordinal, so this list must match Types' constants in count and order.
		Class<?>[] screens = { VideoTrimmerScreen.class, VideoFormatChangerScreen.class, VideoMuteScreen.class,
				VideoResizer.class };
		for (Types type : Types.values()) {
			Intent intent = new Intent().putExtra("types", type.name());
			VideoStoredInSDCard grid = Robolectric.buildActivity(VideoStoredInSDCard.class, intent).setup().get();
			ShadowLooper.idleMainLooper();
			GridView cells = (GridView) grid.findViewById(R.id.PhoneVideoList);
			assertEquals(3, cells.getAdapter().getCount());
			// Taps position 1, which is the row with id 2, so b.mp4 is the path that must be
			// passed on.
			cells.performItemClick(cells.getChildAt(1), 1, 1);
			Intent opened = shadowOf(grid).getNextStartedActivity();
			assertEquals(screens[type.ordinal()].getName(), opened.getComponent().getClassName());
			assertEquals("/sdcard/Movies/b.mp4", opened.getStringExtra("videofilename"));
		}
	}
}
