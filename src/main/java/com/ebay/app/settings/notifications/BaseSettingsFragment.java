package com.ebay.app.settings.notifications;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ebay.app.common.fragments.BaseFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A {@link BaseFragment} that shows a platform preference hierarchy in a list, so settings screens
 * can be hosted by the app's drawer activities. The platform keeps the PreferenceManager
 * constructor and xml inflation to its own PreferenceFragment, so both are reached by reflection.
 */
public class BaseSettingsFragment extends BaseFragment {
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(android.app.Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(requireActivity(), FIRST_REQUEST_CODE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the preference manager", e);
        }
    }

    /**
     * Inflates the given xml into the current screen, creating the screen on the first call.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", android.content.Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, requireActivity(), preferencesResId, preferenceScreen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot inflate the preferences", e);
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (preferenceScreen != null) {
            preferenceScreen.bind((ListView) view.findViewById(android.R.id.list));
        }
    }
}
