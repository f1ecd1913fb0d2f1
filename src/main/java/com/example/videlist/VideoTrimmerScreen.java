/*
 * Shows a progress screen, builds an ffmpeg command that mixes a fixed audio file into the video
 * named by the "videofilename" intent extra, and runs it on an FFmpegAsyncTask with this activity
 * as the completion listener. The result goes to a timestamped .avi file in a folder under the
 * public Pictures directory. The completion and error callbacks do nothing.
 */
package com.example.videlist;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ProgressBar;

import com.example.videlist.controller.FFmpegAsyncTask;
import com.example.videlist.controller.FFmpegCommand;
import com.example.videlist.utils.FileUtils;
import com.obdarix.videoEditorpro.R;

import java.io.File;

public class VideoTrimmerScreen extends ActionBarActivity implements FFmpegAsyncTask.OnFFmpegCompleteListener {

	// Progressbar variable
	private ProgressBar progressBar;

	// ffmpeg asynctask
	private FFmpegAsyncTask ffmpegAsyncTask;

	// videoFilePath, outputVideoPath
	private String videoFilePath, outputVideoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progrees_screen);

		// Initilize progressBar
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		// Must be read before createOutputString runs, because that method reads this field.
		videoFilePath = getIntent().getStringExtra("videofilename");
		FFmpegCommand ffmpegCommand = new FFmpegCommand(this);
		outputVideoPath = createOutputString();

		// Add all ffmpeg commands
		String[] commands = ffmpegCommand.addSound(videoFilePath, Environment.getExternalStorageDirectory() + File.separator + "Ftest" + File.separator + "Atest.mp3", outputVideoPath);
		// The command array is joined with spaces only for the log line; the array itself is what
		// gets executed.
		StringBuilder stringBuilde = new StringBuilder();
		for (String string : commands) {
			stringBuilde.append(string + " ");
		}
		Log.e("Commands", stringBuilde.toString());

		// Now start async task for converting video
		ffmpegAsyncTask = new FFmpegAsyncTask(this, this);
		// The commands must be set before execute, because doInBackground builds the process from
		// them; the "sh" argument is not read by doInBackground.
		ffmpegAsyncTask.setCommandStrings(commands);
		ffmpegAsyncTask.setFilePath(outputVideoPath);
		ffmpegAsyncTask.execute("sh");
	}

	/****** Create output path **********/
	private String createOutputString() {
		String extension = videoFilePath.substring(Math.max(0, videoFilePath.lastIndexOf(".") - 1));
		// For example, a call at time 1700000000000 gives
		// <Pictures>/VideoCollage11/video_1700000000000.avi, and the folder is created if it is
		// missing.
		return FileUtils.getExtStoragePicturesFile("VideoCollage11", "video_" + System.currentTimeMillis() + ".avi").getAbsolutePath();
	}

	@Override
	public void onFFmpegCompleted(String filePath) {}

	@Override
	public void onError() {
	}
}
