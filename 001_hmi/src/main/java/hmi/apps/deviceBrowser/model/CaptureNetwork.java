/*
 * Groups capture devices into one selectable network entry. Devices come in through either
 * constructor or addCaptureDevice, are read back as a fresh array, and toString gives the entry's
 * label.
 */
package hmi.apps.deviceBrowser.model;

import hmi.network.hidiscovery.v2.CaptureDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CaptureNetwork {

    private final List<CaptureDevice> captureDevices = new ArrayList<>();

    public CaptureNetwork() {
    }

    public CaptureNetwork(CaptureDevice captureDevice) {
        addCaptureDevice(captureDevice);
    }

    public void addCaptureDevice(CaptureDevice captureDevice) {
        captureDevices.add(captureDevice);
    }

    public CaptureDevice[] getCaptureDevices() {
        return captureDevices.toArray(new CaptureDevice[captureDevices.size()]);
    }

    public boolean isEmpty() {
        return captureDevices.isEmpty();
    }

    /**
     * True when the collection is empty or every network in it holds no devices; it stops at the
     * first network that has one.
     */
    public static boolean isEmpty(Collection<CaptureNetwork> networks) {
        for(CaptureNetwork n:networks) {
            if(!n.isEmpty()) return false;
        }
        return true;
    }

    public int size() {
        return captureDevices.size();
    }

    /**
     * An empty network gives an empty string, two or more devices give a fixed key string, and one
     * device gives that device's own text.
     */
    public String toString() {
        if(captureDevices.isEmpty()) return "";
        if(captureDevices.size()>1) return "scanPane.network.option.all";
        return captureDevices.get(0).toString();
    }
}
