package app.base;

import androidx.fragment.app.Fragment;

/**
 * The base of the main screen's sections and the goal calculator's pages: each names itself for
 * screen tracking.
 */
public abstract class BaseFragment extends Fragment {

    /** The name of this screen in analytics. */
    public abstract String getScreenName();
}
