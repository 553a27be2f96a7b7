/*
 * Shows a tooltip dialog whose layout resource and window offset are given by the caller.
 * newInstance packs the layout id and an x/y pair into arguments; onCreateView inflates that
 * layout, wires its dismiss button and moves the window. showSafely dismisses a tooltip already
 * shown under the same tag before showing again, and dismissExisting removes a tooltip that is the
 * manager's last fragment.
 */
package com.ebay.app.featurePurchase.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ebay.app.R;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.utils.ViewUtils;

import java.util.List;

public class ToolTipDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys shared by newInstance and the readers below.
     */
    public static String ARG_VIEW_ID = "toolTipViewId";
    public static String ARG_LOCATION = "toolTipLocation";

    private ImageButton dismissButton;

    public static ToolTipDialogFragment newInstance(int toolTipViewId, int [] location) {
        ToolTipDialogFragment fragment = new ToolTipDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_VIEW_ID, toolTipViewId);
        bundle.putIntArray(ARG_LOCATION, location);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, using the tooltip theme.
        setStyle(STYLE_NO_TITLE, R.style.toolTipStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view id argument is a layout resource, which must contain toolTipDismissButton.
        View rootView = inflater.inflate(getToolTipViewId(), container, false);
        dismissButton = rootView.findViewById(R.id.toolTipDismissButton);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        applyWindowPosition();
        applyStyle(rootView);
        return rootView;
    }

    private int getToolTipViewId() {
        return getArguments().getInt(ARG_VIEW_ID);
    }

    private void applyStyle(View rootView) {
        ViewUtils.setBackgroundTintFromResource(rootView, R.color.primaryDark);
    }

    /**
     * With CENTER gravity, x and y shift the window from the screen center. For example, location
     * {0, -100} moves it up 100 pixels. The array needs at least two entries.
     */
    private void applyWindowPosition() {
        getDialog().getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        int [] location = getArguments().getIntArray(ARG_LOCATION);
        layoutParams.x = location[0];
        layoutParams.y = location[1];
        getDialog().getWindow().setAttributes(layoutParams);
    }

    /**
     * A null manager shows nothing. Only a fragment with the same tag that is a tooltip gets
     * dismissed first.
     */
    public void showSafely(Activity context, FragmentManager fragmentManager, String tag) {
        if (fragmentManager != null) {
            Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
            if (existingFragment != null && existingFragment instanceof ToolTipDialogFragment) {
                ((ToolTipDialogFragment) existingFragment).dismiss();
            }
            show(context, fragmentManager, tag);
        }
    }

    /**
     * Checks only the last fragment in the manager. Committing with state loss allowed, then
     * executing pending transactions, removes it immediately, even after state is saved.
     */
    public static void dismissExisting(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (!fragments.isEmpty()) {
            Fragment fragment = fragments.get(fragments.size() - 1);
            if (fragment != null && fragment.getClass().equals(ToolTipDialogFragment.class)){
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.remove(fragment);
                trans.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }
}
