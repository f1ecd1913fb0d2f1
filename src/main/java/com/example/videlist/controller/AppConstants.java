package com.example.videlist.controller;

/**
 * FFMPEG_FILE_PATH is mutable.
 */
public class AppConstants {

	// FFmpeg Files Access Path
	public static String FFMPEG_FILE_PATH = "/data/data/com.example.videlist/ffmpeg";
}
