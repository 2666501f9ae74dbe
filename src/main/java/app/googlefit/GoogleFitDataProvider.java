/*
 * Connects the app's drink log to the Google Fit history store. It inserts, updates and deletes
 * hydration points, reads hydration over a reminder window, reads the latest weight, and checks or
 * requests the fitness permissions. Insert and update turn the written point into an id string
 * through dataPointId, and deleteDrinkImpl splits that same id to get back the point's timestamp.
 * The write, delete and weight-read paths block for up to ten seconds on the returned task, while
 * the drinks read finishes asynchronously through a completion listener. Permission requests
 * started by startRequestPermissionUiFlow come back through onActivityResult under the same
 * request code.
 */
package app.googlefit;

import app.bratevel.DrinksCallback;
import app.bratevel.DrinksCallbackHandler;
import app.bratevel.NoResolutionClickListener;
import app.bratevel.PartnerConnector;
import app.bratevel.BrateVelProvider;
import app.bratevel.ResolutionListener;
import app.bratevel.SyncCompleteListener;
import app.bratevel.SyncInitListener;
import app.bratevel.SyncTarget;

import app.bridge.TaggedDelegate;

import units.UnitType;

import reminder2.ReminderWindow;

import scheduling.ScheduledCompletionListener;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Each Fit call builds its own FitnessOptions and looks up its own account, and the class declares
 * no fields of its own, so no state carries between calls.
 */
public final class GoogleFitDataProvider extends PartnerConnector {
    // Id format: "<data type name without dots>-<timestamp millis>-<scaled amount>"
    public static String dataPointId(DataPoint dataPoint) {
        // A null point gives a null id rather than throwing.
        if (dataPoint == null) {
            return null;
        }

        // Dots are removed so the id's only hyphens are the two separators, which deleteDrinkImpl
        // relies on when it splits by hyphen.
        String dataTypeStripped = dataPoint.getDataType().getName().replace(".", "");
        // The timestamp is read in nanoseconds and truncated to milliseconds, so 5000000000 ns
        // gives 5000.
        long timeStamp = TimeUnit.MILLISECONDS.convert(dataPoint.getTimestamp(TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS);
        // Volume is multiplied by 1e9 and rounded, which undoes the division in insertDrinkImpl,
        // and a point with no volume field gets 0. For example, 2.5e-7 gives 250, so a point at
        // 5000 ms yields an id ending in -5000-250.
        long amount = dataPoint.getValue(Field.FIELD_VOLUME) ==
                null ? 0 : Math.round(dataPoint.getValue(Field.FIELD_VOLUME).asFloat() * 1000000000.0F);

        return new StringBuilder(dataTypeStripped)
                .append("-")
                .append(String.valueOf(timeStamp))
                .append("-")
                .append(String.valueOf(amount))
                .toString();
    }

    @Override
    public final boolean arePermissionsGranted(Context context, int[] transactionTypes) {
        // A null or empty array counts as fully granted and returns true. Otherwise every listed
        // type must pass its own check. A type other than 10, 11, 20 or 21 never increments the
        // count, so its presence makes the result false.
        if (transactionTypes != null && transactionTypes.length > 0) {
            int grantedPermissions = 0;
            for (int transactionType : transactionTypes) {
                GoogleSignInAccount googleSignInAccount = null;
                // Types 10 and 11 check hydration and its aggregate, and types 20 and 21 weight and its
                // summary. Each pair differs only in the second argument passed to addDataType.
                if (transactionType == 10) {
                    FitnessOptions.Builder fitnessOptions = FitnessOptions.builder();
                    // The second argument is FitnessOptions.ACCESS_READ (0) in the even-numbered
                    // branches and ACCESS_WRITE (1) in the odd-numbered ones.
                    fitnessOptions.addDataType(DataType.TYPE_HYDRATION, 0);
                    fitnessOptions.addDataType(DataType.AGGREGATE_HYDRATION, 0);

                    FitnessOptions accountRequest = fitnessOptions.build();
                    // The account is looked up for these exact options, and hasPermissions then
                    // checks that it holds all of them.
                    googleSignInAccount = GoogleSignIn.getAccountForExtension(context, accountRequest);
                    if (GoogleSignIn.hasPermissions(googleSignInAccount, accountRequest)) {
                        ++grantedPermissions;
                    }
                } else if (transactionType == 11) {
                    FitnessOptions.Builder fitnessOptions = FitnessOptions.builder();
                    fitnessOptions.addDataType(DataType.TYPE_HYDRATION, 1);
                    fitnessOptions.addDataType(DataType.AGGREGATE_HYDRATION, 1);
                    FitnessOptions accountRequest = fitnessOptions.build();
                    googleSignInAccount = GoogleSignIn.getAccountForExtension(context, accountRequest);
                    if (GoogleSignIn.hasPermissions(googleSignInAccount, accountRequest)) {
                        ++grantedPermissions;
                    }
                } else if (transactionType == 20) {
                    FitnessOptions.Builder fitnessOptions = FitnessOptions.builder();
                    fitnessOptions.addDataType(DataType.TYPE_WEIGHT, 0);
                    fitnessOptions.addDataType(DataType.AGGREGATE_WEIGHT_SUMMARY, 0);
                    FitnessOptions accountRequest = fitnessOptions.build();
                    googleSignInAccount = GoogleSignIn.getAccountForExtension(context, accountRequest);
                    if (GoogleSignIn.hasPermissions(googleSignInAccount, accountRequest)) {
                        ++grantedPermissions;
                    }
                } else if (transactionType == 21) {
                    FitnessOptions.Builder fitnessOptions = FitnessOptions.builder();
                    fitnessOptions.addDataType(DataType.TYPE_WEIGHT, 1);
                    fitnessOptions.addDataType(DataType.AGGREGATE_WEIGHT_SUMMARY, 1);
                    FitnessOptions accountRequest = fitnessOptions.build();
                    googleSignInAccount = GoogleSignIn.getAccountForExtension(context, accountRequest);
                    if (GoogleSignIn.hasPermissions(googleSignInAccount, accountRequest)) {
                        ++grantedPermissions;
                    }
                }
            }
            // For example, types {10, 11} with only read access granted give a count of 1 against
            // a length of 2, so the result is false.
            return grantedPermissions == transactionTypes.length;
        }
        return true;
    }

    @Override
    public final SyncTarget deleteDrinkImpl(UnitType unitType, Context context, String id) {
        // id must be non-null and in dataPointId's format. With fewer than three hyphen-separated
        // parts the method returns null without contacting Fit. A non-numeric second or third part
        // makes the parse throw NumberFormatException, and that escapes to the caller because it
        // happens outside the try.
        final String[] entry = id.split("-");
        if (entry.length < 3 || (Long.valueOf(entry[1]) == null) ||
                (Integer.valueOf(entry[2]) == null)) {
            return null;
        }
        Throwable e = null;
        Long timestamp = Long.valueOf(entry[1]);
        // The window runs from one millisecond before the timestamp to the timestamp, e.g. 5000
        // gives [4999, 5000]. It covers any hydration point in that window, whatever its amount.
        // The request's start check rejects timestamps of 1 or less.
        long startTime = timestamp - 1L;
        long endTime = timestamp;
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        DataType dataType = DataType.TYPE_HYDRATION;
        DataDeleteRequest dataDeleteRequest = new DataDeleteRequest.Builder()
                .setTimeInterval(startTime, endTime, timeUnit).addDataType(dataType).build();

        // The account is resolved for write access (1) to hydration, which is what the delete
        // uses.
        FitnessOptions.Builder fitnessOptions = FitnessOptions.builder();
        fitnessOptions.addDataType(DataType.TYPE_HYDRATION, 1);

        GoogleSignInAccount googleSignInAccount =
                GoogleSignIn.getAccountForExtension(context,
                        fitnessOptions.build());

        try {
            HistoryClient googleApiClient =
                    Fitness.getHistoryClient(context, googleSignInAccount);
            Task taskBooTask = googleApiClient.deleteData(dataDeleteRequest);
            // Blocks the calling thread for up to ten seconds. Tasks.await throws on timeout or
            // when called on the main thread, and either case lands in the catch and counts as
            // failure.
            Tasks.await(taskBooTask, 10, TimeUnit.SECONDS);
            // Once await returns, the task is complete: getException reports a failed task, and
            // getResult rethrows that failure, which is also caught below.
            e = taskBooTask.getException();
            taskBooTask.getResult();
        } catch (Exception exception) {
            e = exception;
            Log.e("PartnerSync22", "failed to delete drink log", exception);
        }
        // Failure yields the no-argument SyncTarget, and success yields SyncTarget(null).
        if (e != null)
            return new SyncTarget();

        return new SyncTarget(null);
    }

    @Override
    public final SyncTarget deleteWeightImpl(Context context, String id) {
        // Returns null for every id without contacting Fit.
        return null;
    }

    @Override
    public final void initialize(SyncInitListener syncInitListener) {
        // Reports initialization as finished and successful at once. No connection or permission
        // check happens here.
        syncInitListener.onInitFinished(this, true);
    }

    @Override
    public final void initializeWithUIResolution(SyncInitListener syncInitListener,
                                                 NoResolutionClickListener noResolutionClickListener, boolean forceDeviceResolution) {
        // Same immediate success as initialize; noResolutionClickListener and
        // forceDeviceResolution are not used.
        syncInitListener.onInitFinished(this, true);
    }

    @Override
    public final SyncTarget insertDrinkImpl(UnitType unitType, Context context,
                                            IntakeEntry intakeEntry) {
        Throwable e = null;
        DataType dataType = DataType.TYPE_HYDRATION;
        // The source ties the point to this app's package and a fixed raw stream name.
        // updateDrinkImpl builds an identical source, so both write to the same stream.
        String packageName = context.getPackageName();
        DataSource dataSource = new DataSource.Builder().setDataType(dataType).setType(DataSource.TYPE_RAW)
                .setAppPackageName(packageName).setStreamName("Hydro Coach liters").build();
        long intakeTime = intakeEntry.getIntakeDateTime();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // The point's time is kept in nanoseconds, and dataPointId converts it back to
        // milliseconds.
        // The stored amount is the entry's amount divided by 1e9, or 0 when it is absent.
        // dataPointId multiplies by 1e9 to restore it: 250 becomes 2.5e-7 and then 250 again.
        float amount = (float) (IntakeEntry.getAmountOrFallback(intakeEntry, unitType, 0) / 1000000000.0);
        DataPoint dataPoint = DataPoint.builder(dataSource).setTimestamp(intakeTime, timeUnit)
                .setField(Field.FIELD_VOLUME, amount).build();
        // A one-point data set is inserted, and the returned id is derived from that same point.
        DataSet.Builder dataSetBuilder = DataSet.builder(dataSource);
        dataSetBuilder.add(dataPoint);
        DataSet dataSet = dataSetBuilder.build();

        FitnessOptions.Builder fitnessOptions = FitnessOptions.builder();
        // The account is resolved for write access to hydration.
        fitnessOptions.addDataType(dataType, 1);

        GoogleSignInAccount googleSignInAccount =
                GoogleSignIn.getAccountForExtension(context,
                        fitnessOptions.build());

        try {
            HistoryClient googleApiClient =
                    Fitness.getHistoryClient(context, googleSignInAccount);
            Task taskBooTask = googleApiClient.insertData(dataSet);
            // Same blocking wait and failure handling as in deleteDrinkImpl.
            Tasks.await(taskBooTask, 10, TimeUnit.SECONDS);

            e = taskBooTask.getException();
            taskBooTask.getResult();
        } catch (Exception exception) {
            e = exception;
            Log.e("PartnerSync22", "failed to insert drink log", exception);
        }
        // On failure the no-argument SyncTarget is returned. On success the result carries the
        // dataPointId id, for example one ending in -5000-250 for 250 at 5000 ms.
        if (e != null)
            return new SyncTarget();

        return new SyncTarget(dataPointId(dataPoint));
    }

    @Override
    public final void needsResolution(Context context, ResolutionListener resolutionListener) {
        boolean needsResolution = true;
        // The types that getInfo() returns for this context are checked together, and a null or
        // empty array counts as granted. resolutionListener must be a SyncCompleteListener, or the
        // cast below throws ClassCastException.
        if (this.arePermissionsGranted(context, this.getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context))) {
            needsResolution = false;
        }

        ((SyncCompleteListener) resolutionListener).onPartnerReady(this, needsResolution);
    }

    @Override
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 6969 is the request code that startRequestPermissionUiFlow passes to requestPermissions.
        // A result code of -1 (Activity.RESULT_OK) counts as granted. Any other request code
        // returns false and is left unhandled here.
        if (requestCode == 6969) {
            onPermissionRequestFinished(resultCode == -1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final PartnerConnectionResult requestActualWeightImpl(Context context)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Every throwable, including checked ones from await, is caught and rethrown unchanged
        // through rethrow, so callers see the original exception type.
        try {
            DataReadRequest.Builder readRequestBuilder = new DataReadRequest.Builder();
            DataType dataType = DataType.TYPE_WEIGHT;
            readRequestBuilder.read(dataType);
            long currentTimeMillis = System.currentTimeMillis();
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            // Reads weight from 1 ms up to now with a limit of 1, so at most one point comes back.
            readRequestBuilder.setTimeRange(1L, currentTimeMillis, timeUnit);
            readRequestBuilder.setLimit(1);
            DataReadRequest readRequest = readRequestBuilder.build();

            FitnessOptions.Builder fitnessOptions = FitnessOptions.builder();
            // The account is resolved for read access (0) to weight.
            fitnessOptions.addDataType(dataType, 0);

            HistoryClient googleApiClient = Fitness.getHistoryClient(context,
                    GoogleSignIn.getAccountForExtension(context, fitnessOptions.build()));
            Task task = googleApiClient.readData(readRequest);
            // Unlike the write paths, a timeout or failure here is not swallowed: await's
            // TimeoutException or the failure rethrown by getResult propagates to the caller
            // through the catch.
            Tasks.await(task, 10L, TimeUnit.SECONDS);
            DataReadResponse result = (DataReadResponse) task.getResult();
            if (result == null) {
                throw new Exception("google fit result is null");
            }
            List dataSets = result.getDataSets();
            // Starts empty, and is returned without an id or value when no data set or point comes
            // back.
            PartnerConnectionResult weightEntry = new PartnerConnectionResult();
            if (dataSets != null && dataSets.size() >= 1) {
                DataSet dataSet = (DataSet) dataSets.get(0);
                if (dataSet != null) {
                    List dataPoints = dataSet.getDataPoints();
                    if (Collections.unmodifiableList(dataPoints) != null
                            && Collections.unmodifiableList(dataPoints).size() >= 1) {
                        DataPoint dataPoint = (DataPoint) Collections.unmodifiableList(dataPoints).get(0);
                        long value = 0L;
                        String id;
                        if (dataPoint == null) {
                            id = null;
                        } else {
                            // Builds the id in dataPointId's format, but from the weight field
                            // scaled by 1000 instead of volume scaled by 1e9. For example, 72.5 at
                            // 5000 ms gives an id ending in -5000-72500.
                            String dataTypeStripped = dataPoint.getDataType().getName().replace(".", "");
                            long timeStamp = timeUnit.convert(dataPoint.getTimestamp(TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS);
                            long amount = dataPoint.getValue(Field.FIELD_WEIGHT) == null
                                    ? 0L : Math.round(dataPoint.getValue(Field.FIELD_WEIGHT).asFloat() * 1000.0F);
                            id = new StringBuilder(dataTypeStripped)
                                    .append("-")
                                    .append(String.valueOf(timeStamp))
                                    .append("-")
                                    .append(String.valueOf(amount))
                                    .toString();
                        }
                        weightEntry.setId(id);
                        if (dataPoint != null) {
                            if (dataPoint.getValue(Field.FIELD_WEIGHT) != null) {
                                // The value uses the same scale, so 72.5 becomes 72500, and a
                                // missing weight field leaves it at 0.
                                value = Math.round(dataPoint.getValue(Field.FIELD_WEIGHT).asFloat() * 1000.0F);
                            }
                        }
                        weightEntry.setValue(value);
                    }
                }
            }
            return weightEntry;
        } catch (Throwable throwable) {
            // rethrow always throws; the throw keyword here only lets the method compile without a
            // return after the catch.
            throw rethrow(throwable);
        }
    }

    @Override
    public final void requestDrinksOfDayImpl(Context context, ReminderWindow reminderWindow,
                                             DrinksCallback drinksCallback, DrinksCallbackHandler drinksCallbackHandler) {
        DataReadRequest.Builder readRequestBuilder = new DataReadRequest.Builder();
        DataType dataType = DataType.TYPE_HYDRATION;
        readRequestBuilder.read(dataType);
        // Reads hydration over the reminder window, from nextStart to nextEnd.
        long start = reminderWindow.nextStart.getMillis();
        long end = reminderWindow.nextEnd.getMillis();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        readRequestBuilder.setTimeRange(start, end, timeUnit);
        DataReadRequest readRequest = readRequestBuilder.build();

        FitnessOptions.Builder fitnessOptions = FitnessOptions.builder();
        // The account is resolved for read access to hydration.
        fitnessOptions.addDataType(dataType, 0);

        GoogleSignInAccount googleSignInAccount =
                GoogleSignIn.getAccountForExtension(context,
                        fitnessOptions.build());

        HistoryClient googleApiClient =
                Fitness.getHistoryClient(context, googleSignInAccount);

        // The read is not awaited. The listener receives the task when it completes, so this
        // method returns before any drinks are delivered.
        Task task = googleApiClient.readData(readRequest);

        // drinksCallbackHandler must be a TaggedDelegate, or the cast throws ClassCastException
        // before any listener is attached.
        task.addOnCompleteListener(new ScheduledCompletionListener
                (this, (TaggedDelegate) drinksCallbackHandler, drinksCallback, 6));
    }

    @Override
    public final SyncTarget sendWeightImpl(Context context, WaterEntry weightEntry) {
        // Weight upload is not implemented.
        if (weightEntry.getGram() != null) {
            weightEntry.getDay();
        }
        // Returns null whatever the entry holds.
        return null;
    }

    @Override
    public final void startRequestPermissionUiFlow(Activity activity, int[] transactionTypes, NoResolutionClickListener onClickCallback) {
        // Asks for the same four hydration and aggregate pairs whatever transactionTypes holds. The first set
        // supplies the scopes to request, and the second looks up the account to compare against.
        FitnessOptions.Builder googleFitPermissionRequestDispatcher = FitnessOptions.builder();
        googleFitPermissionRequestDispatcher.addDataType(DataType.TYPE_HYDRATION, 0);
        googleFitPermissionRequestDispatcher.addDataType(DataType.TYPE_HYDRATION, 1);
        googleFitPermissionRequestDispatcher.addDataType(DataType.AGGREGATE_HYDRATION, 0);
        googleFitPermissionRequestDispatcher.addDataType(DataType.AGGREGATE_HYDRATION, 1);

        FitnessOptions.Builder googleFitHasPermissionRequestDispatcher = FitnessOptions.builder();
        googleFitHasPermissionRequestDispatcher.addDataType(DataType.TYPE_HYDRATION, 0);
        googleFitHasPermissionRequestDispatcher.addDataType(DataType.TYPE_HYDRATION, 1);
        googleFitHasPermissionRequestDispatcher.addDataType(DataType.AGGREGATE_HYDRATION, 0);
        googleFitHasPermissionRequestDispatcher.addDataType(DataType.AGGREGATE_HYDRATION, 1);
        FitnessOptions accountRequest = googleFitHasPermissionRequestDispatcher.build();
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getAccountForExtension(activity, accountRequest);

        FitnessOptions fitnessOptions = googleFitPermissionRequestDispatcher.build();
        // When scopes are missing, the consent flow starts and its result arrives in
        // onActivityResult under code 6969. When they are already granted,
        // onPermissionRequestFinished(true) is called at once with no UI.
        if (!GoogleSignIn.hasPermissions(googleSignInAccount, fitnessOptions)) {
            int RC_GOOGLE_FIT_PERMISSION = 6969;
            GoogleSignIn.requestPermissions(activity, RC_GOOGLE_FIT_PERMISSION, googleSignInAccount, fitnessOptions);
        } else {
            onPermissionRequestFinished(true);
        }
    }

    @Override
    public final SyncTarget updateDrinkImpl(UnitType unitType, Context context, IntakeEntry intakeEntry) {
        Long timestamp = intakeEntry.getIntakeDateTime();
        // A missing amount or intake time returns null before anything is built or sent.
        if ((IntakeEntry.getAmountOrNull(intakeEntry, unitType) == null) || (timestamp == null)) {
            return null;
        }

        DataType dataType = DataType.TYPE_HYDRATION;
        String packageName = context.getPackageName();
        DataSource dataSource = new DataSource.Builder().setDataType(dataType).setType(DataSource.TYPE_RAW)
                .setAppPackageName(packageName).setStreamName("Hydro Coach liters").build();
        // The intake time is non-null here because of the check above.
        long intakeTime = intakeEntry.getIntakeDateTime();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // Same scaling as insertDrinkImpl, the amount divided by 1e9, so dataPointId later
        // recovers it.
        float amount = (float) (IntakeEntry.getAmountOrFallback(intakeEntry, unitType, 0) / 1000000000.0);
        DataPoint dataPoint = DataPoint.builder(dataSource).setTimestamp(intakeTime, timeUnit)
                .setField(Field.FIELD_VOLUME, amount).build();
        DataSet.Builder dataSetBuilder = DataSet.builder(dataSource);
        dataSetBuilder.add(dataPoint);
        DataSet ds = dataSetBuilder.build();

        // Replaces data in the window [t-1, t] ms. t must be greater than 1 for the request's start
        // check to pass, and the point must lie inside the window.
        long startTime = intakeEntry.getIntakeDateTime() - 1L;
        Long intakeDateTime = intakeEntry.getIntakeDateTime();
        long endTime = intakeDateTime;
        // The update replaces data in the window with this data set, which holds the single new
        // point at the intake time.
        DataUpdateRequest dataUpdateRequest = new DataUpdateRequest.Builder().setDataSet(ds)
                .setTimeInterval(startTime, endTime, timeUnit).build();

        FitnessOptions.Builder fitnessOptions = FitnessOptions.builder();
        // The account is resolved for write access to hydration.
        fitnessOptions.addDataType(DataType.TYPE_HYDRATION, 1);

        GoogleSignInAccount googleSignInAccount =
                GoogleSignIn.getAccountForExtension(context,
                        fitnessOptions.build());

        Throwable e = null;
        try {
            HistoryClient googleApiClient =
                    Fitness.getHistoryClient(context, googleSignInAccount);
            Task taskBooTask = googleApiClient.updateData(dataUpdateRequest);
            // Same blocking wait and failure handling as in insertDrinkImpl.
            Tasks.await(taskBooTask, 10, TimeUnit.SECONDS);
            e = taskBooTask.getException();
            taskBooTask.getResult();
        } catch (Exception exception) {
            e = exception;
            Log.e("PartnerSync22", "failed to insert drink log", exception);
        }
        // Same result convention as insertDrinkImpl. For example, an amount changed to 300 at 5000
        // ms gives an id ending in -5000-300.
        if (e != null)
            return new SyncTarget();
        return new SyncTarget(GoogleFitDataProvider.dataPointId(dataPoint));
    }

    /**
     * Passes the provider and context to PartnerConnector and keeps nothing itself.
     */
    public GoogleFitDataProvider(BrateVelProvider provider, Context context) {
        super(provider, context);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at runtime. At the call site T
        // is inferred as RuntimeException, which lets checked exceptions pass without being
        // declared.
        throw (T) thrown;
    }
}
