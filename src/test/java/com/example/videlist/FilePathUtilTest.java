/*
 * Registers MediaStore row 3 and checks FilePathUtil three ways: that id's content URI gives the
 * row's _data path, and a file URI gives its decoded path, with %20 read as a space.
 */
package com.example.videlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.videlist.utils.FilePathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilePathUtilTest {

	@Test
	public void contentUriGivesItsRowsDataAndFileUriItsPath() {
		TestMedia.MediaProvider.register(new Object[] { 3, "/sdcard/Music/song.mp3" });
		Context context = RuntimeEnvironment.getApplication();
		Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		assertEquals("/sdcard/Music/song.mp3", FilePathUtil.getPath(context, Uri.withAppendedPath(audio, "3")));
		// Id 4 matches no row, so the provider's cursor is empty, moveToFirst fails and the result
		// is null.
		assertNull(FilePathUtil.getPath(context, Uri.withAppendedPath(audio, "4")));
		assertEquals("/sdcard/Movies/a b.mp4", FilePathUtil.getPath(context, Uri.parse("file:///sdcard/Movies/a%20b.mp4")));
	}
}
