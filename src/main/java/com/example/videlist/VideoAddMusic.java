/*
 * Plays the chosen video and lays a chosen audio track over it with FFmpeg. onCreate starts
 * playback from the "videofilename" extra and stores the duration once the player is prepared, and
 * onMusicClick picks an audio item whose path is kept in selectAudioPath. onDoneClick needs that
 * path: it builds the command with FFmpegCommand.addSound and runs it in FFmpegAsyncTask along
 * with the output path and the duration. onFFmpegCompleted then offers to play the saved file.
 */
package com.example.videlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.videlist.controller.FFmpegAsyncTask;
import com.example.videlist.controller.FFmpegCommand;
import com.example.videlist.utils.FilePathUtil;
import com.example.videlist.utils.FileUtils;
import com.obdarix.videoEditorpro.R;

import java.io.File;

public class VideoAddMusic extends ActionBarActivity implements
		FFmpegAsyncTask.OnFFmpegCompleteListener {
	private String videoFilePath;
	private FFmpegAsyncTask ffmpegAsyncTask;
	private String outputVideoPath;
	TextView textViewLink;
	private static final int REQEST_MUSIC = 10;
	String selectAudioPath;
	/**
	 * Holds milliseconds from MediaPlayer.getDuration. It stays 0 if Done is tapped before the
	 * video is prepared, and that 0 is what the task then receives.
	 */
	int duaration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video_mp3);
		VideoView videoview = (VideoView) findViewById(R.id.videoView1);
		textViewLink = (TextView) findViewById(R.id.textViewLink);
		MediaController mediaController = new MediaController(
				VideoAddMusic.this);
		mediaController.setAnchorView(videoview);
		String videoPath = getIntent().getStringExtra("videofilename");
		Uri video = Uri.parse(videoPath);
		videoview.setMediaController(mediaController);
		videoview.setVideoURI(video);

		videoview.requestFocus();
		videoview.start();
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				duaration = mediaPlayer.getDuration();
			}

		});
	}

	public void onMusicClick(View view) {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, REQEST_MUSIC);
	}

	/**
	 * Only REQEST_MUSIC is started here, so any RESULT_OK result is taken as the audio pick. Its
	 * content Uri is turned into a file path, which is also shown in textViewLink.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Uri audioUri = data.getData();
			selectAudioPath = FilePathUtil.getPath(this, audioUri);
			textViewLink.setText(selectAudioPath);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onDoneClick(View view) {
		// Without a selected audio path only a toast is shown and no command runs.
		if (selectAudioPath != null) {
			videoFilePath = getIntent().getStringExtra("videofilename");
			FFmpegCommand command = new FFmpegCommand(this);
			outputVideoPath = createOutputString();
			String[] commands = command.addSound(videoFilePath,
					selectAudioPath, outputVideoPath);
			// The pieces are joined with spaces only for the log, while the task receives the
			// array itself.
			StringBuilder commande = new StringBuilder();
			for (String str : commands) {
				commande.append(str + " ");
			}
			Log.e("Commands", commande.toString());
			// The output path and duration are set on the task before execute, which passes "sh"
			// as its only argument.
			ffmpegAsyncTask = new FFmpegAsyncTask(this, this);
			ffmpegAsyncTask.setCommandStrings(commands);
			ffmpegAsyncTask.setFilePath(outputVideoPath);
			ffmpegAsyncTask.setDuration(duaration);
			ffmpegAsyncTask.execute("sh");
		} else {
			Toast.makeText(this, "Please select audio", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Builds a fresh .avi path in the VideoEditor folder from FileUtils, named from the current
	 * time in milliseconds, so two runs in different milliseconds never share a name.
	 */
	private String createOutputString() {
		videoFilePath.substring(Math.max(0, videoFilePath.lastIndexOf(".") - 1));
		return FileUtils.getExtStoragePicturesFile(
				"VideoEditor",
				"video_" + System.currentTimeMillis() + ".avi")
				.getAbsolutePath();
	}

	@Override
	public void onFFmpegCompleted(String message) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Finished");
		alertDialog.setMessage("Saved Path : \n" + outputVideoPath);
		alertDialog.setPositiveButton("Play",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// A content Uri with read permission lets another app's player open the file.
						Uri video = FileProvider.getUriForFile(VideoAddMusic.this,
								getPackageName() + ".fileprovider", new File(outputVideoPath));
						Intent editIntent = new Intent(Intent.ACTION_VIEW, video);
						// The type video/avi is set explicitly to match the extension chosen in
						// createOutputString.
						editIntent.setDataAndType(video, "video/avi");
						editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(editIntent);
					}
				});
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();

	}

	@Override
	public void onError() {

	}

}
