/*
 * Shows a configurable alert dialog with an optional title, an HTML message, up to three buttons
 * and an optional custom layout, and reports what the user does. The nested Builder collects the
 * options, and build() passes them to newInstance, which stores them in the fragment's arguments
 * Bundle; listener types are stored there as class names, not as instances. onCreateView reads the
 * arguments back into fields and sets up the views, so the click, cancel and key handlers rely on
 * it having run first. Each user action goes to a listener found by name, or to a direct callback
 * for buttons, and is also posted on the default EventBus keyed by the dialog name.
 */
package com.ebay.app.common.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ebay.app.R;
import com.ebay.app.common.events.DialogEvent;
import com.ebay.app.common.events.MessageHolder;
import com.ebay.app.common.events.TitledView;

import org.greenrobot.eventbus.EventBus;

public class AlertDialogFragment extends StyledGeneralDialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * Direct button callbacks are held only on this instance, not in the arguments Bundle. When
     * one is set, onClick uses it in place of the named listener for that button.
     */
    @Deprecated
    private BaseDialogFragment.ButtonClickListener positiveCallback;
    @Deprecated
    private BaseDialogFragment.ButtonClickListener negativeCallback;
    @Deprecated
    private BaseDialogFragment.ButtonClickListener neutralCallback;

    /**
     * Whether a click on each button closes the dialog before its listener runs. These are read
     * from the arguments in onCreateView.
     */
    private boolean dismissPositive;
    private boolean dismissNeutral;
    private boolean dismissNegative;
    /**
     * When true, the back key does not dismiss the dialog from onKey. It is checked only when a
     * key listener name is set, because onKey is registered only then.
     */
    private boolean preventDismissOnBack;

    private String dialogName = null;

    private String customLayoutListenerName = null;

    /**
     * Fully qualified class names of the listeners. They are restored from the arguments in
     * onCreateView and turned into instances only when an event happens.
     */
    private String positiveListenerName = null;
    private String negativeListenerName = null;
    private String neutralListenerName = null;
    private boolean cancelable = false;
    private String cancelListenerName = null;
    private String keyListenerName = null;
    /**
     * Bundle handed unchanged to every listener call, so the receiver can tell which request the
     * dialog belongs to.
     */
    private Bundle callbackObject = null;


    /**
     * Packs every option into the arguments Bundle, which the fragment framework keeps when the
     * fragment is recreated. Optional values are written only when set, and onCreateView reads
     * them back with matching defaults: a missing customLayout reads as -1 and a missing
     * cancelable reads as false. Listener classes are stored through getName(), so only a string
     * is kept.
     */
    private static AlertDialogFragment newInstance(
            String dialogName,
            String title,
            String message,
            String positiveButtonText,
            Class<? extends ButtonClickListener> positiveListener,
            String negativeButtonText,
            Class<? extends ButtonClickListener> negativeListener,
            String neutralButtonText,
            Class<? extends ButtonClickListener> neutralListener,
            boolean cancelable,
            Class<? extends ResultListener> cancelListener,
            int customLayout,
            Class<? extends ViewActionListener> customLayoutListener,
            Class<? extends KeyEventListener> keyListener,
            Bundle callbackObject,
            @Deprecated ButtonClickListener positiveCallback,
            @Deprecated ButtonClickListener negativeCallback,
            @Deprecated ButtonClickListener neutralCallback,
            boolean dismissPositive,
            boolean dismissNeutral,
            boolean dismissNegative,
            boolean preventDismissOnBack
    ) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString("dialogName", dialogName);
        args.putString("title", title);
        args.putString("message", message);

        if (positiveButtonText != null) {
            args.putString("positiveButton", positiveButtonText);
        }
        if (positiveListener != null) {
            args.putString("positiveListener", positiveListener.getName());
        }
        if (negativeButtonText != null) {
            args.putString("negativeButton", negativeButtonText);
        }
        if (negativeListener != null) {
            args.putString("negativeListener", negativeListener.getName());
        }
        if (neutralButtonText != null) {
            args.putString("neutralButton", neutralButtonText);
        }
        if (neutralListener != null) {
            args.putString("neutralListener", neutralListener.getName());
        }
        if (cancelable) {
            args.putBoolean("cancelable", cancelable);
        }
        if (cancelListener != null) {
            args.putString("cancelListener", cancelListener.getName());
        }

        // -1 is the no-custom-layout sentinel. It is left out of the Bundle, and the reader's
        // default of -1 restores it.
        if (customLayout != -1) {
            args.putInt("customLayout", customLayout);
        }
        if (customLayoutListener != null) {
            args.putString("customLayoutListener", customLayoutListener.getName());
        }
        if (keyListener != null) {
            args.putString("keyListener", keyListener.getName());
        }

        // These are written unconditionally, so the true defaults used when reading apply only to
        // arguments that lack these keys.
        args.putBoolean("dismissPositive", dismissPositive);
        args.putBoolean("dismissNeutral", dismissNeutral);
        args.putBoolean("dismissNegative", dismissNegative);
        args.putBoolean("preventDismissOnBack", preventDismissOnBack);

        // Direct callbacks are kept on the instance, they are used in onClick()
        dialogFragment.positiveCallback = positiveCallback;
        dialogFragment.negativeCallback = negativeCallback;
        dialogFragment.neutralCallback = neutralCallback;

        args.putBundle("callbackObject", callbackObject);

        dialogFragment.setArguments(args);
        // The fragment starts non-cancelable; onCreateView then applies the requested value from
        // the arguments.
        dialogFragment.setCancelable(false);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because DialogFragment applies it only if it is set before the
        // dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass call builds the view. titleView, messageView, the three buttons and
        // container used below are inherited fields.
        View dialogView = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();

        // Init all the variables
        dialogName = args.getString("dialogName");
        // The name is required because showDialog uses it as the fragment tag and every listener
        // call and posted event carries it.
        if (dialogName == null) {
            throw new RuntimeException("Dialog name can't be empty.");
        }

        int customLayout = args.getInt("customLayout", -1);
        customLayoutListenerName = args.getString("customLayoutListener");

        String title = args.getString("title");
        String message = args.getString("message");
        String positiveText = args.getString("positiveButton");
        positiveListenerName = args.getString("positiveListener");
        String negativeText = args.getString("negativeButton");
        negativeListenerName = args.getString("negativeListener");
        String neutralText = args.getString("neutralButton");
        neutralListenerName = args.getString("neutralListener");
        cancelable = args.getBoolean("cancelable", false);
        cancelListenerName = args.getString("cancelListener");
        keyListenerName = args.getString("keyListener");

        callbackObject = args.getBundle("callbackObject");

        dismissPositive = args.getBoolean("dismissPositive", true);
        dismissNeutral = args.getBoolean("dismissNeutral", true);
        dismissNegative = args.getBoolean("dismissNegative", true);
        preventDismissOnBack = args.getBoolean("preventDismissOnBack", false);

        // Set title
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Set message
        if (message != null) {
            // The message is parsed as HTML, and LinkMovementMethod makes any links in it
            // clickable.
            messageView.setText(Html.fromHtml(message));
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setVisibility(View.VISIBLE);
        }else {
            messageView.setVisibility(View.GONE);
        }

        // Set positive button
        if (positiveText == null) {
            // A button with no text is hidden, disabled and gets no click listener, so its clicks
            // never reach onClick.
            positiveButton.setVisibility(View.GONE);
            positiveButton.setEnabled(false);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setEnabled(true);

            positiveButton.setText(positiveText);
            // All visible buttons share this fragment as their click listener; onClick tells them
            // apart by view id.
            positiveButton.setOnClickListener(this);
            positiveButton.setAllCaps(true);
        }

        // Set negative button
        if (negativeText == null) {
            negativeButton.setVisibility(View.GONE);
            negativeButton.setEnabled(false);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setEnabled(true);

            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(this);
            negativeButton.setAllCaps(true);
        }

        // Set neutral button
        if (neutralText == null) {
            neutralButton.setVisibility(View.GONE);
            neutralButton.setEnabled(false);
        } else {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setEnabled(true);

            neutralButton.setText(neutralText);
            neutralButton.setOnClickListener(this);
            neutralButton.setAllCaps(true);
        }

        // Cancellation
        setCancelable(cancelable);

        // Set key listener
        if (keyListenerName != null) {
            // The key listener is registered on the dialog only when a key listener name was
            // given, so the back-key handling in onKey applies only then.
            getDialog().setOnKeyListener(this);
        }

        // If there is no custom layout, hide its container; otherwise inflate it into the container
        if (customLayout == -1) {
            // With no custom layout, the dialog_container child inside the inherited container is
            // hidden.
            this.container.findViewById(R.id.dialog_container).setVisibility(View.GONE);
        } else {
            // Inflate custom layout view
            View customLayoutView = inflater.inflate(customLayout, null);
            // Inflating with a null parent drops the layout root's own layout params, so width
            // MATCH_PARENT and height WRAP_CONTENT are supplied here.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Notify listener
            notifyCustomLayoutInflated(customLayoutView);

            // Add the custom view
            this.container.setVisibility(View.VISIBLE);
            // The view is added only after the listener and the TitledView event have received it,
            // so they see it before it is in the hierarchy.
            this.container.addView(customLayoutView, layoutParams);
        }

        return dialogView;
    }

    /**
     * Replace current AlertDialogFragment (if exists) with this one, and then show it.
     */
    public void showDialog(Activity activity, FragmentManager fragmentManager) {
        // With a null FragmentManager nothing is shown and no error is raised.
        if (fragmentManager != null) {
            String tag = getArguments().getString("dialogName");

            // Dismiss any previously shown alert dialog with the same tag
            Fragment prevDialog = fragmentManager.findFragmentByTag(tag);
            // An existing fragment under the same dialog name is dismissed only if it is an
            // AlertDialogFragment; a fragment of another type under that tag is left alone.
            if (prevDialog != null && prevDialog instanceof AlertDialogFragment) {
                AlertDialogFragment alertDlg = (AlertDialogFragment) prevDialog;
                alertDlg.dismiss();
            }

            // Then, show this
            show(activity, fragmentManager, tag);
        }
    }

    /**
     * Method to handle callbacks for cancellation.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancel listener is called only when the dialog was built cancelable, but the
        // MessageHolder event below is posted on every cancel.
        if (cancelable) {
            // Notify the cancel listener. NOTE: Not all dialogs need a listener
            ResultListener listener = findCancelListener(cancelListenerName);
            if (listener != null) {
                listener.onResult(dialogName, callbackObject);
            }
        }
        EventBus.getDefault().post(new MessageHolder(dialogName));
        super.onCancel(dialog);
    }


    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        ButtonClickListener listener = null;
        String listenerName = null;

        // which starts as BUTTON_POSITIVE. A click from a view with none of the three ids is
        // therefore reported as positive, with a null listener name.
        int which = AlertDialog.BUTTON_POSITIVE;
        int id = view.getId();

        if (id == R.id.dialog_button_positive) {
            listenerName = positiveListenerName;
            listener = positiveCallback;
            which = AlertDialog.BUTTON_POSITIVE;
            // Dismissal happens before the listener runs. The fields read below are not cleared by
            // it, so the listener still gets the dialog name and the callback object.
            if (dismissPositive) {
                dismiss();
            }

        } else if (id == R.id.dialog_button_negative) {
            which = AlertDialog.BUTTON_NEGATIVE;
            listenerName = negativeListenerName;
            listener = negativeCallback;
            if (dismissNegative) {
                dismiss();
            }

        } else if (id == R.id.dialog_button_neutral) {
            which = AlertDialog.BUTTON_NEUTRAL;
            listenerName = neutralListenerName;
            listener = neutralCallback;
            if (dismissNeutral) {
                dismiss();
            }

        }

        // Look up the click listener by name if no direct callback was given. NOTE: Not all dialogs need a listener
        if (listener == null) {
            // The name lookup is used only when no direct callback was set for that button. For
            // example, a negative click with negativeCallback null and negativeListenerName set
            // resolves that class by name.
            listener = findButtonListener(listenerName);
        }
        if (listener != null) {
            listener.onClick(dialogName, which, callbackObject);
        }

        // This event is posted for every click, whether or not a listener was found, and after the
        // listener has run.
        EventBus.getDefault().post(new DialogEvent(dialogName, which));
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Forward the key event to the key listener. NOTE: Not all dialogs need a key listener
        if (keyListenerName != null) {
            // The event action is not checked, so a back key press and its release both reach this
            // line. Each dismisses the dialog unless preventDismissOnBack is set, and the
            // dismissal comes before the listener is consulted.
            if (keyCode == KeyEvent.KEYCODE_BACK && !preventDismissOnBack) {
                dialog.dismiss();
            }

            KeyEventListener listener = findKeyListener(keyListenerName);
            if (listener != null) {
                // The listener's return value decides whether the key is consumed. Returning false
                // leaves the key to the dialog's own handling.
                return listener.onKey(dialogName, keyCode, event, callbackObject);
            }
        }


        return false;
    }


    /**
     * Called from onCreateView with the freshly inflated custom view, before it is added to the
     * container, so the listener can fill or wire it. The TitledView event carries the same view.
     */
    private void notifyCustomLayoutInflated(View customView) {
        ViewActionListener listener = findCustomLayoutListener(customLayoutListenerName);
        if (listener != null) {
            listener.onViewAction(dialogName, customView, callbackObject);
        }

        EventBus.getDefault().post(new TitledView(dialogName, customView));
    }

    /**
     * Each of these wrappers resolves a stored class name to a listener of one interface through
     * findListener. Every caller treats a null result as no listener.
     */
    private KeyEventListener findKeyListener(String newValue) {
        return findListener(newValue, KeyEventListener.class);
    }

    private ViewActionListener findCustomLayoutListener(String newValue) {
        return findListener(newValue, ViewActionListener.class);

    }

    private ButtonClickListener findButtonListener(String newValue) {
        return findListener(newValue, ButtonClickListener.class);
    }

    private ResultListener findCancelListener(String newValue) {
        return findListener(newValue, ResultListener.class);
    }

    /**
     * Collects dialog options with these defaults: no title, message or buttons, no custom layout
     * (-1), not cancelable, and every button dismissing on click. build() creates a new fragment
     * from the current values each time it is called.
     */
    public static class Builder {

        private String title = null;
        private String positiveButton = null;
        private Class<? extends BaseDialogFragment.ButtonClickListener> positiveListener = null;
        private int customLayout = -1;
        private Class<? extends BaseDialogFragment.ViewActionListener> customLayoutListener = null;
        private Bundle callbackObject = null;
        private boolean cancelable = false;
        private Class<? extends BaseDialogFragment.ResultListener> cancelListener = null;
        private String message = null;
        private String negativeButton = null;
        private Class<? extends BaseDialogFragment.ButtonClickListener> negativeListener = null;
        private String neutralButton = null;
        private Class<? extends BaseDialogFragment.ButtonClickListener> neutralListener = null;
        private Class<? extends BaseDialogFragment.KeyEventListener> keyListener = null;
        @Deprecated
        private BaseDialogFragment.ButtonClickListener positiveCallback = null;
        @Deprecated
        private BaseDialogFragment.ButtonClickListener negativeCallback = null;
        @Deprecated
        private BaseDialogFragment.ButtonClickListener neutralCallback = null;
        private boolean dismissPositive = true;
        private boolean dismissNeutral = true;
        private boolean dismissNegative = true;
        private boolean preventDismissOnBack = false;
        private String dialogName;


        /**
         * The dialog name becomes the fragment tag and the key of every event. onCreateView throws
         * if it is null.
         */
        public Builder(String dialogName) {
            this.dialogName = dialogName;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * A button appears only when its text is set. Without text, the button's listener is never
         * reached through that button.
         */
        public Builder setPositiveButton(String positiveButtonText) {
            this.positiveButton = positiveButtonText;
            return this;
        }

        public Builder setPositiveListener(Class<? extends BaseDialogFragment.ButtonClickListener> positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * Takes a layout resource id. -1 means no custom layout and hides the custom area.
         */
        public Builder setCustomLayout(int customLayout) {
            this.customLayout = customLayout;
            return this;
        }

        public Builder setCustomLayoutListener(Class<? extends BaseDialogFragment.ViewActionListener> customLayoutListener) {
            this.customLayoutListener = customLayoutListener;
            return this;
        }

        public Builder setCallbackObject(Bundle callbackObject) {
            this.callbackObject = callbackObject;
            return this;
        }

        /**
         * Controls whether the dialog can be cancelled and whether the cancel listener is called.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The listener's onResult receives the dialog name and the callback object, and it runs
         * only when cancelable is true.
         */
        public Builder setCancelListener(Class<? extends BaseDialogFragment.ResultListener> expectedResultListener) {
            this.cancelListener = expectedResultListener;
            return this;
        }

        /**
         * The text is shown as HTML, with clickable links.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText) {
            this.negativeButton = negativeButtonText;
            return this;
        }

        public Builder setNegativeListener(Class<? extends BaseDialogFragment.ButtonClickListener> negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Setting a key listener also turns on back-key dismissal in onKey, unless
         * setPreventDismissOnBack(true) is used.
         */
        public Builder setKeyListener(Class<? extends BaseDialogFragment.KeyEventListener> keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        /**
         * Each call produces a separate fragment. Nothing is displayed until the caller shows it,
         * for example through showDialog.
         */
        public AlertDialogFragment build() {
            return newInstance(dialogName, title, message, positiveButton, positiveListener, negativeButton, negativeListener, neutralButton, neutralListener, cancelable, cancelListener, customLayout, customLayoutListener, keyListener, callbackObject, positiveCallback, negativeCallback, neutralCallback, dismissPositive, dismissNeutral, dismissNegative, preventDismissOnBack);
        }

        /**
         * With false, the dialog stays open after a positive click; the listener and the
         * DialogEvent still fire.
         */
        public Builder setDismissPositive(boolean dismissPositive) {
            this.dismissPositive = dismissPositive;
            return this;
        }

        /**
         * This only has an effect when a key listener is set, since onKey is registered only then.
         */
        public Builder setPreventDismissOnBack(boolean b) {
            this.preventDismissOnBack = b;
            return this;
        }
    }

}
