package com.example.videlist.controller;

/**
 * FFMPEG_FILE_PATH is mutable, assigned once in the static block.
 */
public class AppConstants {

	// FFmpeg Files Access Path
	public static String FFMPEG_FILE_PATH;

	static {
		FFMPEG_FILE_PATH = "/data/data/com.example.videlist/ffmpeg";
	}
}
