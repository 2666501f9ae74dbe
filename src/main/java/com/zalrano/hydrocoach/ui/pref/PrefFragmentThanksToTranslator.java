/*
 * Shows a thank-you screen for translators as a plain fragment that is not built from preference
 * XML. It is reached from the translation screen, which getParentFragmentName names as its parent.
 * Its view is a ListView whose rows come from TranslatorsListAdapter using the
 * translator_list_item layout, with a fixed header above the list.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.TranslatorsListAdapter;

public class PrefFragmentThanksToTranslator extends BasePrefFragment {

    public static Fragment newInstance() {
        return new PrefFragmentThanksToTranslator();
    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentThanksToTranslator";
    }

    @Override
    public String getParentFragmentName() {
        return "PrefFragmentTranslation";
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_thank_to_translators, container,
                false);
        ListView lv = (ListView) rootView.findViewById(R.id.list);
        View header = inflater.inflate(R.layout.translator_list_header, lv, false);
        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter is set. Passing false keeps the header from being selectable.
        lv.addHeaderView(header, null, false);
        lv.setAdapter(new TranslatorsListAdapter(getActivity(), R.layout.translator_list_item));
        return rootView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.preference_language_thank_to_translators_title);
    }
}
