/*
 * Reports a day's drink read: onDrinksLoaded passes the list and onDrinksRequestFailed the
 * exception, each with the sync's DrinksCallback.
 */
package app.bratevel;

import java.util.ArrayList;

/**
 * Stands between a connector's read of a day's drinks and the sync's DrinksCallback: stamps the
 * read entries and hands them on (app.bridge.TaggedDelegate with a PartnerConnector).
 */
public interface DrinksCallbackHandler {

    void onDrinksLoaded(ArrayList drinks, DrinksCallback drinksCallback);

    void onDrinksRequestFailed(Exception exception, DrinksCallback drinksCallback);
}
