/*
 * Keeps the editable list of saved device entries, loads and stores it as XML through JAXB,
 * imports a numbered properties format, and tells registered listeners about some changes.
 * deviceList is the working list. deviceListOrg is a copy taken after each XML load or store, and
 * isModified compares the two entry by entry. Callers can use checkConfigType to choose between
 * loadNetworkConfig and importPropertyConfig, and init fills the lists from a sample URL instead
 * of a file.
 */
package hmi.apps.deviceBrowser.model;

import hmi.apps.deviceBrowser.NetworkConfigListener;
import hmi.apps.deviceBrowser.config.Config;
import hmi.apps.deviceBrowser.config.ObjectFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class NetworkConfig {
    private static final String JAXB_GEN_PATH = "hmi.apps.deviceBrowser.config";
    private static final String APPLICATION_LAB_URL = "http://applicationlab.example/HRDS.hvw";
    /**
     * Baseline copies made after each XML parse or store; they are new objects, so edits to the
     * working entries do not reach them.
     */
    private final List<DeviceInfo> deviceListOrg = new ArrayList<>();
    private final List<DeviceInfo> deviceList = new ArrayList<>();
    private final List<NetworkConfigListener> listener = new ArrayList<>();

    private static final String PROPERTYTOKEN_DEVICE = "device";

    public static enum ConfigType {
        XML,
        PROPERTY
    }

    /**
     * Unmarshals a Config, replaces both lists, sorts the working list by calls and then copies it
     * into the baseline, so a fresh load reports no modification. A calls value that is not an
     * integer throws NumberFormatException after the lists have already been cleared.
     */
    private void parseInput(InputStream inputStream) throws JAXBException, NumberFormatException {
        Unmarshaller o = JAXBContext.newInstance(JAXB_GEN_PATH).createUnmarshaller();
        // external entities and DTDs are not resolved
        XMLInputFactory xif = XMLInputFactory.newFactory();
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader reader;
        try {
            reader = xif.createXMLStreamReader(inputStream);
        } catch (XMLStreamException xmlEx) {
            throw new JAXBException(xmlEx);
        }
        Config config = (Config)o.unmarshal(reader);
        getDeviceList().clear();
        deviceListOrg.clear();
        Config.Devices devices = config.getDevices();
        for(Config.Devices.Entry entry:devices.getEntry()) {
            DeviceInfo device = new DeviceInfo(entry.getAddress(), Integer.parseInt(entry.getCalls()), entry.getIcon(), entry.getName());
            getDeviceList().add(device);
        }
        sortDevices();
        for(DeviceInfo dev:deviceList) {
            DeviceInfo clone = new DeviceInfo(dev.getAddress(), dev.callsProperty().intValue(),dev.imageFileNameProperty().get(),dev.productNameProperty().get());
            deviceListOrg.add(clone);
        }
    }

    public List<DeviceInfo> getDeviceList() {
        return deviceList;
    }

    /**
     * Writes the working list as formatted XML to path, overwriting the file, then resets the
     * baseline so isModified turns false. JAXB errors become a RuntimeException, and the lock on
     * the file channel is held until the stream closes.
     */
    public void storeNetworkConfig( String path) throws IOException {
        try (FileOutputStream os = new FileOutputStream(new File(path))) {
            ObjectFactory factory = new ObjectFactory();
            Config config = factory.createConfig();
            Config.Devices devices = factory.createConfigDevices();
            config.setDevices(devices);

            os.getChannel().lock();
            for (DeviceInfo a : getDeviceList()) {
                Config.Devices.Entry entry = factory.createConfigDevicesEntry();
                entry.setAddress(a.getAddress());
                entry.setCalls(Integer.toString(a.callsProperty().get()));
                entry.setIcon(a.imageFileNameProperty().get());
                entry.setName(a.productNameProperty().get());
                devices.getEntry().add(entry);
            }
            Marshaller marshaller = JAXBContext.newInstance(JAXB_GEN_PATH).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(config, os);
            deviceListOrg.clear();
            for (DeviceInfo dev : deviceList) {
                DeviceInfo clone = new DeviceInfo(dev.getAddress(), dev.callsProperty().intValue(), dev.imageFileNameProperty().get(), dev.productNameProperty().get());
                deviceListOrg.add(clone);
            }
        } catch (JAXBException jaxbEx) {
            throw new RuntimeException(jaxbEx);
        }
    }
    public void addListener(NetworkConfigListener l) {
        listener.add(l);
    }
    public void removeListener(NetworkConfigListener l) {
        listener.remove(l);
    }

    public void loadNetworkConfig(String path) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(path)) {
            parseInput(inputStream);
        } catch (JAXBException jaxbEx) {
            throw new RuntimeException(jaxbEx);
        }
    }

    /**
     * Looks only at the first line: text starting with "<?xml" means XML and anything else means
     * PROPERTY. An empty file throws a RuntimeException.
     */
    public ConfigType checkConfigType(String path) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(path)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            if ((line = br.readLine()) != null) {
                return line.startsWith("<?xml") ? ConfigType.XML : ConfigType.PROPERTY;
            }
        }
        throw new RuntimeException("Cannot read file: "+path);
    }
    /**
     * Reads device.1.address, device.1.calls, device.1.icon and device.1.productName, then
     * device.2 and so on, stopping at the first index with no address. A gap such as a missing
     * device.3 therefore ends the import after device.2. The baseline is left unchanged and no
     * listener is notified, so isModified compares against the last XML load or store. A missing
     * calls value makes Integer.parseInt throw.
     */
    public void importPropertyConfig(String path) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(path)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            getDeviceList().clear();
            for (int i = 1; ; i++) {
                String address = properties.getProperty(PROPERTYTOKEN_DEVICE+"."+i+".address");
                if (address==null) {
                    break;
                }
                DeviceInfo device = new DeviceInfo(address, Integer.parseInt(properties.getProperty(PROPERTYTOKEN_DEVICE + "." + i + ".calls")), properties.getProperty(PROPERTYTOKEN_DEVICE+"."+i+".icon"), properties.getProperty(PROPERTYTOKEN_DEVICE + "." + i + ".productName"));
                getDeviceList().add(device);
            }
        }
    }

    /**
     * Removal uses DeviceInfo.equals, so all five values must match; listeners are notified even
     * when nothing was removed.
     */
    public boolean removeDevice(DeviceInfo d) {
        boolean removed = deviceList.remove(d);
        notification();
        return removed;
    }

    /**
     * If an entry with the same address exists, only its product name and image are updated, its
     * calls are kept, and no listener is notified. Otherwise the new entry is appended and
     * listeners are told.
     */
    public void addDevice(DeviceInfo d) {
        for (DeviceInfo devInfo : deviceList) {
            if (devInfo.getAddress().equals(d.getAddress())) {
                devInfo.productNameProperty().set(d.productNameProperty().get());
                devInfo.imageFileNameProperty().set(d.imageFileNameProperty().get());
                return;
            }
        }
        deviceList.add(d);
        notification();
   }
    /**
     * Order matters: the same entries in a different order count as modified, for example after
     * sortDevices reorders the list.
     */
    public boolean isModified() {
        if (deviceList.size() != deviceListOrg.size()) {
            return true;
        }
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceInfo d = deviceList.get(i);
            DeviceInfo dOrg = deviceListOrg.get(i);
            if (!d.equals(dOrg)) {
                return true;
            }
        }
        return false;
    }
    public void notification() {
        for(NetworkConfigListener l:listener) {
            l.configChanged();
        }
    }

    public void sortDevices() {
        // Sorts by calls, highest first, so calls 2, 9, 5 become 9, 5, 2; listeners are not
        // notified.
        Collections.sort(getDeviceList(), (o1, o2) -> o2.callsProperty().get() - o1.callsProperty().get());
    }

    /**
     * Replaces both lists with the sample list read from the URL that the system property
     * deviceBrowser.sampleListURL names, by default the fixed one.
     */
    public void init() throws MalformedURLException, IOException, JAXBException {
        URL applLabURL = new URL(System.getProperty("deviceBrowser.sampleListURL", APPLICATION_LAB_URL));
        try(InputStream inputStream = applLabURL.openStream()) {
            parseInput(inputStream);
        }
    }
}
