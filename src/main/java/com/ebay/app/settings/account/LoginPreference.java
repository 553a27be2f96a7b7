/*
 * Supplies a settings-list row whose view is a custom layout with a login button, wiring that
 * button to a listener held on the preference.
 */
package com.ebay.app.settings.account;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ebay.app.R;

public class LoginPreference extends Preference {
    protected View.OnClickListener clickListener;

    public LoginPreference(Context context){
        super(context);
    }
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base view is built but its result is dropped; the inflated custom layout is returned
        // in its place.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.login_preference_view, parent, false);
        ((Button)root.findViewById(R.id.loginButton)).setOnClickListener(clickListener);
        return root;
    }

    /**
     * Applies only to row views created afterwards, since the listener is attached when
     * onCreateView inflates the layout.
     */
    public void setClickListener(View.OnClickListener listener){
        clickListener = listener;
    }
}
