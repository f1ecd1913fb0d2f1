/*
 * Each test makes a fresh 3 s clip, opens a tool screen with its path, taps Done and checks the
 * result. finished checks the dialog and the Play intent, and probe and duration read the file.
 * Because AsyncTask work runs in place, each tap returns only after ffmpeg has ended. Two tests
 * cover failed runs, and progressFor feeds one output line to FFmpegAsyncTask to check the
 * progress it shows.
 */
package com.example.videlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.videlist.controller.AppConstants;
import com.example.videlist.controller.FFmpegAsyncTask;
import com.obdarix.videoEditorpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The mute, resize, format, add-music and fixed-audio tools, each run on a video made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class FFmpegToolsTest {
	private File video;

	@Before
	public void makeVideo() {
		TestMedia.useDebianFfmpeg();
		video = TestMedia.makeVideo("Movies/clip.mp4");
	}

	private <T extends Activity> T open(Class<T> screen) {
		Intent intent = new Intent().putExtra("videofilename", video.getPath());
		// setup takes the screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Clicks every button with that label, then drains the main looper so the click's work,
	 * including the in-place ffmpeg run, has finished.
	 */
	static void tap(Activity screen, String label) {
		for (Button button : AppStartTest.buttons(screen.getWindow().getDecorView(), new ArrayList<Button>())) {
			if (button.getText().toString().equals(label)) {
				button.performClick();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The file that the "Finished" dialog names, in Pictures/VideoEditor; its Play lets a player read that file. */
	static File finished(Activity screen) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Finished", shadowOf(dialog).getTitle().toString());
		String message = shadowOf(dialog).getMessage().toString();
		// The saved path is everything after the "Saved Path : \n" prefix.
		File output = new File(message.substring("Saved Path : \n".length()));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VideoEditor"),
				output.getParentFile());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("content", play.getData().getScheme());
		assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Querying the shared URI with no projection returns the name in column 0 and the size in
		// column 1. Matching both shows the URI resolves to the saved file.
		Cursor shared = screen.getContentResolver().query(play.getData(), null, null, null, null);
		assertTrue(shared.moveToFirst());
		assertEquals(output.getName() + " " + output.length(), shared.getString(0) + " " + shared.getLong(1));
		return output;
	}

	@Test
	public void muteDropsTheAudio() {
		VideoMuteScreen screen = open(VideoMuteScreen.class);
		tap(screen, "Done");
		// Only one stream, the video, is left.
		assertEquals("codec_type=video\n", TestMedia.probe(finished(screen), "stream=codec_type"));
	}

	@Test
	public void resizeScalesToTheChosenSize() {
		VideoResizer screen = open(VideoResizer.class);
		((Spinner) screen.findViewById(R.id.spinnerResolution)).setSelection(2);
		tap(screen, "Done");
		assertEquals("codec_type=video\nwidth=640\nheight=360\ncodec_type=audio\n",
				TestMedia.probe(finished(screen), "stream=codec_type,width,height"));
	}

	@Test
	public void formatWritesTheChosenContainerAtTheChosenSize() {
		// Format index 2 should give an mkv (Matroska) file, and resolution index 1 should give
		// 640x480.
		VideoFormatChangerScreen screen = open(VideoFormatChangerScreen.class);
		((Spinner) screen.findViewById(R.id.spinnerFormat)).setSelection(2);
		((Spinner) screen.findViewById(R.id.spinnerResolution)).setSelection(1);
		tap(screen, "Done");
		File output = finished(screen);
		assertTrue(output.getName().endsWith(".mkv"));
		assertEquals("width=640\nheight=480\nformat_name=matroska,webm\n",
				TestMedia.probe(output, "stream=width,height:format=format_name"));
	}

	@Test
	public void addMusicPutsThePickedTrackIntoTheVideo() {
		VideoAddMusic screen = open(VideoAddMusic.class);
		tap(screen, "Done");
		assertEquals("Please select audio", ShadowToast.getTextOfLatestToast());
		// Without a track, Done shows only a toast and opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		// The 5 s track at 22050 Hz is registered as MediaStore row 5. Its sample rate differs
		// from the clip's 44100 Hz, so it proves the output's audio comes from the track.
		File track = TestMedia.makeTrack("Music/song.mp3");
		TestMedia.MediaProvider.register(new Object[] { 5, track.getPath() });
		tap(screen, "Select Music");
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri picked = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "5");
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(track.getPath(), ((TextView) screen.findViewById(R.id.textViewLink)).getText().toString());

		tap(screen, "Done");
		File output = finished(screen);
		assertTrue(output.getName().endsWith(".avi"));
		assertEquals("codec_type=video\ncodec_type=audio\nsample_rate=22050\n",
				TestMedia.probe(output, "stream=codec_type,sample_rate"));
		// The output lasts about as long as the 3 s clip, not the 5 s track.
		assertEquals("as long as the video", 3, TestMedia.duration(output), 0.3);
	}

	@Test
	public void trimmerScreenMixesTheFixedTrackIntoTheVideo() {
		// The screen is expected to mix in this fixed file as soon as it opens.
		TestMedia.makeTrack("Ftest/Atest.mp3");
		open(VideoTrimmerScreen.class);
		ShadowLooper.idleMainLooper();
		File[] outputs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"VideoCollage11").listFiles();
		assertEquals(1, outputs.length);
		assertTrue(outputs[0].getName().matches("video_\\d+\\.avi"));
		assertEquals("codec_type=video\ncodec_type=audio\nsample_rate=22050\n",
				TestMedia.probe(outputs[0], "stream=codec_type,sample_rate"));
	}

	@Test
	public void failedRunShowsNoFinishedDialog() {
		// An input that doesn't exist makes ffmpeg exit with an error. In both failure cases, the
		// latest dialog must already be closed.
		video = new File(video.getParentFile(), "missing.mp4");
		tap(open(VideoMuteScreen.class), "Done");
		assertFalse("ffmpeg exits with an error", ShadowDialog.getLatestDialog().isShowing());
		// The next test's setup resets this path through useDebianFfmpeg.
		AppConstants.FFMPEG_FILE_PATH = "/nonexistent/ffmpeg";
		tap(open(VideoResizer.class), "Done");
		assertFalse("ffmpeg can't start", ShadowDialog.getLatestDialog().isShowing());
	}

	/** The dialog's progress for one line of ffmpeg's output, with the given duration in ms. */
	private int progressFor(String line, int duration) {
		FFmpegAsyncTask task = new FFmpegAsyncTask(Robolectric.setupActivity(Activity.class),
				new FFmpegAsyncTask.OnFFmpegCompleteListener() {
					public void onFFmpegCompleted(String filePath) {
					}

					public void onError() {
					}
				});
		// The task is given a command whose output is just the given line, so that line is all it
		// parses.
		task.setCommandStrings(new String[] { "echo", line });
		task.setDuration(duration);
		task.execute("sh");
		// The dialog is taken before idling, and its progress is read once the task has ended.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper();
		return dialog.getProgress();
	}

	@Test
	public void progressFollowsTimeLines() {
		String frame = "frame=  50 fps=0.0 q=-1.0 size=  256kB time=%s bitrate= 800.0kbits/s speed=2x";
		// These expectations fit 10 plus the percent of the duration reached, capped at 100. For
		// example, 5 s of 10 s gives 10 + 50 = 60, and 65.4 s of 100 s gives 75. A zero duration
		// gives 0, and a Duration line gives 0.
		assertEquals(10, progressFor("Stream mapping:", 10000));
		assertEquals(60, progressFor(String.format(frame, "00:00:05.00"), 10000));
		assertEquals(75, progressFor(String.format(frame, "00:01:05.40"), 100000));
		assertEquals("capped", 100, progressFor(String.format(frame, "00:00:20.00"), 10000));
		assertEquals("no duration", 0, progressFor(String.format(frame, "00:00:05.00"), 0));
		assertEquals("no fraction counts as 0 ms", 10, progressFor(String.format(frame, "5"), 10000));
		assertEquals(0, progressFor("  Duration: 00:02:10.50, start: 0.000000, bitrate: 800 kb/s", 10000));
	}
}
