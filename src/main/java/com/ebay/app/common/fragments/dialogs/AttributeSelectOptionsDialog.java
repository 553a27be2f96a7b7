/*
 * Shows one attribute's supported values as a single-choice radio list and reports the user's pick
 * over EventBus. newInstance packs the attribute list, the index of the attribute to show and
 * display flags into the arguments bundle. onCreateView reads that bundle, checks the option whose
 * value equals the attribute's current selection, and can add three extras: a default row, a
 * quick-filter field for long lists, and a help link that opens in a custom tab. A row click posts
 * an AttributeSelectedEvent with the attribute index and the chosen option index, then dismisses
 * the dialog; the help-link client is released in onDestroy.
 */
package com.ebay.app.common.fragments.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.customtabs.CustomTabClient;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.TextWatcherAdapter;
import com.ebay.app.postAd.events.AttributeSelectedEvent;
import com.ebay.app.postAd.models.AttributeHelpLinkData;
import com.ebay.app.search.widgets.QuickFilterEditText;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
 * Dialog for a single post ad attribute.
 * It displays a list of the possible values
 * for the attribute and, unless the attribute
 * is required, a default row (None or All).
 */
public class AttributeSelectOptionsDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Chooses between the "All" and "None" labels for the default row, and keeps that row visible
     * for required attributes.
     */
    private boolean fromAdList = false;
    /**
     * Index of the shown attribute within the argument list; it is sent back unchanged in the
     * selection event.
     */
    private int position = 0;
    private RadioOptionsAdapter optionsAdapter;
    /**
     * When true, ListView row 0 is the default row, so every option row sits one position lower
     * than its adapter index.
     */
    private boolean showHeader = true;
    /**
     * -1 means no option matched the current selection, which is the state in which the default
     * row is checked.
     */
    private int selectedIndex = -1;
    private boolean trackOnResume = true;
    private View noResultsView;
    private RadioButton defaultRadio;
    private CustomTabClient helpLinkHelper;
    private View rootView;

    /**
     * The bundle keys written here must match those read in onCreateView and postSelection. The
     * list is copied into an ArrayList because putParcelableArrayList accepts only that type. When
     * help data is null it is not stored, so getParcelable later returns null and the help link is
     * hidden.
     */
    public static AttributeSelectOptionsDialog newInstance(final int postViewId, final int adapterPosition, final boolean isFromAdList, final String titleBarText, final List<AttributeData> attributeDataList, final AttributeHelpLinkData attributeHelpLinkData) {
        final AttributeSelectOptionsDialog attributeSelectOptionsDialog = new AttributeSelectOptionsDialog();

        Bundle args = new Bundle();
        args.putInt("PostViewID", postViewId);
        args.putInt("POSITION", adapterPosition);
        args.putBoolean("From Ad List", isFromAdList);
        args.putString("boolStr", titleBarText);
        args.putParcelableArrayList("objectList", new ArrayList<>(attributeDataList));
        if (attributeHelpLinkData != null) {
            args.putParcelable("helpLinkData", attributeHelpLinkData);
        }
        attributeSelectOptionsDialog.setArguments(args);

        return attributeSelectOptionsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before setupHelpLink and setupQuickFilter run, because both
        // look up their views through it.
        rootView = inflater.inflate(R.layout.attribute_select_options_list, container, false);
        noResultsView = rootView.findViewById(R.id.quickFilterNoResultsView);

        List<AttributeData> attributeDataList = null;
        position = 0;

        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("POSITION");
            fromAdList = args.getBoolean("From Ad List");
            attributeDataList = args.getParcelableArrayList("objectList");
            // This is called even when the parcelable is absent, so that the help-link views are
            // explicitly hidden.
            setupHelpLink(args.getParcelable("helpLinkData"));
        }

        if (attributeDataList != null) {
            optionsAdapter = null;
            // position must be a valid index into the list, or get throws.
            AttributeData data = attributeDataList.get(position);
            ListView lv = rootView.findViewById(R.id.attrList);

            if (data != null && data.getOptionsList() != null) {
                setupQuickFilter(data, data.getOptionsList().size());
            }

            setTitle(data.getDisplayString());

            List<SupportedValue> optionsList = data.getOptionsList();
            if (optionsList != null) {
                int size = optionsList.size();

                // There is no break, so if several options carry the selected value the last one
                // wins. For example, with options [a, b, c] and selected value "b", selectedIndex
                // becomes 1. When nothing matches it stays -1.
                for (int i = 0; i < size; i++) {
                    SupportedValue value = optionsList.get(i);
                    if (value.value.equals(data.getSelectedOption())) {
                        selectedIndex = i;
                    }
                }

                optionsAdapter = new RadioOptionsAdapter(getActivity(), optionsList);
            } else {
                // An empty adapter means the later setSelectedPosition and setAdapter calls never
                // receive null.
                optionsAdapter = new RadioOptionsAdapter(getActivity(), new ArrayList<>());
            }
            lv.setOnItemClickListener(this);

            // The default row is dropped only for a required attribute outside the ad list; from
            // the ad list the "All" row is always offered.
            if (!fromAdList && attributeDataList.get(position).isRequiredToPost()) {
                showHeader = false;
            }

            if (showHeader) {
                // The default row reuses the option row layout so it looks like any other choice.
                // It is added as a header before setAdapter is called below.
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.attribute_select_options_list_item, lv, false);
                defaultRadio = layout.findViewById(R.id.booleanRadio);
                defaultRadio.setChecked(selectedIndex == -1);
                TextView tv = layout.findViewById(R.id.radioText);

                if (fromAdList) {
                    tv.setText(getResources().getString(R.string.All));
                } else {
                    tv.setText(getResources().getString(R.string.None));
                }

                lv.addHeaderView(layout);
            }

            optionsAdapter.setSelectedPosition(selectedIndex);
            lv.setAdapter(optionsAdapter);
        }
        return rootView;
    }

    private void setupHelpLink(AttributeHelpLinkData attributeHelpLinkData) {
        if (attributeHelpLinkData != null) {
            ensureHelper();
            bindHelpLink(attributeHelpLinkData);
        } else {
            hideHelpLink();
        }
    }

    private void bindHelpLink(AttributeHelpLinkData attributeHelpLinkData) {
        ((TextView) rootView.findViewById(R.id.attributeExplanationLinkTitle)).setText(attributeHelpLinkData.getHelpStringTitleRes());
        ((TextView) rootView.findViewById(R.id.attributeExplanationLinkDescription)).setText(attributeHelpLinkData.getHelpStringDescriptionRes());
        rootView.findViewById(R.id.attributeExplanationLink).setOnClickListener(v -> onHelpLinkClicked(attributeHelpLinkData, v));
        rootView.findViewById(R.id.attributeExplanationLink).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.attributeExplanationLinkDivider).setVisibility(View.VISIBLE);
    }

    private void onHelpLinkClicked(final AttributeHelpLinkData attributeHelpLinkData, final View v) {
        openHelpLink(getResources().getString(attributeHelpLinkData.getHelpLinkRes()));
    }

    private void ensureHelper() {
        if (helpLinkHelper == null) {
            helpLinkHelper = new CustomTabClient(getContext());
        }
    }

    private void openHelpLink(final String url) {
        if (helpLinkHelper != null) {
            helpLinkHelper.launchUrl(url);
        }
    }

    private void hideHelpLink() {
        rootView.findViewById(R.id.attributeExplanationLink).setVisibility(View.GONE);
        rootView.findViewById(R.id.attributeExplanationLinkDivider).setVisibility(View.GONE);
    }

    /**
     * For example, a threshold of 10 shows the filter for 12 options but not for 9. A threshold of
     * 0 or below never shows it.
     */
    private void setupQuickFilter(final AttributeData data, int totalOptions) {
        // Show the quick filter only when the option count reaches the configured threshold.
        int quickFilterThreshold = AppConfig.instanceOf().getOptionSearchThreshold();
        if (quickFilterThreshold > 0 && quickFilterThreshold <= totalOptions) {

            final QuickFilterEditText quickFilter = rootView.findViewById(R.id.quickFilter);
            quickFilter.setVisibility(View.VISIBLE);
            quickFilter.setHint(getContext().getString(R.string.SearchHint, data.getDisplayString().toLowerCase()));

            quickFilter.addTextWatcher(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Positions in the filtered list no longer line up with the old selection, so
                    // the selection is cleared on every text change.
                    selectedIndex = -1;
                    optionsAdapter.setSelectedPosition(-1);

                    optionsAdapter.getFilter().filter(quickFilter.getText(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            noResultsView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

    /**
     * The dialog dismisses itself right after posting. getArguments must still hold PostViewID at
     * this point.
     */
    private void postSelection(final int adapterPosition, final int selectedPosition) {
        EventBus.getDefault().post(new AttributeSelectedEvent(getArguments().getInt("PostViewID"), adapterPosition, selectedPosition));
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trackOnResume) {
            new AnalyticsBuilder().track("Other");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helpLinkHelper != null) {
            helpLinkHelper.release();
        }
    }

    /**
     * A null title hides the title bar text view instead of leaving it blank.
     */
    private void setTitle(String title) {
        if (title != null) {
            TextView tv = rootView.findViewById(R.id.titleBarText);
            tv.setText(title);
        } else {
            rootView.findViewById(R.id.titleBarText).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the header shown, clicking row 3 selects option 2, and clicking the header itself
        // yields -1. Without the header, row 3 is option 3.
        int selected = showHeader ? position - 1 : position;
        optionsAdapter.setSelectedPosition(selected);

        if (defaultRadio != null) {
            // defaultRadio is null when no header was added.
            defaultRadio.setChecked(selected == -1);
        }

        // this.position is the attribute index, not the clicked row (the parameter shadows it).
        // The clicked index is passed through indexInOriginal before posting.
        postSelection(this.position, optionsAdapter.indexInOriginal(selected));
    }
}
