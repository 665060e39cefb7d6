/*
 * Shows a news item's photos full-screen in a pager, with a "n of m" index and a top bar that a
 * photo tap toggles. The photo URLs, count, news id and starting page come from intent extras.
 * onStart starts one background task per activity instance, which fills a private list from a
 * per-photo cache file or by downloading. onPostExecute then hands that list to the adapter's
 * shared bitmap list and reveals the pager. onDestroy cancels the task and recycles every bitmap
 * the adapter holds.
 */
package com.valletro.mwinner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.PhotoPagerAdapter;
import concurrent.AsyncTaskRunner;

import com.valletro.dzh.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NewsContentPhotosActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	private ViewPager viewPager;
	private View closeView;
	private TextView indexText;
	private View topBarView;
	private PagerAdapter adapter;

	private String newsId;
	private int photoCount;
	/**
	 * Stays -1 when the intent has no starting page.
	 */
	private int photoPosition = -1;
	/**
	 * The adapter is built on this same list, so adding or clearing it here changes what the pager
	 * shows.
	 */
	private List<Bitmap> bitmaps;
	private String[] photoUrls;
	private PhotoLoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		newsId = getIntent().getStringExtra("news_content_news_id");
		photoCount = getIntent().getIntExtra("photo_count", -1);
		photoPosition = getIntent().getIntExtra("photo_position", -1);
		if (getIntent().getStringArrayExtra("photo_url") != null)
		{
			photoUrls = getIntent().getStringArrayExtra("photo_url");
		}

		setContentView(R.layout.activity_news_photos);
		viewPager = (ViewPager) findViewById(R.id.view_pager_news_photo);
		indexText = (TextView) findViewById(R.id.text_view_index);
		topBarView = findViewById(R.id.layout_top_bar);
		closeView = findViewById(R.id.view_photo_close);

		bitmaps = new ArrayList<Bitmap>();
		adapter = new PhotoPagerAdapter(bitmaps, this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		closeView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		if (loadTask != null)
		{
			// With false the running loop is not interrupted. It stops at its next isFinishing()
			// check, and onCancelled then runs instead of onPostExecute.
			loadTask.cancel(false);
		}
		for (Bitmap bitmap : bitmaps)
		{
			if (bitmap != null)
			{
				bitmap.recycle();
			}
		}
		bitmaps.clear();
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		// onStart runs on every return to the foreground, but loading happens once. The pager
		// stays hidden until the task finishes, and it stays hidden for good when there are no
		// URLs.
		if (loadTask == null)
		{
			viewPager.setVisibility(View.GONE);

			if (photoUrls != null && photoUrls.length > 0)
			{
				loadTask = new PhotoLoadTask();
				AsyncTaskRunner.execute(loadTask, photoUrls);
			}
		}
		super.onStart();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		photoPosition = position;
		// The position is zero-based, so page 2 of 5 shows "3 of 5". The total is -1 if the extra
		// was missing.
		indexText.setText((photoPosition + 1) + " of " + photoCount);
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		switch (id)
		{
			// The second case toggles the top bar for clicks from views with the photo image id.
			case R.id.view_photo_close:
			{
				onBackPressed();
				break;
			}
			case R.id.image_view_news_photo:
			{
				if (topBarView.isShown())
				{
					topBarView.setVisibility(View.GONE);
				}
				else
				{
					topBarView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	private class PhotoLoadTask extends AsyncTask<String, Void, Void>
	{
		/**
		 * Bitmaps gather here off the UI thread and reach the adapter's list only in
		 * onPostExecute, on the main thread.
		 */
		private final List<Bitmap> loadedBitmaps = new ArrayList<Bitmap>();

		@Override
		protected Void doInBackground(String... params)
		{
			for (int i = 0; i < params.length; i++)
			{
				AppUtils.logMessage("NewsContentPhotosActivity", "photo url:" + params[i]);
				// Stops early once the activity is finishing, which also covers the cancel made in
				// onDestroy.
				if (isFinishing())
				{
					return null;
				}
				String photoCacheFileName = AppUtils.getPhotoCachePath(NewsContentPhotosActivity.this, newsId, i, "_full");
				File cacheFile = new File(photoCacheFileName);
				AppUtils.logMessage("NewsContentPhotosActivity", "photo cache file name:" + photoCacheFileName);
				try
				{
					Bitmap bitmap = null;
					// Download into a new cache file once; later loads read the cached file
					if (cacheFile.createNewFile())
					{
						FileOutputStream fos = null;
						try
						{
							// If the download or write fails, the new empty cache file is deleted
							// so a later load retries the download. The null bitmap is still
							// appended.
							bitmap = AppUtils.loadBitmap(params[i]);
							AppUtils.logMessage("NewsContentPhotosActivity", "photo start io");
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							fos = new FileOutputStream(cacheFile);
							fos.write(baos.toByteArray());
						}
						catch (Exception e)
						{
							e.printStackTrace();
							cacheFile.delete();
						}
						finally
						{
							if(fos != null)
							{
								fos.close();
							}
						}
						AppUtils.logMessage("NewsContentPhotosActivity", "photo done io");
					}
					else
					{
						// createNewFile returned false, so the file already existed. It is decoded
						// instead of downloaded.
						if(cacheFile.exists())
						{
							AppUtils.logMessage("NewsContentPhotosActivity", "photo exists");
							bitmap = BitmapFactory.decodeFile(photoCacheFileName);
						}
					}
					loadedBitmaps.add(bitmap);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			bitmaps.addAll(loadedBitmaps);
			// Clamps a missing starting page (-1) to 0 for the index text.
			onPageSelected(Math.max(photoPosition, 0));
			viewPager.setCurrentItem(photoPosition, false);
			adapter.notifyDataSetChanged();
			viewPager.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onCancelled(Void result)
		{
			// These bitmaps never reached the adapter, so they are recycled here rather than in
			// onDestroy.
			for (Bitmap bitmap : loadedBitmaps)
			{
				if (bitmap != null)
				{
					bitmap.recycle();
				}
			}
			loadedBitmaps.clear();
		}
	}

	@Override
	protected void onStop()
	{
		// Writes the last selected page back into the same extra onCreate reads as the starting
		// page.
		getIntent().putExtra("photo_position", photoPosition);
		super.onStop();
	}
}
