/*
 * Shows a video on a SurfaceView above a range bar. On OK, it runs the command that
 * FFmpegCommand.clipPhotosFromVideos builds for the current playback position, writing to a .png
 * path through FFmpegAsyncTask. onCreate finds the views and calls prepare, which wires listeners
 * via init and starts prepareAsync. onPrepared then sets the time labels and the bar maximum, and
 * starts playback through the play-button branch of onClick. The shared MediaPlayer is null after
 * release, and startVideo, the OK branch and surfaceCreated each check for that. isPlaying records
 * whether playback is wanted, so a pause caused by dragging the bar resumes on touch release.
 */
package com.example.videlist;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.videlist.controller.FFmpegAsyncTask;
import com.example.videlist.controller.FFmpegCommand;
import com.example.videlist.utils.FileUtils;
import com.example.videlist.view.RangeSeekBar;
import com.obdarix.videoEditorpro.R;

import java.io.IOException;

public class VideoSnapScreen extends ActionBarActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback, RangeSeekBar.OnRangeSeekBarChangeListener<Integer>,
        FFmpegAsyncTask.OnFFmpegCompleteListener, View.OnTouchListener {

    private static final String TAG = "VideoClipFragment";
    private static final int VIDEO_MAX_DURATION = 15 * 1000;

    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private RangeSeekBar<Integer> rangeSeekBar;
    private FrameLayout frameLayout;
    private TextView textViewStartTime, textViewEndTime, textViewDuration;
    private ImageView imgVideoPlay;
    private Handler handler;
    private Runnable runnable;
    private int videoWidth, videoHeight;
    private boolean isPlaying = false;
    private ImageView imageViewCancel, imageViewOK;

    private OnClipVideoListener listener;
    private String videoFilePath;
    private String outputVideoPath;
    FFmpegAsyncTask ffmpegAsyncTask;

    private boolean checkOutVideoDuration() {
        int startTime = rangeSeekBar.getSelectedMinValue();
        int endTime = rangeSeekBar.getSelectedMaxValue();
        int duration = endTime - startTime;
        if (duration > 20000) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Names the output after the current time in milliseconds inside the "VideoCollage" folder.
     * The name always ends in .png, whatever the input's extension.
     */
    private String createOutputString() {
        String tempPath = videoFilePath.substring(Math.max(0, videoFilePath.lastIndexOf(".") - 1));
        String outputPath = FileUtils.getExtStoragePicturesFile("VideoCollage",
                "video_" + System.currentTimeMillis() + ".png").getAbsolutePath();
        return outputPath;
    }

    /**
     * Creates the player only if it is absent, so calling this from prepare after release gives a
     * fresh one. The player listeners must be set before prepareAsync so this activity receives
     * onPrepared. Every view used here must already be found, which is why onCreate looks them up
     * before calling prepare.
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

    /**
     * Called once the player is prepared, when getDuration is valid. The duration is in
     * milliseconds: 95000 shows "00:01:35" and "95s", and the bar's maximum becomes 95000, so all
     * selected values are milliseconds. The touch listener is attached only now, so a
     * touch-release restart cannot happen before a duration exists.
     */
    private void initShowTime(MediaPlayer mediaPlayer) {
        textViewStartTime.setText(changeTimeFormat(0));
        textViewEndTime.setText(changeTimeFormat(mediaPlayer.getDuration() / 1000));
        textViewDuration.setText(mediaPlayer.getDuration() / 1000 + "s");
        rangeSeekBar.setAbsoluteMaxValue(mediaPlayer.getDuration());
        rangeSeekBar.setOnTouchListener(this);
    }

    /**
     * Leaves isPlaying unchanged. The surface tap clears it first, while a pause from dragging the
     * range keeps it true, so onTouch restarts playback on release.
     */
    private void pauseVideo() {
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
     * Leaves the player null and not playing; startVideo prepares the file again.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Null is the released state that startVideo, the OK branch and surfaceCreated test for.
        mediaPlayer = null;
        isPlaying = false;
        imgVideoPlay.setImageResource(R.drawable.img_video_play);
        imgVideoPlay.setVisibility(View.VISIBLE);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Always restarts from the range start, not from where playback was paused. A released player
     * is prepared again, and onPrepared plays it.
     */
    private void startVideo() {
        int startTime = rangeSeekBar.getSelectedMinValue();
        if (mediaPlayer == null) {
            // prepare creates a new player through init and starts prepareAsync, so mediaPlayer is
            // non-null on the next line. The new player needs the surface attached again, and
            // onPrepared will start playback.
            prepare(videoFilePath);
            mediaPlayer.setDisplay(surfaceHolder);
            return;
        }
        mediaPlayer.seekTo(startTime);
        mediaPlayer.start();
        imgVideoPlay.setImageBitmap(null);
        imgVideoPlay.setVisibility(View.GONE);
        isPlaying = true;
    }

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
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        params.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(params);
    }

    /**
     * Takes whole seconds and pads each field to two digits: 3725 gives 1 h, 2 min and 5 s, which
     * prints "01:02:05". Hours do not wrap, so 100 hours prints "100:00:00".
     */
    public String changeTimeFormat(int t) {
        int hour, minute, second;
        hour = t / 60 / 60;
        minute = t / 60 % 60;
        second = t % 60;
        return String.format("%1$02d:%2$02d:%3$02d", hour, minute, second);
    }

    /**
     * Returns the task started by the last OK tap, or null before any tap.
     */
    public FFmpegAsyncTask getFfmpegAsyncTask() {
        return ffmpegAsyncTask;
    }

    public interface OnClipVideoListener {
        void clipVideoOK(String outFilePath, int duration);

        void clipVideoCancel();
    }

    // ************************************//
    // ***OnClickListener methods*********//
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.imgview_cancel:
                // Releases the player first. The listener is called only when one has been set.
                setNoVisible();
                if (listener != null) {
                    listener.clipVideoCancel();
                }
                break;
            case R.id.imgview_ok:
                FFmpegCommand ffmpeg = new FFmpegCommand(VideoSnapScreen.this);
                int startTime = rangeSeekBar.getSelectedMinValue();
                int endTime = rangeSeekBar.getSelectedMaxValue();
                // These range values only feed the log line; the frame time comes from the
                // playback position below.
                int duration = endTime - startTime;
                Log.e("time", "startTime:" + startTime + "  endTime:" + endTime + " duration:" + duration);
                outputVideoPath = createOutputString();
                // A released player would play again from the range start.
                int position = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : startTime;
                // The position is cut to whole seconds before formatting, so 83500 ms becomes
                // "00:01:23" and the fraction is dropped.
                String[] command = ffmpeg.clipPhotosFromVideos(videoFilePath, outputVideoPath, changeTimeFormat(position / 1000));

                StringBuilder sb = new StringBuilder();
                for (String s : command) {
                    sb.append(s + " ");
                }
                Log.e("Commands", sb.toString());

                // A new task is created for each tap because an AsyncTask runs only once. The
                // field keeps the latest task for getFfmpegAsyncTask.
                ffmpegAsyncTask = new FFmpegAsyncTask(this, this);
                ffmpegAsyncTask.setCommandStrings(command);
                ffmpegAsyncTask.setFilePath(outputVideoPath);
                ffmpegAsyncTask.execute("sh");

                break;
            case R.id.surfaceView:
                // Clearing isPlaying first means a later touch release on the range bar will not
                // restart playback.
                isPlaying = false;
                pauseVideo();
                break;

            case R.id.imageview_video_clip_play:
                startVideo();
                break;

            default:
                break;
        }
    }

    // ************************************//
    // ***OnCompletionListener methods*****//
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resets the play icon and isPlaying once the end is reached, so a range drag afterwards
        // does not resume on release.
        imgVideoPlay.setImageResource(R.drawable.img_video_play);
        imgVideoPlay.setVisibility(View.VISIBLE);
        isPlaying = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snapvideo_clip);
        imageViewCancel = (ImageView) findViewById(R.id.imgview_cancel);
        imageViewOK = (ImageView) findViewById(R.id.imgview_ok);
        // Built in code with bounds 0 and 100. initShowTime raises the maximum to the duration in
        // milliseconds once the player is prepared.
        rangeSeekBar = new RangeSeekBar<Integer>(0, 100, this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout_rangeseekbar);
        frameLayout.addView(rangeSeekBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        textViewStartTime = (TextView) findViewById(R.id.textview_startTime);
        textViewEndTime = (TextView) findViewById(R.id.textview_endTime);
        textViewDuration = (TextView) findViewById(R.id.textview_duration);
        imgVideoPlay = (ImageView) findViewById(R.id.imageview_video_clip_play);
        handler = new Handler();

        // The views are set up before this call because prepare runs init, which registers
        // listeners on them.
        String videofilename = getIntent().getStringExtra("videofilename");
        prepare(videofilename);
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
    public void onFFmpegCompleted(String outputPath) {

        // Releases the player after the task completes, so tapping Play prepares the file again
        // through startVideo.
        release();
        int startTime = rangeSeekBar.getSelectedMinValue();
        int endTime = rangeSeekBar.getSelectedMaxValue();
        int duration = (endTime - startTime) / 1000;
    }

    // ************************************//
    // ***OnPreparedListener methods*******//
    @Override
    public void onPrepared(MediaPlayer mp) {
        initShowTime(mp);
        // Routes through the play-button branch of onClick, so preparing always ends in
        // startVideo, which seeks to the range start and plays.
        onClick(imgVideoPlay);
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        int surfaceWidth = surfaceView.getWidth();
        int surfaceHeight = surfaceView.getHeight();
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        // Values are in milliseconds, but each end is cut to whole seconds first. So 1500 and 4200
        // show "3s", although the span is 2.7 s.
        textViewStartTime.setText(changeTimeFormat(minValue / 1000));
        textViewEndTime.setText(changeTimeFormat(maxValue / 1000));
        textViewDuration.setText((maxValue / 1000 - minValue / 1000) + "s");
        // Pausing here keeps isPlaying true, so onTouch can restart from the new range start when
        // the finger lifts.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pauseVideo();
        }
    }

    // *******************************************//
    // ***OnSeekCompleteListener methods*******//
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP while isPlaying is handled: it restarts from the newly selected start and
        // returns true, which keeps that event from the bar's own handling. Every other event
        // returns false, so the bar still processes drags.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (isPlaying) {
                    startVideo();
                    return true;
                }
        }
        return false;
    }

    /**
     * Resets the selection to the bar's full absolute range. Then reset puts the player back in
     * its idle state, so setDataSource is allowed even after an earlier prepare. prepareAsync
     * returns at once and onPrepared follows. If setDataSource throws, the exception is only
     * printed, onPrepared never comes and the labels keep their values.
     */
    public void prepare(String filePath) {
        init();
        videoFilePath = filePath;
        rangeSeekBar.setSelectedMinValue(rangeSeekBar.getAbsoluteMinValue());
        rangeSeekBar.setSelectedMaxValue(rangeSeekBar.getAbsoluteMaxValue());
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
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

    public void setNoVisible() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        release();
    }

    // ************************************//
    // **SurfaceHolder.Callback methods***//
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may be created before or after prepare, so a player is created here when
        // absent to give setDisplay a target.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setDisplay(holder);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
