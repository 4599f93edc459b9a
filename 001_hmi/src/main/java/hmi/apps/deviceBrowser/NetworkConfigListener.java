package hmi.apps.deviceBrowser;

/**
 * Informed when the device list of a NetworkConfig changes.
 */
public interface NetworkConfigListener {
    /**
     * Carries no details of the change; the listener reads the list itself.
     */
    void configChanged();
}
