package com.example.videlist.controller;

import android.content.Context;

import java.util.Locale;

/**
 * Builds the ffmpeg argument arrays that FFmpegAsyncTask runs. Each array starts with
 * AppConstants.FFMPEG_FILE_PATH and overwrites an existing output file.
 */
public class FFmpegCommand {

	public FFmpegCommand(Context context) {
	}

	private String[] command(String... args) {
		String[] command = new String[args.length + 2];
		command[0] = AppConstants.FFMPEG_FILE_PATH;
		command[1] = "-y";
		System.arraycopy(args, 0, command, 2, args.length);
		return command;
	}

	/** Keeps the video stream as it is and drops the audio. */
	public String[] mutetheVideo(String inputFile, String outputFile) {
		return command("-i", inputFile, "-c:v", "copy", "-an", outputFile);
	}

	/** Scales the video to size, written "WxH"; the audio is kept. */
	public String[] resizeTheVideo(String inputFile, String outputFile, String size) {
		return command("-i", inputFile, "-s", size, outputFile);
	}

	/** Re-encodes into the container that the output's extension names, at size "WxH". */
	public String[] convertTheVideoFormat(String inputFile, String outputFile, String size) {
		return resizeTheVideo(inputFile, outputFile, size);
	}

	/** The video of videoFile with the audio of audioFile, as long as the shorter of the two. */
	public String[] addSound(String videoFile, String audioFile, String outputFile) {
		return command("-i", videoFile, "-i", audioFile, "-map", "0:v", "-map", "1:a", "-shortest", outputFile);
	}

	/** The span of inputFile that starts at from and lasts duration, both in milliseconds. */
	public String[] getCaptureVideo(int from, int duration, String inputFile, String outputFile) {
		return command("-ss", seconds(from), "-i", inputFile, "-t", seconds(duration), outputFile);
	}

	/** One frame at time, written "HH:MM:SS", saved as a PNG image. */
	public String[] clipPhotosFromVideos(String inputFile, String outputFile, String time) {
		return command("-ss", time, "-i", inputFile, "-frames:v", "1", "-c:v", "png", outputFile);
	}

	private static String seconds(int milliseconds) {
		return String.format(Locale.US, "%.3f", milliseconds / 1000f);
	}
}
