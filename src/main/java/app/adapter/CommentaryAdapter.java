/*
 * Binds each Commentary to a recycled list row, filling title, timestamp, author block, PDF
 * marker, read marker and product-type badge from the item's string and long extras. Theme
 * drawables are picked from ThemeResourceSets arrays indexed by AppUtils.marketType, and the read
 * state comes from the shared Setting's "read_commentary" id list. Only the first row may show a
 * content preview with the long background; every other row uses the short one. Analyst photos go
 * through a single ImageLoader held by the adapter and emptied by clearCache.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.LogonConfig;
import app.theme.ImageLoader;
import app.theme.ThemeResourceSets;

import com.valletro.android.dm.model.Commentary;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.model.Setting;

import java.util.Date;
import java.util.List;

/**
 * Adapter for the commentary list.
 */
public class CommentaryAdapter extends ArrayAdapter<Commentary> {

	/** The class name of this class */
	private final String className = getClass().getCanonicalName();
	
	/** The inflater used to inflate all the list view item layouts */
	private LayoutInflater inflater;
	
	/** The settings */
	private Setting setting;
	
	private ImageLoader imageLoader;
	
	private int iconWidth;
	
	private int iconHeight;
	
	/**
	 * @param context The current context.
	 * @param objects The objects to represent in the ListView.
     * @param setting The setting 
	 */
	public CommentaryAdapter(Context context, List<Commentary> objects, Setting setting) {
		// Resource id 0 is passed because getView inflates list_item_commentary itself rather than
		// relying on ArrayAdapter's own row creation.
		super(context, 0, objects);

		this.setting = setting;
	
		inflater = LayoutInflater.from(context);
		
		imageLoader = new ImageLoader(context.getResources(),
				ThemeResourceSets.commentaryDefaultIconIds[AppUtils.marketType]);
		
		// Width and height read the same dimension, so the analyst icon is requested as a square.
		iconWidth = context.getResources().getDimensionPixelSize(
				R.dimen.commentary_list_item_commentary_icon_size);
		iconHeight = context.getResources().getDimensionPixelSize(
				R.dimen.commentary_list_item_commentary_icon_size);
	}
	
	/**
	 * Delegates to the image loader's cache clearing; call it when the loaded photos are no longer
	 * needed.
	 */
	public void clearCache() {
		imageLoader.clearCache();
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled, so every branch below must reset each field it touches or a reused
		// row would keep the previous item's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_commentary, parent, false);
		}
		
		Commentary commentary = getItem(position);
		((TextView) convertView.findViewById(R.id.text_view_header)).setText(
				commentary.getStringExtra("title"));
		
		((TextView) convertView.findViewById(R.id.text_view_commentary_time)).setText(
				LogonConfig.dateTimeSlashFormat.format(new Date(commentary.getLongExtra("date_time", 0))));
		
		TextView contentTextView = ((TextView) convertView.findViewById(R.id.text_view_commentary_content));
		
		// Only position 0 with non-blank content gets a preview; a recycled first-row view
		// reaching another position has its content cleared and hidden in the else branch.
		if (position == 0 && commentary.getStringExtra("content").trim().length() > 0) {
			// Use long item background
			contentTextView.setVisibility(View.VISIBLE);
			// fromHtml strips the markup, toString drops the spans, newlines are removed and any
			// literal entity text left in the string is turned into spaces.
			String content = Html.fromHtml(commentary.getStringExtra("content")).toString()
					.replaceAll("\n", "")
				.replaceAll("&#160;", " ")
				.replaceAll("&#10;", " ");
			// Caps the preview at 750 characters: a 1,000-character body keeps its first 750, a
			// 200-character one is untouched.
			content = content.substring(0, Math.min(content.length(), 750));
			contentTextView.setText(content);
			convertView.setBackgroundResource(
					ThemeResourceSets.commentaryPreviewLbgIds[AppUtils.marketType]);
		} else {
			// Use short item background
			contentTextView.setText("");
			contentTextView.setVisibility(View.GONE);
			convertView.setBackgroundResource(
					ThemeResourceSets.commentaryPreviewSbgIds[AppUtils.marketType]);
		}
		
		// A non-blank commentator name selects the personal byline; otherwise the institution name
		// stands in as title and the default icon replaces the photo.
		if (commentary.getStringExtra("commentator_name").trim().length() > 0) {
			String title = commentary.getStringExtra("commentator_post").trim(); 
			if (commentary.hasExtra("institution_name") 
					&& commentary.getStringExtra("institution_name").length() > 0) {
				// With post "P" and institution "I" the title reads "P, I"; without an institution
				// it is just "P".
				title += ", " + commentary.getStringExtra("institution_name").trim(); 
			}
			 ((TextView) convertView.findViewById(R.id.text_view_title)).setText(title);
					
			 ((TextView) convertView.findViewById(R.id.text_view_analyst_name)).setText(
					 commentary.getStringExtra("commentator_name"));
			 
			 String photo = commentary.getStringExtra("commentator_photo");
			 imageLoader.loadBitmap(
					 photo, 
					 (ImageView) convertView.findViewById(R.id.image_view_analyst_icon), 
					 iconWidth, 
					 iconHeight);
		 } else {
			 ((TextView) convertView.findViewById(R.id.text_view_title)).setText(
					 commentary.getStringExtra("institution_name"));
					
			 ((TextView) convertView.findViewById(R.id.text_view_analyst_name)).setText("");
			 
			 ((ImageView) convertView.findViewById(R.id.image_view_analyst_icon)).setImageResource(
					 ThemeResourceSets.commentaryDefaultIconIds[AppUtils.marketType]);
		 }
		
		ImageView pdfImageView = (ImageView) convertView.findViewById(R.id.image_view_pdf);
		if (commentary.getStringExtra("pdf_link").trim().length() > 0) {
			pdfImageView.setVisibility(View.VISIBLE);
		} else {
			pdfImageView.setVisibility(View.GONE);
		}
		
		ImageView image = (ImageView) convertView.findViewById(R.id.image_view_unread);
		// An item counts as read when its commentary_id is in the Setting's read_commentary list.
		if (setting.getStringArrayListExtra("read_commentary").contains(
				commentary.getStringExtra("commentary_id"))) {
			image.setImageResource(ThemeResourceSets.newsReadIds[AppUtils.marketType]);
		} else {
			image.setImageResource(ThemeResourceSets.newsUnreadIds[AppUtils.marketType]);
		}
		
		int drawableId;
		int stringId;
		String productType = commentary.getStringExtra("product_type");
		// Matching trims and ignores case, so " ETF " selects the ETF badge; any non-null type
		// other than stock, etf or forex falls through to fund.
		if (productType != null) {
			if (productType.trim().equalsIgnoreCase("stock")) {
				drawableId = ThemeResourceSets.commentaryStockIds[AppUtils.marketType];
				stringId = R.string.commentary_product_type_stock;
			} else if (productType.trim().equalsIgnoreCase("etf")) {
				drawableId = ThemeResourceSets.commentaryEtfIds[AppUtils.marketType];
				stringId = R.string.commentary_product_type_etf;
			} else if (productType.trim().equalsIgnoreCase("forex")) {
				drawableId = ThemeResourceSets.commentaryForexIds[AppUtils.marketType];
				stringId = R.string.commentary_product_type_forex;
			} else {
				drawableId = ThemeResourceSets.commentaryFundIds[AppUtils.marketType];
				stringId = R.string.commentary_product_type_fund;
			}
			
			TextView textView = (TextView) convertView.findViewById(R.id.text_view_commentary_type);
			textView.setText(stringId);
			textView.setBackgroundResource(drawableId);
		} else {
			TextView textView = (TextView) convertView.findViewById(R.id.text_view_commentary_type);
			textView.setText("");
			// A null type blanks the label, and resource id 0 removes any badge background a
			// recycled row might carry.
			textView.setBackgroundResource(0);
		}

		return convertView;
	}
}
