/*
 * Lists the device's videos from the MediaStore as a grid of small thumbnails and opens an editing
 * screen for the tapped one. LoadVideos queries the provider off the main thread and stores each
 * video's id in videoFiles, keeping the cursor for later. It then attaches the adapter and shows
 * the grid. The adapter fetches a thumbnail for each id. The click listener moves the same cursor
 * to the tapped position to read the file path, so grid positions and cursor rows must stay in the
 * same order. The path is passed on as the "videofilename" extra that the editing screens read.
 */
package com.example.videlist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.videlist.utils.Types;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdarix.videoEditorpro.R;

import java.util.ArrayList;

public class VideoStoredInSDCard extends ActionBarActivity 
{
	GridView videolist;
	int count;
	private Cursor videoCursor;
	private int videoColumnIndex;
	String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA,
			MediaStore.Video.Thumbnails.VIDEO_ID };
	ArrayList<Integer> videoFiles = new ArrayList<Integer>();
	String thumbPath;
	private String mode;
	private ProgressBar mProgressbar;
	private ImageLoader		imageLoader	= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setLogo(R.drawable.ic_launcher);
		videolist = (GridView) findViewById(R.id.PhoneVideoList);
		// Hidden until onPostExecute attaches the adapter, so no empty grid can be tapped while
		// the query runs.
		videolist.setVisibility(View.INVISIBLE);
		initImageLoader();

		new LoadVideos().execute();

	}

	/**
	 * ImageLoader is a process-wide singleton, so this configures it for the whole app. RGB_565
	 * stores two bytes per pixel instead of four, and the weak memory cache lets the collector
	 * reclaim cached bitmaps.
	 */
	private void initImageLoader()
	{

		DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultImageOptions)
				.memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	private void initialization()
	{

		String[] proj =
		{ MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE };
		// No selection or sort order is given, so this returns every external video in the
		// provider's default order. The cursor stays open in a field because the click listener
		// reads paths from it later.
		videoCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				proj, null, null, null);
		count = videoCursor.getCount();
		videoCursor.moveToFirst();

		// Copies the _ID of each row in cursor order, so list index i is cursor row i. With no
		// videos, count is 0 and the loop never runs.
		for (int i = 0; i < count; i++)
		{
			int videoidIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int id = videoCursor.getInt(videoidIndex);
			videoFiles.add(id);
			videoCursor.moveToNext();
		}

	}

	private Bitmap getImage(int id)
	{
		// Called each time a grid cell is bound, with no caching here, so cells scrolled back into
		// view fetch their thumbnail again. A null result clears the recycled cell's old image.
		Bitmap bmThumbnail = MediaStore.Video.Thumbnails.getThumbnail(
				getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND,
				null);
		return bmThumbnail;	
	}

	public class VideoListAdapter extends BaseAdapter 
	{
		private Context vContext;
		int layoutResourceId;

		public VideoListAdapter(Context c)
		{
			vContext = c;
		}

		@Override
		public int getCount()
		{
			return videoFiles.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Inflates only when no recycled view is offered; a recycled cell is reused and gets
			// its bitmap replaced below.
			if (convertView == null)
			{
				convertView = (LayoutInflater.from(vContext)).inflate(R.layout.fragment_main, parent,false);
			}
			ImageView ivImage = (ImageView) convertView.findViewById(R.id.imgIcon);
			 Bitmap bmThumbnail = getImage(videoFiles.get(position));
			ivImage.setImageBitmap(bmThumbnail);

			return convertView;
		}

	}

	private class LoadVideos extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog	dialog;

		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(VideoStoredInSDCard.this);
			dialog.setMessage("Please wait");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			initialization();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Runs on the main thread after the query, so the adapter sees the complete list and
			// the click listener can rely on the cursor being filled.
			videolist.setAdapter(new VideoListAdapter(VideoStoredInSDCard.this));
			videolist.setOnItemClickListener(videogridlistener);
			videolist.setVisibility(View.VISIBLE);
			dialog.dismiss();
		}
	}

	private AdapterView.OnItemClickListener	videogridlistener	= new AdapterView.OnItemClickListener()
													{

														@Override
														public void onItemClick(AdapterView parent, View v, int position, long id)
														{
															// The grid position is used directly as the cursor
															// row, which holds because videoFiles was filled in
															// cursor order.
															videoColumnIndex = videoCursor
																	.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
															videoCursor.moveToPosition(position);
															String filename = videoCursor.getString(videoColumnIndex);
															Log.e("FileName: ", filename);
														// The launching intent must carry a "types" extra.
														// It is compared with four Types names, and with no
														// match nothing opens.
														String type = getIntent().getStringExtra("types");
														
														if(type.equals(Types.VIDEOTRMIMMER.toString())){
														   Intent trimmerIntent = new Intent(VideoStoredInSDCard.this, VideoTrimmerScreen.class);
														   trimmerIntent.putExtra("videofilename", filename);
														   startActivity(trimmerIntent);
														}
														if(type.equals(Types.VIDEOFORMATTER.toString())){
															   Intent formatIntent = new Intent(VideoStoredInSDCard.this, VideoFormatChangerScreen.class);
															   formatIntent.putExtra("videofilename", filename);
															   startActivity(formatIntent);
															}
														
														if(type.equals(Types.VIDEORESIZE.toString())){
															Intent resizeIntent = new Intent(VideoStoredInSDCard.this,VideoResizer.class);
															resizeIntent.putExtra("videofilename", filename);
															startActivity(resizeIntent);
														}
														
														if(type.equals(Types.VIDEOMUTE.toString())){
															Intent muteIntent = new Intent(VideoStoredInSDCard.this,VideoMuteScreen.class);
															muteIntent.putExtra("videofilename", filename);
															startActivity(muteIntent);
														}
														
														}
													};

												}
