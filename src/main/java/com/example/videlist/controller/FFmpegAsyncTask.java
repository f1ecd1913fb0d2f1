/*
 * Runs an external command off the UI thread and turns its text output into progress for a
 * horizontal dialog. onPreExecute shows the dialog. doInBackground starts the process, reads its
 * merged output line by line and passes each line to parseLine, which publishes percentages.
 * onPostExecute dismisses the dialog and calls the listener with the output path on exit code 0,
 * or onError otherwise. Callers must call setCommandStrings, and usually setFilePath, before
 * execute.
 */
package com.example.videlist.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.example.videlist.utils.AdHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FFmpegAsyncTask extends AsyncTask<String, Integer, Long> {

	/**
	 * Created in onPreExecute and cleared in onPostExecute; onProgressUpdate uses it without a
	 * null check, so progress must only arrive between the two.
	 */
	private ProgressDialog progressDialog;

	// Root activity
	private Context rootActivity;

	// OnFFmpegCompletedListener
	private OnFFmpegCompleteListener listener;

	// Put command strings
	private String[] commandStrings;

	// Output file path
	private String filePath = "";

	// Terminate flag
	private boolean isTerminate = false;

	// Set duration
	private long desiredDuration = 10;

	public FFmpegAsyncTask(Context context, OnFFmpegCompleteListener listener) {
		this.rootActivity = context;
		this.listener = listener;
	}

	/********* Set Duration ***********/
	public void setDuration(int duration) {
		// Used as the divisor for the millisecond times from parseTime, so it is in milliseconds;
		// zero or less makes every time line report 0%.
		this.desiredDuration = duration;
	}

	@Override
	protected Long doInBackground(String... args) {
		try {

			// Stderr is merged into stdout because ffmpeg writes its progress lines to stderr, and
			// a single stream can be drained without blocking.
			Process process = new ProcessBuilder().command(commandStrings).redirectErrorStream(true).start();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();

			String aux = "";
			// readLine returns null once the process closes its output, which normally happens
			// when it exits.
			while ((aux = bufferedReader.readLine()) != null) {
				Log.e("Data:", aux);
				parseLine(aux);
				stringBuilder.append(aux + "\n");
			}
			bufferedReader.close();
			// ffmpeg's exit code: 0 reports success, anything else an error.
			return process.waitFor() == 0 ? 0L : 1L;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException or interruption, and reported to the listener as an
		// error.
		return 1L;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	protected void onPostExecute(Long result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (result == 0) {
			// The cast requires the context passed to the constructor to be an Activity.
			AdHelper.showInterstitialAd((Activity) rootActivity);
			listener.onFFmpegCompleted(filePath);
		} else if (result == 1) {
			listener.onError();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(rootActivity);
		progressDialog.setMessage("Converting...Please Wait ");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
	}

	/*********** Get display time ***********/
	// Only values with a fractional part are parsed; anything else yields 0
	private long parseTime(String data) {
		// Takes the token after " time=" up to the next space. For example, "time=00:01:02.50
		// bitrate" gives seconds "00:01:02" and fraction "50", so 2*1000 + 1*60000 + 0*3600000 +
		// 50*10 = 62500 ms.
		String subString = data.substring(data.indexOf(" time=") + 6);
		subString = subString.substring(0, subString.indexOf(' '));
		long milliseconds = 0;
		if (subString.contains(".")) {
			String sp[] = subString.split("\\.");
			String seconds = sp[0];
			String mill = sp[1];

			if (seconds.contains(":")) {
				int duration = 1000;
				String[] arrNum = seconds.split(":");
				// Walks from the rightmost field, and the multiplier goes 1000, 60000, 3600000 for
				// seconds, minutes and hours.
				for (int i = arrNum.length - 1; i >= 0; i--) {
					milliseconds += Integer.parseInt(arrNum[i]) * duration;
					duration *= 60;
				}
			} else {
				milliseconds += Integer.parseInt(seconds) * 1000;
			}
			milliseconds += Integer.parseInt(mill) * 10;
		}
		return milliseconds;
	}

	/*********** Get video duration ***********/
	private long parseDuration(String data) {
		long milliseconds = 0;
		try {
			// Fixed offsets follow the 12-character prefix "  Duration: ". For example, "
			// Duration: 00:01:30.25" gives 0 h, 1 min, 30 s and 25 hundredths, which is 90250 ms.
			// A non-numeric field leaves the result at 0.
			int hour = Integer.parseInt(data.substring(12, 14));
			int minutes = Integer.parseInt(data.substring(15, 17));
			int seconds = Integer.parseInt(data.substring(18, 20));
			int mill = Integer.parseInt(data.substring(21, 23));
			milliseconds = mill * 10 + seconds * 1000 + minutes * 60 * 1000 + hour * 60 * 60 * 1000;
		} catch (NumberFormatException nfe) {}
		return milliseconds;
	}

	/************ Parse data **************/
	private Integer parseLine(String line) {
		long video_duration = 0;

		// The length check keeps substring(21, 23) in range for parseDuration.
		if (line.length() >= 23 && line.startsWith("  Duration:")) {
			video_duration = parseDuration(line);
		}

		if (line.contains("Stream mapping")) {
			// The "Stream mapping" line comes before encoding starts and is shown as a fixed 10%.
			publishProgress(10);
		} else if (line.contains(" time=")) {
			float pr = 10;
			long current = parseTime(line);

			if (desiredDuration > 0) {
				// Adds the elapsed fraction to the base of 10. With desiredDuration 10000 and a
				// current time of 4500 ms, the result is 10 + 45 = 55; anything over 100 is
				// clamped.
				pr += ((float) current / (float) desiredDuration) * 100f;
			} else {
				pr = 0;
			}

			if (pr > 100)
				pr = 100;
			publishProgress((int) pr);
		}
		return 0;
	}

	/*********** Put command line ************/
	public void setCommandStrings(String[] commandStrings) {
		this.commandStrings = commandStrings;
	}

	/*********** Put output file path ***********/
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/************** Set terminate flag *************/
	public void setTerminate(boolean isTerminate) {
		this.isTerminate = isTerminate;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Log.d("Progreess", ":::" + progress[0]);
		progressDialog.setProgress(progress[0]);
		super.onProgressUpdate(progress);
	}

	/**
	 * Both callbacks run on the UI thread from onPostExecute.
	 */
	public interface OnFFmpegCompleteListener {
		void onFFmpegCompleted(String filePath);

		void onError();
	}
}
