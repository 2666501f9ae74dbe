/*
 * Shows the list of translators in a fragment. The layout is inflated, a header row is attached to
 * its ListView, and a TranslatorsListAdapter built from the activity fills the rows using the
 * translator_list_item layout.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.TranslatorsListAdapter;
import com.zalrano.hydrocoach.util.LogTags;

public class ThankToTranslatorFragment extends Fragment{

    public static final String TAG = LogTags.makeLogTag(ThankToTranslatorFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_thank_to_translator, container, false);
        ListView lstThankToTranslators = view.findViewById(R.id.lstThankToTranslators);
        View translatorListHeaderLayout = inflater.inflate(R.layout.translator_list_header, lstThankToTranslators, false);
        // The header is added before setAdapter because ListView on older Android versions rejects
        // addHeaderView once an adapter is set. The false flag keeps the header row from being
        // selectable.
        lstThankToTranslators.addHeaderView(translatorListHeaderLayout, null, false);
        lstThankToTranslators.setAdapter(new TranslatorsListAdapter(getActivity(), R.layout.translator_list_item));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
