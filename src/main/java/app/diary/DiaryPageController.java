package app.diary;

import java.util.ArrayList;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;

/**
 * Controller for one diary page, reached through DiaryPage.getController. The day's three inner
 * pages implement it: DiaryDayGoalFragment (page 0), DiaryDayPieFragment (page 1) and
 * DiaryDayDrinkLogsFragment (page 2).
 */
public interface DiaryPageController {
	void setLocked(boolean locked);

	void refresh();

	DiaryPage getPage();

	void showMessage(final String message,final boolean forEdit);

	void addDrink(IntakeEntry selectedDrink);

	void editDrink(IntakeEntry selectedDrink);

	void setDrinks(ArrayList drinks);

	/**
	 * The toolbar action of the page; DiaryDayFragment.togglePage calls it after the switch.
	 */
	default void onPageToggled() {
	}

	void reset();

	/**
	 * The day page is left (DiaryDayFragment.deactivate).
	 */
	void deactivate();

	void prepareDrinks();

	void clearSelection();

	void clearDrinks();

	void removeDrink(IntakeEntry drink);

	void replaceDrink(IntakeEntry drink, IntakeEntry drink2);

	/**
	 * The three flags are always set together in one call.
	 */
	void setState(final boolean empty,final boolean localOnly,final boolean locked);

	/**
	 * True while the page shows its weather dialog (MainActivity keeps the auto-weather request).
	 */
	default boolean isWeatherOpen() {
		return false;
	}

	/**
	 * Takes back the day's last drink on the pie page (DiaryDayFragment.removeLast); false when the
	 * page has nothing to take back.
	 */
	default boolean removeLastDrink() {
		return false;
	}

	void notifyChanged();

	/**
	 * The inner pager settled on this page (DiaryDayFragment.onScrollIdle).
	 */
	void requestActiveWeather();
}
