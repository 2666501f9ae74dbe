/*
 * Holds one weather-sync session. start registers a WeatherSyncCallback with AnalyticsLogger under
 * a fresh push key, and the callback fills the data fields from the loaded state. finish then
 * reports the outcome to the WeatherResultListener, may schedule the next sync and resets the
 * session. A second start while running throws.
 */
package weather;

import android.content.Context;

import app.reminder.AnalyticsLogger;
import com.bumptech.glide.HydroCoachUtils;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import reminder2.ReminderWindow;
import app.account.AccountInfo;

import java.lang.ref.WeakReference;

/**
 * This class represents a sync action for the weather data.
 */
public final class WeatherSync {

	/**
	 * Holds the application context weakly, so the session does not keep an Activity alive.
	 */
	public WeakReference			contextRef 	= null;
	public boolean 				running 	= false;
	/**
	 * Registration key for the callback; reset unregisters it but keeps the value.
	 */
	public String 					key 		= null;

	public Object 					payload 	= null;
	public WeatherResultListener 	listener 	= null;

	/**
	 * location gates the forecast and rescheduling, while fallbackLocation is what finish passes
	 * to the listener on success.
	 */
	public WeatherData 			location	= null;
	public WeatherData 			fallbackLocation = null;
	public DailySummary 	entity 		= null;
	public ReminderWindow 			settings 	= null;
	public UserProfile 	forecastData= null;
	public ReminderSettings   	subscription= null;
	public LifestyleEntity 		callback 	= null;
	public PregnancyEntity 		loader 	= null;
	public NursingEntity 		handler 	= null;
	public WaterEntry 		waterEntry 	= null;

	public boolean 				locationSync 	= false;
	public boolean 				hasProFeatures 	= false;

	public WeatherSync() {
		super();

		this.contextRef 	= null;
		this.running		= false;
		this.key 			= null;
		this.payload	 	= null;
		this.listener 		= null;

		this.location 		= null;
		this.fallbackLocation = null;
		this.entity 		= null;
		this.settings 		= null;
		this.forecastData 	= null;
		this.subscription 	= null;
		this.callback 		= null;
		this.loader 		= null;
		this.handler		= null;
		this.waterEntry 	= null;

		this.locationSync 	= false;
		this.hasProFeatures	= false;
	}

	/**
	 * This is called, when the synchronization is complete.
	 */
	public static void finish(WeatherSync session, boolean result, boolean hasNewData) {
		if (session.listener != null) {
			// On failure the listener gets null for the location, whatever fallbackLocation holds.
			session.listener.onWeatherSyncDone(result, hasNewData, result ? session.fallbackLocation : null, session.payload);
		}

		// Rescheduling needs pro features, a context reference, reminder settings and an automatic
		// location with coordinates. It does not depend on result.
		if (session.hasProFeatures && session.contextRef != null && session.subscription != null && session.location != null && session.location.hasLocation() && WeatherData.getIsAutoSafely(session.location)) {
			HydroCoachUtils.scheduleWeatherSync(((Context) session.contextRef.get()), session.subscription);
		}
		// reset runs last, so running is still true while the listener is notified.
		session.reset();
	}

	/**
	 * Used to reset the start data of the session.
	 */
	public final void reset() {
		// Precondition: start has run, since contextRef is cleared without a null check. payload
		// and key keep their values.
		this.running		= false;

		this.listener		= null;

		AnalyticsLogger.unregister(this.key);
		this.contextRef.clear();

		this.location 		= null;
		this.fallbackLocation = null;
		this.entity 		= null;
		this.settings 		= null;
		this.forecastData 	= null;
		this.subscription 	= null;
		this.callback 		= null;
		this.loader 		= null;
		this.handler 		= null;
		this.waterEntry 	= null;

		this.locationSync 	= false;
		this.hasProFeatures = false;
	}


	public final void start(Context context, Object payload, WeatherResultListener listener) {

		if (this.running) {
			throw new RuntimeException("started same weather sync twice");
		}

		// The application context is used, so the weak reference never points at an Activity.
		this.contextRef 	= new WeakReference(context.getApplicationContext());
		this.payload	 		= payload;
		this.listener 			= listener;

		this.running 			= true;

		// Each run gets a new database push key, so each registration has its own key.
		this.key 				= AccountInfo.getRootRef().push().getKey();
		AnalyticsLogger.register(this.key, new WeatherSyncCallback(this));
	}


}
