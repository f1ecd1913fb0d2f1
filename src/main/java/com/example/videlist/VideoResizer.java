/*
 * Plays the video whose path arrives in the "videofilename" extra and, when onDoneClick runs, runs
 * the command that FFmpegCommand.resizeTheVideo builds from that path, a new output path and the
 * size string picked in the spinner. onCreate starts playback and records the clip length once the
 * player is prepared. onDoneClick hands the command, the output path and that length to an
 * FFmpegAsyncTask, which calls back onFFmpegCompleted. That callback offers to open the output
 * path in another app. The output path is kept in a field because the completion dialog reads it
 * after the task ends.
 */
package com.example.videlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.VideoView;

import com.example.videlist.controller.FFmpegAsyncTask;
import com.example.videlist.controller.FFmpegCommand;
import com.example.videlist.utils.FileUtils;
import com.obdarix.videoEditorpro.R;

import java.io.File;

public class VideoResizer extends ActionBarActivity implements FFmpegAsyncTask.OnFFmpegCompleteListener
{

	private Spinner		spinnerResolution;
	/**
	 * Milliseconds from MediaPlayer.getDuration. It stays 0 until onPrepared runs, so 0 is what
	 * the task receives if onDoneClick runs before that.
	 */
	int duaration =  0;
	private String videoFilePath;
	private String outputVideoPath;
	private FFmpegAsyncTask ffmpegAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video_resizer);
		VideoView vidView = (VideoView) findViewById(R.id.videoView1);
		spinnerResolution = (Spinner) findViewById(R.id.spinnerResolution);
		MediaController vidControl = new MediaController(this);
		vidControl.setAnchorView(vidView);
		String videofilename = getIntent().getStringExtra("videofilename");
		Uri vidUri = Uri.parse(videofilename);
		vidView.setMediaController(vidControl);
		vidView.setVideoURI(vidUri);
		vidView.requestFocus();
		vidView.start();
		vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { 
			
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				duaration = mp.getDuration();
			}
		});
	}

	public void onDoneClick(View v)
	{
		int selectedItemPosition = spinnerResolution.getSelectedItemPosition();
		String[] sizesArray = getResources().getStringArray(R.array.Sizes);

		String vSize = "1280x720";

		// -1 is the spinner's value when nothing is selected, and it keeps the default size.
		// Otherwise a position of 2, say, takes the third entry of R.array.Sizes, so that array
		// and the spinner's entries must line up.
		if (selectedItemPosition != -1)
		{
			vSize = sizesArray[selectedItemPosition];
		}
		videoFilePath = getIntent().getStringExtra("videofilename");
		
			FFmpegCommand ffmpegCommand = new FFmpegCommand(VideoResizer.this);
			// Set before the command is built because the completion dialog later reads this field
			// rather than the callback's argument.
			outputVideoPath = createOutputString();
			String[] command = ffmpegCommand.resizeTheVideo(videoFilePath, outputVideoPath, vSize);

			StringBuilder sb = new StringBuilder();
			for (String s : command)
			{
				sb.append(s + " ");
			}
			Log.e("Commands", sb.toString());

			ffmpegAsyncTask = new FFmpegAsyncTask(this, this);
			ffmpegAsyncTask.setCommandStrings(command);
			ffmpegAsyncTask.setFilePath(outputVideoPath);
			ffmpegAsyncTask.setDuration(duaration);
			ffmpegAsyncTask.execute("sh");

	}

	private String createOutputString()
	{

		String extension = videoFilePath.substring(videoFilePath.lastIndexOf(".") - 1);
		return FileUtils.getExtStoragePicturesFile("VideoEditor", "video_" + System.currentTimeMillis() + extension)
				.getAbsolutePath();
	}

	@Override
	public void onError()
	{

	}

	@Override
	public void onFFmpegCompleted(String outputPath)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Finished");
		alertDialog.setMessage("Saved Path : \n" + outputVideoPath);
		alertDialog.setPositiveButton("Play", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				// The authority must match a FileProvider declared in the manifest. The read-grant
				// flag lets the receiving app open this content URI.
				Uri video = FileProvider.getUriForFile(VideoResizer.this,
						getPackageName() + ".fileprovider", new File(outputVideoPath));
				Intent intent = new Intent(Intent.ACTION_VIEW, video);
				intent.setDataAndType(video, "video/mp4");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		});

		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
				
	}

}
