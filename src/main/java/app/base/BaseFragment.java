package app.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's screen fragments (the main screen's sections such as the diary, and the goal
 * calculator pages). Its subclasses use only the androidx Fragment API through it.
 */
public class BaseFragment extends Fragment {
}
