/*
 * Lists four kinds of video operation; no behaviour is attached to them.
 */
package com.example.videlist.utils;

public enum Types {
	VIDEOTRMIMMER, VIDEOFORMATTER, VIDEOMUTE, VIDEORESIZE;
}
