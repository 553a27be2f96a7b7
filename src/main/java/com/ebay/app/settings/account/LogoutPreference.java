/*
 * Supplies a settings-list row holding a logout button and a message text, both filled from values
 * stored on the preference at the moment its view is inflated.
 */
package com.ebay.app.settings.account;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ebay.app.R;

public class LogoutPreference extends Preference{
    protected String message;
    protected View.OnClickListener clickListener;

    public LogoutPreference(Context context){
        super(context);
    }
    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the parent list attaches the returned row itself.
        View root = inflater.inflate(R.layout.logout_preference_view, parent, false);
        ((Button)root.findViewById(R.id.logoutButton)).setOnClickListener(clickListener);
        ((TextView)root.findViewById(R.id.logoutMessage)).setText(message);
        return root;
    }

    /**
     * Call before the row is shown; the text is copied into the view only in onCreateView, so a
     * later change does not reach an existing row.
     */
    public void setMessage(String msg){
        message = msg;
    }
    /**
     * Like the message, the listener is bound only when the row view is created.
     */
    public void setClickListener(View.OnClickListener listener){
        clickListener = listener;
    }
}
