/*
 * Routes callbacks from several listener interfaces (Firebase child events, weather sync results
 * and a click listener) by an integer type fixed at construction, and works on one Object target
 * whose runtime class must match that type. For type 4 the target is a DiaryDayFragment fed with
 * pregnancy snapshots, for type 21 a SyncManager that collects intake entries, and most other
 * child-event types fall through to an AchievementChecker. The weather callback casts the target
 * to WeatherForecastOfTodayService whatever the type. Constructors either take the target directly
 * or build it: a main-looper Handler for type 28, otherwise an empty Intent that putDrinkLogExtras
 * fills.
 */
package app.multiplex;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ChildEventListener;






import achievement.AchievementChecker;
import app.analytics.AnalyticsHelper;
import app.util.ConverterHelper;
import app.diary.DiaryDayFragment;
import app.bratevel.SyncManager;
import app.realtime.parse.RealtimeEntityReader;
import units.UnitType;
import weather.WeatherResultListener;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;


import com.zalrano.hydrocoach.services.WeatherForecastOfTodayService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;


import java.lang.reflect.InvocationTargetException;
import java.util.Timer;


public final class ComponentAdapter implements ChildEventListener, WeatherResultListener, app.bratevel.NoResolutionClickListener {
    /**
     * Created lazily by getInstance, but public and writable, so code may also replace it
     * directly.
     */
    public static ComponentAdapter sInstance;
    // Selects which wrapped object the callbacks work on.
    public final int type;
    /**
     * Each callback casts this without checking, so a target that does not match the type raises
     * ClassCastException, and a null target raises NullPointerException on the paths that use it.
     */
    public Object target;

    /**
     * Sets only the type and leaves target null, so the caller must assign target before any
     * callback that reads it runs.
     */
    public ComponentAdapter(int type, boolean skipInit) {
        this.type = type;
    }

    // Unused no-op listener callbacks.
    private void ignoreAddedSnapshot(DataSnapshot dataSnap) {
    }

    private void ignoreChangedSnapshot(DataSnapshot dataSnap) {
    }

    private void ignoreRemovedSnapshot(DataSnapshot dataSnap) {
    }

    private void ignoreSnapshotValue(DataSnapshot dataSnap) {
    }

    private void ignoreMovedSnapshot(DataSnapshot dataSnap, String previousKey) {
    }

    private void ignoreAddedAfter(DataSnapshot dataSnap, String previousKey) {
    }

    private void ignoreChangedAfter(DataSnapshot dataSnap, String previousKey) {
    }

    private void ignoreMovedAfter(DataSnapshot dataSnap, String previousKey) {
    }

    private void ignoreSnapshotAfter(DataSnapshot dataSnap, String previousKey) {
    }

    private void ignoreSnapshotUpdate(DataSnapshot dataSnap) {
    }

    private void ignoreSnapshotEvent(DataSnapshot dataSnap) {
    }

    private void ignoreDataChange(DataSnapshot dataSnap) {
    }

    private void ignoreSnapshotState(DataSnapshot dataSnap) {
    }

    private void ignoreSnapshotResult(DataSnapshot dataSnap) {
    }

    /**
     * Synchronized so that two threads racing on the first call still share one instance; that
     * instance has type 0, which routes child events and cancellation to the AchievementChecker
     * branch.
     */
    public static synchronized ComponentAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new ComponentAdapter(0, false);
        }
        return sInstance;
    }

    private void ignoreCancellation(DatabaseError databaseError) {
    }

    private void ignoreDatabaseError(DatabaseError databaseError) {
    }

    /**
     * Requires target to be an Intent, such as the one built by the single-int constructor for any
     * type other than 28; a null entry leaves the Intent unchanged.
     */
    public void putDrinkLogExtras(IntakeEntry intakeEntry, UnitType unitType) {
        if (intakeEntry != null) {
            Intent intent = (Intent) this.target;
            intent.putExtra("drinklogcrud.drinklog.id", intakeEntry.getId());
            intent.putExtra("drinklogcrud.drinklog.cuptypeid", IntakeEntry.getCupTypeIdSafely(intakeEntry, unitType));
            intent.putExtra("drinklogcrud.drinklog.themeid", IntakeEntry.getCupThemeIdSafely(intakeEntry));
            // Passes 0 as the fallback amount, so an entry without a usable amount is sent as 0.
            intent.putExtra("drinklogcrud.drinklog.amount", IntakeEntry.getAmountOrFallback(intakeEntry, unitType, 0));
            intent.putExtra("drinklogcrud.drinklog.maxamount", IntakeEntry.getMaxAmountSafely(intakeEntry, unitType));
            intent.putExtra("drinklogcrud.drinklog.hydrationfactor", IntakeEntry.getHydrationFactorSafely(intakeEntry));
            intent.putExtra("drinklogcrud.drinklog.color", IntakeEntry.getColorSafely(intakeEntry));
            intent.putExtra("drinklogcrud.drinklog.title", intakeEntry.getTitle());
            // Fallback intake time used when the entry has none.
            intent.putExtra("drinklogcrud.drinklog.intaketime", IntakeEntry.getIntakeTimeSafely(intakeEntry, -5364666000000L));
            intent.putExtra("drinklogcrud.drinklog.frompartnerconnection", intakeEntry.getFromPartnerConnection());
            // The two partner-connection fields are written by ConverterHelper after the plain
            // extras, which all use the drinklogcrud.drinklog key prefix.
            ConverterHelper.putPartnerResult(intent, intakeEntry.getPartnerConnectionResult());
            ConverterHelper.putBrateVelExtras(intent, intakeEntry.getPartnerConnectionSendState());
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Types 4 and 9 ignore cancellation, type 21 releases its SyncManager, and every other
        // type handles it as an AchievementChecker.
        switch (this.type) {
            case 4:
            case 9:
                break;
            case 21:
                ((SyncManager) this.target).release();
                return;
            default: {
                AchievementChecker checker = (AchievementChecker) this.target;
                // The checker is stopped before the error is shown; clearing activity afterwards
                // means a second cancellation on the same checker stops it again but shows no
                // second error.
                checker.stop();
                AchievementCheckerActivity activity = checker.activity;
                if (activity != null) {
                    activity.showDatabaseError(databaseError.toException());
                    checker.activity = null;
                }
                return;
            }
        }
    }

    /**
     * Type 4 replaces the pregnancy and refreshes the page; type 9 upserts the weight under the
     * snapshot key. Other types ignore the event. (A changed child: the shrunk build's one-argument
     * f, which the first renaming took for onChildRemoved.)
     */
    @Override
    public void onChildChanged(DataSnapshot dataSnap, String previousChildName) {
        // Only type 4 acts: the snapshot replaces the fragment's pregnancy field, and then
        // getCurrentPageFragment is called with its return value discarded.
        switch (this.type) {
            case 4: {
                PregnancyEntity pregnancy = RealtimeEntityReader.readPregnancy(dataSnap);
                DiaryDayFragment diaryDayFragment = (DiaryDayFragment) this.target;
                diaryDayFragment.pregnancy = pregnancy;
                diaryDayFragment.getCurrentPageFragment();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onWeatherSyncDone(boolean syncSucceeded, boolean needsFollowUp, WeatherData weatherData, Object startId) {
        // startId must be a boxed Integer, the service start id that stopSelf(int) matches against
        // the latest start of the service.
        WeatherForecastOfTodayService weatherForecastOfTodayService = (WeatherForecastOfTodayService) this.target;
        AnalyticsHelper analyticsHelper = AnalyticsHelper.initInstance(weatherForecastOfTodayService.getApplicationContext());
        // Exactly one of the two analytics events is logged per sync, with no bundle.
        if (syncSucceeded) {
            analyticsHelper.logEvent((Bundle) null, "weather_sync_background_success");
        } else {
            analyticsHelper.logEvent((Bundle) null, "weather_sync_background_fail");
        }
        // The retry is scheduled on needsFollowUp alone, so it can be scheduled after a successful
        // sync as well as after a failed one.
        if (needsFollowUp) {
            com.bumptech.glide.HydroCoachUtils.scheduleWeatherRetry(weatherForecastOfTodayService.getApplicationContext());
        }
        weatherForecastOfTodayService.stopSelf(((Integer) startId).intValue());
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnap, String str) {
        // No type does anything here; type 4 only breaks out of the switch.
        switch (this.type) {
            case 4:
                break;
            default:
                return;
        }
    }

    /**
     * Snapshot callback dispatched on type; target must match the type. (Each child as it arrives,
     * the initial ones included: the shrunk build's s, which the first renaming took for
     * onChildChanged.)
     */
    @Override
    public void onChildAdded(DataSnapshot dataSnap, String previousChildName) {
        // Type 4 reads the pregnancy; on the first snapshot (pregnancyLoaded false) it cancels any
        // pending timeout timer, sets the flag and calls loadNursing, and on any later snapshot it
        // calls getCurrentPageFragment instead.
        switch (this.type) {
            case 4: {
                PregnancyEntity pregnancy = RealtimeEntityReader.readPregnancy(dataSnap);
                DiaryDayFragment diaryDayFragment = (DiaryDayFragment) this.target;
                diaryDayFragment.pregnancy = pregnancy;
                // Setting the flag before loadNursing makes the timer cancellation and nursing
                // load happen once per fragment, however many children arrive.
                if (!diaryDayFragment.pregnancyLoaded) {
                    Timer timeoutTimer = diaryDayFragment.timeoutTimer;
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    diaryDayFragment.pregnancyLoaded = true;
                    diaryDayFragment.loadNursing();
                } else {
                    diaryDayFragment.getCurrentPageFragment();
                }
                return;
            }
            case 21: {
                // Type 21 skips children that deserialize to null, have a null amount or have an
                // empty key; a kept entry gets its database key as its id via withId.
                IntakeEntry intakeEntry = (IntakeEntry) dataSnap.getValue(IntakeEntry.class);
                if (intakeEntry != null && intakeEntry.getAmount() != null) {
                    DatabaseReference ref = dataSnap.getRef();
                    if (!TextUtils.isEmpty(ref.getKey())) {
                        SyncManager syncManager = (SyncManager) this.target;
                        // The finished flag picks the list: entries added before the manager
                        // finishes go to drinks, and entries added after it go to entries.
                        if (syncManager.finished) {
                            syncManager.syncState.entries.add(intakeEntry.withId(ref.getKey()));
                        } else {
                            syncManager.syncState.drinks.add(intakeEntry.withId(ref.getKey()));
                        }
                    }
                }
                return;
            }
            default:
                ((AchievementChecker) this.target).values.put(dataSnap.getRef().getKey(), (Long) dataSnap.getValue(Long.class));
                return;
        }
    }

    /**
     * Same removal as o for type 9; other types ignore the event. (A removed child: the shrunk
     * build's u, which the first renaming took for onChildAdded.)
     */
    @Override
    public void onChildRemoved(DataSnapshot dataSnap) {
        // No type reacts to removal; type 4 only breaks out of the switch.
        switch (this.type) {
            case 4:
                break;
            default:
                return;
        }
    }

    /**
     * Uses the given target as it is; the caller is responsible for matching its class to the
     * type.
     */
    public ComponentAdapter(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    public ComponentAdapter(int i) {
        this.type = i;
        // Type 28 builds an asynchronous Handler on the main looper, and every other type gets a
        // fresh empty Intent.
        switch (i) {
            case 28: {
                Looper mainLooper = Looper.getMainLooper();
                Handler handler;
                // From API 28 Handler.createAsync is public; on older versions the three-argument
                // constructor is reached through reflection, with true as its async flag.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = Handler.createAsync(mainLooper);
                } else {
                    try {
                        handler = (Handler) Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE}).newInstance(new Object[]{mainLooper, null, Boolean.TRUE});
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException e2) {
                        Throwable cause = e2.getCause();
                        if (cause instanceof RuntimeException) {
                            throw ((RuntimeException) cause);
                        }
                        if (cause instanceof Error) {
                            throw ((Error) cause);
                        }
                        throw new RuntimeException(cause);
                    }
                }
                this.target = handler;
                return;
            }
            default:
                this.target = new Intent();
                return;
        }
    }

}
