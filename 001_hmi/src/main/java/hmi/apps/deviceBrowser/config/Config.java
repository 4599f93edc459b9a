/*
 * Maps the saved device list to XML through JAXB with field access, so each element name is the
 * field name and propOrder fixes the order in which elements are written. A config holds one
 * Devices, which holds the entry list; each Entry carries text values only.
 */
package hmi.apps.deviceBrowser.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The saved device list: &lt;config&gt;&lt;devices&gt;&lt;entry&gt; with address, calls, icon and name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"devices"})
@XmlRootElement(name = "config")
public class Config {

    @XmlElement(required = true)
    protected Config.Devices devices;

    // Returns the field as it stands: null when no devices element was read or set.
    public Config.Devices getDevices() {
        return devices;
    }

    public void setDevices(Config.Devices value) {
        this.devices = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"entry"})
    public static class Devices {

        // With field access JAXB fills this list directly, one Entry per entry element; with no
        // entry elements it stays null until getEntry is called.
        protected List<Config.Devices.Entry> entry;

        // Creates the list lazily, so callers never see null and add entries by changing the
        // returned live list.
        public List<Config.Devices.Entry> getEntry() {
            if (entry == null) {
                entry = new ArrayList<>();
            }
            return entry;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"address", "calls", "icon", "name"})
        public static class Entry {

            @XmlElement(required = true)
            protected String address;
            // The call count is kept as text, as it appears in the XML, so callers parse and
            // format the number themselves.
            @XmlElement(required = true)
            protected String calls;
            // The icon and name are optional elements and stay null when absent.
            protected String icon;
            protected String name;

            public String getAddress() {
                return address;
            }

            public void setAddress(String value) {
                this.address = value;
            }

            public String getCalls() {
                return calls;
            }

            public void setCalls(String value) {
                this.calls = value;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String value) {
                this.icon = value;
            }

            public String getName() {
                return name;
            }

            public void setName(String value) {
                this.name = value;
            }
        }
    }
}
