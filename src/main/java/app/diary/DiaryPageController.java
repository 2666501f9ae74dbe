package app.diary;

import java.util.ArrayList;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;

/**
 * Controller for one diary page, reached through DiaryPage.getController.
 */
public interface DiaryPageController {
	void setLocked(boolean locked);

	void refresh();

	DiaryPage getPage();

	void showMessage(final String message,final boolean forEdit);

	void addDrink(IntakeEntry selectedDrink);

	void editDrink(IntakeEntry selectedDrink);

	void setDrinks(ArrayList drinks);

	void undo();

	void reset();

	void loadMore();

	void prepareDrinks();

	void clearSelection();

	void clearDrinks();

	void removeDrink(IntakeEntry drink);

	void replaceDrink(IntakeEntry drink, IntakeEntry drink2);

	/**
	 * The three flags are always set together in one call.
	 */
	void setState(final boolean empty,final boolean localOnly,final boolean locked);

	boolean isEmpty();

	void notifyChanged();

	void finish();
}
