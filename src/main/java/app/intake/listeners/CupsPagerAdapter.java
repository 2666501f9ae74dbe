/*
 * Supplies one CupSelectionFragment per cup theme in the shared WeightSyncHub theme list to a
 * ViewPager, and manages those fragments itself. instantiateItem and destroyItem queue attach, add
 * and detach steps into one shared transaction, and finishUpdate commits that transaction
 * synchronously. ViewPager must therefore call startUpdate, then the item methods, then
 * finishUpdate. Fragments are found again by a tag built from the pager's view id and the theme
 * id. setPrimaryItem keeps currentPrimary as the single fragment flagged visible and with its menu
 * shown.
 */
package app.intake.listeners;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import app.sync.WeightSyncHub;
import app.sync.CupThemes;

public final class CupsPagerAdapter extends PagerAdapter {
    /**
     * Set only while finishUpdate commits, so a finishUpdate reached during that commit skips a
     * second commit.
     */
    public boolean committing;
    /**
     * Pending transaction shared by instantiateItem and destroyItem. Whichever runs first creates
     * it, and finishUpdate clears it.
     */
    public FragmentTransaction currentTransaction = null;
    public Fragment currentPrimary = null;
    public final FragmentManager fragmentManager;
    /**
     * Selects getItemPosition's answer: true from construction until refresh() runs, then false
     * for the rest of the adapter's life.
     */
    public boolean dataStale;

    public CupsPagerAdapter(final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        dataStale = true;
    }

    /**
     * Detaches rather than removes, so the fragment stays in the manager under its tag and a later
     * instantiateItem for the same theme reattaches it. Clearing currentPrimary means
     * setPrimaryItem will not later hide a fragment that is already detached.
     */
    @Override
    public final void destroyItem(final ViewGroup container, final int n, final Object o) {
        final Fragment p3 = (Fragment) o;
        if (currentTransaction == null) {
            final FragmentManager fragmentManager = this.fragmentManager;
            currentTransaction = fragmentManager.beginTransaction();
        }
        currentTransaction.detach(p3);
        if (p3.equals(currentPrimary)) {
            currentPrimary = null;
        }
    }

    /**
     * commitNowAllowingStateLoss applies the queued steps at once and does not throw after state
     * was saved. The transaction is dropped even when the guard skips the commit.
     */
    @Override
    public final void finishUpdate(final ViewGroup container) {
        if (currentTransaction != null) {
            if (!committing) {
                try {
                    committing = true;
                    currentTransaction.commitNowAllowingStateLoss();
                } finally {
                    committing = false;
                }
            }
            currentTransaction = null;
        }
    }

    /**
     * Reads the live list size on every call, so it always reflects the current theme list.
     */
    @Override
    public final int getCount() {
        return WeightSyncHub.getSharedInstance().getThemes().size();
    }

    /**
     * -1 is PagerAdapter.POSITION_UNCHANGED and -2 is POSITION_NONE. Before refresh() every page
     * keeps its place; afterwards every page is reported gone, so each notifyDataSetChanged
     * destroys and rebuilds all pages.
     */
    @Override
    public final int getItemPosition(final Object o) {
        if (dataStale) return -1;
        else return -2;
    }

    @Override
    public final CharSequence getPageTitle(final int n) {
        return ((CupThemes) WeightSyncHub.getSharedInstance().getThemes().get(n)).name;
    }

    @Override
    public final Fragment instantiateItem(final ViewGroup viewGroup, final int n) {
        if (currentTransaction == null) {
            final FragmentManager fragmentManager = this.fragmentManager;
            currentTransaction = fragmentManager.beginTransaction();
        }
        final long id = ((CupThemes) WeightSyncHub.getSharedInstance().getThemes().get(n)).id;
        // Same tag as used by add below; for example, pager id 7 and theme id 3 give
        // "android:switcher:7:3".
        final String string = "android:switcher:" + viewGroup.getId() + ":" + id;
        Fragment c2;
        final Fragment d2 = c2 = this.fragmentManager.findFragmentByTag(string);
        if (d2 != null) {
            // reattach the fragment that is still known under its tag
            currentTransaction.attach(d2);
        } else {
            // A new fragment receives the theme id and -1 for both layout ids.
            final int id2 = ((CupThemes) WeightSyncHub.getSharedInstance().getThemes().get(n)).id;
            final Bundle arguments = new Bundle();
            arguments.putInt("ARG_CUP_THEME_ID", id2);
            arguments.putInt("ARG_LAYOUT_ID", -1);
            arguments.putInt("ARG_ITEM_LAYOUT_ID", -1);
            c2 = new CupSelectionFragment();
            c2.setArguments(arguments);
            currentTransaction.add(viewGroup.getId(), c2, "android:switcher:" + viewGroup.getId() + ":" + id);
        }
        // Any fragment other than the current primary starts hidden; setPrimaryItem later shows
        // the selected one.
        if (c2 != currentPrimary) {
            c2.setMenuVisibility(false);
            c2.setUserVisibleHint(false);
        }
        return c2;
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object o) {
        return ((Fragment) o).getView() == view;
    }

    @Override
    public final void restoreState(final Parcelable parcelable, final ClassLoader classLoader) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    /**
     * Does nothing when the fragment is already primary. Otherwise it hides the old fragment's
     * menu and hint before showing the new one, so at most one fragment is flagged visible.
     */
    @Override
    public final void setPrimaryItem(final ViewGroup container, final int position, final Object o) {
        final Fragment p1 = (Fragment) o;
        final Fragment d2;
        if (p1 != (d2 = currentPrimary)) {
            if (d2 != null) {
                d2.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            p1.setMenuVisibility(true);
            p1.setUserVisibleHint(true);
            currentPrimary = p1;
        }
    }

    @Override
    public final void startUpdate(final ViewGroup viewPager) {
        // -1 is View.NO_ID. The container id goes into every tag and is the add target, so a pager
        // without an id is rejected before any item work.
        if (viewPager.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    /**
     * Switching to POSITION_NONE before notifying means every data change from now on rebuilds all
     * pages.
     */
    public final void refresh() {
        dataStale = false;
        notifyDataSetChanged();
    }
}
