/*
 * Handles the birth date picked in the profile settings and does nothing unless it differs from
 * originalTime. On a change it finishes the host and records the birth year as an analytics user
 * property. It also marks the fragment's current daily target static and writes it under its day
 * key. A fresh target is then computed from the new age and the fragment's weight, lifestyle,
 * water, pregnancy and nursing values. That target replaces fragment.target and is saved through
 * ProfileStore, and the year and midnight millis go to the profile prefs.
 */
package app.prefs;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import app.analytics.AnalyticsEvents;
import app.target.DailyTargetCalculator;
import dates.DateKeys;
import app.reminder.AnalyticsLogger;
import app.handlers.ProfileStore;
import app.util3.AppHelper;
import app.util4.CommonUtils;

import org.joda.time.DateTime;

public final class BirthDateListener implements DatePickerDialog.OnDateSetListener{
	public final ProfilePrefFragment fragment;
	public final long originalTime;

	public BirthDateListener(ProfilePrefFragment fragment, long originalTime){
		this.fragment=fragment;
		this.originalTime=originalTime;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth){
		ProfilePrefFragment fragment=this.fragment;
		// DatePicker months are zero-based and Joda months start at 1, so picking 5 March 1990
		// gives monthOfYear 2, which becomes month 3. Cutting to the start of the day makes the
		// millis comparable with originalTime and with the brthD value written below.
		DateTime birthDate=new DateTime().withYear(year).withMonthOfYear(monthOfYear+1).withDayOfMonth(dayOfMonth).withTimeAtStartOfDay();

		if(birthDate.getMillis()!=originalTime){
			fragment.host.finishHost();

			FirebaseAnalytics.getInstance(fragment.getActivity()).setUserProperty(AnalyticsEvents.BIRTH_YEAR, CommonUtils.sanitizeParamValue(birthDate.getYear()));

			DailySummary target=fragment.target;

			// A target that is not yet static is flagged static and rewritten under trgt and its
			// own day key before any recalculation.
			if(target!=null && !target.getWeightAndAgeIsStatic()){
				target.setWeightAndAgeIsStatic(Boolean.TRUE);

				DateTime dateTime = new DateTime(target.getDay());

				com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("trgt").child(DateKeys.dayKey(dateTime)).setValue(target);
			}

			// The calculator gets the new age, and its own target has both static flags cleared so
			// the recalculated target is not frozen.
			DailyTargetCalculator calculator=new DailyTargetCalculator(fragment.userContext, target, AnalyticsLogger.getInstance().getUnitType(), UserProfile.getAgeSafely(birthDate), fragment.weight, fragment.lifestyle, fragment.water, fragment.pregnancy, fragment.nursing);

			calculator.age = UserProfile.getAgeSafely(birthDate);

			Boolean notStatic=Boolean.FALSE;
			DailySummary calculatorTarget=(DailySummary)calculator.target;
			calculatorTarget.setWeightAndAgeIsStatic(notStatic);
			calculatorTarget.setSumAmountIsStatic(notStatic);

			DailySummary newTarget=fragment.target=calculator.calculate();

			// ProfileStore receives both the new target and the previous one, which may be null.
			ProfileStore.save(fragment.userContext, newTarget, target);

			AppHelper.profilePrefsRef().child("brthY").setValue(birthDate.getYear());
			AppHelper.profilePrefsRef().child("brthD").setValue(birthDate.getMillis());
		}
	}
}
