/*
 * Base for a single attribute row, a LinearLayout that builds itself around a presenter of type T.
 * The constructor stores the attribute state and calls refresh, which clears and re-inflates the
 * subclass layout, creates a new presenter, computes displayValue, tags the view with its position
 * and then lets the subclass find its child views and bind data. Because refresh already runs
 * inside this constructor, subclass field initializers run after the first bind, and every later
 * refresh throws away the previous children and presenter.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import com.ebay.app.R;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.postAd.activities.PostAdBaseActivity;
import com.ebay.app.postAd.views.attribute.BaseAttributePresenter;

import java.util.List;

public abstract class BaseAttributeView<T extends BaseAttributePresenter> extends LinearLayout implements AttributeContracts.AttributeContract {
    protected Context context;
    protected int position;
    protected AttributeData attributeData;
    protected List<AttributeData> attributeList;
    protected boolean required;
    protected boolean editable;
    protected int index;
    protected String displayValue;
    private T presenter;
    /**
     * Field initializers run right after the LinearLayout constructor and before initState, so
     * both strings are ready during the first refresh.
     */
    protected final String optionalText = getResources().getString(R.string.Optional);
    protected final String requiredText = getResources().getString(R.string.Required);

    public BaseAttributeView(Context context, int position, AttributeData attrData, List<AttributeData> attrDataList, boolean required, boolean editable, int index) {
        super(context);
        initState(context, position, attrData, attrDataList, required, editable, index);
    }
    private void initState(Context context, int position, AttributeData attrData, List<AttributeData> attrDataList, boolean required, boolean editable, int index) {
        this.context = context;
        this.position = position;
        this.attributeData = attrData;
        this.attributeList = attrDataList;
        this.required = required;
        this.editable = editable;
        this.index = index;
        refresh();
    }

    /**
     * The order is required: initViews must see the freshly inflated children, and bindData may
     * use the presenter and displayValue set by bindPresenter.
     */
    public void refresh() {
        inflateLayout(context);
        bindPresenter();
        setTag(position);
        initViews();
        bindData();
    }

    void inflateLayout(Context context) {
        // Reset instead of incrementally updating
        removeAllViews();
        inflate(context, getLayoutResource(), this);
    }

    void bindPresenter() {
        // A new presenter is created on every refresh, so presenter state does not survive a
        // rebuild.
        presenter = getPresenterInstance();
        presenter.hideIfUnsupported(attributeData);
        displayValue = presenter.getDisplayText(attributeData, attributeList);
    }

    @LayoutRes
    protected abstract int getLayoutResource();
    protected abstract T getPresenterInstance();
    protected abstract void initViews();
    protected abstract void bindData();

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void showErrorMessage(int messageid) {
        ViewUtils.showToast(context.getString(messageid), Toast.LENGTH_SHORT);
    }

    public void finishEditing() {
        // Saves through the hosting activity; see getActivity.
        getActivity().saveDraft();
    }

    protected PostAdBaseActivity getActivity() {
        // The view's context must be a PostAdBaseActivity, otherwise this cast throws
        // ClassCastException.
        return (PostAdBaseActivity)getContext();
    }

    protected T getPresenter() {
        return presenter;
    }
}
