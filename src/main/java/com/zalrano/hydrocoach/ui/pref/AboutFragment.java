/*
 * Shows the about screen by inflating its layout, filling in the app version and wiring the
 * website and email buttons to click listeners that receive this fragment.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.LanguageUtils;
import com.zalrano.hydrocoach.util.LogTags;

/** this version returns a inflated R.layout.fragment_about */
public class AboutFragment extends Fragment {
    public static final String TAG = LogTags.tagFor(AboutFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The root is inflated with attachToRoot false because the fragment framework adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView version = (TextView) view.findViewById(R.id.txtVersion);
        // The version text comes from the activity, with "v" passed as the prefix argument.
        version.setText(LanguageUtils.versionString(getActivity(), "v"));

        View website = view.findViewById(R.id.btnGoToWebsite);
        // Each button gets its own listener that holds a reference to this fragment.
        website.setOnClickListener(new WebsiteClickListener(this));

        View email = view.findViewById(R.id.btnWriteEmail);
        email.setOnClickListener(new EmailClickListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
