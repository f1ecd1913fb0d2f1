/*
 * Home menu that sends each editing tool to its own screen. Each tool button opens a two-item
 * dialog: Gallery shows an interstitial ad and starts the system video picker, and any other
 * choice calls onFileIntentCal, which shows the ad and starts ExFilePickerActivity. Both pickers
 * are started for a result under a request code that belongs to that tool. onActivityResult turns
 * the returned item into a file path and starts the matching screen with it in the "videofilename"
 * extra. The request codes are the only state that links a launch to its handler.
 */
package com.example.videlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import com.example.videlist.utils.AdHelper;
import com.example.videlist.utils.FilePathUtil;
import com.obdarix.videoEditorpro.R;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

public class HomeScreen extends ActionBarActivity {
	/**
	 * Each tool owns two request codes: a gallery code (101 to 105) and a file-picker code (999 to
	 * 1003). onActivityResult tests every code in its own if, so all ten values must stay
	 * distinct, or one result would start two screens.
	 */
	private static final int VIDEOTRIMIMAGE = 101;
	private static final int EX_VIDEOTRIMIMAGE = 999;
	private static final int VIDEOFORMATIMAGE = 102;
	private static final int EX_VIDEOFORMATIMAGE = 1000;
	private static final int VIDEOMUTEIMAGE = 103;
	private static final int EX_VIDEOMUTEIMAGE = 1001;
	private static final int VIDEORESIZERIMAGE = 104;
	private static final int EX_VIDEORESIZERIMAGE = 1002;
	private static final int VIDEOMWRGEMP3 = 105;
	private static final int EX_VIDEOMWRGEMP3 = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home);
		

	}

	public void askForFileAndGallery(int i) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		CharSequence[] sources = { "Gallery", "Files" };
		alertDialog.setItems(sources, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();

	}

	/**
	 * Trim tool: index 0 is Gallery, and any other index (only Files here) falls through to the
	 * file picker. The dialog is dismissed after either launch.
	 */
	public void onVideoTrim(View view) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		CharSequence[] sources = { "Gallery", "Files" };
		alertDialog.setItems(sources, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The ad is shown before the picker starts on both paths, because
					// onFileIntentCal also shows it.
					AdHelper.showInterstitialAd(HomeScreen.this);
					Intent pickIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, VIDEOTRIMIMAGE);
					break;
				default:
					onFileIntentCal(EX_VIDEOTRIMIMAGE);

					break;
				}
				dialog.dismiss();
			}

		});
		alertDialog.show();
	}

	/**
	 * Starts ExFilePickerActivity for a result under the given request code, which
	 * onActivityResult later matches to choose the target screen. The extras ask for a single
	 * item, disable the new-folder button, pass png, jpeg, jpg and pdf under FilterExclude, and
	 * set ViewType to 1.
	 */
	public void onFileIntentCal(int number) {
		AdHelper.showInterstitialAd(HomeScreen.this);
		Intent intent = new Intent(getApplicationContext(),
				ExFilePickerActivity.class);
		intent.putExtra("OnlyOneItem", true);
		intent.putExtra("DisableNewFolderButton", true);
		String[] filter = { "png", "jpeg", "jpg", "pdf" };
		intent.putExtra("FilterExclude", filter);
		intent.putExtra("ViewType", 1);
		startActivityForResult(intent, number);

	}

	/**
	 * Same flow as onVideoTrim but with the VIDEOMWRGEMP3 pair, so the chosen video ends up in
	 * VideoAddMusic. It still picks from video media, because the audio track is chosen later on
	 * that screen.
	 */
	public void onMusicClick(View view) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		CharSequence[] sources = { "Gallery", "Files" };
		alertDialog.setItems(sources, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					AdHelper.showInterstitialAd(HomeScreen.this);
					Intent pickIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, VIDEOMWRGEMP3);
					break;
				default:
					onFileIntentCal(EX_VIDEOMWRGEMP3);
					break;
				}
				dialog.dismiss();
			}

		});
		alertDialog.show();
	}

	/**
	 * Every if is checked on its own, and because the codes differ at most one of them matches.
	 * Gallery results need RESULT_OK and are resolved from their content Uri through
	 * FilePathUtil.getPath. File-picker results are accepted whenever data is non-null, whatever
	 * the resultCode, and are read from the ExFilePickerParcelObject extra. super is called last
	 * for every code.
	 */
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		if (requestCode == VIDEOTRIMIMAGE && resultCode == RESULT_OK) {
			Uri videoUri = data.getData();
			String filePath = FilePathUtil.getPath(this, videoUri);
			Intent editIntent = new Intent(this, VideoClipFragment.class);
			editIntent.putExtra("videofilename", filePath);
			startActivity(editIntent);
		}
		// The path is object.path followed by the selected names joined with ", ", and no
		// separator is added between the two. For example, path "/sdcard/Movies/" and names
		// ["clip.mp4"] give "/sdcard/Movies/clip.mp4". With one name no comma is added.
		if (requestCode == EX_VIDEOTRIMIMAGE && data != null) {
			ExFilePickerParcelObject object = (ExFilePickerParcelObject) data
					.getParcelableExtra(ExFilePickerParcelObject.class
							.getCanonicalName());
			// A count of zero starts no screen.
			if (object.count > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < object.count; i++) {
					buffer.append(object.names.get(i));
					if (i < object.count - 1)
						buffer.append(", ");
				}
				Log.e("Path: ", object.path + buffer.toString());
				Intent editIntent = new Intent(this, VideoClipFragment.class);
				editIntent.putExtra("videofilename", object.path
						+ buffer.toString());
				startActivity(editIntent);
			}
		}

		// Format-change pair: handled like the trim pair, but the path goes to
		// VideoFormatChangerScreen.
		if (requestCode == VIDEOFORMATIMAGE && resultCode == RESULT_OK) {
			Uri videoUri = data.getData();
			String filePath = FilePathUtil.getPath(this, videoUri);
			Intent editIntent = new Intent(this, VideoFormatChangerScreen.class);
			editIntent.putExtra("videofilename", filePath);
			startActivity(editIntent);
		}
		if (requestCode == EX_VIDEOFORMATIMAGE && data != null) {
			ExFilePickerParcelObject object = (ExFilePickerParcelObject) data
					.getParcelableExtra(ExFilePickerParcelObject.class
							.getCanonicalName());
			if (object.count > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < object.count; i++) {
					buffer.append(object.names.get(i));
					if (i < object.count - 1)
						buffer.append(", ");
				}
				Log.e("Path: ", object.path + buffer.toString());
				Intent editIntent = new Intent(this,
						VideoFormatChangerScreen.class);
				editIntent.putExtra("videofilename", object.path
						+ buffer.toString());
				startActivity(editIntent);
			}
		}
		// Mute pair: the path goes to VideoMuteScreen.
		if (requestCode == VIDEOMUTEIMAGE && resultCode == RESULT_OK) {
			Uri videoUri = data.getData();
			String filePath = FilePathUtil.getPath(this, videoUri);
			Intent editIntent = new Intent(this, VideoMuteScreen.class);
			editIntent.putExtra("videofilename", filePath);
			startActivity(editIntent);
		}
		if (requestCode == EX_VIDEOMUTEIMAGE && data != null) {
			ExFilePickerParcelObject object = (ExFilePickerParcelObject) data
					.getParcelableExtra(ExFilePickerParcelObject.class
							.getCanonicalName());
			if (object.count > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < object.count; i++) {
					buffer.append(object.names.get(i));
					if (i < object.count - 1)
						buffer.append(", ");
				}
				Log.e("Path: ", object.path + buffer.toString());
				Intent editIntent = new Intent(this, VideoMuteScreen.class);
				editIntent.putExtra("videofilename", object.path
						+ buffer.toString());
				startActivity(editIntent);
			}
		}
		// Resize pair: the path goes to VideoResizer.
		if (requestCode == VIDEORESIZERIMAGE && resultCode == RESULT_OK) {
			Uri videoUri = data.getData();
			String filePath = FilePathUtil.getPath(this, videoUri);
			Intent editIntent = new Intent(this, VideoResizer.class);
			editIntent.putExtra("videofilename", filePath);
			startActivity(editIntent);
		}
		if (requestCode == EX_VIDEORESIZERIMAGE && data != null) {
			ExFilePickerParcelObject object = (ExFilePickerParcelObject) data
					.getParcelableExtra(ExFilePickerParcelObject.class
							.getCanonicalName());
			if (object.count > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < object.count; i++) {
					buffer.append(object.names.get(i));
					if (i < object.count - 1)
						buffer.append(", ");
				}
				Log.e("Path: ", object.path + buffer.toString());
				Intent editIntent = new Intent(this, VideoResizer.class);
				editIntent.putExtra("videofilename", object.path
						+ buffer.toString());
				startActivity(editIntent);
			}
		}

		// Music pair: the path goes to VideoAddMusic, which picks the audio itself.
		if (requestCode == VIDEOMWRGEMP3 && resultCode == RESULT_OK) {
			Uri videoUri = data.getData();
			String filePath = FilePathUtil.getPath(this, videoUri);
			Intent editIntent = new Intent(this, VideoAddMusic.class);
			editIntent.putExtra("videofilename", filePath);
			startActivity(editIntent);
		}
		if (requestCode == EX_VIDEOMWRGEMP3 && data != null) {
			ExFilePickerParcelObject object = (ExFilePickerParcelObject) data
					.getParcelableExtra(ExFilePickerParcelObject.class
							.getCanonicalName());
			if (object.count > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < object.count; i++) {
					buffer.append(object.names.get(i));
					if (i < object.count - 1)
						buffer.append(", ");
				}
				Log.e("Path: ", object.path + buffer.toString());
				Intent editIntent = new Intent(this, VideoAddMusic.class);
				editIntent.putExtra("videofilename", object.path
						+ buffer.toString());
				startActivity(editIntent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onVideoMerger(View view) {

	}

	public void onVideoToMp3(View view) {

	}

	/**
	 * Mute tool: the same dialog flow as onVideoTrim with the VIDEOMUTEIMAGE pair.
	 */
	public void onVideoMute(View view) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		CharSequence[] sources = { "Gallery", "Files" };
		alertDialog.setItems(sources, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					AdHelper.showInterstitialAd(HomeScreen.this);
					Intent pickIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, VIDEOMUTEIMAGE);
					break;

				default:
					onFileIntentCal(EX_VIDEOMUTEIMAGE);
					break;
				}
				dialog.dismiss();
			}

		});
		alertDialog.show();
	}

	/**
	 * Resize tool: the same dialog flow with the VIDEORESIZERIMAGE pair.
	 */
	public void onVideoRezier(View view) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		CharSequence[] sources = { "Gallery", "Files" };
		alertDialog.setItems(sources, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					AdHelper.showInterstitialAd(HomeScreen.this);
					Intent pickIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, VIDEORESIZERIMAGE);
					break;
				default:
					onFileIntentCal(EX_VIDEORESIZERIMAGE);
					break;
				}
				dialog.dismiss();
			}

		});
		alertDialog.show();
	}

	/**
	 * Format-change tool: the same dialog flow with the VIDEOFORMATIMAGE pair.
	 */
	public void onVideoFormatChanger(View view) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		final CharSequence[] sources = { "Gallery", "Files" };
		alertDialog.setItems(sources, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					AdHelper.showInterstitialAd(HomeScreen.this);
					Intent pickIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, VIDEOFORMATIMAGE);
					break;

				default:
					onFileIntentCal(EX_VIDEOFORMATIMAGE);
					break;
				}
				dialog.dismiss();
			}

		});
		alertDialog.show();

	}

}
