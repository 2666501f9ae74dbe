/*
 * One feature page of the pro pager. newInstance stores a header, a description and a drawable
 * resource id in the fragment arguments, and onCreateView copies them into the page's two text
 * views and its image view.
 */
package com.zalrano.hydrocoach.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;

public class ProFeaturePageFragment extends Fragment {

    private static final String ARG_PRO_PAGE_TITLE = "arg_pro_page_title";
    private static final String ARG_PRO_PAGE_DESC = "arg_pro_page_desc";
    private static final String ARG_PRO_PAGE_DRAWABLE_RES = "arg_pro_page_drawable_res_id";

    // newInstance constructor for creating fragment with arguments
    public static ProFeaturePageFragment newInstance(String header, String desc, int resId) {
        ProFeaturePageFragment fragmentFirst = new ProFeaturePageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRO_PAGE_TITLE, header);
        args.putString(ARG_PRO_PAGE_DESC, desc);
        args.putInt(ARG_PRO_PAGE_DRAWABLE_RES, resId);
        // Values go into arguments rather than fields because the framework keeps arguments when
        // it recreates the fragment, so a restored page shows the same content.
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        View view = inflater.inflate(R.layout.fragment_pro_page_feature, container, false);
        Bundle args = getArguments();
        // A page created without arguments keeps whatever text and image the layout defines.
        if (args != null) {
            // Fetch values from bundle and set values to layout.
            ((TextView) view.findViewById(R.id.txtProFeatureHeader)).setText(
                    args.getString(ARG_PRO_PAGE_TITLE));
            ((TextView) view.findViewById(R.id.txtProFeatureDesc)).setText(
                    args.getString(ARG_PRO_PAGE_DESC));
            ((ImageView) view.findViewById(R.id.imgProFeature)).setImageResource(
                    args.getInt(ARG_PRO_PAGE_DRAWABLE_RES));
        }
        return view;
    }
}
