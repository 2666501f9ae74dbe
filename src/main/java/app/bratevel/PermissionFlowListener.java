package app.bratevel;

/**
 * Told about a partner's permission request flow (PartnerConnector.startRequestPermissionUiFlow,
 * initializeWithUIResolution); the connector reads the settings fragment back from the
 * listener (reminder2.Dispatcher2 kind 6).
 */
public interface PermissionFlowListener {
}
