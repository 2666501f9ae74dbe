/*
 * Callback told which partner connector finished initializing and whether it succeeded.
 */
package app.bratevel;

public interface SyncInitListener {


    public abstract void onInitFinished(PartnerConnector partnerConnector, boolean successful);
}
