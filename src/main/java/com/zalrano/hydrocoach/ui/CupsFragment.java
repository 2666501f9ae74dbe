/*
 * Shows the cups of one theme in a vertical grid and passes taps on to the hosting activity.
 * newInstance stores the theme id in the arguments. onCreate resolves the theme from CupRegistry
 * and casts the host to CupActivityCallbacks. onCreateView builds the grid, using DrinkLogAdapter
 * over the theme's cups and a touch listener that wraps ThemeGridClickListener.
 */
package com.zalrano.hydrocoach.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.DrinkLogAdapter;
import com.zalrano.hydrocoach.share.cup.CupRegistry;
import com.zalrano.hydrocoach.share.cup.LevelComparator;
import com.zalrano.hydrocoach.util.RecyclerTouchListener;

public class CupsFragment extends Fragment {

    // data
    LevelComparator cupTheme;

    // callbacks
    CupActivityCallbacks callbacks;


    /**
     * The id goes into the arguments because the framework restores them when it recreates the
     * fragment.
     */
    public static CupsFragment newInstance(int cupThemeId) {
        Bundle args = new Bundle();
        args.putInt("ARG_CUP_THEME_ID", cupThemeId);
        CupsFragment fragment = new CupsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CupsFragment() {
        // Required empty public constructor
    }

    // NOTE Lifecycle callbacks.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the cup theme id
        int cupThemeId = getArguments().getInt("ARG_CUP_THEME_ID");
        // get the cup theme
        cupTheme = CupRegistry.getInstance().themes.get(cupThemeId);

        // check callbacks
        try {
            // A host that does not implement CupActivityCallbacks fails here, with a message
            // naming that activity.
            callbacks = (CupActivityCallbacks) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement CupActivityCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize view
        View view = inflater.inflate(R.layout.fragment_cups, container, false);

        // setup recycler view
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.cups_recycler);
        recyclerView.setHasFixedSize(true);
        // The column count comes from resources, so it can differ by device configuration.
        int spanCount = getResources().getInteger(R.integer.cup_grid_span_count);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new ThemeGridClickListener(this)));

        // setup adapter and add it to recyclerview
        DrinkLogAdapter cupsAdapter = new DrinkLogAdapter(getActivity(), cupTheme.cups);
        // Building the adapter reads cupTheme.cups, so the theme id passed to newInstance must
        // resolve to a non-null theme in onCreate.
        recyclerView.setAdapter(cupsAdapter);

        // return the updated view
        return view;
    }
}
