package com.example.videlist;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.example.videlist.controller.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Test media made with Debian's ffmpeg, ffprobe readings, and the host's MediaStore rows. */
final class TestMedia {

	/**
	 * Points the app at Debian's ffmpeg, runs each AsyncTask's background part in place, and keeps
	 * the public folders inside external storage, as a device does.
	 */
	static void useDebianFfmpeg() {
		ShadowEnvironment.setExternalStorageDirectory(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
		// FileProvider keeps each authority's folders for the whole run; each test has its own storage.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		AppConstants.FFMPEG_FILE_PATH = "/usr/bin/ffmpeg";
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static File externalFile(String path) {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		return file;
	}

	/** A 3 s 320x240 test pattern with a 44100 Hz tone. */
	static File makeVideo(String path) {
		File video = externalFile(path);
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=3", "-f", "lavfi",
				"-i", "sine=frequency=440:duration=3:sample_rate=44100", "-c:v", "libx264", "-pix_fmt", "yuv420p",
				"-c:a", "aac", "-shortest", video.getPath());
		return video;
	}

	/** A 5 s tone at 22050 Hz, a rate that the test videos don't have. */
	static File makeTrack(String path) {
		File track = externalFile(path);
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=5:sample_rate=22050",
				track.getPath());
		return track;
	}

	/** ffprobe's reading of the given entries, one "key=value" a line. */
	static String probe(File file, String entries) {
		return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1", file.getPath());
	}

	static double duration(File file) {
		return Double.parseDouble(probe(file, "format=duration").trim().substring("duration=".length()));
	}

	static String run(String... command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(output, 0, process.waitFor());
			return output;
		} catch (IOException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The host's MediaStore: rows of _id and _data, for the "media" authority. */
	static final class MediaProvider extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<>();

		static void register(Object[]... newRows) {
			rows.clear();
			rows.addAll(Arrays.asList(newRows));
			Robolectric.buildContentProvider(MediaProvider.class).create("media");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			String id = uri.getLastPathSegment();
			for (Object[] row : rows) {
				if (!id.matches("\\d+") || id.equals(String.valueOf(row[0]))) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = projection[i].equals("_id") ? row[0] : projection[i].equals("_data") ? row[1] : null;
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
