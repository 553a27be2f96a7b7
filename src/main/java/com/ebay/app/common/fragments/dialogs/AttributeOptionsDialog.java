/*
 * Shows a titled single-choice list of SupportedValue options as a dialog. newInstance packs the
 * title, the options and the starting index into the fragment arguments. onCreateView unpacks them
 * and fills a RadioOptionsAdapter with the starting row marked. A tap marks the tapped row, posts
 * its position as a PositionHolder on the default EventBus, and then dismisses the dialog.
 */
package com.ebay.app.common.fragments.dialogs;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.events.PositionHolder;
import com.ebay.app.common.models.ad.SupportedValue;

import java.util.ArrayList;
import java.util.Arrays;

public class AttributeOptionsDialog extends BaseDialogFragment implements
        AdapterView.OnItemClickListener {
	
	private String title;
	private RadioOptionsAdapter adapter;
	
	private SupportedValue[] items;

	private int selectedIndex;

	public AttributeOptionsDialog() {
		// Use the app's dialog style without a title.
		setStyle(STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);
	}

	/**
	 * items must be non-null, because Arrays.asList is applied to it directly; the cookie is
	 * stored under the "listener" key.
	 */
	public static AttributeOptionsDialog newInstance(String title,
                                                     SupportedValue[] items, int selectedIndex, String cookie) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putParcelableArrayList("items", new ArrayList<Parcelable>(Arrays
				.asList(items)));
		args.putInt("selectedIndex", selectedIndex);
		args.putString("listener", cookie);
		AttributeOptionsDialog fragment = new AttributeOptionsDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Use the app's dialog style without a title.
		setStyle(STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.attribute_select_options_list,
				container, false);
		Bundle args = getArguments();
		// Without arguments the fields keep their previous values, and items stays null on a fresh
		// instance, so the list below is left without an adapter.
		if (args != null) {

			title = args.getString("title");
			ArrayList<Parcelable> parcelableItems = args
					.getParcelableArrayList("items");
			if (parcelableItems != null) {
				items = parcelableItems.toArray(new SupportedValue[parcelableItems
						.size()]);
			} else {
				items = new SupportedValue[] {};
			}
			// getInt yields 0 when the key is absent, so the first option is marked in that case.
			selectedIndex = args.getInt("selectedIndex");

		}
		
		if(title != null) {
			TextView titleView = (TextView) view.findViewById(R.id.titleBarText);
			titleView.setText(title);
		} else {
			view.findViewById(R.id.titleBarText).setVisibility(View.GONE);
		}
		
		if(items != null) {
			ListView listView = (ListView) view.findViewById(R.id.attrList);
			listView.setOnItemClickListener(this);

			adapter = new RadioOptionsAdapter(getActivity(), 
					new ArrayList<SupportedValue>(Arrays.asList(items)));
			adapter.setSelectedPosition(selectedIndex);
			listView.setAdapter(adapter);
		}



		return view;
	}
	
	/**
	 * The position is posted before dismiss. The dismiss inherited from the base class is skipped
	 * when the activity is not resumed, so the dialog can stay open after the event has been sent.
	 */
	private void notifySelection(int position) {
		org.greenrobot.eventbus.EventBus.getDefault().post(new PositionHolder(position));
		dismiss();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, final long id) {

		adapter.setSelectedPosition(position);
		notifySelection(position);

	}
}
