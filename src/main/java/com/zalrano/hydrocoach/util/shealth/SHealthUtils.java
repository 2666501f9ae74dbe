package com.zalrano.hydrocoach.util.shealth;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.DrinkLogUris;
import com.zalrano.hydrocoach.share.cup.CupSizeInfo;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.LogTags;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.aa;
import com.samsung.android.sdk.healthdata.ac;
import com.samsung.android.sdk.healthdata.ag;
import com.samsung.android.sdk.healthdata.ah;
import com.samsung.android.sdk.healthdata.ai;
import com.samsung.android.sdk.healthdata.al;
import com.samsung.android.sdk.healthdata.ap;
import com.samsung.android.sdk.healthdata.aq;
import com.samsung.android.sdk.healthdata.as;
import com.samsung.android.sdk.healthdata.au;
import com.samsung.android.sdk.healthdata.c;
import com.samsung.android.sdk.healthdata.u;
import com.samsung.android.sdk.healthdata.x;
import com.samsung.android.sdk.healthdata.y;
import com.samsung.android.sdk.internal.healthdata.UpdateRequestImpl;
import com.samsung.android.sdk.shealth.Shealth;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SHealthUtils {

    static final String TAG = LogTags.makeLogTag(SHealthUtils.class);
    long millis;
    /**
     * Only a connected store is closed. The singleton survives, so the next getInstance
     * reconnects.
     */
    public static void disconnect() {
        if (sInstance != null) {
            if (sInstance.mIsConnected) {
                sInstance.mStore.d();
                sInstance.mIsConnected = false;
            }
        }
    }

    private static SHealthUtils sInstance;
    public static aq readWaterIntakesPermissionKey = new aq("com.samsung.health.water_intake", as.READ);
    public static aq writeWaterIntakesPermissionKey = new aq("com.samsung.health.water_intake", as.WRITE);

    public static aq readWeightPermissionKey = new aq("com.samsung.health.weight", as.READ);
    public static aq writeWeightPermissionKey = new aq("com.samsung.health.weight", as.WRITE);

    Set<aq> mPermissionkeySet = new HashSet<aq>();
    public boolean mIsConnected = false;
    boolean mIsConnecting = false;

    private ai mStore;
    final Context mContext;

    private int pendingSyncs = 0;

    private final al mConnectionListener = new SHealthConnectionListener(this);
    private final au<HealthPermissionManager.PermissionResult> mPermissionListener = new PermissionResultListener(this);
    private final au<HealthResultHolder.BaseResult> insertListner = new InsertResultListener(this);
    private final au<HealthDataResolver.ReadResult> mReadResultListener = new ReadResultListener(this);

    private SHealthUtils(Context context) {
        this.mContext = context;

        mPermissionkeySet.add(readWaterIntakesPermissionKey);
        mPermissionkeySet.add(writeWaterIntakesPermissionKey);
        mPermissionkeySet.add(readWeightPermissionKey);
        mPermissionkeySet.add(writeWeightPermissionKey);
    }


    /**
     * The first call creates the instance, and its context is kept for the lifetime of the
     * process. A later context is used only for the validity checks in connectService. A new
     * connect starts whenever the instance is neither connected nor connecting, including after
     * disconnect.
     */
    public static SHealthUtils getInstance(Context applicationContext) {
        if (sInstance == null) {
            sInstance = new SHealthUtils(applicationContext);
        }

        if (!sInstance.mIsConnected && !sInstance.mIsConnecting) {
            // connect
            sInstance.connectService(applicationContext);
        }
        return sInstance;
    }


    /*
    * Samsung S Health Service - integration
    * OBSERVER
    */

    private void addWaterIntakeObserver() {
        c.addObserver(mStore, "com.samsung.health.water_intake", mObserver);
    }

    private final c mObserver = new SHealthObserver(this, null); // see SHealthObserver

    public static boolean isSHealthReady(){
        // This only checks for API level 21 or higher. It does not test whether the S Health
        // package is present.
        return (Build.VERSION.SDK_INT >= 21);
    }

    public static boolean isSHealthReady(Context context){
        boolean available = false;
        try{
            new Shealth().initialize(context);
            available = true;
        }catch (Exception e)
        {
        }
        finally {
            // The result is persisted in both cases, so any exception thrown by initialize records
            // S Health as unavailable.
            AppSettings.getInstance(context).setSHealthAvailable(available);
        }
        return available;
    }

    private void connectService(Context context) {
        new ah();
        try{
            if (context == null){
                throw new IllegalArgumentException("context is invalid.");
            }
            try{
                context.getApplicationContext();
            }catch (Exception e){
                throw new IllegalArgumentException("context is invalid.");
            }

            // This flag is set before initialize and checked again below. If it is false at that
            // point, the whole bind is rejected with an IllegalStateException, which is then only
            // logged.
            ah.a = true;
            new Shealth().initialize(context);

            mStore = new ai(mContext.getApplicationContext(), mConnectionListener);
            millis = System.currentTimeMillis();
            // The connecting flag is set before the bind is attempted. While it stays set,
            // getInstance will not start a second connect. The early returns below do not clear
            // it.
            mIsConnecting = true;
            // verify the health service package and its signature, then bind to its data store service
            try{
                if (mStore.b == null){
                    throw new IllegalStateException("Context is not specified(null)");
                }
                // When this app is itself the service package, the signature check is skipped.
                // Otherwise the installed package is read with signatures (flag 64) and must pass
                // the signature test before binding.
                if (ah.a){
                    if (!"com.samsung.android.sdkapp.health".equals(ai.a)){
                        PackageInfo packageInfo = null;
                        String packageName;
                        try{
                            packageInfo = mStore.b.getPackageManager().getPackageInfo(ai.a, 64);
                            packageName = mStore.b.getPackageName();
                        }catch (PackageManager.NameNotFoundException e) {
                            mStore.c.sendEmptyMessageDelayed(2, 2L);
                            return;
                        }catch (Exception e) {
                            throw new IllegalStateException("Context is not valid. " + e.toString());
                        }
                        if (!ai.a.equals(packageName)){
                            try{
                                if (!ai.a(packageInfo.signatures)){
                                    mStore.c.sendEmptyMessageDelayed(8, 2L);
                                    return;
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                                Log.e("HealthDataStore", e.toString());
                                mStore.c.sendEmptyMessageDelayed(8, 2L);
                                return;
                            }
                        }
                    }
                    boolean isConnected = false;
                    Intent intent = new Intent("com.samsung.android.sdk.healthdata.IHealthDataStore");
                    intent.setPackage(ai.a);
                    try{
                        // The bind flags are 65, which is BIND_AUTO_CREATE | BIND_IMPORTANT, so
                        // the service is created if it is not running yet.
                        isConnected = mStore.b.bindService(intent, mStore.g, 65);
                    }catch (Exception e) {
                        throw new IllegalStateException("Context is not valid. " + e.toString());
                    }
                    if (isConnected){
                        mStore.e = ai.d;
                    }else{
                        // When the bind is refused, the package is read again with metadata (flag
                        // 128), and one of several codes is posted by version and enabled state.
                        // Every outcome is posted with a 2 ms delay rather than handled inline.
                        try{
                            PackageInfo packageInfo = mStore.b.getPackageManager().getPackageInfo(ai.a, 128);
                            if (packageInfo.versionCode < 4000000){
                                mStore.c.sendEmptyMessageDelayed(4, 2L);
                            }else if (packageInfo.applicationInfo.enabled){
                                mStore.c.sendEmptyMessageDelayed(1, 2L);
                            }else{
                                mStore.c.sendEmptyMessageDelayed(6, 2L);
                            }
                        }catch (PackageManager.NameNotFoundException e) {
                            mStore.c.sendEmptyMessageDelayed(2, 2L);
                        }catch (Exception e) {
                            throw new IllegalStateException("Context is not valid. " + e.toString());
                        }
                    }
                }else{
                    throw new IllegalStateException("HealthDataService is not initialized correctly");
                }
            }catch (Exception e){
                Log.d(TAG, "healthDataService.initialize failed");
            }
        }catch (Exception ex)
        {
            Log.d(TAG, "healthDataService.initialize failed");
        }
    }

    /*
    * Samsung S Health Service - integration
    * PERMISSIONS
    */
    public boolean permissionsAquired(){
        boolean permissionAquired = false;
        if (mIsConnected && mStore != null){
            HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
            Map<aq, Boolean> resultMap = pmsManager.b(mPermissionkeySet);
            if (resultMap.containsValue(Boolean.FALSE)){
                permissionAquired = false;
            } else{
                permissionAquired = true;
            }
        }
        return permissionAquired;
    }

    /**
     * This returns false when not connected or when the query throws, so a failed check looks the
     * same as a denied one.
     */
    public boolean permissionAquired(aq permissionKey){
        boolean permissionAquired = false;
        try{
            if (mIsConnected && mStore != null){
                HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
                Set<aq> key = new HashSet<aq>();
                key.add(permissionKey);

                Map<aq, Boolean> resultMap = pmsManager.b(key);
                if (resultMap.containsValue(Boolean.FALSE)){
                    permissionAquired = false;
                } else{
                    permissionAquired = true;
                }
            }
        }catch (Exception e){
        }
        return permissionAquired;
    }

    public void requestPermissions(){
        requestPermissions(mPermissionListener);
    }

    public void requestPermissions(final au<HealthPermissionManager.PermissionResult> listener){
        requestPermissions(listener, mPermissionkeySet);
    }

    /**
     * The outcome arrives only through the listener. Exceptions thrown while sending the request
     * are logged and otherwise ignored.
     */
    public void requestPermissions(final au<HealthPermissionManager.PermissionResult> listener, Set<aq> permissionKeySet){
        HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
        try{
            pmsManager.a(permissionKeySet)
                    .a(listener);

        }catch (Exception e) {
            Log.e(TAG, e.getClass().getName() + " - " + e.getMessage());
            Log.e(TAG, "Permission setting fails.");
        }
    }

    /**
     * This reads the result directly rather than through a listener. It returns an empty Bundle
     * when write permission is missing, on SecurityException, or when the status is not 1. Other
     * exceptions propagate.
     */
    public Bundle insertWaterIntake(float amount, long startTime, long timeOffset) {
        Bundle mConfirmationValues = new Bundle();
        HealthData data = new HealthData();
        if (permissionAquired(writeWaterIntakesPermissionKey)){
            data.a("amount", amount);
            // unit_amount is given the same value as amount, which is what lets readWaterIntake
            // find the row again by unit_amount and start_time.
            data.a("unit_amount", amount);
            data.a("start_time", startTime);
            data.a("time_offset", timeOffset);
            ap localTimeBuilder = new ap(mStore);
            data.a = localTimeBuilder.a().a;


            HealthDataResolver resolver = new HealthDataResolver(mStore);

            y localRequestBuilder = new y();
            localRequestBuilder.a = "com.samsung.health.water_intake";
            x request = localRequestBuilder.a();

            request.a(data);

            try {
                HealthResultHolder.BaseResult result = resolver.a(request).a();
                if (1 == result.b()) {
                    // The confirmation comes from a second query. If the read-back fails, the
                    // insert still stands but the Bundle stays empty.
                    mConfirmationValues = readWaterIntake(amount, startTime);
                }
            } catch (SecurityException e) {

            }
        }
        return mConfirmationValues;
    }

    /**
     * Unlike insertWaterIntake, this does no permission check and has no try block. The result is
     * delivered only to insertListner.
     */
    public void insertWaterIntakeAsync(float amount, float unitamount, long startTime, long timeOffset) {
        HealthData data = new HealthData();

        data.a("amount", amount);
        data.a("unit_amount", unitamount);
        data.a("start_time", startTime);
        data.a("time_offset", timeOffset);
        data.a("pkg_name", "com.example.hydrocoach");
        ap localTimeBuilder = new ap(mStore);
        data.a = localTimeBuilder.a().a;


        HealthDataResolver resolver = new HealthDataResolver(mStore);

        y localRequestBuilder = new y();
        localRequestBuilder.a = "com.samsung.health.water_intake";
        x request = localRequestBuilder.a();

        request.a(data);

        resolver.a(request).a(insertListner);
    }

    public boolean updateWaterIntakeById(String idToUpdate, long newTime, float newAmount) {
        boolean waterIntakeUpdated = false;
        // This returns true only with write permission and a status of 1. Any exception gives
        // false.
        if (permissionAquired(writeWaterIntakesPermissionKey)) {
            HealthDataResolver resolver = new HealthDataResolver(mStore);
            HealthDataResolver.Filter filter = HealthDataResolver.Filter.a("datauuid", (Object) idToUpdate);
            try {
                HealthData newData = new HealthData();
                ap localTimeBuilder = new ap(mStore);

                newData.a = localTimeBuilder.a().a;
                newData.a("start_time", newTime);
                newData.a("amount", newAmount);
                newData.a("unit_amount", newAmount);

                ag localRequestBuilder = new ag();
                localRequestBuilder.a = "com.samsung.health.water_intake";
                localRequestBuilder.c = filter;
                localRequestBuilder.b = newData;
                // The update request is assembled by hand, so these checks reject a missing data
                // type, an empty data type, a missing data object or a null device uuid before the
                // request is built.
                if (localRequestBuilder.a == null || "".equals(localRequestBuilder.a) || localRequestBuilder.b == null) {
                    throw new IllegalStateException("at least valid one of data type or health data object is not specified");
                }
                if (localRequestBuilder.d != null) {
                    for (String deviceUuid : localRequestBuilder.d) {
                        if (deviceUuid == null) {
                            throw new IllegalStateException("Null device uuid");
                        }
                    }
                }
                UpdateRequestImpl updateRequest = new UpdateRequestImpl(localRequestBuilder.a, localRequestBuilder.b, localRequestBuilder.c, localRequestBuilder.d);

                HealthResultHolder.BaseResult result = resolver.a(updateRequest).a();
                if (1 == result.b()) {
                    new StringBuilder().append("Update ").append(result.c()).append("  Items successfully!");
                    waterIntakeUpdated = true;
                }
            } catch (Exception e) {
            }
        }
        return waterIntakeUpdated;
    }

    /**
     * The filter matches pkg_name against this app's package name, so only rows carrying that
     * exact name are removed. There is no permission check, and every failure is silent.
     */
    public void deleteAllWaterIntake() {
        HealthDataResolver resolver = new HealthDataResolver(mStore);
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.a("pkg_name", (Object) mContext.getPackageName());
        try {
            u localRequestBuilder = new u();
            localRequestBuilder.a = "com.samsung.health.water_intake";
            localRequestBuilder.b = filter;
            HealthResultHolder.BaseResult result = resolver.a(localRequestBuilder.a()).a();
            if (1 == result.b()) {
                new StringBuilder().append("Deleted ").append(result.c()).append(" Items successfully!");
            }
        } catch (Exception e){

        }
    }

    /**
     * The delete is matched by datauuid. This returns false when permission is missing, when the
     * status is not 1 or when an exception occurs.
     */
    public boolean deleteWaterIntakeById(String idToDelete) {
        boolean intakeDeleted = false;

        if (permissionAquired(writeWaterIntakesPermissionKey)){
            HealthDataResolver resolver = new HealthDataResolver(mStore);
            HealthDataResolver.Filter filter = HealthDataResolver.Filter.a("datauuid", (Object) idToDelete);
            try{
                u localRequestBuilder = new u();
                localRequestBuilder.a = "com.samsung.health.water_intake";
                localRequestBuilder.b = filter;
                HealthResultHolder.BaseResult result = resolver.a(localRequestBuilder.a()).a();
                if (1 == result.b()) {
                    new StringBuilder().append("Deleted ").append(result.c()).append(" Items successfully!");
                    intakeDeleted = true;
                }
            } catch (Exception e){

            }
        }
        return intakeDeleted;
    }

    /**
     * The match is on exact float equality of unit_amount and exact start_time. If several rows
     * match, only the first supplies the id and timestamps. When nothing matches, an empty Bundle
     * is returned.
     */
    public Bundle readWaterIntake(float unitAmount, long startTime) {
        HealthDataResolver resolver = new HealthDataResolver(mStore);
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.a(HealthDataResolver.Filter.a("unit_amount", (Object) unitAmount), HealthDataResolver.Filter.a("start_time", (Object) startTime));
        Cursor c = null;
        Bundle mConfirmationValues = new Bundle();
        try  {
            aa localRequestBuilder = new aa();
            localRequestBuilder.a = "com.samsung.health.water_intake";
            localRequestBuilder.b = filter;
            HealthDataResolver.ReadResult result = (HealthDataResolver.ReadResult) resolver.a(localRequestBuilder.a()).a();
            if (1 == result.b()) {
                c = result.a();
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    int columnIndex1 = c.getColumnIndex("unit_amount");
                    float WaterIntakeUnitAmount = c.getFloat(columnIndex1);
                    int columnIndex2 = c.getColumnIndex("datauuid");
                    mConfirmationValues.putString("com.example.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID", c.getString(columnIndex2));
                    int columnIndex3 = c.getColumnIndex("create_time");
                    mConfirmationValues.putLong("com.example.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", c.getLong(columnIndex3));
                    int columnIndex4 = c.getColumnIndex("update_time");
                    mConfirmationValues.putLong("com.example.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", c.getLong(columnIndex4));

                }
            }
        } catch (Exception e){

        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }
        return mConfirmationValues;
    }

    /**
     * A Bundle is always returned to the caller, and this method never puts anything in it.
     */
    public Bundle updateFromSHealth(long lastUpdated){
        HealthDataResolver resolver = new HealthDataResolver(mStore);
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.a("update_time", lastUpdated);
        Uri mUri = DrinkLogUris.buildContentUri(DrinkLogUris.buildDrinkLogsUri(HydrocoachContract.CONTENT_AUTHORITY));
        Cursor c = null;
        Bundle mConfirmationValues = new Bundle();
        try {
            aa localRequestBuilder = new aa();
            localRequestBuilder.a = "com.samsung.health.water_intake";
            localRequestBuilder.b = filter;
            HealthDataResolver.ReadResult result = (HealthDataResolver.ReadResult) resolver.a(localRequestBuilder.a()).a();
            if (1 == result.b()) {
                c = result.a();
                if (c != null && c.getCount() > 0) {
                    new StringBuilder().append("result successful - cursor count = ").append(c.getCount());
                    while (c.moveToNext()) {
                        int columnIndex1 = c.getColumnIndex("unit_amount");
                        float unitAmountFromSHealth = c.getFloat(columnIndex1);

                        new StringBuilder().append(c.getString(c.getColumnIndex("datauuid"))).append(" - ").append(c.getString(c.getColumnIndex("pkg_name"))).append(" - ").append(c.getLong(c.getColumnIndex("update_time"))).append(" - ").append(c.getFloat(c.getColumnIndex("unit_amount")));

                        // The amount is truncated to whole units, so 250.7 becomes 250. Rows
                        // written by this app with an amount of exactly 1 take their value from
                        // unit_amount instead: amount 1 and unit_amount 330 give 330.
                        int amountFromSHealth = (int)c.getFloat(c.getColumnIndex("amount"));
                        // The pkg_name check is a substring test against a fixed package string,
                        // not an equality test against mContext.getPackageName().
                        if (c.getString(c.getColumnIndex("pkg_name")).contains("com.example.hydrocoach") && amountFromSHealth == 1){
                            amountFromSHealth = (int)c.getFloat(c.getColumnIndex("unit_amount"));
                        }

                        ContentValues args = new ContentValues();
                        args.put("client_updated_at", System.currentTimeMillis());
                        args.put("amount", amountFromSHealth);
                        args.put("intake_date_time", c.getLong(c.getColumnIndex("start_time")));
                        args.put("shealth_unique_id", c.getString(c.getColumnIndex("datauuid")));
                        args.put("shealth_sync_state", 4);
                        args.put("fitbit_sync_state", 7);

                        args.put("shealth_create_time", c.getLong(c.getColumnIndex("create_time")));
                        args.put("shealth_update_time",c.getLong(c.getColumnIndex("update_time")));

                        // Rows are matched only by shealth_unique_id. If nothing is updated, the
                        // same args plus the defaults below are inserted, so each S Health row
                        // ends up as at most one local drink log per pass.
                        int entriesUpdated = mContext.getContentResolver().update(mUri, args, "shealth_unique_id=?", new String[]{ c.getString(c.getColumnIndex("datauuid"))});

                        new StringBuilder().append(entriesUpdated).append(" Drinklogs updated");

                        // The insert reuses the args already filled for the update, so the amount,
                        // the time, the id, both sync states and both S Health timestamps are
                        // written identically on either path.
                        if (entriesUpdated == 0){
                            args.put("color", -14641678);
                            args.put("cup_theme_id", 10);
                            args.put("cup_type_id", CupSizeInfo.getCupTypeId(amountFromSHealth, AppSettings.getInstance(mContext).getUnitType()));
                            args.put("max_amount_ml", amountFromSHealth);
                            args.put("max_amount_floz", amountFromSHealth);
                            args.put("hydration_factor", 100);
                            args.put("is_deleted", false);
                            args.put("client_created_at", System.currentTimeMillis());
                            mContext.getContentResolver().insert(mUri, args);
                        }
                    }
                    // The last-sync time is stored only when the query succeeded and returned
                    // rows. An empty or failed read leaves the previous value in place.
                    AppSettings.getInstance(mContext).setSHealthLastSync(System.currentTimeMillis());
                }
            } else {
                new StringBuilder().append("result ").append(result.b());
            }
        } catch (Exception e){
            e.getMessage();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mConfirmationValues;
    }

    /**
     * This returns an empty Bundle if the read fails, the status is not 1 or no row has this
     * datauuid.
     */
    public Bundle readWaterIntakeByUuid(String uuid) {
        HealthDataResolver resolver = new HealthDataResolver(mStore);
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.a("datauuid", (Object) uuid);
        Cursor c = null;
        Bundle mConfirmationValues = new Bundle();
        try  {
            aa localRequestBuilder = new aa();
            localRequestBuilder.a = "com.samsung.health.water_intake";
            localRequestBuilder.b = filter;
            HealthDataResolver.ReadResult result = (HealthDataResolver.ReadResult) resolver.a(localRequestBuilder.a()).a();
            if (1 == result.b()) {
                c = result.a();
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    int columnIndex2 = c.getColumnIndex("datauuid");
                    mConfirmationValues.putString("com.example.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID", c.getString(columnIndex2));
                    int columnIndex3 = c.getColumnIndex("create_time");
                    mConfirmationValues.putLong("com.example.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", c.getLong(columnIndex3));
                    int columnIndex4 = c.getColumnIndex("update_time");
                    mConfirmationValues.putLong("com.example.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", c.getLong(columnIndex4));
                }
            }
        } catch (Exception e){

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mConfirmationValues;
    }


    public void getCurrentWeight(final au<HealthDataResolver.ReadResult> listener) {
        HealthDataResolver mResolver = new HealthDataResolver(mStore);
        try {
            aa localRequestBuilder = new aa();
            localRequestBuilder.a = "com.samsung.health.weight";
            // Weight rows are sorted by start_time in descending order, so the newest entry comes
            // first. The result goes only to the listener.
            ac sortDirection = ac.DESC;
            localRequestBuilder.c = "start_time";
            localRequestBuilder.d = sortDirection;
            localRequestBuilder.e = 0;
            localRequestBuilder.f = 1;
            localRequestBuilder.g = 1;
            mResolver.a(localRequestBuilder.a()).a(listener);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void setCurrentWeight(final au<HealthResultHolder.BaseResult> listener, int weightInGram){
        setWeight(listener, weightInGram, System.currentTimeMillis());
    }

    public void setWeight(final au<HealthResultHolder.BaseResult> listener, int weightInGram, long timeInMillis){
        // Grams become kilograms as a float, for example 72500 g gives 72.5.
        float weight = weightInGram / 1000.0f;

        new StringBuilder().append("S Health - set weight: ").append(weight).append(" for ").append(DateFormatter.formatDateTime(timeInMillis, mContext));

        HealthDataResolver mResolver = new HealthDataResolver(mStore);
        try {
            y localRequestBuilder = new y();
            x localRequest = null;
            localRequestBuilder.a = "com.samsung.health.weight";
            localRequest = localRequestBuilder.a();

            HealthData currentWeightData = new HealthData();
            currentWeightData.a("weight", weight);
            currentWeightData.a("start_time", timeInMillis);
            // The time zone offset is taken at the current instant, not at timeInMillis.
            currentWeightData.a("time_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()));
            currentWeightData.a("pkg_name", "com.example.hydrocoach");
            ap localTimeBuilder = new ap(mStore);
            currentWeightData.a = localTimeBuilder.a().a;

            localRequest.a(currentWeightData);

            mResolver.a(localRequest).a(listener);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * The row must match both the weight in kilograms and start_time exactly. Pass the same grams
     * and millis that were used in setWeight, for example 72500 g gives 72.5.
     */
    public void deleteWeight(final au<HealthResultHolder.BaseResult> listener, int weightInGram, long timeinMillis){
        float weight = weightInGram / 1000.0f;

        new StringBuilder().append("S Health - delete weight: ").append(weight).append(" for ").append(DateFormatter.formatDateTime(timeinMillis, mContext));

        HealthDataResolver mResolver = new HealthDataResolver(mStore);
        try {
            HealthDataResolver.Filter filter = HealthDataResolver.Filter.a(HealthDataResolver.Filter.a("weight", (Object) weight), HealthDataResolver.Filter.a("start_time", (Object) timeinMillis));

            u localRequestBuilder = new u();
            localRequestBuilder.a = "com.samsung.health.weight";
            localRequestBuilder.b = filter;

            mResolver.a(localRequestBuilder.a()).a(listener);
        } catch (Exception e) {
            e.getMessage();
        }

    }
    /**
     * Any running service whose class name contains this fragment counts as running.
     */
    public static boolean isSHealthServiceRunning(Context context) {
        boolean returnVal = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains(".util.shealth.SHealthSyncService")) {
                returnVal = true;
                break;
            }
        }
        return returnVal;
    }

}
