package app.diary;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.google.firebase.database.DataSnapshot;
import reminder2.ReminderWindow;

/**
 * A day page in the diary pager. DiaryFragment calls refreshView on selection, deactivate on
 * neighbours, onScrollIdle after a settle, and setItems when results arrive.
 */
public interface DiaryPage {
	void prepare();

	void refreshView();

	void deactivate();

	void handleEvent(final DataSnapshot dataSnapshot);

	void onScrollIdle();

	boolean canEdit();

	void removeLast();

	boolean hasEntries();

	void scrollTo(int index, boolean smoothScroll);

	boolean hasData();

	DiaryFragment getPresenter();

	int getPageIndex();

	/**
	 * Saved under diary.vertical.page.pos and read back in onCreateView, with 1 as the default.
	 */
	int getScrollPosition();

	WaterEntry getEntry();

	DailySummary getDrinkSummary();

	NursingEntity getNursing();

	long getTime();

	ReminderWindow getDay();

	boolean isDirty();

	DiaryPageController getController();

	UserProfile getProfile();

	void setItems(ArrayList items);

	void setUser(WeatherData userData);

	WeatherData getWeather();

	HashMap getPendingItems();

	void updateProfile(boolean force, WeatherData userData);

	PregnancyEntity getPregnancy();

	LifestyleEntity getLifestyle();

	void setLoading(boolean loading);

	boolean hasTag(String tag);

	void togglePage();

	void setNote(String note);

	/** Every part of the page's day has been read (SwitchRunnable 0 shows the empty drink list only then). */
	default boolean isLoaded() {
		return hasData();
	}

	/** The page takes edits of its drink list: its target and drinks have been read. */
	default boolean isReady() {
		return canEdit();
	}
}
