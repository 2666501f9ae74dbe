package app.bratevel;

/**
 * Told the drinks of a day that a partner connector read (PartnerConnector.requestDrinksOfDay);
 * the partner sync's SyncCompleteListener receives them as onTransactionsLoaded.
 */
public interface DrinksCallback {
}
