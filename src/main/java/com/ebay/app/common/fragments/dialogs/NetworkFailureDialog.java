/*
 * Shows a non-cancelable message dialog with a single OK button after a network failure.
 * newInstance stores the message, a callback bundle and a listener tag as arguments, and onCreate
 * reads them back. Pressing OK hands the bundle to a listener and then dismisses. Every dismissal
 * also calls onRetryDialogDismiss on the hosting activity.
 */
package com.ebay.app.common.fragments.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;

public class NetworkFailureDialog extends BaseDialogFragment implements View.OnClickListener {

    private String message;
    private Bundle callbackData;
    private String listenerTag;

    public interface NetworkFailureListener {
        public void onNetworkFailureDialogClick(Bundle callbackData);
    }

    public static NetworkFailureDialog newInstance(String message, Bundle callbackData, String listenerTag) {
        NetworkFailureDialog fragment = new NetworkFailureDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putBundle("callbackObject", callbackData);
        bundle.putString("listener", listenerTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);
        // Back presses and outside taps don't close the dialog, so OK is the only path out in this
        // class and the listener is always offered the bundle.
        setCancelable(false);

        message = getArguments().getString("message");
        callbackData = getArguments().getBundle("callbackObject");
        listenerTag = getArguments().getString("listener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.network_failure_dialog_fragment, container, false);

        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(R.string.NetworkFailureTitle);

        ((TextView)view.findViewById(R.id.message)).setText(getString(R.string.NetworkFailureTitle));

        // The title string set just above stays as the body unless a non-empty message was given;
        // a null or empty message keeps it.
        TextView usrMsgTextView = (TextView) view.findViewById(R.id.message);
        if (!TextUtils.isEmpty(message)) {
            usrMsgTextView.setText(message);
        }

        Button doneButton = ((Button)view.findViewById(R.id.done));
        doneButton.setText(R.string.NetworkFailureOk);
        doneButton.setAllCaps(true);
        doneButton.setOnClickListener(this);

        // remove cancel button
        view.findViewById(R.id.cancel).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.done) {
            notifyListener();
        }
    }

    private NetworkFailureListener getListener() {
        // Try the activity first, then a fragment with the listener tag
        NetworkFailureListener listener = (getActivity() instanceof NetworkFailureListener) ? (NetworkFailureListener) getActivity() : null;

        // The tag lookup only runs when the activity is not a listener. A missing fragment manager
        // or fragment leaves the result null, and notifyListener then just dismisses.
        if (listenerTag != null && listener == null) {
            Fragment frag = null;
            FragmentManager fm = getFragmentManager();

            if (fm != null) {
                frag = fm.findFragmentByTag(listenerTag);
            }
            listener = (frag != null && frag instanceof NetworkFailureListener) ?
                    (NetworkFailureListener) frag : null;
        }

        return listener;
    }

    private void notifyListener() {
        NetworkFailureListener listener = getListener();
        if (listener != null) {
            listener.onNetworkFailureDialogClick(callbackData);
        }
        // Dismisses whether or not a listener was found.
        dismiss();
    }

    @Override
    public void dismiss() {
        // Requires the host activity to be a BaseActivity; the cast fails otherwise.
        BaseActivity activity = (BaseActivity)getActivity();
        activity.onRetryDialogDismiss();
        super.dismiss();
    }
}
