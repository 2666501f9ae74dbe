/*
 * Abstract base for a connection to an external health-data partner that exchanges drink and
 * weight records with the app. Each public operation re-reads a weakly held context and checks the
 * provider, the per-type setting and the granted permission before it calls an abstract Impl
 * method that a subclass supplies. Send and delete outcomes go to the signed-in user's Firebase
 * data, keyed by the provider's unique id. A state is written as started before the partner call
 * and as success or error after it. The permission flow stores its transaction types and listener,
 * then applies the outcome to the connections preference screen in onPermissionRequestFinished.
 */
package app.bratevel;

import app.prefs.ConnectionsPrefFragment;
import app.prefs.PrefCancelListener;
import app.prefs.SettingsChoiceListener;
import app.util.ConverterHelper;
import app.util2.AppUtils;
import app.handlers.ProfileStore;
import units.UnitType;
import dates.DateKeys;
import com.google.firebase.auth.FirebaseUser;
import app.target.DailyTargetCalculator;
import app.bridge.TaggedDelegate;
import reminder2.Dispatcher2;
import reminder2.ReminderWindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceScreen;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.joda.time.DateTime;

/**
 * Subclasses supply the partner calls, the permission checks and the resolution flow. The concrete
 * methods here own the guard checks and the bookkeeping in the user's data, so subclasses need not
 * repeat them.
 */
public abstract class PartnerConnector
{
    public static final String TAG = "PartnerSync22";

    /**
     * A transaction at the partner API.
     */
    public static final int READ_DRINKS = 10;
    /**
     * The read and write codes for one kind of data differ by one: drinks use the tens and weights
     * the twenties. getDataTypeText and getPrefTitle rely on that pairing.
     */
    public static final int WRITE_DRINKS = 11;
    public static final int READ_WEIGHTS = 20;
    public static final int WRITE_WEIGHTS = 21;

    /**
     * Send-state codes stored in PartnerSendState. They reuse the values 10 and 20 of READ_DRINKS
     * and READ_WEIGHTS, so an int only has meaning next to the method that reads it. A send is
     * started again only when its state is missing or SEND_ERROR.
     */
    public static final int SEND_STARTED = 10;
    public static final int SEND_ERROR = 20;
    public static final int SEND_SUCCESS = 30;

    /**
     * Source of every guard check, and its unique id is the key under conSnd and con-wgt-del-fail.
     * The same object is returned by getInfo and getInfoOf.
     */
    private final BrateVelProvider mInfo;
    /**
     * Held weakly, so the connector does not keep its context alive. Each operation fetches it
     * again, and most return early or report failure once it is gone.
     */
    private final WeakReference<Context> mWeakContext;
    /**
     * Set by startRequestPermissionUiFlow and the three-argument initializeWithUIResolution. Read
     * only in onPermissionRequestFinished, which does nothing while it is null.
     */
    private PermissionFlowListener mPermissionFlowListener;
    /**
     * The transaction types whose settings onPermissionRequestFinished switches to the permission
     * outcome. It is only set by startRequestPermissionUiFlow.
     */
    private int[] mPermissionFlowTypes;

    /**
     * Built on first use and then shared. Every caller gets the same array instance, so writing
     * into it changes it for all later callers.
     */
    private static int[] sAllPartnerTransactionTypes;

    public PartnerConnector(BrateVelProvider info, Context context)
    {
        mInfo = info;

        mWeakContext = new WeakReference<>(context);
    }

    /**
     * Static equivalent of getInfo for callers that hold only the connection.
     */
    public static BrateVelProvider getInfoOf(PartnerConnector connection)
    {
        return connection.mInfo;
    }

    @NonNull
    public static int[] getAllPartnerTransactionTypes()
    {
        if(sAllPartnerTransactionTypes == null)
            sAllPartnerTransactionTypes = new int[] { READ_DRINKS, WRITE_DRINKS, READ_WEIGHTS, WRITE_WEIGHTS };

        return sAllPartnerTransactionTypes;
    }


    public static String getDataTypeText(Context context, int type)
    {
        // The read and write codes of one kind map to the same label. Any other code returns null,
        // so getPrefTitle would format a null label into its title.
        switch(type)
        {
            case PartnerConnector.READ_DRINKS:
            case PartnerConnector.WRITE_DRINKS:
                return context.getString(R.string.drinks_plural);

            case PartnerConnector.READ_WEIGHTS:
            case PartnerConnector.WRITE_WEIGHTS:
                return context.getString(R.string.weight_log);
        }
        return null;
    }

    public static String getReadablePartnerTransactionType(int action)
    {
        // Codes outside the four return the text empty rather than null, so the result can be
        // logged or used as a key without a null check. getReadablePartnerConnectionSendStatus
        // follows the same rule.
        switch(action)
        {
            case READ_DRINKS:
                return "receive_drinks";
            case WRITE_DRINKS:
                return "send_drinks";
            case READ_WEIGHTS:
                return "receive_weights";
            case WRITE_WEIGHTS:
                return "send_weights";
        }

        return "empty";
    }

    public static String getReadablePartnerConnectionSendStatus(int status)
    {
        switch(status)
        {
            case SEND_STARTED:
                return "started";
            case SEND_ERROR:
                return "error";
            case SEND_SUCCESS:
                return "success";
        }

        return "empty";
    }

    /**
     * Finds out if the permissions needed for this action are granted
     *
     * @return true if the permissions are already granted
     */
    public abstract boolean arePermissionsGranted(@NonNull Context context, @NonNull int[] transactions);

    /**
     * Subclass hook that sets up the partner without showing any UI. The listener may be null.
     */
    public abstract void initialize(@Nullable SyncInitListener listener);

    /**
     * Stores the permission listener before delegating with capable set to true, so a permission
     * result reported during initialisation reaches onPermissionRequestFinished.
     */
    public void initializeWithUIResolution(@Nullable SyncInitListener listener, @Nullable PermissionFlowListener permissionFlowListener, @Nullable NoResolutionClickListener resolutionListener)
    {
        mPermissionFlowListener = permissionFlowListener;
        initializeWithUIResolution(listener, resolutionListener, true);
    }

    public abstract void initializeWithUIResolution(@Nullable SyncInitListener listener, @Nullable NoResolutionClickListener resolutionListener, boolean capable);

    /**
     * Applies a permission outcome to the settings screen. For each stored type it sets the
     * setting to the result: true enables it and a denial disables it. It then refreshes the
     * partner preferences and enables the screen again. On a grant it hides the host's progress;
     * on a denial it shows an access-denied snackbar if the fragment still has a view and a
     * context.
     */
    public void onPermissionRequestFinished(boolean result)
    {
        if(mPermissionFlowListener != null)
        {
            int[] transactionTypes = mPermissionFlowTypes;

            // The listener must be a Dispatcher2 whose delegate is a ConnectionsPrefFragment, or
            // the casts throw ClassCastException. Settings are written through that fragment's
            // partner, which may be a different object from this connector.
            ConnectionsPrefFragment cFrag = ((ConnectionsPrefFragment) ((Dispatcher2) mPermissionFlowListener).delegate);
            PartnerConnector connector = cFrag.partner;
            if(connector != null)
            {
                // A null or empty type list skips the settings update, but the preferences are
                // still refreshed and the screen is still enabled.
                if(transactionTypes != null && transactionTypes.length > 0)
                {
                    for(int i : transactionTypes)
                        connector.getInfo().setTransactionTypeEnabledInSettings(cFrag.host.getHostActivity(), i, result);
                }

                ConnectionsPrefFragment.refreshPartnerPrefs(cFrag);

                cFrag.getPreferenceScreen().setEnabled(true);

                if(result)
                {
                    cFrag.host.hideProgress();
                }
                else
                {
                    if(cFrag.getView() != null && cFrag.getView().getContext() != null && cFrag.getContext() != null)
                        com.google.common.util.concurrent.ThemeHelpers.makeSnackbar(cFrag.getView(), R.string.partnerconnection_access_denied, 0).show();
                }
            }
        }
    }

    /**
     * Records at the drink delete-event location for this provider whether a partner deletion is
     * still owed. When there is no partner entry id, it writes null before any other check, even
     * without a context. When any guard fails, or the partner call fails, it writes the partner
     * entry id. Only a result with no error writes null. A missing event id or date returns
     * without writing anything.
     */
    public void deleteDrink(UnitType unitType, DateTime eventDate, String eventId, String partnerEntryId)
    {
        if(TextUtils.isEmpty(eventId) || eventDate == null)
            return;

        Context context = mWeakContext.get();

        // An entry that never reached the partner has nothing to delete there, so its record is
        // written as null at once.
        if(TextUtils.isEmpty(partnerEntryId))
        {
            getInfo().getUniqueId();

            AppUtils.buildDrinkDeleteEvent(eventDate, mInfo.getUniqueId(), eventId).setValue(null);
            return;
        }

        if(context == null)
        {
            getInfo().getUniqueId();

            AppUtils.buildDrinkDeleteEvent(eventDate, mInfo.getUniqueId(), eventId).setValue(partnerEntryId);
            return;
        }

        if(!mInfo.isSupported())
        {
            getInfo().getUniqueId();

            AppUtils.buildDrinkDeleteEvent(eventDate, mInfo.getUniqueId(), eventId).setValue(partnerEntryId);
            return;
        }
        if(!mInfo.isTransactionTypeSupported(WRITE_DRINKS))
        {
            getInfo().getUniqueId();

            AppUtils.buildDrinkDeleteEvent(eventDate, mInfo.getUniqueId(), eventId).setValue(partnerEntryId);
            return;
        }
        if(!mInfo.isTransactionTypeEnabledInSettings(context, WRITE_DRINKS))
        {
            getInfo().getUniqueId();

            AppUtils.buildDrinkDeleteEvent(eventDate, mInfo.getUniqueId(), eventId).setValue(partnerEntryId);
            return;
        }
        if(!isPermissionGranted(context, WRITE_DRINKS))
        {
            getInfo().getUniqueId();

            AppUtils.buildDrinkDeleteEvent(eventDate, mInfo.getUniqueId(), eventId).setValue(partnerEntryId);
            return;
        }

        // Success requires a non-null result and a null error. A null result counts as a failure,
        // so the partner entry id stays recorded.
        SyncTarget result = deleteDrinkImpl(unitType, context, partnerEntryId);

        if(result != null && result.error == null)
        {
            getInfo().getUniqueId();

            AppUtils.buildDrinkDeleteEvent(eventDate, mInfo.getUniqueId(), eventId).setValue(null);
        }
        else
        {
            getInfo().getUniqueId();

            AppUtils.buildDrinkDeleteEvent(eventDate, mInfo.getUniqueId(), eventId).setValue(partnerEntryId);
        }
    }

    public abstract SyncTarget deleteDrinkImpl(UnitType unitType, Context context, String partnerEntryId);

    /**
     * Each failed precondition answers at once with null drinks, so the caller gets a reply even
     * when nothing is requested. On these paths the callback must be a BrateVelCoordinator or
     * the cast throws.
     */
    public void requestDrinksOfDay(ReminderWindow drinkDayWindow, DrinksCallback callback)
    {
        // Unlike the write operations, this path does not check isSupported, only the READ_DRINKS
        // support, setting and permission.
        Context context = mWeakContext.get();

        if(context == null)
        {
            getInfo().getUniqueId();
            ((SyncCompleteListener) callback).onTransactionsLoaded(mInfo.getUniqueId(), null);
            return;
        }
        if(!mInfo.isTransactionTypeSupported(READ_DRINKS))
        {
            getInfo().getUniqueId();
            ((SyncCompleteListener) callback).onTransactionsLoaded(mInfo.getUniqueId(), null);
            return;
        }
        if(!mInfo.isTransactionTypeEnabledInSettings(context, READ_DRINKS))
        {
            getInfo().getUniqueId();
            ((SyncCompleteListener) callback).onTransactionsLoaded(mInfo.getUniqueId(), null);
            return;
        }
        if(!isPermissionGranted(context, READ_DRINKS))
        {
            getInfo().getUniqueId();
            ((SyncCompleteListener) callback).onTransactionsLoaded(mInfo.getUniqueId(), null);
            return;
        }

        // The TaggedDelegate wraps this connector as the handler the subclass reports through. The
        // callback itself is handed to requestDrinksOfDayImpl unchanged.
        requestDrinksOfDayImpl(context, drinkDayWindow, callback, new TaggedDelegate(this, 26));
    }

    public abstract void requestDrinksOfDayImpl(Context context, ReminderWindow drinkDayWindow, DrinksCallback callback, DrinksCallbackHandler handler);

    /**
     * Sends one weight entry to the partner and tracks the attempt under wgt, the day key, conSnd
     * and the unique id in the user's data. A null entry, a missing context or any failed guard
     * returns without writing. An entry whose state is started or success is skipped, so the same
     * weight is not sent twice.
     */
    public void sendWeight(final WaterEntry weightEntry)
    {
        Context context = mWeakContext.get();

        if(context == null || weightEntry == null || !mInfo.isTransactionTypeSupported(WRITE_WEIGHTS)
                || !mInfo.isTransactionTypeEnabledInSettings(context, WRITE_WEIGHTS) || !isPermissionGranted(context, WRITE_WEIGHTS))
            return;

        PartnerSendState currentState = weightEntry.getPartnerConnectionSendStates(mInfo.getUniqueId());

        // Starts only when no state exists or the last attempt failed. Example: a state of 30
        // (success) skips the send, while 20 (error) resends with a new state.
        if(currentState == null || currentState.getSendState() == null || currentState.getSendState().intValue() == SEND_ERROR)
        {
            PartnerSendState state = new PartnerSendState(mInfo.getUniqueId());
            state.setSendState(SEND_STARTED);
            state.setSendStateUpdatedAt(System.currentTimeMillis());
            state.setEntryId(null);
            // The entry's in-memory state is updated as well as the stored one, so later checks on
            // the same object see started.
            weightEntry.putPartnerConnectionSendStates(state);

            String uniqueId = mInfo.getUniqueId();
            long day = weightEntry.getDay();
            FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
            DateTime dayDate = new DateTime(day);
            // Written before the partner call, so a send that is in progress is already visible as
            // started.
            com.bumptech.glide.UserAndUiHelpers.userRef(account).child("wgt").child(DateKeys.dayKey(dayDate)).child("conSnd").child(uniqueId).setValue(state);

            SyncTarget result = sendWeightImpl(context, weightEntry);

            // On a null result the entry id becomes null and the state becomes error. A result
            // that carries an error keeps its entry id but is still marked as error.
            state.setEntryId(result != null ? result.entryId : null);
            state.setSendState(result != null && result.error == null ? SEND_SUCCESS : SEND_ERROR);
            state.setSendStateUpdatedAt(System.currentTimeMillis());
            weightEntry.putPartnerConnectionSendStates(state);

            // The key is rebuilt from the entry's day and the current user, so the final state
            // lands at the same place as the started state if neither has changed.
            String uniqueIdAfter = mInfo.getUniqueId();
            long dayAfter = weightEntry.getDay();
            FirebaseUser accountAfter = FirebaseAuth.getInstance().getCurrentUser();
            DateTime dayDateAfter = new DateTime(dayAfter);
            com.bumptech.glide.UserAndUiHelpers.userRef(accountAfter).child("wgt").child(DateKeys.dayKey(dayDateAfter)).child("conSnd").child(uniqueIdAfter).setValue(state);
        }
    }

    /**
     * Deletes the partner copy of a weight entry and keeps a retry record under con-wgt-del-fail,
     * then the unique id, then the partner entry id. Entries that have no partner id for this
     * provider are ignored.
     */
    public void deleteWeight(WaterEntry weightEntry)
    {
        Context context = mWeakContext.get();

        if(context == null || weightEntry == null || !mInfo.isTransactionTypeSupported(WRITE_WEIGHTS)
                || !mInfo.isTransactionTypeEnabledInSettings(context, WRITE_WEIGHTS) || !isPermissionGranted(context, WRITE_WEIGHTS))
            return;

        String partnerEntryId = weightEntry.getPartnerEntryId(mInfo.getUniqueId());

        if(TextUtils.isEmpty(partnerEntryId))
            return;

        // Only a null result counts as a failure here, unlike the drink paths. A result that
        // carries an error takes the success branch and clears the retry record.
        if(deleteWeightImpl(context, partnerEntryId) == null)
        {
            // remember the failed deletion so it can be retried
            String uniqueId = mInfo.getUniqueId();
            // The whole weight entry is stored, so a later retry has the full record, not just the
            // id.
            com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("con-wgt-del-fail").child(uniqueId).child(partnerEntryId).setValue(weightEntry);
            return;
        }

        String uniqueId = mInfo.getUniqueId();
        com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("con-wgt-del-fail").child(uniqueId).child(partnerEntryId).setValue(null);
    }

    public abstract SyncTarget sendWeightImpl(Context context, WaterEntry weightEntry);

    public abstract SyncTarget deleteWeightImpl(Context context, String partnerEntryId);

    /**
     * Sends a new drink to the partner and records started, then success or error, under the drink
     * record's conSnd node for this provider. It returns early without writing when the context,
     * entry or date is missing, when a guard fails, or when the entry already has a partner id.
     */
    public void insertDrink(UnitType unitType, DateTime eventDate, IntakeEntry intakeEntry)
    {
        Context context = mWeakContext.get();

        if(context == null)
        {
            getInfo().getUniqueId();
            return;
        }

        if(intakeEntry == null || eventDate == null)
        {
            getInfo().getUniqueId();
            return;
        }

        if(!mInfo.isSupported())
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));
            return;
        }
        if(!mInfo.isTransactionTypeSupported(WRITE_DRINKS))
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));
            return;
        }
        if(!mInfo.isTransactionTypeEnabledInSettings(context, WRITE_DRINKS))
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));
            return;
        }
        if(!isPermissionGranted(context, WRITE_DRINKS))
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));
            return;
        }
        // An entry that already has a partner id was sent before; it is changed through
        // updateDrink instead.
        if(!TextUtils.isEmpty(intakeEntry.getPartnerEntryId(mInfo.getUniqueId())))
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));
            return;
        }

        PartnerSendState state = intakeEntry.getPartnerConnectionSendState(mInfo.getUniqueId());

        // The same retry rule as sendWeight: only a missing state or an earlier error starts a new
        // send. A new PartnerSendState replaces the old one, so nothing from a failed attempt
        // carries over.
        if(state == null || state.getSendState() == null || state.getSendState().intValue() == SEND_ERROR)
        {
            state = new PartnerSendState(mInfo.getUniqueId());
            state.setSendState(SEND_STARTED);
            state.setSendStateUpdatedAt(System.currentTimeMillis());
            intakeEntry.putPartnerConnectionSendState(state);
            // The state is stored as started before insertDrinkImpl runs. If the process stops
            // mid-call, the stored state remains started and later inserts skip the entry.
            ConverterHelper.drinkRecordRef(FirebaseAuth.getInstance().getCurrentUser(), eventDate).child(intakeEntry.getId()).child("conSnd").child(mInfo.getUniqueId()).setValue(state);

            SyncTarget result = insertDrinkImpl(unitType, context, intakeEntry);

            // Only success copies the partner's entry id into the state. On error the state's
            // entry id is left as it is.
            if(result != null && result.error == null)
            {
                getInfo().getUniqueId();
                String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));

                state.setEntryId(result.entryId);
                state.setSendState(SEND_SUCCESS);
            }
            else
            {
                getInfo().getUniqueId();
                String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));

                state.setSendState(SEND_ERROR);
            }

            state.setSendStateUpdatedAt(System.currentTimeMillis());
            intakeEntry.putPartnerConnectionSendState(state);

            ConverterHelper.drinkRecordRef(FirebaseAuth.getInstance().getCurrentUser(), eventDate).child(intakeEntry.getId()).child("conSnd").child(mInfo.getUniqueId()).setValue(state);
        }
    }

    public abstract SyncTarget insertDrinkImpl(UnitType unitType, Context context, IntakeEntry intakeEntry);

    /**
     * Pushes changes of an already sent drink to the partner, using the same started, then success
     * or error, bookkeeping as insertDrink. It returns early when the context or entry is missing,
     * a guard fails, a send is already in progress, or the entry has no partner id.
     */
    public void updateDrink(UnitType unitType, DateTime eventDate, IntakeEntry intakeEntry)
    {
        Context context = mWeakContext.get();

        if(context == null)
        {
            getInfo().getUniqueId();
            return;
        }

        if(intakeEntry == null)
        {
            getInfo().getUniqueId();
            return;
        }

        if(!mInfo.isSupported())
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));
            return;
        }
        if(!mInfo.isTransactionTypeSupported(WRITE_DRINKS))
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));
            return;
        }
        if(!mInfo.isTransactionTypeEnabledInSettings(context, WRITE_DRINKS))
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));
            return;
        }
        if(!isPermissionGranted(context, WRITE_DRINKS))
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));
            return;
        }

        PartnerSendState state = intakeEntry.getPartnerConnectionSendState(mInfo.getUniqueId());

        // A send that is still running is not interrupted. A state of 10 returns here before the
        // partner id is checked.
        if(state != null && state.getSendState() != null && state.getSendState().intValue() == SEND_STARTED)
        {
            return;
        }

        if(TextUtils.isEmpty(intakeEntry.getPartnerEntryId(mInfo.getUniqueId())))
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));
            return;
        }

        // An existing state is reused, so its other fields stay as they were. Only the send state,
        // the timestamp and, on success, the entry id are changed.
        if(state == null)
            state = new PartnerSendState(mInfo.getUniqueId());
        state.setSendState(SEND_STARTED);
        state.setSendStateUpdatedAt(System.currentTimeMillis());
        intakeEntry.putPartnerConnectionSendState(state);
        ConverterHelper.drinkRecordRef(FirebaseAuth.getInstance().getCurrentUser(), eventDate).child(intakeEntry.getId()).child("conSnd").child(mInfo.getUniqueId()).setValue(state);

        SyncTarget result = updateDrinkImpl(unitType, context, intakeEntry);

        if(result != null && result.error == null)
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));

            state.setEntryId(result.entryId);
            state.setSendState(SEND_SUCCESS);
        }
        else
        {
            getInfo().getUniqueId();
            String.valueOf(IntakeEntry.getAmountOrFallback(intakeEntry, unitType, -1));

            state.setSendState(SEND_ERROR);
        }

        state.setSendStateUpdatedAt(System.currentTimeMillis());
        intakeEntry.putPartnerConnectionSendState(state);
        ConverterHelper.drinkRecordRef(FirebaseAuth.getInstance().getCurrentUser(), eventDate).child(intakeEntry.getId()).child("conSnd").child(mInfo.getUniqueId()).setValue(state);
    }

    public abstract SyncTarget updateDrinkImpl(UnitType unitType, Context context, IntakeEntry intakeEntry);

    /**
     * Fetches the current weight from the partner and stores it as today's weight only when it
     * matches incomingWeight. A daily target is then recalculated from it and saved. A missing
     * context, app state or summary, or a failed READ_WEIGHTS guard, returns before any request.
     */
    public void requestActualWeight(UserData appState, WaterEntry weightEntry, DailySummary summary, LifestyleEntity lifestyle, WeatherData weather, PregnancyEntity pregnancy, NursingEntity nursing, PartnerConnectionResult incomingWeight)
    {
        Context context = mWeakContext.get();

        if(context == null || appState == null || summary == null || !mInfo.isTransactionTypeSupported(READ_WEIGHTS)
                || !mInfo.isTransactionTypeEnabledInSettings(context, READ_WEIGHTS) || !isPermissionGranted(context, READ_WEIGHTS))
            return;

        PartnerConnectionResult result = null;

        // Any exception from the subclass leaves result null, so the method returns quietly
        // without storing anything.
        try
        {
            result = requestActualWeightImpl(context);
        } catch(Exception e)
        {
            // a failed request is handled like a missing result
        }

        // Accepted only when both values are present, the fetched one is above zero, and they are
        // equal as longs. Example: incoming 72000 and fetched 72000 is stored; fetched 71900 or 0
        // is ignored.
        if(result != null && result.getValue() != null && result.getValue() > 0 && incomingWeight != null && incomingWeight.getValue() != null && incomingWeight.getValue().longValue() == result.getValue().longValue())
        {
            result.setReceivedAt(System.currentTimeMillis());

            // The previous entry's gram value is kept as the old value on the result, so the
            // stored result carries both the old and the new weight.
            if(weightEntry != null && weightEntry.getGram() != null)
                result.setOldValue((long) weightEntry.getGram().intValue());

            Dispatcher2 dispatcher = Dispatcher2.getInstance();
            DateTime now = new DateTime(result.getReceivedAt());
            // The reminder window for the receive time decides which day the weight belongs to,
            // and startOfToday is used as its day key.
            ReminderWindow window = dispatcher.windowFor(appState.getReminder(), now);

            // The fetched long is narrowed to an int gram value for the WaterEntry.
            Integer weight = result.getValue() != null ? Integer.valueOf(result.getValue().intValue()) : null;

            WaterEntry actualWeight = new WaterEntry();
            actualWeight.setDay(window.startOfToday.getMillis());
            actualWeight.setGram(weight);
            actualWeight.setFromPartnerConnection(mInfo.getUniqueId());
            actualWeight.setPartnerConnectionResult(result);

            UnitType unitType = UserProfile.getUnitTypeSafely(appState.getProfile());

            // The target is computed from the new weight entry, not the old one, together with the
            // profile's unit type and age and the optional lifestyle, weather, pregnancy and
            // nursing data.
            DailyTargetCalculator dailyTargetCalculator = new DailyTargetCalculator(window.startOfToday,
                    summary,
                    unitType,
                    UserProfile.getAgeSafely(appState.getProfile()),
                    actualWeight,
                    lifestyle,
                    weather,
                    pregnancy,
                    nursing);

            // The target is saved before the weight entry, and the old entry is passed along to
            // saveWeightEntry with the new one.
            ProfileStore.save(window, dailyTargetCalculator.calculate(), summary);
            com.google.common.util.concurrent.IntentAndWeightHelpers.saveWeightEntry(window, actualWeight, weightEntry);
        }
    }

    public abstract PartnerConnectionResult requestActualWeightImpl(Context context) throws Exception;

    /**
     * Subclass cleanup hook. The default does nothing.
     */
    public void destroy(@NonNull Context context){};

    /**
     * Calls the cleanup hook only while the context is still reachable. Once it has been
     * collected, no cleanup runs here.
     */
    public void destroy(){
        Context context = getContext();
        if(context != null) destroy(context);
    }

    /**
     * Returns null both when the context has been collected and when it is not an Activity.
     * Dialogs and permission flows depend on this.
     */
    @Nullable
    public Activity getActivity()
    {
        Context context = mWeakContext.get();

        return context instanceof Activity ? (Activity) context : null;
    }

    @Nullable
    public Context getContext()
    {
        return mWeakContext.get();
    }

    /**
     * Lists the types that are supported and switched on in settings but still lack permission.
     * Example: with 10 and 11 enabled and only 10 granted, the result is [11]. When there are
     * none, a new empty array is returned, never null.
     */
    public int[] getEnabledButNotGrantedTransactionTypes(Context context)
    {
        int[] trn = getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context);

        ArrayList<Integer> list = new ArrayList<>();
        for(int i : trn)
        {
            if(!isPermissionGranted(context, i))
                list.add(i);
        }

        if(list.size() <= 0)
            return new int[0];

        int[] res = new int[list.size()];
        for(int i = 0; i < list.size(); i++)
            res[i] = list.get(i);

        return res;
    }

    public BrateVelProvider getInfo()
    {
        return mInfo;
    }

    @Nullable
    public String getPrefTitle(Context context, int type)
    {
        // Read types use the import title and write types the export title. Each is formatted with
        // the data label and the provider's display name. Other codes return null.
        switch(type)
        {
            case READ_DRINKS:
                return context.getString(R.string.partnerIntegration_whichif_import_header_title, getDataTypeText(context, type), mInfo.getDisplayName());

            case WRITE_DRINKS:
                return context.getString(R.string.partnerIntegration_whichif_export_header_title, getDataTypeText(context, type), mInfo.getDisplayName());

            case READ_WEIGHTS:
                return context.getString(R.string.partnerIntegration_whichif_import_header_title, getDataTypeText(context, type), mInfo.getDisplayName());

            case WRITE_WEIGHTS:
                return context.getString(R.string.partnerIntegration_whichif_export_header_title, getDataTypeText(context, type), mInfo.getDisplayName());
        }

        return null;
    }

    /**
     * Checks a single type through the array-based check the subclass implements.
     */
    public boolean isPermissionGranted(@NonNull Context context, int type)
    {
        return arePermissionsGranted(context, new int[] { type });
    }

    /**
     * Without a context it reports "not ready" at once; in that case the listener must be a
     * BrateVelCoordinator.
     */
    public void needsResolution(ResolutionListener listener)
    {
        // With no context, this reports that the partner is not ready at once instead of asking
        // the subclass.
        Context context = getContext();
        if(context == null)
            ((SyncCompleteListener) listener).onPartnerReady(this, false);
        else
            needsResolution(context, listener);
    }

    public abstract void needsResolution(@NonNull Context context, ResolutionListener listener);

    public abstract void startRequestPermissionUiFlow(@NonNull Activity activity, int[] transTypes, @Nullable NoResolutionClickListener resolutionListener);

    /**
     * Starts the permission flow for the given types. It throws when the context is not an
     * Activity.
     */
    public void startRequestPermissionUiFlow(int[] newTypesOfThisPlugin, @Nullable PermissionFlowListener permissionFlowListener, @Nullable NoResolutionClickListener resolutionListener)
    {
        Activity activity = getActivity();
        if(activity == null)
            throw new RuntimeException("permission flow can only be started by actvity context");

        // Both fields are stored before either branch because onPermissionRequestFinished reads
        // them, including on the immediate path below.
        mPermissionFlowTypes = newTypesOfThisPlugin;
        mPermissionFlowListener = permissionFlowListener;

        // When everything is already granted, the result is applied synchronously as a grant and
        // no UI is shown.
        if(arePermissionsGranted(activity, newTypesOfThisPlugin))
        {
            onPermissionRequestFinished(true);
        }
        else
        {
            // initiate permission alert
            startRequestPermissionUiFlow(activity, newTypesOfThisPlugin, resolutionListener);
        }
    }

    /**
     * Shown only while the activity is alive and not finishing, otherwise nothing happens. The
     * dialog cannot be dismissed except through its OK button, which reports to the listener
     * through DialogClickListener.
     */
    public void showNoResolutionDialog(final NoResolutionClickListener listener)
    {
        final Activity activity = getActivity();
        if(activity != null && !activity.isFinishing())
        {
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(activity.getString(R.string.partnerIntegration_resolution_noResolutionMessage, getInfo().getDisplayName()))
                    .setPositiveButton(R.string.ok, new DialogClickListener(this, listener, 0))
                    .show();
        }
    }

    /**
     * Unlike the no-resolution dialog, this one can be cancelled. OK, back or outside touch, and
     * maybe later each report to the listener through a different listener object.
     */
    public void showPermissionExpiredDialog(final NoResolutionClickListener listener)
    {
        final Activity activity = getActivity();
        if(activity != null && !activity.isFinishing())
        {
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(R.string.partnerIntegration_permissions_expired)
                    .setPositiveButton(R.string.ok, new SettingsChoiceListener(2, this, listener))
                    .setOnCancelListener(new PrefCancelListener(this, listener))
                    .setNegativeButton(R.string.maybe_later, new DialogClickListener(this, listener, 1))
                    .show();
        }
    }

    /**
     * Needs an Activity context and throws otherwise. The default overload below returns false, so
     * results count as unhandled unless a subclass overrides it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Activity activity = getActivity();
        if(activity == null)
            throw new RuntimeException("wrong context - no activity");

        return onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Like onActivityResult, this throws without an Activity and by default ignores the intent.
     */
    public void onNewIntent(Intent intent)
    {
        Activity activity = getActivity();
        if(activity == null)
            throw new RuntimeException("wrong context - no activity");

        onNewIntent(activity, intent);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){ return false; }

    public void onNewIntent(Activity activity, Intent intent){}

    /**
     * A new connection to the partner with this unique id (Google Fit, Fitbit or Samsung Health, as
     * the partner registry ProfileStore knows them on this device). An id the registry does not know
     * throws.
     */
    public static PartnerConnector createPartnerConnection(Context context, String uniqueId) {
        // A null provider fails every instanceof check below and so also ends in the
        // IllegalArgumentException.
        BrateVelProvider provider = ProfileStore.findProvider(uniqueId);
        if (provider instanceof app.googlefit.GoogleFitProviderInfo) {
            return new app.googlefit.GoogleFitDataProvider(provider, context);
        }
        if (provider instanceof com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitInfo) {
            return new com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitConnection(provider, context);
        }
        if (provider instanceof com.zalrano.hydrocoach.partnerconnections.samsunghealth.SamsungHealthInfo) {
            return new com.zalrano.hydrocoach.partnerconnections.samsunghealth.SamsungHealthConnection(provider, context);
        }
        // This is reached when the provider is none of the three provider types checked above.
        throw new IllegalArgumentException("unknown partner: " + uniqueId);
    }
}
