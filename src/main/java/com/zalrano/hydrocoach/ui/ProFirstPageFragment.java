/*
 * First page of the pro pager: a feature list filled by ProFeatureListAdapter, topped by an
 * inflated header, whose taps go to ProFeatureClickListener. It also keeps the activity's
 * UnderlinePageIndicator in pageIndicator.
 */
package com.zalrano.hydrocoach.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.ProFeatureListAdapter;
import com.zalrano.hydrocoach.util.pageindicator.UnderlinePageIndicator;

public class ProFirstPageFragment extends Fragment {

    public static ProFirstPageFragment newInstance() {
        return new ProFirstPageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        View view = inflater.inflate(R.layout.fragment_pro_page_first, container, false);
        // Searched in the activity's view hierarchy, not in this page's own view; findViewById
        // returns null when no such view is found there.
        pageIndicator = (UnderlinePageIndicator) getActivity().findViewById(R.id.indicator);

        ListView listPro = (ListView) view.findViewById(R.id.lstProFeatures);
        ProFeatureListAdapter proAdapter = new ProFeatureListAdapter(getActivity(), R.layout.list_item_pro_feature);
        listPro.setAdapter(proAdapter);
        // ListView positions handed to the listener count the header, so the first adapter row
        // arrives as position 1.
        listPro.setOnItemClickListener(new ProFeatureClickListener(this));

        //set header
        View v = inflater.inflate(R.layout.fragment_pro_page_first_header, null);
        // Added with the default selectable setting, so taps on the header also reach the click
        // listener, as position 0.
        listPro.addHeaderView(v);
        return view;
    }

    //ui elements
    UnderlinePageIndicator pageIndicator;
}
