package app.googlefit;

import fitnessdata.FitnessApp;
import fitnessdata.FitnessDataType;
import fitnessdata.FitnessSession;
import fitnessdata.FitnessSource;
import fitnessdata.FitnessValue;

import handlers.ResultHandler;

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

import results.ReadResponse;
import results.ReadResultCallback;

import units.UnitType;

import requests.DataDeleteRequest;
import requests.DataUpdateRequest;
import requests.ReadRequestBuilder;
import requests.SubscriptionRequest;

import fitness.AccountRequest;
import fitness.FitnessApi;
import fitness.FitnessClientFactory;

import fitnessapi.FitnessApiHolder;
import signin.SignInIntentHelper;

import base.ReadResultHolder;

import datasets.DataSetBuilder;

import reminder2.Dispatcher2;
import reminder2.ReminderWindow;

import scheduling.ScheduledCompletionListener;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.i_2;
import com.google.android.gms.common.api.l_2;
import com.google.android.gms.common.api.q_2;
import com.google.android.gms.common.api.r_2;
import com.google.android.gms.common.internal.D_2;
import com.google.android.gms.common.internal.O_2;
import com.google.android.gms.common.internal.u_2;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.internal.fitness.zzfb;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class GoogleFitDataProvider extends PartnerConnector {
    // Id format: "<data type name without dots>-<timestamp millis>-<scaled amount>"
    public static String dataPointId(DataPoint dataPoint) {
        if (dataPoint == null) {
            return null;
        }

        // Worked example: a point ending at 5_000_000_000 ns with volume 2.5e-7 gives
        // "<type>-5000-250". The factor of 1e9 undoes the division done when drinks are sent, so
        // the last part is the original amount, within float precision.
        String dataTypeStripped = dataPoint.a.a.a.replace(".", "");
        long timeStamp = TimeUnit.MILLISECONDS.convert(dataPoint.b, TimeUnit.NANOSECONDS);
        // A missing volume field gives 0 as the last part.
        long amount = dataPoint.j(FitnessDataType.VOLUME) ==
                null ? 0 : Math.round(dataPoint.j(FitnessDataType.VOLUME).asFloat() * 1000000000.0F);

        return new StringBuilder(dataTypeStripped)
                .append("-")
                .append(String.valueOf(timeStamp))
                .append("-")
                .append(String.valueOf(amount))
                .toString();
    }

    @Override
    public final boolean arePermissionsGranted(Context context, int[] transactionTypes) {
        // Null or empty input counts as granted. Every entry must pass its own check. A type other
        // than 10, 11, 20 or 21 never counts, so it makes the result false. Duplicates are checked
        // once per occurrence.
        if (transactionTypes != null && transactionTypes.length > 0) {
            int grantedPermissions = 0;
            for (int transactionType : transactionTypes) {
                GoogleSignInAccount googleSignInAccount = null;
                // Types 10 and 11 check DataType.P and i0, and types 20 and 21 check M and f0.
                // Each pair differs only in the second argument passed to add.
                if (transactionType == 10) {
                    Dispatcher2 fitnessOptions = new Dispatcher2(12);
                    fitnessOptions.add(DataType.P, 0);
                    fitnessOptions.add(DataType.i0, 0);

                    AccountRequest accountRequest = new AccountRequest(fitnessOptions);
                    googleSignInAccount = android.support.v4.media.session.a_2.O(context, accountRequest);
                    if (android.support.v4.media.session.a_2.U(googleSignInAccount, accountRequest)) {
                        ++grantedPermissions;
                    }
                } else if (transactionType == 11) {
                    Dispatcher2 fitnessOptions = new Dispatcher2(12);
                    fitnessOptions.add(DataType.P, 1);
                    fitnessOptions.add(DataType.i0, 1);
                    AccountRequest accountRequest = new AccountRequest(fitnessOptions);
                    googleSignInAccount = android.support.v4.media.session.a_2.O(context, accountRequest);
                    if (android.support.v4.media.session.a_2.U(googleSignInAccount, accountRequest)) {
                        ++grantedPermissions;
                    }
                } else if (transactionType == 20) {
                    Dispatcher2 fitnessOptions = new Dispatcher2(12);
                    fitnessOptions.add(DataType.M, 0);
                    fitnessOptions.add(DataType.f0, 0);
                    AccountRequest accountRequest = new AccountRequest(fitnessOptions);
                    googleSignInAccount = android.support.v4.media.session.a_2.O(context, accountRequest);
                    if (android.support.v4.media.session.a_2.U(googleSignInAccount, accountRequest)) {
                        ++grantedPermissions;
                    }
                } else if (transactionType == 21) {
                    Dispatcher2 fitnessOptions = new Dispatcher2(12);
                    fitnessOptions.add(DataType.M, 1);
                    fitnessOptions.add(DataType.f0, 1);
                    AccountRequest accountRequest = new AccountRequest(fitnessOptions);
                    googleSignInAccount = android.support.v4.media.session.a_2.O(context, accountRequest);
                    if (android.support.v4.media.session.a_2.U(googleSignInAccount, accountRequest)) {
                        ++grantedPermissions;
                    }
                }
            }
            return grantedPermissions == transactionTypes.length;
        }
        return true;
    }

    @Override
    public final SyncTarget deleteDrinkImpl(UnitType unitType, Context context, String id) {
        // Expects an id built by dataPointId. Fewer than three dash-separated parts returns null.
        // Only the timestamp part selects what is deleted; the amount part is parsed but never
        // used for matching.
        final String[] entry = id.split("-");
        if (entry.length < 3 || (Long.valueOf(entry[1]) == null) ||
                (Integer.valueOf(entry[2]) == null)) {
            return null;
        }
        Throwable e = null;
        Long timestamp = Long.valueOf(entry[1]);
        ArrayList dataSources = new ArrayList<>();
        ArrayList<DataType> dataTypes = new ArrayList<>();
        ArrayList<FitnessSession> sessions = new ArrayList<>();
        // The window runs from one millisecond before the timestamp to the timestamp, e.g. 5000
        // gives [4999, 5000]. It covers any P point in that window, whatever its amount. The start
        // check below rejects timestamps of 1 or less.
        long startTime = timestamp - 1L;
        long endTime = timestamp;
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        O_2.c(startTime > 0L, "Invalid start time: %d", startTime);
        O_2.c(endTime > startTime, "Invalid end time: %d", timestamp);
        long startTimeMillis = timeUnit.toMillis(startTime);
        long endTimeMillis = timeUnit.toMillis(endTime);
        DataType dataType = DataType.P;
        O_2.a("Must specify a valid data type", dataType != null);
        if (!dataTypes.contains(dataType)) {
            dataTypes.add(dataType);
        }
        O_2.l("Must specify a valid time interval", startTimeMillis > 0L && endTimeMillis > startTimeMillis);
        boolean hasData = !dataSources.isEmpty() || !dataTypes.isEmpty();
        O_2.l("No data or session marked for deletion", hasData || !sessions.isEmpty());
        if (!sessions.isEmpty()) {
            for (FitnessSession session : sessions) {
                TimeUnit sessionUnit = TimeUnit.MILLISECONDS;
                O_2.n(sessionUnit.convert(session.startTimeMillis, sessionUnit) >= startTimeMillis
                                && sessionUnit.convert(session.endTimeMillis, sessionUnit) <= endTimeMillis,
                        "Session %s is outside the time interval [%d, %d]", session, startTimeMillis, endTimeMillis);
            }
        }
        DataDeleteRequest dataDeleteRequest = new DataDeleteRequest(startTimeMillis, endTimeMillis, dataSources,
                dataTypes, sessions, false, false, false, false, (zzfb) null);

        Dispatcher2 fitnessOptions = new Dispatcher2(12);
        fitnessOptions.add(DataType.P, 1);

        GoogleSignInAccount googleSignInAccount =
                android.support.v4.media.session.a_2.O(context,
                        new AccountRequest(fitnessOptions));

        // Tasks.await blocks for up to 10 seconds, so this must run off the main thread. A timeout
        // or any other exception lands in the catch and is reported as failure.
        try {
            l_2 googleApiClient =
                    FitnessClientFactory.getClient(context, googleSignInAccount);
            q_2 deleteDataResult =
                    FitnessApi.history.deleteData(googleApiClient.asGoogleApiClient(),
                            dataDeleteRequest);
            ResultHandler status = new ResultHandler(11);
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();

            deleteDataResult.addStatusListener(new D_2(deleteDataResult, taskCompletionSource,
                    status));
            Task taskBooTask = taskCompletionSource.getTask();
            Tasks.await(taskBooTask, 10, TimeUnit.SECONDS);
            e = taskBooTask.getException();
            // getResult rethrows a task failure, so that failure also goes through the catch
            // block.
            taskBooTask.getResult();
        } catch (Exception exception) {
            e = exception;
            Log.e("PartnerSync22", "failed to delete drink log", exception);
        }
        // Failure returns the no-argument SyncTarget, and success returns one built with a null
        // id.
        if (e != null)
            return new SyncTarget();

        return new SyncTarget(null);
    }

    @Override
    public final SyncTarget deleteWeightImpl(Context context, String id) {
        return null;
    }

    @Override
    public final void initialize(SyncInitListener syncInitListener) {
        // No setup is needed, so initialization always reports success at once.
        syncInitListener.onInitFinished(this, true);
    }

    @Override
    public final void initializeWithUIResolution(SyncInitListener syncInitListener,
                                                 NoResolutionClickListener noResolutionClickListener, boolean forceDeviceResolution) {
        // Same as initialize: no UI is shown and success is reported at once.
        syncInitListener.onInitFinished(this, true);
    }

    @Override
    public final SyncTarget insertDrinkImpl(UnitType unitType, Context context,
                                            IntakeEntry intakeEntry) {
        Throwable e = null;
        DataType dataType = DataType.P;
        String packageName = context.getPackageName();
        // The source's app is the Play services constant when running inside that package;
        // otherwise it is this app's package name.
        FitnessApp application = "com.google.android.gms".equals(packageName)
                ? FitnessApp.GOOGLE_PLAY_SERVICES : new FitnessApp(packageName);
        O_2.l("Must set data type", dataType != null);
        FitnessSource dataSource = new FitnessSource(dataType, 0, null, application, "Hydro Coach liters");
        DataPoint dataPoint = new DataPoint(dataSource);
        long intakeTime = intakeEntry.getIntakeDateTime();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        O_2.l("Builder should not be mutated after calling #build.", true);
        // b holds the point's time in nanoseconds, and dataPointId converts it back to
        // milliseconds.
        dataPoint.b = timeUnit.toNanos(intakeTime);
        // The stored amount is the entry's amount divided by 1e9, or 0 when it is absent.
        // dataPointId multiplies by 1e9 to restore it: 250 becomes 2.5e-7 and then 250 again.
        float amount = (float) (IntakeEntry.getAmountOrFallback(intakeEntry, unitType, 0) / 1000000000.0);
        O_2.l("Builder should not be mutated after calling #build.", true);
        FitnessValue value = dataPoint.j(FitnessDataType.VOLUME);
        O_2.l("Attempting to set an float value to a field that is not in FLOAT format.  Please check the data type definition and use the right format.",
                value.format == 2);
        value.isSet = true;
        value.floatValue = amount;
        O_2.l("DataPoint#build should not be called multiple times.", true);
        DataSetBuilder dataSetBuilder = DataSet.j(dataSource);
        dataSetBuilder.add(dataPoint);
        DataSet dataSet = dataSetBuilder.build();

        Dispatcher2 fitnessOptions = new Dispatcher2(12);
        fitnessOptions.add(dataType, 1);

        GoogleSignInAccount googleSignInAccount =
                android.support.v4.media.session.a_2.O(context,
                        new AccountRequest(fitnessOptions));

        // Same blocking 10-second wait as in deleteDrinkImpl; any exception is reported as
        // failure.
        try {
            l_2 googleApiClient =
                    FitnessClientFactory.getClient(context, googleSignInAccount);
            q_2 insertDataResult =
                    FitnessApi.history.insertData(googleApiClient.asGoogleApiClient(),
                            dataSet);

            ResultHandler status = new ResultHandler(11);
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
            insertDataResult.addStatusListener(new D_2(insertDataResult, taskCompletionSource,
                    status));
            Task taskBooTask = taskCompletionSource.getTask();
            Tasks.await(taskBooTask, 10, TimeUnit.SECONDS);

            e = taskBooTask.getException();
            taskBooTask.getResult();
        } catch (Exception exception) {
            e = exception;
            Log.e("PartnerSync22", "failed to insert drink log", exception);
        }
        if (e != null)
            return new SyncTarget();

        // The id comes from the point that was sent, so deleteDrinkImpl and updateDrinkImpl can
        // later parse its timestamp.
        return new SyncTarget(dataPointId(dataPoint));
    }

    @Override
    public final void needsResolution(Context context, ResolutionListener resolutionListener) {
        // resolutionListener must be a SyncCompleteListener, or the cast below throws
        // ClassCastException.
        boolean needsResolution = true;
        // Resolution is skipped only when every supported and enabled type is granted. An empty
        // list counts as granted.
        if (this.arePermissionsGranted(context, this.getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context))) {
            needsResolution = false;
        }

        ((SyncCompleteListener) resolutionListener).onPartnerReady(this, needsResolution);
    }

    @Override
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 6969 must match the request code used in startRequestPermissionUiFlow. -1 is
        // Activity.RESULT_OK, so any other outcome, including cancel, reports false.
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
        try {
            ReadRequestBuilder readRequestBuilder = new ReadRequestBuilder();
            DataType dataType = DataType.M;
            readRequestBuilder.addType(dataType);
            long currentTimeMillis = System.currentTimeMillis();
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            // Reads M from 1 ms up to now with a limit of 1, so at most one point comes back.
            readRequestBuilder.startTimeMillis = timeUnit.toMillis(1L);
            readRequestBuilder.endTimeMillis = timeUnit.toMillis(currentTimeMillis);
            readRequestBuilder.limit = 1;
            SubscriptionRequest readRequest = readRequestBuilder.build();

            Dispatcher2 fitnessOptions = new Dispatcher2(12);
            fitnessOptions.add(dataType, 0);

            l_2 googleApiClient = FitnessClientFactory.getClient(context,
                    android.support.v4.media.session.a_2.O(context, new AccountRequest(fitnessOptions)));
            q_2 readDataResult = FitnessApi.history.readData(googleApiClient.asGoogleApiClient(), readRequest);
            ReadResultCallback readResultCallback = new ReadResultCallback();
            u_2 status = new u_2(readResultCallback);
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
            readDataResult.addStatusListener(new D_2(readDataResult, taskCompletionSource, status));
            Task task = taskCompletionSource.getTask();
            // Blocks for up to 10 seconds. A timeout propagates as TimeoutException through the
            // rethrow below.
            Tasks.await(task, 10L, TimeUnit.SECONDS);
            ReadResultHolder result = (ReadResultCallback) task.getResult();
            // A null result becomes a generic Exception, which is rethrown unwrapped.
            if (result == null) {
                throw new Exception("google fit result is null");
            }
            ArrayList dataSets = ((ReadResponse) (r_2) result.result).dataSets;
            PartnerConnectionResult weightEntry = new PartnerConnectionResult();
            // With no data set or no points, the entry is returned with neither id nor value set.
            if (dataSets != null && dataSets.size() >= 1) {
                DataSet dataSet = (DataSet) dataSets.get(0);
                if (dataSet != null) {
                    ArrayList dataPoints = dataSet.c;
                    if (Collections.unmodifiableList(dataPoints) != null
                            && Collections.unmodifiableList(dataPoints).size() >= 1) {
                        DataPoint dataPoint = (DataPoint) Collections.unmodifiableList(dataPoints).get(0);
                        long value = 0L;
                        String id;
                        if (dataPoint == null) {
                            id = null;
                        } else {
                            // Same id layout as dataPointId, but weight is scaled by 1000 instead
                            // of 1e9, so 72.5 gives 72500.
                            String dataTypeStripped = dataPoint.a.a.a.replace(".", "");
                            long timeStamp = timeUnit.convert(dataPoint.b, TimeUnit.NANOSECONDS);
                            long amount = dataPoint.j(FitnessDataType.WEIGHT) == null
                                    ? 0L : Math.round(dataPoint.j(FitnessDataType.WEIGHT).asFloat() * 1000.0F);
                            id = new StringBuilder(dataTypeStripped)
                                    .append("-")
                                    .append(String.valueOf(timeStamp))
                                    .append("-")
                                    .append(String.valueOf(amount))
                                    .toString();
                        }
                        weightEntry.setId(id);
                        if (dataPoint != null) {
                            if (dataPoint.j(FitnessDataType.WEIGHT) != null) {
                                // The value uses the same scaling of 1000 as the id's last part. A
                                // missing weight field leaves it at 0.
                                value = Math.round(dataPoint.j(FitnessDataType.WEIGHT).asFloat() * 1000.0F);
                            }
                        }
                        weightEntry.setValue(value);
                    }
                }
            }
            return weightEntry;
        } catch (Throwable throwable) {
            // Rethrows the original throwable, checked or not, without wrapping it.
            throw rethrow(throwable);
        }
    }

    @Override
    public final void requestDrinksOfDayImpl(Context context, ReminderWindow reminderWindow,
                                             DrinksCallback drinksCallback, DrinksCallbackHandler drinksCallbackHandler) {
        ReadRequestBuilder readRequestBuilder = new ReadRequestBuilder();
        DataType dataType = DataType.P;
        readRequestBuilder.addType(dataType);
        // Reads P over the reminder window, from nextStart to nextEnd.
        long start = reminderWindow.nextStart.getMillis();
        long end = reminderWindow.nextEnd.getMillis();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        readRequestBuilder.startTimeMillis = timeUnit.toMillis(start);
        readRequestBuilder.endTimeMillis = timeUnit.toMillis(end);
        SubscriptionRequest readRequest = readRequestBuilder.build();

        Dispatcher2 fitnessOptions = new Dispatcher2(12);
        fitnessOptions.add(dataType, 0);

        GoogleSignInAccount googleSignInAccount =
                android.support.v4.media.session.a_2.O(context,
                        new AccountRequest(fitnessOptions));

        l_2 googleApiClient =
                FitnessClientFactory.getClient(context, googleSignInAccount);

        q_2 readDataResult =
                FitnessApi.history.readData(googleApiClient.asGoogleApiClient(), readRequest);
        ReadResultCallback readResultCallback = new ReadResultCallback();
        u_2 status = new u_2(readResultCallback);
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
        readDataResult.addStatusListener(new D_2(readDataResult, taskCompletionSource, status));
        Task task = taskCompletionSource.getTask();

        // Unlike the other calls this does not block. The result reaches drinksCallback through
        // this completion listener.
        task.addOnCompleteListener(new ScheduledCompletionListener
                (this, (TaggedDelegate) drinksCallbackHandler, drinksCallback, 6));
    }

    @Override
    public final SyncTarget sendWeightImpl(Context context, WaterEntry weightEntry) {
        // Weight upload is not implemented.
        if (weightEntry.getGram() != null) {
            weightEntry.getDay();
        }
        return null;
    }

    @Override
    public final void startRequestPermissionUiFlow(Activity activity, int[] transactionTypes, NoResolutionClickListener onClickCallback) {
        // Asks for the same four P and i0 pairs whatever transactionTypes holds. The first set
        // supplies the scopes to request, and the second looks up the account to compare against.
        Dispatcher2 googleFitPermissionRequestDispatcher = new Dispatcher2(12);
        googleFitPermissionRequestDispatcher.add(DataType.P, 0);
        googleFitPermissionRequestDispatcher.add(DataType.P, 1);
        googleFitPermissionRequestDispatcher.add(DataType.i0, 0);
        googleFitPermissionRequestDispatcher.add(DataType.i0, 1);

        Dispatcher2 googleFitHasPermissionRequestDispatcher = new Dispatcher2(12);
        googleFitHasPermissionRequestDispatcher.add(DataType.P, 0);
        googleFitHasPermissionRequestDispatcher.add(DataType.P, 1);
        googleFitHasPermissionRequestDispatcher.add(DataType.i0, 0);
        googleFitHasPermissionRequestDispatcher.add(DataType.i0, 1);
        AccountRequest accountRequest = new AccountRequest(googleFitHasPermissionRequestDispatcher);
        GoogleSignInAccount googleSignInAccount = android.support.v4.media.session.a_2.O(activity, accountRequest);

        HashSet<Scope> hashSet0 = (HashSet<Scope>) googleFitPermissionRequestDispatcher.scopes;
        ArrayList<Scope> arrayList0 = new ArrayList<>(hashSet0);
        Scope[] scopes0 = arrayList0.toArray(new Scope[arrayList0.size()]);
        HashSet<Scope> hashSet1 = new HashSet<>();
        Collections.addAll(hashSet1, scopes0);

        ArrayList<Scope> signedInScopes = googleSignInAccount.z;
        HashSet<Scope> hashSet2 = new HashSet<>(signedInScopes);
        // The sign-in UI opens only when the signed-in account lacks a needed scope. Otherwise the
        // flow finishes with true straight away.
        if (!hashSet2.containsAll(hashSet1)) {
            ArrayList<Scope> arrayList2 = new ArrayList<>(hashSet0);
            Scope[] scopes2 = arrayList2.toArray(new Scope[arrayList2.size()]);
            O_2.j(scopes2, "Please provide at least one scope");
            HashSet<Scope> hashSet3 = new HashSet<>();
            HashMap hashMap0 = new HashMap<>();
            if (scopes2.length > 0) {
                hashSet3.add(scopes2[0]);
                hashSet3.addAll(Arrays.asList(scopes2));
            }

            String email = googleSignInAccount.d;
            Account account = null;
            // The account is set only from a non-empty email; otherwise it stays null.
            if (!TextUtils.isEmpty(email)) {
                O_2.i(email);
                O_2.f(email);
                account = new Account(email, "com.google");
            }

            Scope scope = GoogleSignInOptions.E;
            if (hashSet3.contains(scope)) {
                scope = GoogleSignInOptions.D;
                if (hashSet3.contains(scope)) {
                    hashSet3.remove(scope);
                }
            }

            ArrayList<Scope> arrayList4 = new ArrayList<>(hashSet3);
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions(3, arrayList4, account, false, false, false, null, null, hashMap0, null);

            i_2 googleApi = FitnessApiHolder.api;
            com.google.android.gms.common.api.internal.a_2 aCompanionS = new com.google.android.gms.common.api.internal.a_2();
            SignInIntentHelper signInIntentHelper = new SignInIntentHelper(activity, googleApi, googleSignInOptions, aCompanionS);
            Intent intent = signInIntentHelper.getSignInIntent();

            // Must equal the code checked in onActivityResult, or the result is not routed back to
            // this provider.
            int RC_GOOGLE_FIT_PERMISSION = 6969;
            activity.startActivityForResult(intent, RC_GOOGLE_FIT_PERMISSION);
        } else {
            onPermissionRequestFinished(true);
        }
    }

    @Override
    public final SyncTarget updateDrinkImpl(UnitType unitType, Context context, IntakeEntry intakeEntry) {
        Long timestamp = intakeEntry.getIntakeDateTime();
        // Returns null without contacting the service when the entry has no amount in this unit or
        // no timestamp.
        if ((IntakeEntry.getAmountOrNull(intakeEntry, unitType) == null) || (timestamp == null)) {
            return null;
        }

        DataType dataType = DataType.P;
        String packageName = context.getPackageName();
        FitnessApp application = "com.google.android.gms".equals(packageName)
                ? FitnessApp.GOOGLE_PLAY_SERVICES : new FitnessApp(packageName);
        O_2.l("Must set data type", dataType != null);
        FitnessSource dataSource = new FitnessSource(dataType, 0, null, application, "Hydro Coach liters");
        // Builds the same point as insertDrinkImpl, with the time in nanoseconds and the amount
        // divided by 1e9.
        DataPoint dataPoint = new DataPoint(dataSource);
        long intakeTime = intakeEntry.getIntakeDateTime();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        O_2.l("Builder should not be mutated after calling #build.", true);
        dataPoint.b = timeUnit.toNanos(intakeTime);
        float amount = (float) (IntakeEntry.getAmountOrFallback(intakeEntry, unitType, 0) / 1000000000.0);
        O_2.l("Builder should not be mutated after calling #build.", true);
        FitnessValue value = dataPoint.j(FitnessDataType.VOLUME);
        O_2.l("Attempting to set an float value to a field that is not in FLOAT format.  Please check the data type definition and use the right format.",
                value.format == 2);
        value.isSet = true;
        value.floatValue = amount;
        O_2.l("DataPoint#build should not be called multiple times.", true);
        DataSetBuilder dataSetBuilder = DataSet.j(dataSource);
        dataSetBuilder.add(dataPoint);
        DataSet ds = dataSetBuilder.build();

        O_2.j(ds, "Must set the data set");
        // Replaces data in the window [t-1, t] ms. t must be greater than 1 for the start check to
        // pass.
        long startTime = intakeEntry.getIntakeDateTime() - 1L;
        Long intakeDateTime = intakeEntry.getIntakeDateTime();
        long endTime = intakeDateTime;
        O_2.c(startTime > 0L, "Invalid start time :%d", startTime);
        O_2.c(endTime >= startTime, "Invalid end time :%d", intakeDateTime);
        long startTimeMillis = timeUnit.toMillis(startTime);
        long endTimeMillis = timeUnit.toMillis(endTime);
        O_2.k(startTimeMillis, "Must set a non-zero value for startTimeMillis/startTime");
        O_2.k(endTimeMillis, "Must set a non-zero value for endTimeMillis/endTime");
        // Every data point must lie inside the update time range
        for (Iterator iterator = Collections.unmodifiableList(ds.c).iterator(); iterator.hasNext();) {
            DataPoint point = (DataPoint) iterator.next();
            TimeUnit millis = TimeUnit.MILLISECONDS;
            TimeUnit nanos = TimeUnit.NANOSECONDS;
            // The point's start (c) is never set here, so it reads as 0. Only the end, which
            // equals t, is checked against the window.
            long pointStart = millis.convert(point.c, nanos);
            long pointEnd = millis.convert(point.b, nanos);
            O_2.n(pointStart <= pointEnd && (pointStart == 0L || pointStart >= startTimeMillis)
                            && (pointStart == 0L || pointStart <= endTimeMillis) && pointEnd <= endTimeMillis
                            && pointEnd >= startTimeMillis,
                    "Data Point's startTimeMillis %d, endTimeMillis %d should lie between timeRange provided in the request. StartTimeMillis %d, EndTimeMillis: %d",
                    pointStart, pointEnd, startTimeMillis, endTimeMillis);
        }
        DataUpdateRequest dataUpdateRequest = new DataUpdateRequest(startTimeMillis, endTimeMillis, ds, null);

        Dispatcher2 fitnessOptions = new Dispatcher2(12);
        fitnessOptions.add(DataType.P, 1);

        GoogleSignInAccount googleSignInAccount =
                android.support.v4.media.session.a_2.O(context,
                        new AccountRequest(fitnessOptions));

        Throwable e = null;
        try {
            l_2 googleApiClient =
                    FitnessClientFactory.getClient(context, googleSignInAccount);
            q_2 updateDataResult =
                    FitnessApi.history.updateData(googleApiClient.asGoogleApiClient(),
                            dataUpdateRequest);
            ResultHandler status = new ResultHandler(11);
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
            updateDataResult.addStatusListener(new D_2(updateDataResult, taskCompletionSource,
                    status));
            Task taskBooTask = taskCompletionSource.getTask();
            Tasks.await(taskBooTask, 10, TimeUnit.SECONDS);
            e = taskBooTask.getException();
            taskBooTask.getResult();
        } catch (Exception exception) {
            e = exception;
            Log.e("PartnerSync22", "failed to insert drink log", exception);
        }
        if (e != null)
            return new SyncTarget();
        // The returned id reflects the new amount. Updating 250 to 300 at time 5000 turns
        // "...-5000-250" into "...-5000-300", so the stored id changes with it.
        return new SyncTarget(GoogleFitDataProvider.dataPointId(dataPoint));
    }

    public GoogleFitDataProvider(BrateVelProvider provider, Context context) {
        super(provider, context);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked throwables pass through
        // undeclared. The return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
