/*
 * Renders rows of a category browse list. Each row shows the category name, an icon and a
 * formatted listing count, taken from the search histogram cache for the adapter's search
 * parameters. getView reuses rows by storing a CategoryRowHolder in each view's tag, and bind
 * fills that holder from the Category at the row's position. The count is left blank when the
 * histogram is not loaded or the count is not positive.
 */
package com.ebay.app.search.browse.landing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.exceptions.SearchHistogramNotLoadedException;
import com.ebay.app.common.utils.DefaultCategoryIconProvider;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.cache.SearchHistogramCache;
import com.ebay.app.search.models.SearchParameters;

import java.text.NumberFormat;
import java.util.List;

/**
 * Adapter for category browse rows showing icon, name and histogram count.
 */
public class CategoryRowAdapter extends ArrayAdapter<Category> {

	private LayoutInflater inflater;
	/**
	 * Every row's count is looked up against these same parameters.
	 */
	private final SearchParameters searchParameters;

	public CategoryRowAdapter(Context context, List<Category> objects, SearchParameters searchParameters) {
		// The resource id -1 is never used for rows, because getView is overridden and inflates
		// browse_row itself.
		super(context, -1, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.searchParameters = searchParameters;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryRowHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.browse_row, parent, false);
			holder = new CategoryRowHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CategoryRowHolder) convertView.getTag();
		}

		holder.bind(getItem(position));

		return convertView;
	}

	private class CategoryRowHolder {
		private TextView title;
		private ImageView icon;
		private TextView childCount;
		private DefaultCategoryIconProvider iconProvider;
		private View itemView;


		public CategoryRowHolder(View itemView) {
			this.itemView = itemView;
			icon = (ImageView) this.itemView.findViewById(R.id.row_icon);
			title = (TextView) this.itemView.findViewById(R.id.title);
			childCount = (TextView) this.itemView.findViewById(R.id.child_count);
			// Visibility is set once at creation, and bind only changes the text.
			childCount.setVisibility(View.VISIBLE);

			iconProvider = DefaultCategoryIconProvider.get();
		}

		public void bind(Category category) {
			String categoryId = category.getId();
			String categoryIdName = category.getIdName();
			String categoryName = category.getName();

			// The sentinel -1 works with the check for a count above 0 below, so an unloaded
			// histogram and a zero count both show an empty count.
			int childCount = -1;
            // The histogram may not be loaded yet; the count then stays -1
			try {
				childCount = SearchHistogramCache.getInstance().getHistogramCount(searchParameters, categoryId);
			} catch (SearchHistogramNotLoadedException e) {
			}

			ViewUtils.setNameIdText(title, MiscUtils.getCategoryName(categoryId, categoryName), categoryIdName);

			// Keyed by R.id.category, this tag lets code that holds only the row view recover the
			// category id.
			itemView.setTag(R.id.category, categoryId);

			// Only top-level categories the provider knows get their own icon, and L2 categories
			// or unknown ids get the placeholder. Both branches set an image, so a recycled row
			// never keeps the previous row's icon.
			if (iconProvider.containsKey(categoryId) && !category.isL2Category()) {
				icon.setImageDrawable(iconProvider.getIcon(categoryId));
			} else {
				icon.setImageResource(R.drawable.category_dummy);
			}
			icon.setVisibility(View.VISIBLE);

			if (childCount > 0) {
				// Formats with grouping for the default locale. For example, 12345 becomes
				// "12,345" in US English.
				this.childCount.setText(NumberFormat.getInstance().format(childCount));
			} else {
				// Clearing is needed because the holder is reused, and without it a recycled row
				// would keep the previous row's count.
				this.childCount.setText("");
			}
		}
	}
}
