/*
 * Hosts the navigation drawer list, which has a header row with the user's name and email and then
 * one adapter row per entry in drawerItemIds, and turns row taps into selections reported to the
 * host activity through NavigationDrawerCallbacks. The host is captured in onAttach and dropped in
 * onDetach. onCreate restores the last selected position and replays it, and onCreateView builds
 * the list and checks that position. Every selection goes through selectItemInternal, whether it
 * comes from the click listeners, from selectItem or from onCreate. That method either records a
 * pending special item and keeps the current check, or moves the selection and notifies the host.
 * drawerLayout is checked for null at each use, so selections can run before the drawer layout is
 * assigned.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.NavigationDrawerAdapter;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.NotificationGate;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    private final static String logTag = LogTags.makeLogTag(NavigationDrawerFragment.class);

    /**
     * Bundle key under which onSaveInstanceState stores selectedPosition and onCreate reads it
     * back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Set in onAttach and cleared in onDetach. While it is null, selectItemInternal still moves
     * the check but skips the host notification.
     */
    NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle drawerToggle;
    /**
     * While drawerLayout is null, isDrawerOpen reports false and close and unlock requests do
     * nothing. drawerContainer is the view those calls open and close.
     */
    DrawerLayout drawerLayout;
    ListView drawerList;
    NavigationDrawerAdapter drawerAdapter;
    View drawerContainer;
    /**
     * Set to true at the start of every selection. It goes back to false only when a non-special
     * row reaches the host callback with open true and either special false or force true.
     */
    boolean selecting;
    /**
     * Tells whether the latest selection took the special branch. The normal branch resets it to
     * false, but it does not clear pendingSpecialItem.
     */
    boolean showingSpecialItem;
    /**
     * Holds -1 until a special id is chosen. After that it keeps the last special id, because the
     * normal branch never resets it.
     */
    int pendingSpecialItem;
    /**
     * Holds a list position, counting the header as 0. It defaults to 1 and survives recreation
     * through the saved state. The normal branch stores the item id here, which equals the
     * position for every id that reaches that branch (1, 2, 3, 6, 8).
     */
    public int selectedPosition;
    private boolean fromSavedState;
    /**
     * Item ids by list position. Position p (1-based, because the header takes 0) maps to
     * drawerItemIds[p - 1], so positions 1 to 10 give ids 1 to 10 and position 11 gives id 12.
     */
    final Integer[] drawerItemIds = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12};


    public NavigationDrawerFragment() {
        selecting = false;
        showingSpecialItem = false;
        pendingSpecialItem = -1;
        selectedPosition = 1;
    }

    /**
     * Runs after onAttach, so callbacks is already set, and the replayed selection with force true
     * notifies the host. drawerList does not exist yet, so checking the row waits for
     * onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedState = true;
        }
        // Select either the default item or the last selected item.
        this.selectItemInternal(selectedPosition, true, true, true);
        // Indicate that this fragment would like to influence the set of actions in
        // the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerList = (ListView) rootView.findViewById(R.id.list_nav_drawer);
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        // The header is inflated with drawerList as parent only for its layout params; it is
        // attached by addHeaderView below.
        View headerView = inflater.inflate(R.layout.nav_drawer_header_item, drawerList, false);
        ((TextView) headerView.findViewById(R.id.txtName)).setText(
                AppSettings.getInstance(getActivity()).getUserName().equals("-1") ? "guest"
                        : AppSettings.getInstance(getActivity()).getUserName());
        // When the user is not anonymous, the stored email is shown; otherwise the not-logged-in
        // text is shown.
        if (!NotificationGate.isAnonymous(getActivity())) {
            ((TextView) headerView.findViewById(R.id.txtEmail)).setText(
                    PrefsFileNames.getUserEmail(getActivity()));
        } else {
            ((TextView) headerView.findViewById(R.id.txtEmail)).setText(
                    getString(R.string.nav_header_not_logged_in));
        }
        headerView.setOnClickListener(new DrawerHeaderClickListener(this));
        // With isSelectable false, the header takes list position 0 and can never be checked,
        // which is why adapter rows start at 1. Taps on it go to DrawerHeaderClickListener.
        drawerList.addHeaderView(headerView, null, false);

        drawerAdapter = new NavigationDrawerAdapter(getActivity(), drawerItemIds);
        drawerList.setAdapter(drawerAdapter);
        // In single choice mode this also clears any earlier check, so exactly the restored
        // position is highlighted.
        drawerList.setItemChecked(selectedPosition, true);
        return rootView;
    }

    public final boolean isDrawerOpen() {
        // Reports false until drawerLayout exists, so callers can ask before the drawer is wired.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * Public entry point; it passes force false, so a special call to the host leaves selecting
     * set to true.
     */
    public final void selectItem(int position, boolean open, boolean special) {
        selectItemInternal(position, open, special, false);
    }

    /**
     * Same as selectItem(position, true, false): the host is notified and the special flag is off.
     */
    public final void selectItem(int position) {
        selectItem(position, true, false);
    }

    /**
     * Shows the count of new blog posts on the drawer's blog row.
     */
    public final void setBlogBadgeCount(int count) {
        // Has effect only after onCreateView built the adapter; an earlier count is dropped rather
        // than stored.
        if (drawerAdapter != null) {
            drawerAdapter.setNewBlogItemsCount(count);
            drawerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Watch for list items (position goes from 1 up max, header view is item 0)
     */
    private void selectItemInternal(int position, boolean open, boolean special, boolean force) {
        selecting = true;
        // The position must be from 1 to 11. For example, position 5 reads drawerItemIds[4] = 5
        // and position 11 reads 12. Position 0 or 12 throws ArrayIndexOutOfBoundsException.
        int selectedIndex = drawerItemIds[position - 1];
        // Ids 4, 5, 7, 9, 10 and 12 take the special branch; ids 1, 2, 3, 6 and 8 take the normal
        // one.
        if (selectedIndex == 9 ||
                selectedIndex == 10 ||
                selectedIndex == 4 ||
                selectedIndex == 5 ||
                selectedIndex == 12 ||
                selectedIndex == 7) {
            // these items only remember the pending item and keep the current selection
            showingSpecialItem = true;
            pendingSpecialItem = selectedIndex;
            if (drawerList != null) {
                // Re-checks the previous selectedPosition, so in single choice mode the tapped
                // special row does not stay highlighted.
                drawerList.setItemChecked(selectedPosition, true);
            }
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(drawerContainer, true);
            }
        } else {
            showingSpecialItem = false;
            // For example, position 3 gives id 3, so selectedPosition becomes 3 and row 3 is
            // checked.
            selectedPosition = selectedIndex;
            if (drawerList != null) {
                drawerList.setItemChecked(selectedIndex, true);
            }
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(drawerContainer, true);
            }
            // With open false the selection moves without telling the host, and selecting stays
            // true.
            if (callbacks != null && open) {
                callbacks.onNavigationDrawerItemSelected(selectedIndex);
                if (!special || force) {
                    selecting = false;
                }
            }
        }
    }

    /**
     * Moves the check without calling the host and without touching selecting or the special-item
     * state.
     */
    public final void setSelectedPosition(int position) {
        selectedPosition = position;
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }
    }

    /**
     * Unlocks the drawer and shows the toggle indicator again; each step is skipped when its
     * component is null.
     */
    public final void unlockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Passes a null drawer view, so only the toggle's indicator is animated to the given offset.
     */
    public final void updateDrawerSlide(float slideOffset) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerSlide(null, slideOffset);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement NavigationDrawerCallbacks. Otherwise attaching
            // fails with a ClassCastException that says so.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selections made after detaching do not call back into a finished
        // activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the title in the action bar.
        if (drawerLayout != null && isDrawerOpen() && isAdded()) {
            ActionBar actionBar = getSupportBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance to consume the item, such as the home indicator tap;
        // only otherwise does the default handling run.
        return drawerToggle.onOptionsItemSelected(item) ||
                super.onOptionsItemSelected(item);
    }

    final ActionBar getSupportBar() {
        // Assumes the host is an AppCompatActivity. getSupportActionBar returns null when the
        // activity has no action bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Sets the adapter's own checked marker, which is separate from the ListView check, and
     * redraws only when it changes. For example, with checkedPosition 3, a call with 3 does
     * nothing and a call with 4 refreshes the list.
     */
    public final void setCheckedAdapterPosition(int position) {
        if (drawerList != null && drawerAdapter != null) {
            if (drawerAdapter.checkedPosition == -1 || drawerAdapter.checkedPosition != position) {
                drawerAdapter.checkedPosition = position;
                drawerAdapter.notifyDataSetChanged();
                drawerAdapter.notifyDataSetChanged();
                drawerList.invalidate();
            }
        }
    }
}
