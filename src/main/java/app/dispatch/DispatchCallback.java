/*
 * Continues a DrinkLogCrud's partner initialisation each time a connector reports back. The crud
 * is the target, and the payload is passed unchanged to initNextPartner as a Long. A failed or
 * null connector is not stored, but the chain still moves on to the next partner.
 */
package app.dispatch;

import app.bratevel.PartnerConnector;
import app.bratevel.SyncInitListener;
import app.widget.intent.DrinkLogCrud;

/**
 * Init listener of the drink-log pipeline's partner connections (kind 8): a connection that
 * initialized is kept in the crud's map under its partner id, then the next partner is
 * initialized (and after the last one the day is read or the pipeline thread starts).
 */
public final class DispatchCallback implements SyncInitListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchCallback(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onInitFinished(PartnerConnector partnerConnector, boolean successful) {
        DrinkLogCrud crud = (DrinkLogCrud) this.target;
        // A run released in the meantime (no map any more) is not continued.
        if (crud.isNotReady() || crud.partnerConnections == null) {
            return;
        }
        if (successful && partnerConnector != null) {
            // Keyed by the connector's unique id, so a later connector with the same id replaces
            // the earlier one in the map.
            crud.partnerConnections.put(partnerConnector.getInfo().getUniqueId(), partnerConnector);
        }
        crud.initNextPartner((Long) this.payload);
    }
}
