package app.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.valletro.dzh.R;

import java.util.List;

/**
 * The adapter for showing photos in view pager.
 */
public class PhotoPagerAdapter extends PagerAdapter {

	/** List of bitmaps */
	private List<Bitmap> bitmaps;
	
	/** Listener to be triggered when an image is clicked */
	private View.OnClickListener clickListener;
	
	/**
	 * The constructor.
	 * 
	 * @param bitmaps A list of photos as bitmap
	 * @param clickListener A listener to be triggered when an image is clicked
	 */
	public PhotoPagerAdapter(List<Bitmap> bitmaps, View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		this.bitmaps = bitmaps;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view returned by instantiateItem, so it can be removed directly.
		container.removeView((View) object);
	}
	
	@Override
	public int getCount() {
		return bitmaps.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = LayoutInflater.from(container.getContext()).inflate(R.layout.pager_news_photo, container, false);
		((ImageView) v.findViewById(R.id.image_view_news_photo)).setOnClickListener(clickListener);
		((ImageView) v.findViewById(R.id.image_view_news_photo)).setImageBitmap(bitmaps.get(position));
		// instantiateItem must attach the page itself; the returned view doubles as the page key.
		container.addView(v);
		return v;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Because each page view is its own key, an identity comparison is enough.
		return view == (View) object;
	}
}
