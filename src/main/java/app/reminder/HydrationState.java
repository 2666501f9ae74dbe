/*
 * Holds one user's hydration data in memory. This covers the account, the UserData record with its
 * profile, reminder and flags, and two maps of drink entries and intake entries keyed by id.
 * Intake updates go through intakeLock and trigger recalculateTotals, so totalAmount and
 * totalFallbackAmount follow the intake map. Entry updates use entryLock instead. getSortedEntries
 * and getGoalResult combine the maps with the profile's unit type and reminder settings to rank
 * entries and evaluate the goal.
 */
package app.reminder;

import com.google.firebase.auth.FirebaseUser;

import app.model.ReminderMode;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import goal.GoalCalculator;
import units.UnitType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Hydration Data Variables */
public final class HydrationState
{
    public FirebaseUser config = null;
    public UserData data = null;
    public DailySummary intakes = null;
    public WaterEntry goal = null;
    public LifestyleEntity extra = null;
    public WeatherData reminderState = null;
    public PregnancyEntity notificationState = null;
    public NursingEntity profileState = null;
    /**
     * Sum of all intake amounts with their factor applied, rebuilt by recalculateTotals whenever
     * intakeMap changes through this class.
     */
    public long totalAmount = 0;
    /**
     * The same sum taken from the plain amounts, without the factor.
     */
    public long totalFallbackAmount = 0;
    public Integer limit = null;
    public GoalCalculator goalResult = null;
    /**
     * Separate locks let entry and intake updates run independently; readers such as getEntry take
     * no lock.
     */
    public final Object intakeLock = new Object();
    public final Object entryLock = new Object();
    public HashMap intakeMap = new HashMap();
    public HashMap entryMap = new HashMap();


    public void putEntry(DrinkEntry entry)
    {
        synchronized (entryLock)
        {
            // The map is a public field that may have been set to null, so it is recreated before
            // the put.
            if (entryMap == null)
                entryMap = new HashMap();
            entryMap.put(entry.getId(), entry);
        }
    }


    public void putIntake(IntakeEntry intake)
    {
        synchronized (intakeLock)
        {
            // Null intakes are ignored here, unlike addIntake, which dereferences its argument
            // directly.
            if (intake != null)
            {
                if (intakeMap == null)
                    intakeMap = new HashMap();
                intakeMap.put(intake.getId(), intake);
                // Totals are recomputed while the lock is still held, so no other intake update
                // can interleave.
                recalculateTotals();
            }
        }
    }


    public DrinkEntry getEntry(String id)
    {
        // Returns null both for an unknown id and when the map itself is null.
        return entryMap != null ? (DrinkEntry)entryMap.get(id) : null;
    }


    /** Sorted Entries Collection, cut down to at most count entries */
    public ArrayList getSortedEntries(int count)
    {
        ArrayList list = new ArrayList(entryMap.values());
        // The comparator gets a default cup size id only when the reminder type is SMART;
        // otherwise it gets null.
        String cupSizeId = ReminderSettings.getReminderTypeSafely(getReminder()) == ReminderMode.SMART ? ReminderSettings.getDefaultCupSizeIdOrNull(getReminder()) : null;
        UnitType unitType = getUnitType();
        // Lists of zero or one entry are returned unsorted and uncut.
        if (list.size() > 1)
        {
            Collections.sort(list, new ImportanceComparator(unitType, cupSizeId));
            // After sorting, entries are dropped from the end until count remain; for example,
            // five entries with count 3 keep the first three in comparator order.
            while (list.size() > count)
                list.remove(list.size() - 1);
        }
        return list;
    }


    public long getSumAmount()
    {
        // intakes and the profile may both be null; DailySummary.getSumAmountSafely receives them
        // as they are.
        return DailySummary.getSumAmountSafely(intakes, getProfile());
    }


    public Flags getFlags()
    {
        return data == null ? null : data.getFlags();
    }


    public GoalCalculator getGoalResult()
    {
        if (goalResult == null)
            goalResult = new GoalCalculator();
        // One GoalCalculator is created lazily and reused. It is returned only when calculate
        // reports true for the current data, entries, summary sum and totalAmount; otherwise the
        // result is null.
        return goalResult.calculate(data, entryMap, getSumAmount(), totalAmount) ? goalResult : null;
    }


    public DayRecord getNotification()
    {
        return data == null ? null : data.getNotification();
    }


    public UserProfile getProfile()
    {
        return data == null ? null : data.getProfile();
    }


    public ReminderSettings getReminder()
    {
        return data == null ? null : data.getReminder();
    }


    public UnitType getUnitType()
    {
        // A null profile, which also results from missing data, is passed to getUnitTypeSafely
        // rather than dereferenced here.
        return UserProfile.getUnitTypeSafely(getProfile());
    }


    public void addIntake(IntakeEntry intake)
    {
        synchronized (intakeLock)
        {
            if (intakeMap == null)
                intakeMap = new HashMap();
            intakeMap.put(intake.getId(), intake);
            recalculateTotals();
        }
    }


    /** Recomputes both intake totals from the intake map. */
    public void recalculateTotals()
    {
        // Takes no lock itself; every caller in this class holds intakeLock when calling it.
        if (intakeMap == null)
            intakeMap = new HashMap();
        UnitType unitType;
        // An empty map sets both totals to zero without looking up the unit type.
        if (intakeMap.size() <= 0)
        {
            totalAmount = 0;
            totalFallbackAmount = 0;
        }
        else
        {
            unitType = getUnitType();
            Iterator iterator = intakeMap.entrySet().iterator();
            long amount = 0;
            long fallback = 0;
            while (iterator.hasNext())
            {
                final Map.Entry entry = (Map.Entry)iterator.next();
                if (entry != null)
                {
                    // Each intake adds its factored amount to one sum and its plain amount to the
                    // other, with 0 as the fallback. For example, plain amounts of 250 and 300
                    // give a plain total of 550.
                    amount += IntakeEntry.getAmountWithFactorOrFallback((IntakeEntry)entry.getValue(), unitType, 0);
                    fallback += IntakeEntry.getAmountOrFallback((IntakeEntry)entry.getValue(), unitType, 0);
                }
            }
            // Both totals are replaced once after the full pass, never updated incrementally.
            totalAmount = amount;
            totalFallbackAmount = fallback;
        }
    }


    public void removeIntake(String id)
    {
        synchronized (intakeLock)
        {
            if (intakeMap != null)
            {
                // Totals are recomputed only when an entry was actually removed; an unknown id
                // leaves them untouched.
                if (intakeMap.remove(id) != null)
                    recalculateTotals();
            }
        }
    }
}
