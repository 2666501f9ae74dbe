/*
 * Fragment that shows the cup icons of one cup theme in a grid. onCreate looks the theme up by id
 * in the shared theme table, reads two layout ids from the arguments, and requires the host
 * activity to implement CupsCallback. onCreateView builds the grid: the column count comes from
 * resources, clicks are detected from touch events, and an adapter supplies the theme's icons.
 * Arguments must be set before onCreate, because getArguments() is read without a null check.
 */
package app.intake.listeners;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.ItemActionListener;
import app.dispatch.CupIconAdapter;
import app.reminder.AnalyticsLogger;
import app.sync.CupThemes;
import app.sync.WeightSyncHub;
import app.base.BaseFragment;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import recycler.RecyclerItemClickListener;
import listeners.CupsCallback;
import util.ValueUtils;

public class CupSelectionFragment extends BaseFragment {
    private static final String ARG_CUP_THEME_ID = "ARG_CUP_THEME_ID";
    private static final String ARG_ITEM_LAYOUT_ID = "ARG_ITEM_LAYOUT_ID";
    private static final String ARG_LAYOUT_ID = "ARG_LAYOUT_ID";

    /** Callbacks for host activity. */
    public CupsCallback callbacks;



    /**
     * Must resolve to a theme, since onCreateView reads its id without a check.
     */
    public CupThemes cupTheme;
    public int itemLayoutId;
    /**
     * A value of -1 selects the default cup selection layout.
     */
    public int layoutId;


    @Override
    public final String getScreenName() {
        // Only themes with a product sku get a screen name; every other theme returns null.
        if (cupTheme != null && cupTheme.product != null && !TextUtils.isEmpty(cupTheme.product.skuId)) {
            return "CupsFragment" + ValueUtils.toScreenSuffix(cupTheme.product.skuId);
        } else {
            return null;
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int cupThemeId = getArguments().getInt(ARG_CUP_THEME_ID);
        cupTheme = (CupThemes) ((SparseArray) WeightSyncHub.getSharedInstance().themes).get(cupThemeId);
        layoutId = getArguments().getInt(ARG_LAYOUT_ID);
        itemLayoutId = getArguments().getInt(ARG_ITEM_LAYOUT_ID);
        try {
            callbacks = (CupsCallback) getActivity();
        } catch (final ClassCastException e) {
            // Rethrows with the host's name, so a wrong host shows up when the fragment is
            // created.
            throw new ClassCastException (getActivity().toString() + " must implement CupActivityCallbacks");
        }
    }


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                    final Bundle savedInstanceState) {
        final View view = inflater.inflate(
                (layoutId == -1) ? R.layout.intake_cup_selection_fragment : layoutId,
                        container, false);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.cups_listview);
        // A fixed size lets RecyclerView skip measuring itself again when items change.
        recyclerView.setHasFixedSize(true);
        final int columnsCount = getResources().getInteger(R.integer.cup_dialog_columns);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnsCount));
        // ItemActionListener in mode 5 receives the clicks, together with this fragment.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new ItemActionListener(this, 5)));
        // The pro-features flag is read once, when the view is built.
        recyclerView.setAdapter(new CupIconAdapter(getActivity(), cupTheme.id, itemLayoutId,
                UserData.getHasProFeatures(AnalyticsLogger.getState().data)));
        return view;
    }
}
