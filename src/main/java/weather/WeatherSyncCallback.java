/*
 * Reacts to AnalyticsLogger events for a WeatherSync. Start and stop events run the same check. It
 * ends the session without a result unless a user is present, the state is loaded and pro features
 * are on. It then copies state into the owner and requests a forecast for a stored automatic
 * location that has coordinates.
 */
package weather;

import com.google.firebase.auth.FirebaseUser;
import app.diary.ItemActionListener;
import app.reminder.AnalyticsLogger;
import app.reminder.Listener;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;
import com.google.firebase.database.DataSnapshot;
import reminder2.ReminderWindows;

/**
 * Collects the user data needed for the weather sync and requests the forecast for the user's location.
 */
public final class WeatherSyncCallback implements Listener {

	public final WeatherSync owner;

	public WeatherSyncCallback(WeatherSync object) {
		this.owner 		= object;
	}

	@Override 
	public final void onStart2() {
		// Start events reuse the stop logic, so the check runs whichever event comes first.
		this.onStop2();
	}

	@Override
	public final void handleEvent(DataSnapshot object) {}

	@Override
	public final void onUpdate(FirebaseUser entity) {}

	@Override
	public final void onRemove(FirebaseUser entity) {}

	@Override
	public final void onStop2() {
		
		boolean isReady 	=(AnalyticsLogger.hasUser() && AnalyticsLogger.isLoaded() && AnalyticsLogger.isLoaded() && AnalyticsLogger.hasUser());

		if (!isReady) {
			WeatherSync.finish(this.owner, false, false);
			return;
		}

		// Without pro features the sync ends before any state is copied.
		this.owner.hasProFeatures 	= UserData.getHasProFeatures(AnalyticsLogger.getState().data);
		if (!this.owner.hasProFeatures) {
			WeatherSync.finish(this.owner, false, false);
			return;
		}

		this.owner.location = AnalyticsLogger.getState().reminderState;
		this.owner.entity 	= AnalyticsLogger.getState().intakes;
		// settings holds today's window, taken from the reminder settings.
		this.owner.settings 		= ReminderWindows.findTodayWindow( AnalyticsLogger.getState().getReminder());
		this.owner.forecastData 	= AnalyticsLogger.getState().getProfile();
		this.owner.subscription = AnalyticsLogger.getState().getReminder();
		this.owner.callback		= AnalyticsLogger.getState().extra;
		this.owner.loader		= AnalyticsLogger.getState().notificationState;
		this.owner.handler 		= AnalyticsLogger.getState().profileState;
		this.owner.waterEntry	= AnalyticsLogger.getState().goal;
		
		// Without coordinates, or with automatic mode off, finish reports no result. Otherwise the
		// forecast request goes to an ItemActionListener with code 19.
		if (this.owner.location != null && this.owner.location.hasLocation()) {
			
			
			boolean isDisabled	=!WeatherData.getIsAutoSafely(this.owner.location);
			
			if (isDisabled) {
				WeatherSync.finish(this.owner, false, false);
				return;
			}
			
			OpenWeatherUtils.getForecastAsync(this.owner.location.getLatitude(),
											  this.owner.location.getLongitude(),
											  new ItemActionListener(this, 19));
		}
		else {
			WeatherSync.finish(this.owner, false, false);
		}
	}
	
}
