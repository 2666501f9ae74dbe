/*
 * Routes Firebase Realtime Database reads for several screens through one ValueEventListener. Its
 * integer kind picks the branch in both onDataChange and onCancelled, and its owner must be the
 * type that branch casts it to; a mismatched pair fails with ClassCastException when the callback
 * arrives. Several branches chain further reads: kind 0 follows GoalTimeListener and hands off to
 * a RealtimeListener, and kind 9 creates a kind 8 callback with itself as owner, so kind 8 reaches
 * its TaggedDelegate through owner.owner. Multi-path writes go through a single updateChildren
 * call per branch.
 */
package app.elteren.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.SortedList;

import app.adapter.IntakeAdapter;
import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.bridge.TaggedDelegate;
import app.credentials.playservices.CallbackAdapter;
import app.diary.ItemActionListener;
import app.diary.RealtimeListener;
import app.dispatch2.Dispatcher2;
import app.handlers.ProfileStore;
import app.bratevel.BrateVelProvider;
import app.prefs2.AppPreferences;
import app.realtime.parse.RealtimeEntityReader;
import app.team.PublicProfileListener;
import app.team.ShortLinkCompleteListener;
import app.team.TeamDataListener;
import app.team.TeamFragment;
import app.util3.AppHelper;
import app.util4.CommonUtils;

import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementActivity;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.team.PublicNameActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseException;

import app.account.AccountInfo;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import logging.ErrorLogger;
import g6.EnumMappers;
import units.UnitConverter;
import units.UnitType;
import util.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SyncCallback implements ValueEventListener {
    /**
     * Picks the branch in both callbacks: 0 to 10 each have a case, and any other value runs the
     * achievement branch.
     */
    public final int kind;
    /**
     * Its runtime type is fixed by kind, for example GoalTimeListener for 0, InitialSyncActivity
     * for 1, CupActivity for 2, a TaggedDelegate for 9 and AchievementActivity for the default.
     */
    public final Object owner;

    public SyncCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onDataChange(DataSnapshot value) {
        switch (kind) {
            case 0: {
                // The target is read before the attachment check and is only used when the next
                // query is sent.
                final DailySummary targetItem = RealtimeEntityReader.readTarget(value);
                final GoalTimeListener outer0 = (GoalTimeListener) owner;
                if (!outer0.fragment.isAdded()) {
                    // fragment is gone, only reset the submitting flag
                    outer0.fragment.goalSubmitted = false;
                } else {
                    // Reads once the child with the greatest key under "trgt" and passes it,
                    // together with this callback and the target just read, to RealtimeListener
                    // kind 8.
                    UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
                            .child("trgt").orderByKey().limitToLast(1)
                            .addListenerForSingleValueEvent(new RealtimeListener(8, this, targetItem));
                }
                break;
            }
            case 1: {
                InitialSyncActivity outer1 = (InitialSyncActivity) owner;
                // Setting null deletes the user's "i" node before any routing decision is made.
                UserAndUiHelpers.userRef(outer1.currentUser).child("i").setValue(null);
                outer1.offline = false;
                // Routing happens only while the account is not ready; otherwise the activity is
                // left as it is.
                if (!outer1.isAccountReady()) {
                    // Clears the initial-sync requirement before either screen is started.
                    AppPreferences.getInstance(outer1)
                            .setNeedsInitialDataSync(false);
                    if (value.exists()) {
                        if (value.getChildrenCount() > 0) {
                            DatabaseReference reference = value.getRef();
                            reference.child("trgt");

                            // an account with stored targets goes straight to the main screen
                            DataSnapshot sub = value.child("trgt");
                            // Needs an existing snapshot with children and a "trgt" child with at
                            // least one entry; if any level is missing, control falls through to
                            // the quick-goal screen.
                            if (sub.exists()) {
                                if (sub.getChildrenCount() > 0) {
                                    Intent intent = MainActivity.createIntent(outer1, 15);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    outer1.startActivity(intent);
                                    outer1.finish();
                                    // Returning here keeps the quick-goal intent below from also
                                    // starting.
                                    return;
                                }
                            }
                        }
                    }
                    // Reached with no snapshot, an empty one, or no stored targets; the current
                    // unit's value travels as "quickgoal.unit", and the new task replaces the back
                    // stack.
                    Context applicationContext = outer1.getApplicationContext();
                    UnitType unitType = UnitConverter.current();
                    Intent intent = new Intent(applicationContext, QuickGoalActivity.class);
                    intent.putExtra("quickgoal.unit", unitType.value);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    outer1.startActivity(intent);
                    outer1.finish();
                }
                break;
            }
            case 2: {
                CupActivity outer2 = (CupActivity) owner;
                // A finishing activity gets no view updates.
                if (outer2.isFinishing()) {
                    return;
                }
                IntakeEntry entry = null;
                if (value.exists()) {
                    DatabaseReference subRoot = value.getRef();
                    // The snapshot key becomes the entry id; a null id skips parsing and leaves
                    // entry null.
                    final String entryId = ValueUtils.sanitizeString(subRoot.getKey());
                    if (entryId != null) {
                        // A value that fails to map to IntakeEntry is logged and treated as
                        // absent, so the sections end up hidden.
                        try {
                            entry = (IntakeEntry) value.getValue(IntakeEntry.class);
                        } catch (Exception ex) {
                            subRoot.toString();
                            ErrorLogger.logException(ex);
                            entry = null;
                        }
                        if (entry != null) {
                            // The id comes from the snapshot key rather than from the mapped
                            // value.
                            entry = entry.withId(entryId);
                        }
                    }
                }
                if (entry == null) {
                    // don't show the sections
                    outer2.partnerLayout.setVisibility(View.GONE);
                    outer2.syncLabel.setVisibility(View.GONE);
                } else {
                    outer2.syncLabel.setText(outer2.getString(2131952835) + ":");
                    // Clearing first keeps repeated callbacks from stacking rows left from earlier
                    // reads.
                    outer2.partnerLayout.removeAllViews();

                    View box;

                    // The first row describes the partner the entry came from, with its connection
                    // result.
                    box = CupActivity.createPartnerView(outer2, entry.getFromPartnerConnection(),
                            entry.getPartnerConnectionResult(), null);
                    if (box != null) {
                        outer2.partnerLayout.addView(box);
                        // Each row is followed by a divider inflated from the same layout, so the
                        // children alternate row, divider.
                        box = outer2.getLayoutInflater().inflate(2131624291, null);
                        outer2.partnerLayout.addView(box);
                    }

                    // show states after result if there is
                    HashMap<String, PartnerSendState> tree = entry.getPartnerConnectionSendState();
                    if (tree != null) {
                        Iterator<Map.Entry<String, PartnerSendState>> iterator = tree.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, PartnerSendState> current = iterator.next();

                            // Each send state adds a row for its map key, carrying that state and
                            // no result.
                            box = CupActivity.createPartnerView(outer2, current.getKey(), null, current.getValue());
                            if (box != null) {
                                outer2.partnerLayout.addView(box);
                                box = outer2.getLayoutInflater().inflate(2131624291, null);
                                outer2.partnerLayout.addView(box);
                            }
                        }
                    }

                    // show connected providers
                    final ArrayList<BrateVelProvider> providers =
                            (ArrayList<BrateVelProvider>) ProfileStore.getProviders(outer2.getApplicationContext());
                    for (BrateVelProvider provider : providers) {
                        // Providers whose unique id already appears as a view tag get no extra
                        // row; the rest get a bare row with neither result nor state.
                        if (outer2.partnerLayout.findViewWithTag(provider.getUniqueId()) == null) {
                            box = CupActivity.createPartnerView(outer2, provider.getUniqueId(), null, null);
                            if (box != null) {
                                outer2.partnerLayout.addView(box);
                                box = outer2.getLayoutInflater().inflate(2131624291, null);
                                outer2.partnerLayout.addView(box);
                            }
                        }
                    }
                    // The count includes dividers; since every added row brought one, a positive
                    // count means the last child is a divider.
                    final int count = outer2.partnerLayout.getChildCount();
                    if (count <= 0) {
                        // nothing to show, hide the sections
                        outer2.partnerLayout.setVisibility(View.GONE);
                        outer2.syncLabel.setVisibility(View.GONE);
                    } else {
                        // remove the last divider
                        ViewGroup parent = outer2.partnerLayout;
                        // With two rows the layout holds four children, and removing index 3
                        // leaves row, divider, row.
                        parent.removeViewAt(parent.getChildCount() - 1);
                        outer2.partnerLayout.setVisibility(View.VISIBLE);
                        outer2.syncLabel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case 3: {
                // A missing value becomes a fresh Flags, so the next step always receives an
                // object.
                Flags outer3 = (Flags) value.getValue(Flags.class);
                if (outer3 == null) {
                    outer3 = new Flags();
                }
                // The owner is not used here; the flags go to RealtimeListener kind 14 with a
                // single read of the profile preferences node.
                AppHelper.profilePrefsRef()
                        .addListenerForSingleValueEvent(new RealtimeListener(14, this, outer3));
                break;
            }
            case 4: {
                final PublicProfileListener outer4 = (PublicProfileListener) owner;

                // app analytics
                AnalyticsHelper analytics = AnalyticsHelper.initInstance(outer4.activity);
                AnalyticsUser user = AppPreferences.getInstance(outer4.activity).getLaunchStatistics();
                Bundle bundle = new Bundle();
                // The disconnect event carries the launch statistics as user parameters.
                AnalyticsHelper.putUserParams(user, bundle);
                analytics.logEvent(bundle, "team_disconnected");

                DatabaseReference runner2 = AccountInfo.getRootRef();
                String myUid = UserAndUiHelpers.getUserId();
                Map<String, Object> map = new HashMap<>();
                // Each child key of the snapshot names a friend whose entry for this user is set
                // to 3. With children "a" and "b" and uid "u", the map gets pub/frnds/a/u and
                // pub/frnds/b/u, plus the quit and useTeam paths.
                for (DataSnapshot child : value.getChildren()) {
                    DatabaseReference friendRef = child.getRef();
                    map.put("pub/frnds/" + friendRef.getKey() + "/" + myUid, 3);
                }
                map.put("pub/users/" + myUid + "/quit", Boolean.TRUE);
                map.put("users/" + myUid + "/prf/flg/useTeam", Boolean.FALSE);
                // Every path in the map goes out in one updateChildren call, and
                // ItemActionListener kind 16 receives the completion.
                runner2.updateChildren(map).addOnCompleteListener(new ItemActionListener(this, 16));
                break;
            }
            case 5: {
                TeamDataListener outer5 = (TeamDataListener) owner;
                // The team is stored even when the fragment is detached, and it is null when the
                // node is missing.
                outer5.fragment.team = (Challenge) value.getValue(Challenge.class);
                TeamFragment holder = outer5.fragment;
                if (holder.isAdded() && holder.getContext() != null) {
                    if (holder.getActivity() != null) {
                        // An empty or missing team name first asks for a public name under request
                        // code 1090; otherwise a team-up link is built.
                        if (TextUtils.isEmpty(Challenge.getNameSafely(holder.team))) {
                            Context context = holder.getContext();
                            int flag = PublicNameActivity.NONE;
                            holder.startActivityForResult(new Intent(context,
                                    PublicNameActivity.class), 1090);
                        } else {
                            Task show = CommonUtils.buildTeamUpLink(holder.getContext());
                            // Passing the activity ties the completion listener to that activity's
                            // lifecycle.
                            show.addOnCompleteListener(holder.getActivity(), new ShortLinkCompleteListener(this, 0));
                        }
                    }
                }
                break;
            }
            case 6: {
                FriendDetailActivity outer6 = (FriendDetailActivity) owner;
                if (outer6.refreshTimer != null) {
                    // The pending refresh timer is cancelled because fresh data has arrived.
                    outer6.refreshTimer.cancel();
                }
                // A null profile is stored as it is and passed to bindProfile.
                outer6.friendProfile = (Challenge) value.getValue(Challenge.class);
                FriendDetailActivity.bindProfile(outer6);
                break;
            }
            case 7: {
                Challenge friend = (Challenge) value.getValue(Challenge.class);
                if (friend != null) {
                    // The snapshot key is the friend's user id and is attached to the parsed
                    // object before matching.
                    friend = friend.withUserId(value.getRef().getKey());
                    final String userId = friend.getUserId();
                    final IntakeAdapter outer7 = (IntakeAdapter) owner;

                    int oldIndex = -1;
                    SortedList oldList = outer7.itemsList;
                    // Linear search by user id; -1 means the friend is not yet listed.
                    for (int i = 0; i < oldList.size(); i++) {
                        Challenge info = (Challenge) oldList.get(i);
                        String nextId = info.getUserId();
                        if (TextUtils.equals(nextId, userId)) {
                            oldIndex = i;
                            break;
                        }
                    }

                    // A new friend is added, and a known one is replaced at its found index.
                    if (oldIndex == -1) {
                        outer7.itemsList.add(friend);
                    } else {
                        outer7.itemsList.updateItemAt(oldIndex, friend);
                    }
                    // Any received friend turns off the summary before the full refresh.
                    outer7.showSummary = false;
                    outer7.notifyDataSetChanged();
                }
                break;
            }
            case 8: {
                DatabaseReference reference2 = AccountInfo.getRootRef();
                String myUid = UserAndUiHelpers.getUserId();
                Map<String, Object> map = new HashMap<>();
                // Same writes as kind 4 without the analytics event; the snapshot is the user's
                // pub/frnds node read by kind 9.
                for (DataSnapshot child : value.getChildren()) {
                    DatabaseReference friendRef = child.getRef();
                    map.put("pub/frnds/" + friendRef.getKey() + "/" + myUid, 3);
                }
                map.put("pub/users/" + myUid + "/quit", Boolean.TRUE);
                map.put("users/" + myUid + "/prf/flg/useTeam", Boolean.FALSE);

                Task req = reference2.updateChildren(map);
                // The owner is the kind 9 callback that created this one, and its own owner is the
                // TaggedDelegate.
                TaggedDelegate delegate = (TaggedDelegate) ((SyncCallback) owner).owner;
                req.addOnCompleteListener(new CallbackAdapter(delegate, 20));
                break;
            }
            case 9: {
                Boolean result = (Boolean) value.getValue(Boolean.class);
                TaggedDelegate outer9 = (TaggedDelegate) owner;
                // A missing or false value ends in the join error; only true continues.
                if (result == null || !result) {
                    TeamFragment.showJoinError((TeamFragment) outer9.delegate);
                } else {
                    ((TeamFragment) outer9.delegate).showLoading();
                    String userId = UserAndUiHelpers.getUserId();
                    DatabaseReference reference = AccountInfo.getRootRef().child("pub")
                            .child("frnds").child(userId);
                    // Passing this as owner lets kind 8 reach the TaggedDelegate in two hops.
                    reference.addListenerForSingleValueEvent(new SyncCallback(this, 8));
                }
                break;
            }
            case 10: {
                DatabaseReference reference = AccountInfo.getRootRef();
                String userId = UserAndUiHelpers.getUserId();

                Map<String, Object> map = new HashMap<>();
                StringBuilder builder = new StringBuilder("pub/frnds/");
                RealtimeListener outer10 = (RealtimeListener) owner;
                // outer holds the pending friend's uid, and payload holds the Dispatcher2 that
                // gets the result.
                String pendingUid = (String) outer10.outer;
                // The two directions get different values: the pending friend's entry for this
                // user gets 2, and this user's entry for the friend gets 3.
                map.put(EnumMappers.appendThreeStrings(builder, pendingUid, "/", userId), 2);
                map.put("pub/frnds/" + userId + "/" + pendingUid, 3);
                Task req = reference.updateChildren(map);
                Dispatcher2 sub = (Dispatcher2) outer10.payload;
                // Both writes go through one updateChildren call, and CallbackAdapter kind 21
                // handles the completion.
                req.addOnCompleteListener(new CallbackAdapter(sub, 21));
                break;
            }
            default: {
                int next = AchievementActivity.DEFAULT_FLAG;
                AchievementActivity outer13 = (AchievementActivity) owner;
                // The goals listener is removed first, so it delivers no further changes once a
                // result has arrived.
                if (outer13.goalsSubscription != null && outer13.resultListener != null) {
                    outer13.goalsSubscription.removeEventListener(outer13.resultListener);
                }

                // The first child's key, or null when there are no children, is what
                // showAchievedDate receives.
                DataSnapshot child = (DataSnapshot) ValueUtils.firstOrNull(value.getChildren());
                String childKey = null;
                if (child != null) {
                    childKey = child.getRef().getKey();
                }
                outer13.showAchievedDate(childKey);
                break;
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // Each kind reads the same owner as in onDataChange; kind 3, which ignores its owner
        // there, needs a RealtimeListener whose outer is a PublicNameActivity.
        switch (kind) {
            case 0: {
                final GoalTimeListener outer0 = (GoalTimeListener) owner;
                ErrorLogger.logException(error.toException());
                // Matches GoalTimeListener's own cancel handling: log first, then clear the flag.
                outer0.fragment.goalSubmitted = false;
                break;
            }
            case 1: {
                DatabaseException exception = error.toException();
                int flag = InitialSyncActivity.SYNC_FLAG;
                // Only logs; no screen is started after this failure.
                ErrorLogger.log("InitialSyncActivity - error - "
                        .concat(TextUtils.isEmpty("request user node") ? "basic error in initial sync"
                        : "request user node"));
                ErrorLogger.logException(exception);
                break;
            }
            case 2: {
                CupActivity outer2 = (CupActivity) owner;
                // Hides both sections, just as for a missing entry.
                outer2.syncLabel.setVisibility(View.GONE);
                outer2.partnerLayout.setVisibility(View.GONE);
                break;
            }
            case 3: {
                PublicNameActivity outer3 = ((PublicNameActivity) ((RealtimeListener) owner).outer);
                int flag = PublicNameActivity.NONE;
                outer3.showNameError();
                break;
            }
            case 4: {
                final PublicProfileListener outer4 = (PublicProfileListener) owner;
                PublicProfileActivity.showCopyError(outer4.activity);
                break;
            }
            case 5: {
                TeamDataListener outer5 = (TeamDataListener) owner;
                TeamFragment holder = outer5.fragment;
                if (holder.getContext() != null && holder.getActivity() != null) {
                    // The snackbar only appears while the fragment has both a context and an
                    // activity.
                    ThemeHelpers.makeSnackbar(holder.coordinator, 2131952321, 0).show();
                }
                break;
            }
            case 6: {
                FriendDetailActivity outer6 = (FriendDetailActivity) owner;
                // Unlike kind 5, this snackbar is shown without an attachment check.
                ThemeHelpers.makeSnackbar(outer6.rootView, 2131952321, 0).show();
                break;
            }
            case 7: {
                Dispatcher2 sub = ((IntakeAdapter) owner).callbacks;
                // With no callbacks set on the adapter, the failure is dropped.
                if (sub != null) {
                    TeamFragment.showError((TeamFragment) sub.target);
                }
                break;
            }
            case 8: {
                ((TaggedDelegate) ((SyncCallback) owner).owner).flushSession();
                break;
            }
            case 9: {
                ((TaggedDelegate) owner).flushSession();
                break;
            }
            case 10: {
                Dispatcher2 dialog = (Dispatcher2) ((RealtimeListener) owner).payload;
                dialog.showToast();
                break;
            }
            default: {
                int next = AchievementActivity.DEFAULT_FLAG;
                AchievementActivity outer13 = (AchievementActivity) owner;
                // On failure the goals listener is detached the same way, but no date is shown.
                if (outer13.goalsSubscription != null) {
                    if (outer13.resultListener != null) {
                        outer13.goalsSubscription.removeEventListener(outer13.resultListener);
                    }
                }
                break;
            }
        }
    }
}
