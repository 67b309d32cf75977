/*
 * Builds one page of stamp buttons for the current category as a table of rows by columns. The
 * page index comes from the fragment arguments set by StampCollectionPagerAdapter, and the grid
 * size, category and image size are read from the StampPicker singleton's config, so setup must
 * have run first. Each button loads its image through the Universal Image Loader and, when tapped,
 * sends its category and stamp ids to Unity and closes the picker.
 */
package jp.cyriria.stamp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StampCollectionFragment extends Fragment {
	
	DisplayImageOptions defaultImageOptions;
	public static final String TAG = "StampCollectionFragment"; 
	public static final String ARG_KEY = "object"; 
	
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
            Bundle savedInstanceState) {
		
		// フラグメントで表示するViewを作成します
		FragmentActivity activity = this.getActivity();
		View rootView = inflater.inflate(
				DynR.layout(activity, "fragment_stampcollection"), container, false);
		Bundle args = getArguments();
		// Page number within the current category; zero-based, as written by the pager adapter.
		int page = args.getInt(ARG_KEY);
		
		// Stamp images are cached in memory and on disk; the stub drawable shows while loading,
		// ic_empty for an empty URL and ic_error when loading fails.
		defaultImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)	// デフォルト = false
			.cacheOnDisc(true)	// デフォルト = false
			.showStubImage(DynR.drawable(this.getActivity(), "ic_stub")) 
			.showImageForEmptyUri(DynR.drawable(this.getActivity(), "ic_empty")) 
			.showImageOnFail(DynR.drawable(this.getActivity(), "ic_error")) 
			.build();
		
		StampPickerConfig conf = StampPicker.getInstance().getConfig();
		int rows = conf.getRowCount();
		int columns = conf.getColumnCount();
		// The category is read from the singleton at build time, so the pager must be refreshed
		// after the index changes for pages to show the new category.
		int categoryIndex = StampPicker.getInstance().getCurrentCategoryIndex();
		StampCategory category = conf.getCategory(categoryIndex);
		ArrayList<Stamp> stamps = category.stamps;
		
		// Slice of stamps for this page: with 4 columns and 2 rows, page 1 starts at stamp 8.
		int perPage = rows * columns;
		int begin = perPage * page;
		// A page past the last stamp is returned with an empty table.
		if (begin >= stamps.size()) {
			return rootView;
		}
		
		// end is the index of the last stamp to draw, clamped to the last list element; with 10
		// stamps and 8 per page, page 1 gives end 16 clamped to 9, and page 0 keeps end 8.
		int end = begin + perPage;
		if (end > stamps.size() - 1) {
			end = stamps.size() - 1;
		}
		
		Log.d(TAG, "Page " + page);
		TableLayout tableLayout = (TableLayout) 
				rootView.findViewById(DynR.id(getActivity(), "tableLayout0"));
		for (int row_idx = 0; row_idx < rows; ++row_idx) {
			TableRow row = new TableRow(getActivity());
			tableLayout.addView(row,
					new TableLayout.LayoutParams(
							TableLayout.LayoutParams.FILL_PARENT, 
							TableLayout.LayoutParams.FILL_PARENT));
			for (int col_idx = 0; col_idx < columns; ++col_idx) {
				// Stamps fill the grid row by row: row 1, column 2 with 4 columns on page 0 is
				// index 6.
				int index = begin + row_idx * columns + col_idx;
				Stamp stamp = stamps.get(index);
				ImageButton btn = createStampButton(category, stamp);
				row.addView(btn,
					new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT, 
							TableRow.LayoutParams.WRAP_CONTENT, 
							1.0f));
				// Stops once the button for index end has been added; on page 1 of 10 stamps that
				// is after indexes 8 and 9, leaving the remaining cells empty.
				if (index >= end) {
					return rootView;
				}
			}
		}
		
		return rootView;
	}
	
	protected ImageButton createStampButton(StampCategory category, Stamp stamp) {
		StampPickerConfig conf = StampPicker.getInstance().getConfig();
		ImageButton btn = new ImageButton(this.getActivity());
		btn.setBackgroundResource(
				DynR.drawable(this.getActivity(), "image_button"));
		btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btn.setAdjustViewBounds(true);
		// Both max and min bounds use the config image size, which stays 0 until setImageSize is
		// called.
		btn.setMaxHeight(conf.getImageSize());
		btn.setMaxWidth(conf.getImageSize());
		btn.setMinimumHeight(conf.getImageSize());
		btn.setMinimumWidth(conf.getImageSize());
		// The tag carries both ids separated by a comma, e.g. category "a" and stamp "b" give
		// "a,b", and is what the click handler sends.
		String btnTag = category.id + "," + stamp.id;
		btn.setTag(btnTag);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View btn) {
				StampPicker picker = StampPicker.getInstance();
				// Sending before close means Unity receives SendStamp ahead of CloseCallback.
				picker.sendStamp((String)btn.getTag());
				picker.close();
			}
		});
		//Image Loader用にImageButonに画像セット
		ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(stamp.url, btn, defaultImageOptions); 
		return btn;
	}
}
