/*
 * Forwards callbacks from a view pager, a partner drink sync, partner-connection setup and a team
 * screen to one stored delegate. Each method casts that delegate to the type it needs: a
 * PartnerConnector, TeamFragment, ConnectionsPrefFragment or ExtendedViewPager. An instance must
 * therefore only receive callbacks that match its delegate, or the cast throws ClassCastException.
 * transformPage turns horizontal paging into a vertical slide. For one view id, it also keeps the
 * host toolbar, drawer icon, FAB and bottom view in step with the scroll position.
 */
package app.bridge;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager;

import app.bratevel.DrinksCallback;
import app.bratevel.DrinksCallbackHandler;
import app.bratevel.PartnerConnector;
import app.bratevel.SyncCompleteListener;
import app.bratevel.SyncInitListener;
import app.diary.DiaryDayFragment;
import app.prefs.ConnectionsPrefFragment;
import app.team.TeamFragment;
import androidx.preference.PreferenceScreen;
import transform.VerticalTransformListener;
import util.ValueUtils;

/** Small forwarding adapter — one class, several shapes via a tag. */
public class TaggedDelegate implements ViewPager.PageTransformer, SyncInitListener, DrinksCallbackHandler {

    public final int kind;
    /**
     * Its runtime type must match the callbacks this instance is registered for, since each
     * callback casts it without checking.
     */
    public Object delegate;

    public TaggedDelegate(Object delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Entries must be PartnerConnectionResult, or the cast in the loop fails. An empty list is
     * passed on unchanged, keyed by the connector's unique id, to a callback that must be a
     * SyncCompleteListener.
     */
    public void onDrinksLoaded(ArrayList drinkEntry2List, DrinksCallback drinksCallback) {
        PartnerConnector connector = (PartnerConnector) this.delegate;
        connector.getInfo().getUniqueId();
        drinkEntry2List.size();
        // The time is read once before the loop, so every entry of one batch gets the same
        // received-at value.
        long currentTimeMillis = System.currentTimeMillis();
        Iterator iterator = drinkEntry2List.iterator();
        while (iterator.hasNext()) {
            PartnerConnectionResult drinkEntry2 = (PartnerConnectionResult) iterator.next();
            drinkEntry2.setReceivedAt(currentTimeMillis);
        }
        String uniqueId = PartnerConnector.getInfoOf((PartnerConnector) this.delegate).getUniqueId();
        ((SyncCompleteListener) drinksCallback).onTransactionsLoaded(uniqueId, drinkEntry2List);
    }

    /**
     * The failure path still reports the connector's id, but with a null list, so the listener
     * hears back on both success and failure. The exception is logged only when it is non-null.
     */
    public void onDrinksRequestFailed(Exception exception, DrinksCallback drinksCallback) {
        PartnerConnector connector = (PartnerConnector) this.delegate;
        connector.getInfo().getUniqueId();
        if (exception != null) {
            Log.e("PartnerSync22", "Error requesting drinks of diaryDay for " + PartnerConnector.getInfoOf((PartnerConnector) this.delegate).getUniqueId(), exception);
        }
        String uniqueId = PartnerConnector.getInfoOf((PartnerConnector) this.delegate).getUniqueId();
        ((SyncCompleteListener) drinksCallback).onTransactionsLoaded(uniqueId, null);
    }
    /**
     * Team content is shown first, then the static showError is called on the same fragment, in
     * that order.
     */
    public void flushSession() {
        TeamFragment fragment = (TeamFragment) this.delegate;
        fragment.showTeamContent();
        TeamFragment.showError(fragment);
    }

    private void onEventA(DataSnapshot dataSnapshot) {
    }

    private void onEventB(DataSnapshot dataSnapshot) {
    }

    private void onEventC(DataSnapshot dataSnapshot, String s) {
    }

    private void onEventD(DataSnapshot dataSnapshot, String s) {
    }

    private void onEventE(DataSnapshot dataSnapshot) {
    }

    private void onEventF(DataSnapshot dataSnapshot) {
    }
    @Override
    public void onInitFinished(PartnerConnector connector, boolean initialized) {
        // When init fails, nothing is done and the preference screen keeps its current enabled
        // state. On success, the partner prefs are refreshed before the screen is enabled.
        if (initialized) {
            ConnectionsPrefFragment fragment = (ConnectionsPrefFragment) this.delegate;
            ConnectionsPrefFragment.refreshPartnerPrefs(fragment);
            PreferenceScreen prefScreen = fragment.getPreferenceScreen();
            prefScreen.setEnabled(true);
        }
    }

    @Override
    public void transformPage(View view, float position) {
        if (position < -1.0f) { // [-Infinity, -1)
            view.setAlpha(0f);
        } else if (position <= 1.0f) { // [-1, 1]
            view.setAlpha(1f);
            view.setTranslationX(view.getWidth() * -position);
            view.setTranslationY(view.getHeight() * position);
        } else { // (1, +Infinity]
            view.setAlpha(0f);
        }

        // The header effects run only when a listener is set and only for the view with this id.
        // The listener must be a DiaryDayFragment.
        VerticalTransformListener listener = ((ExtendedViewPager) this.delegate).verticalTransformListener;
        if (listener != null) {
            DiaryDayFragment fragment = (DiaryDayFragment) listener;
            int viewId = view.getId();

            if (viewId == 2131427636) {
                // Distance is folded around 0.5, so progress peaks midway between pages. Positions
                // 0.5 give progress 1, while 0.2 and 0.8 both give 0.4. Progress later scales
                // toolbar elevation by headerHeight and fades the bottom view.
                float distance = Math.abs(position);
                float halfDistance;
                if (distance > 0.5) {
                    halfDistance = 1.0f - distance;
                } else {
                    halfDistance = distance;
                }

                float progress = 2.0f * halfDistance;
                // Offset stays in [0, 1]. It is 1 at or beyond ±1 and 0 at 0, positive positions
                // are kept, and negative ones are inverted after ValueUtils.normalize over [-1,
                // 0].
                float offset = position;
                if (!(position <= -1.0f)) {
                    if (position == 0.0f) {
                        offset = 0.0f;
                    } else if (!(position >= 1.0f)) {
                        if (position > -1.0f && position < 0.0f) {
                            offset = 1.0f - ValueUtils.normalize(position, -1.0f, 0.0f);
                        } else {
                            offset = position;
                        }
                    } else {
                        offset = 1.0f;
                    }
                } else {
                    offset = 1.0f;
                }

                // isTablet stores the tint state from the previous call. The toolbar background
                // changes only when that state flips, not on every frame.
                boolean wasTinted = fragment.isTablet;
                boolean tinted;
                if (offset > 0.0f && offset < 1.0f) {
                    tinted = true;
                } else {
                    tinted = false;
                }

                fragment.isTablet = tinted;
                MainActivity hostActivity = (MainActivity) fragment.hostActivity;
                if (tinted && !wasTinted) {
                    int color = com.google.common.util.concurrent.ThemeHelpers.resolveThemeColor(fragment.getContext(), 2130969206, 2131100422);
                    ((Toolbar) hostActivity.binding.toolbar).setBackgroundColor(color);
                } else if (!tinted && wasTinted) {
                    ((Toolbar) hostActivity.binding.toolbar).setBackgroundResource(2131101314);
                }

                ((Toolbar) hostActivity.binding.toolbar).setElevation(progress * fragment.headerHeight);

                // The drawer's toggle in the toolbar (the menu icon's animation).
                ActionBarDrawerToggle slideListener;
                // The drawer may be absent. The toggle receives offset as its slide fraction, so
                // the menu icon animates along with the page.
                if (hostActivity.drawer == null) {
                    slideListener = null;
                } else {
                    slideListener = hostActivity.drawer.getActionBarDrawerToggle();
                }

                if (slideListener != null) {
                    slideListener.onDrawerSlide(null, offset);
                }

                // With fabOffset 40, fabMargin 16 and position 0.25, offset is 0.25, so the FAB
                // moves by 56 * 0.25 * 2 = 28.
                if (position >= 0.0f) {
                    fragment.fabView.setTranslationY((fragment.fabOffset + fragment.fabMargin) * offset * 2.0f);
                } else {
                    fragment.fabView.setTranslationY((fragment.fabOffset + fragment.fabMargin) * progress * 2.0f);
                }

                fragment.bottomView.setAlpha(1.0f - progress);
            }
        }
    }
}
