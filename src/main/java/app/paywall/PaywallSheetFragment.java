package app.paywall;

import androidx.fragment.app.Fragment;

/**
 * Empty fragment subclass; all behaviour comes from Fragment.
 */
public class PaywallSheetFragment extends Fragment {
}
