package hmi.apps.deviceBrowser.config;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the classes of the device list; JAXBContext finds the package through it.
 */
@XmlRegistry
public class ObjectFactory {

    public Config createConfig() {
        return new Config();
    }

    public Config.Devices createConfigDevices() {
        return new Config.Devices();
    }

    /**
     * One factory method per class of the device list.
     */
    public Config.Devices.Entry createConfigDevicesEntry() {
        return new Config.Devices.Entry();
    }
}
