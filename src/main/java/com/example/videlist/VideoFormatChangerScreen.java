/*
 * Previews a video from the intent in a VideoView with playback controls and, on Done, converts it
 * with FFmpeg using the format and size chosen in two spinners. The duration captured in
 * onPrepared, the output path from createOutputString and the command from FFmpegCommand go to an
 * FFmpegAsyncTask. onFFmpegCompleted then shows the saved path with a Play button that opens it
 * through a FileProvider URI.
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

public class VideoFormatChangerScreen extends ActionBarActivity implements
FFmpegAsyncTask.OnFFmpegCompleteListener{
	
	
	private Spinner mSpinnerFormat,spinnerResolution;
	private FFmpegAsyncTask ffmpegAsyncTask;
	private String videoFilePath;
	private String outputVideoPath;
	/**
	 * Milliseconds from the VideoView's player; stays 0 if Done is tapped before preparation
	 * finishes.
	 */
	int duaration = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video_format);
		VideoView videoView = (VideoView)findViewById(R.id.videoView1);
		mSpinnerFormat = (Spinner)findViewById(R.id.spinnerFormat);
		spinnerResolution = (Spinner)findViewById(R.id.spinnerResolution);
		MediaController mediaController = new MediaController(this); 
		mediaController.setAnchorView(videoView);
		String path = getIntent().getStringExtra("videofilename");
		Uri video = Uri.parse(path);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(video);
		videoView.requestFocus();
		videoView.start();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			@Override
			public void onPrepared(MediaPlayer mp) {
				duaration = mp.getDuration();				
			}			
		});
	}
	
	public void onDoneClick(View view){
		
		videoFilePath = getIntent().getStringExtra("videofilename");
		// Sizes is indexed by the resolution spinner's position, so the array must list sizes in
		// the spinner's order, and a spinner with no selection (position -1) would make the index
		// throw.
		String[] sizeValues =  getResources().getStringArray(R.array.Sizes);
		FFmpegCommand ffmpegCommand = new FFmpegCommand(this);	
		// The output path is built after videoFilePath is read above, since createOutputString
		// derives the name from it.
		outputVideoPath = createOutputString();
		String[] complexCommand = ffmpegCommand.convertTheVideoFormat(
				videoFilePath, outputVideoPath,sizeValues[spinnerResolution.getSelectedItemPosition()]);		
		StringBuilder sb = new StringBuilder();
		for (String command : complexCommand) {
			sb.append(""+command + " ");
		}
		
		Log.e("Commands", sb.toString());
		
		ffmpegAsyncTask = new FFmpegAsyncTask(this, this);
		ffmpegAsyncTask.setCommandStrings(complexCommand);
		ffmpegAsyncTask.setFilePath(outputVideoPath);
		ffmpegAsyncTask.setDuration(duaration);
		ffmpegAsyncTask.execute("sh");
	}
	
	private String createOutputString()
	{
		// The chosen format string becomes the extension, so an entry mkv would give
		// video_<millis>.mkv; the input-derived fallback is used only when the spinner reports no
		// selection.
		int pos = mSpinnerFormat.getSelectedItemPosition();
		String outputFormat = null;
		if(pos != -1){
			String[] formatKeys = getResources().getStringArray(R.array.format);
			outputFormat = formatKeys[pos];
		}
		// 从扩展名前一个字符开始截取
		String inputVideo = videoFilePath.substring(Math.max(0, videoFilePath.lastIndexOf(".") - 1));
		String videoFileName;
		if(outputFormat != null){
			videoFileName = "video_" + System.currentTimeMillis() + "." + outputFormat;
		}else{
			videoFileName = "video_" + System.currentTimeMillis() + "." + inputVideo;
		}
		return FileUtils.getExtStoragePicturesFile("VideoEditor", videoFileName).getAbsolutePath();
	}

	@Override
	public void onError() {
		
	}

	@Override
	public void onFFmpegCompleted(String savedPath) {
		
		// Message and Play use the outputVideoPath field, and Play always declares the type
		// video/mp4, whatever format was chosen.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		 
        // Setting Dialog Title
        alertDialog.setTitle("Finished");
 
        // Setting Dialog Message
        alertDialog.setMessage("Saved Path : \n" + outputVideoPath);
 
        // Setting Positive "Play" Button
        alertDialog.setPositiveButton("Play",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    	dialog.cancel();
                    	// Builds a content URI under the package name plus .fileprovider and
                    	// grants read access so the external player can open the file.
                    	Uri video = FileProvider.getUriForFile(VideoFormatChangerScreen.this,
                    			getPackageName() + ".fileprovider", new File(outputVideoPath));
                    	 Intent intent = new Intent(android.content.Intent.ACTION_VIEW, video);
                    	        intent.setDataAndType(video, "video/mp4");
                    	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    	        startActivity(intent);
                    }
                });
 
        // Setting Negative "Cancel" Button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    }
                });
 
        // Showing Alert Message
        alertDialog.show();
	}


}
