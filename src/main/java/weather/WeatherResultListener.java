package weather;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;

/**
 * Is called, when the weather sync has ended.
 */
public interface WeatherResultListener {
	
	/**
	 * @param result if true, the sync yielded weather data.
	 * @param location the location of that weather data, only passed when result is true.
	 * @param extra the object that was passed when the sync was started.
	 */
	void onWeatherSyncDone(boolean result,
						   boolean hasNewData,
						   WeatherData location,
						   Object extra);
	
}
