/*
 * Lets the user pick a span of a video file on a two-handle range bar, preview it on a SurfaceView
 * through one MediaPlayer, and cut that span with FFmpeg. onCreate finds the views and calls
 * prepare, which resets the player, loads the intent's path and prepares it asynchronously.
 * onPrepared then sets the bar's range to the duration and starts playback through the play branch
 * of onClick. Handle values are milliseconds and drive both seeking and the FFmpeg start and
 * length. release nulls the player, so startVideo prepares the file again, and the isPlaying flag
 * links handle drags to restarting playback.
 */
package com.example.videlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.videlist.controller.FFmpegAsyncTask;
import com.example.videlist.controller.FFmpegCommand;
import com.example.videlist.utils.FileUtils;
import com.example.videlist.view.RangeSeekBar;
import com.obdarix.videoEditorpro.R;

import java.io.File;
import java.io.IOException;

public class VideoClipFragment extends ActionBarActivity implements
		View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback,
		RangeSeekBar.OnRangeSeekBarChangeListener<Integer>,
		FFmpegAsyncTask.OnFFmpegCompleteListener, View.OnTouchListener {

	/** 视频最大裁剪时间间隔，毫秒 */
	private static final int VIDEO_MAX_DURATION = 15 * 1000;
	private static final String TAG = "VideoClipFragment";

	private FrameLayout frameLayout;
	private RangeSeekBar<Integer> rangeSeekBar;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private TextView textViewStartTime;
	private TextView textViewEndTime;
	private TextView textViewDuration;
	private ImageView imageViewOK;
	private ImageView imageViewCancel;
	private ImageView imgVideoPlay;
	private Runnable runnable;
	private OnClipVideoListener listener;
	private Handler handler;
	private MediaPlayer mediaPlayer;
	private int videoWidth;
	private int videoHeight;
	private String videoFilePath;
	/**
	 * Set on each OK tap and read later by the completion dialog and its Play button.
	 */
	private String outputVideoPath;
	/**
	 * Whole file length in milliseconds, set in onPrepared and handed to the FFmpeg task; 0 until
	 * the first prepare completes.
	 */
	private int duration;
	
	
	FFmpegAsyncTask ffmpegAsyncTask;
	/**
	 * 是否正在播放
	 */
	private boolean isPlaying = false;

	// 判断所选时间是否不超过20秒
	private boolean checkOutVideoDuration() {
		// Span in milliseconds: handles at 3000 and 25000 give 22000, which is over the 20000
		// limit, so the result is false; exactly 20000 still returns true.
		int min = rangeSeekBar.getSelectedMinValue().intValue();
		int max = rangeSeekBar.getSelectedMaxValue().intValue();
		int duration = max - min;
		boolean ret = false;
		if (duration <= 20 * 1000) {
			ret = true;
		}
		return ret;
	}


	/**
	 * Appends the input path from one character before its last dot to a timestamp, so
	 * /sdcard/clip.mp4 becomes video_<millis>p.mp4 in the VideoEditor folder that FileUtils
	 * resolves. The path needs a dot past its first character, or the start index is negative and
	 * substring throws.
	 */
	private String createOutputString()
	{
		// 从扩展名前一个字符开始截取
		String inputVideo = videoFilePath.substring(videoFilePath.lastIndexOf(".") - 1);		
		String videoFileName = "video_" + System.currentTimeMillis() + inputVideo;
		return FileUtils.getExtStoragePicturesFile("VideoEditor", videoFileName).getAbsolutePath();
	}

	/**
	 * Runs on every prepare, so a player released earlier is recreated here. Each run registers
	 * this activity again as the surface callback and as the listener on the player, the bar and
	 * the clickable views.
	 */
	private void init() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		rangeSeekBar.setOnRangeSeekBarChangeListener(this);

		imageViewOK.setOnClickListener(this);
		imageViewCancel.setOnClickListener(this);
		imgVideoPlay.setOnClickListener(this);
		surfaceView.setOnClickListener(this);

	}

	// 初始化显示
	private void initShowTime(MediaPlayer mediaPlayer) {

		// Labels show whole seconds, so 83500 ms gives 00:01:23 and 83s, while the bar's absolute
		// max stays in milliseconds. The touch listener is attached here, only once a file has
		// prepared.
		textViewStartTime.setText(changeTimeFormat(0));
		textViewEndTime.setText(changeTimeFormat(mediaPlayer.getDuration()
				/ 1000));
		textViewDuration.setText(mediaPlayer.getDuration() / 1000 + "s");
		rangeSeekBar.setAbsoluteMaxValue(mediaPlayer.getDuration());
		rangeSeekBar.setOnTouchListener(this);

	}

	// 暂停，更新界面
	private void pauseVideo() {
		// Leaves isPlaying as it was, so a pause caused by dragging a handle is undone by onTouch
		// when the finger lifts.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		imgVideoPlay.setImageResource(R.drawable.img_video_play);
		imgVideoPlay.setVisibility(View.VISIBLE);
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * After this, mediaPlayer is null and nothing plays; startVideo prepares the file again.
	 */
	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
		isPlaying = false;
		imgVideoPlay.setImageResource(R.drawable.img_video_play);
		imgVideoPlay.setVisibility(View.VISIBLE);
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * The player must be prepared, or released, in which case the file is prepared again and
	 * onPrepared plays it. Playback always restarts from the left handle, in milliseconds, not from
	 * where it was paused.
	 */
	private void startVideo() {
		int min = rangeSeekBar.getSelectedMinValue().intValue();
		if (mediaPlayer == null) {
			prepare(videoFilePath);
			// The player just made by init has no display yet, so the existing surface is attached
			// again.
			mediaPlayer.setDisplay(surfaceHolder);
			return;
		}
		mediaPlayer.seekTo(min);
		mediaPlayer.start();
		imgVideoPlay.setImageBitmap(null);
		imgVideoPlay.setVisibility(View.GONE);		
		isPlaying = true;
	}

	// 更新视图显示
	private void updateSurfaceViewSize() {
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		int surfaceWidth = surfaceView.getWidth();
		int surfaceHeight = surfaceView.getHeight();

		if (videoWidth > surfaceWidth || videoHeight > surfaceHeight) {
			float heightRatio = (float) videoHeight / surfaceHeight;
			float widthRatio = (float) videoWidth / surfaceWidth;
			if (heightRatio > 1 || widthRatio > 1) {
				if (heightRatio > widthRatio) {
					videoHeight = (int) Math.ceil(surfaceHeight / heightRatio);
					int scaledWidth = (int) Math.ceil(surfaceWidth / heightRatio);
				} else {
					videoHeight = (int) Math.ceil(surfaceHeight / widthRatio);
					int scaledWidth = (int) Math.ceil(surfaceWidth / widthRatio);
				}
			}
		}

		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(videoWidth, videoHeight);
		params.gravity = Gravity.CENTER;

		surfaceView.setLayoutParams(params);
	}

	/**
	 * 秒数转时分秒
	 */
	public String changeTimeFormat(int seconds) {
		// 3725 seconds gives hour 1, minute 62 % 60 = 2 and second 5, so 01:02:05; each field is
		// padded to at least two digits.
		int hour, minute, second;
		hour = seconds / 60 / 60;
		minute = seconds / 60 % 60;
		second = seconds % 60;
		return String.format("%1$02d:%2$02d:%3$02d", hour, minute, second);
	}

	public interface OnClipVideoListener {

		void clipVideoCancel();

		void clipVideoOK(String outputVideoPath, int duration);
	}
	
	
	
	public FFmpegAsyncTask getFfmpegAsyncTask() {
		return ffmpegAsyncTask;
	}

	@Override
	public void onClick(View v) {

		// onPrepared also calls this with the play button, which is how a freshly prepared file
		// starts playing.
		switch (v.getId()) {
		case R.id.imageview_video_clip_play:
			startVideo();
			break;
		case R.id.imgview_cancel:
			setNoVisible();
			if (listener != null) {
				listener.clipVideoCancel();
			}
			break;

		case R.id.imgview_ok:
			// Pausing stops the preview before FFmpeg starts. Handle values are milliseconds, so
			// handles at 2000 and 9000 request 7000 ms starting at 2000.
			pauseVideo();
			FFmpegCommand ffmpegCommand = new FFmpegCommand(this);
			
			int from = rangeSeekBar.getSelectedMinValue();
			int to   = rangeSeekBar.getSelectedMaxValue();
			int timeDuration = (to-from);
			
			Log.e("time","startTime:"+from+"  endTime:"+to+" duration:"+timeDuration );
			outputVideoPath = createOutputString();
			String[] complexCommand = ffmpegCommand.getCaptureVideo(from, timeDuration, 
					videoFilePath, outputVideoPath);
			
			
			StringBuilder sb = new StringBuilder();
			for (String command : complexCommand) {
				sb.append(""+command + " ");
			}
			
			Log.e("Commands", sb.toString());
			
			// This activity is both the context and the completion listener; the duration given is
			// the whole file's length from onPrepared.
			ffmpegAsyncTask = new FFmpegAsyncTask(this, this);
			ffmpegAsyncTask.setCommandStrings(complexCommand);
			ffmpegAsyncTask.setFilePath(outputVideoPath);
			ffmpegAsyncTask.setDuration(duration);
			ffmpegAsyncTask.execute("sh");
			break;
		case R.id.surfaceView:
			// Clearing isPlaying first means a later finger lift on the bar will not restart
			// playback.
			isPlaying = false;
			pauseVideo();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player stays prepared, so the play button's startVideo seeks back to the left handle
		// and plays again.
		imgVideoPlay.setImageResource(R.drawable.img_video_play);
		imgVideoPlay.setVisibility(View.VISIBLE);
		isPlaying = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setDisplay(holder);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
			Integer maxValue) {

		// Each handle is truncated to seconds before subtracting, so 1500 and 4200 show 00:00:01,
		// 00:00:04 and 3s. A drag during playback pauses without clearing isPlaying, and onTouch
		// resumes from the new left handle.
		textViewStartTime.setText(changeTimeFormat(minValue / 1000));
		textViewEndTime.setText(changeTimeFormat(maxValue / 1000));
		textViewDuration.setText((maxValue/1000 - minValue/1000) + "s");
        if (mediaPlayer!= null && mediaPlayer.isPlaying()){
        	pauseVideo();
        }
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		initShowTime(mp);
		onClick(imgVideoPlay);
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();

		surfaceView.getWidth();
		surfaceView.getHeight();

		duration = mp.getDuration();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	/**
	 * Also reached from startVideo after release. Selections reset to the bar's full range, then
	 * the player is reset and loaded asynchronously, and onPrepared fires when it is ready.
	 * Exceptions are only printed, so when setDataSource rejects the path the player stays
	 * unprepared and onPrepared never runs.
	 */
	public void prepare(String videoFilePath) {
		init();
		this.videoFilePath = videoFilePath;
		rangeSeekBar.setSelectedMinValue(rangeSeekBar.getAbsoluteMinValue());
		rangeSeekBar.setSelectedMaxValue(rangeSeekBar.getAbsoluteMaxValue());
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoFilePath);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 设置不可视和取消
	public void setNoVisible() {
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
		release();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dilog_video_clip);
		imageViewCancel = (ImageView) findViewById(R.id.imgview_cancel);
		imageViewOK = (ImageView) findViewById(R.id.imgview_ok);
		// Built in code with a 0 to 100 range; onPrepared replaces the max with the duration in
		// milliseconds.
		rangeSeekBar = new RangeSeekBar<Integer>(0, 100, this);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout_rangeseekbar);
		frameLayout.addView(rangeSeekBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textViewStartTime = (TextView) findViewById(R.id.textview_startTime);
		textViewEndTime = (TextView) findViewById(R.id.textview_endTime);
		textViewDuration = (TextView) findViewById(R.id.textview_duration);
		imgVideoPlay = (ImageView) findViewById(R.id.imageview_video_clip_play);
		// Views and handler exist before prepare, since init and pauseVideo use them.
		handler = new Handler();
		
		String path = getIntent().getStringExtra("videofilename");
		prepare(path);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}
	

	@Override
	public void onError() {
		
		
	}

	@Override
	public void onFFmpegCompleted(String savedPath) {
		
		// The player is released before the dialog; playing again prepares the file again.
		release();
		// The message and the Play button use the outputVideoPath field rather than savedPath.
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
                    	// The authority is the package name plus .fileprovider and must match the
                    	// app's declared FileProvider; the read grant lets the external player
                    	// open the content URI.
                    	Uri video = FileProvider.getUriForFile(VideoClipFragment.this,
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

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true only on a finger lift while isPlaying is set, after restarting from the
		// left handle. That true keeps the lift from the bar's own touch handling, and every other
		// event returns false so the bar processes it.
		boolean canHandle = false;  
		switch (event.getActionMasked())  
		{  
		    case MotionEvent.ACTION_DOWN:  
		        break;  
		    case MotionEvent.ACTION_UP:  
		        if(isPlaying){
		        	startVideo();
		        	canHandle = true;  
		        }		       	        
		    default:  
		        break;  
		}  
		return canHandle;  
	}
}
