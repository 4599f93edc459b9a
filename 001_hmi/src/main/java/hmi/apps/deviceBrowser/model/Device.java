/*
 * Holds one discovered network device as JavaFX properties so views can bind to its values.
 * createDevice is the entry point: it takes a HiDiscoveryDevice, turns its address bytes into text
 * and its prefix length into a mask string, calls toDisplayString on its version, description and
 * system name, and passes everything to the private constructor, which wraps each value in a
 * property. The device keeps the HiDiscoveryService it was found through. The property setters
 * write into the same objects the getters return, so bound views see the changes.
 */
package hmi.apps.deviceBrowser.model;

import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.types.MacAddress;
import hmi.network.base.utils.InetAddressUtils;
import hmi.network.hidiscovery.v2.HiDiscoveryDevice;
import hmi.network.hidiscovery.v2.HiDiscoveryService;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class Device {
    /**
     * Service the device was discovered through, returned unchanged by getService; being final, it
     * is never replaced.
     */
    private final HiDiscoveryService service;
    private final SimpleIntegerProperty id;
    private final SimpleStringProperty  macAddress;
    private final SimpleStringProperty  ipv6Address;

    private final SimpleStringProperty ipAddress;
    private final SimpleStringProperty subnet;
    private final SimpleStringProperty  gatewayAddress;
    private final SimpleStringProperty  productName;
    private final SimpleStringProperty sysName;
    private final SimpleStringProperty  softwareVersion;
    /**
     * Kept as the raw OctetString rather than a property, so it is not observable and setUuid
     * replaces it outright.
     */
    private OctetString uuid;
    /**
     * Taken from the discovery reply's read-write mode flag; toString labels it Writeable.
     */
    private final SimpleBooleanProperty discMode;
    private final SimpleBooleanProperty blink;
    private final SimpleBooleanProperty fpc;
    private final SimpleIntegerProperty intfType;
    /**
     * Not filled from discovery data; it starts false and changes only through setDuplicate.
     */
    private SimpleBooleanProperty isDuplicate = new SimpleBooleanProperty();
    private Device( HiDiscoveryService service, int id, MacAddress macAddress, String ipv6Adress, String ipAddress, String subnet,
                    String gatewayAddress, String softwareVersion, String productName, boolean discMode,
                    boolean blink, OctetString uuid,Integer32 intfType,String sysName,Boolean fpc ) {
        this.service = service;
        this.id = new SimpleIntegerProperty(id);
        // The MAC is stored only as formatted text; setMacAddress later replaces that text as
        // given, without reformatting.
        this.macAddress = new SimpleStringProperty(macAddress.toFormattedString());
        this.ipv6Address = new SimpleStringProperty(ipv6Adress);
        this.productName = new SimpleStringProperty(productName);
        this.ipAddress = new SimpleStringProperty(ipAddress);
        this.subnet = new SimpleStringProperty(subnet);
        this.gatewayAddress = new SimpleStringProperty(gatewayAddress);
        this.softwareVersion = new SimpleStringProperty(softwareVersion);
        this.uuid = uuid;
        this.discMode = new SimpleBooleanProperty(discMode);
        this.blink = new SimpleBooleanProperty(blink);
        // Reads the Integer32's value once; later changes go through setIntfType.
        this.intfType = new SimpleIntegerProperty(intfType.getValue());
        this.sysName= new SimpleStringProperty(sysName);
        // A null FPC flag is stored as false, so the boolean property always holds a value.
        this.fpc = new SimpleBooleanProperty(fpc==null?false:fpc);
    }

    public String toString() {
        // Each appended value is the property object itself rather than its plain value, so the
        // text carries each property's own toString form.
        return new StringBuffer().append("MacAddress: ").append(getMacAddress()).
                append(", IpAddress: ").append(getIpAddress()).
                append(", Subnet: ").append(getSubnet()).
                append(", Gateway: ").append(getGatewayAddress()).
                append(", Writeable: ").append(discMode).
                append(", ProductName: ").append(productName).
                append(", IntfType: ").append(intfType).toString();

    }

    public HiDiscoveryService getService() {
        return service;
    }

    public SimpleIntegerProperty getIntfType() {
        return intfType;
    }

    public void setIntfType(Integer intfType) {
        this.intfType.set(intfType);
    }

    public SimpleIntegerProperty getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id.set(id);
    }
    public SimpleStringProperty getMacAddress() {
        return macAddress;
    }
    public SimpleStringProperty getIPv6Address() {
        return ipv6Address;
    }
    public void setMacAddress(String macAddress) {
        this.macAddress.set(macAddress);
    }
    public SimpleStringProperty getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress.set(ipAddress);
    }

    public SimpleStringProperty getSubnet() {
        return subnet;
    }

    public void setSubnet(String subnet) {
        this.subnet.set(subnet);
    }

    public SimpleStringProperty getGatewayAddress() {
        return gatewayAddress;
    }

    public void setGatewayAddress(String gatewayAddress) {
        this.gatewayAddress.set(gatewayAddress);
    }

    public SimpleStringProperty getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName.set(productName);
    }

    public SimpleStringProperty getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName.set(sysName);
    }
    public SimpleStringProperty getSoftwareVersion() {
        return softwareVersion;
    }
    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion.set(softwareVersion);
    }
    public OctetString getUuid() {
        return uuid;
    }

    public void setUuid(OctetString uuid) {
        this.uuid =uuid ;
    }
    public void setDiscMode(boolean discMode) {
        this.discMode.set(discMode);
    }
    public BooleanProperty discModeProperty() {
        return discMode;
    }
    public void setBlink(boolean blink) {
        this.blink.set(blink);
    }
    public SimpleBooleanProperty blinkProperty() {
        return blink;
    }
    public SimpleBooleanProperty fpcProperty() {
        return fpc;
    }
    public boolean isFPC() {
        return fpc.get();
    }
    public void setFpc(boolean fpc) {
        this.fpc.set(fpc);
    }
    public boolean isDuplicate() {
        return isDuplicate.get();
    }
    public void setDuplicate(boolean isDuplicate) {
        this.isDuplicate.set(isDuplicate);
    }
    /**
     * Builds a Device from a discovery reply and stores no as the id. If any address byte string
     * has a length other than 4 or 16, the conversion throws UnknownHostException and no Device is
     * made.
     */
    public static Device createDevice(HiDiscoveryService service, int no, HiDiscoveryDevice device) throws UnknownHostException {
        // A missing IPv6 link-local address is shown as "-". The IPv4 and gateway addresses are
        // always converted, and the prefix length is narrowed to int before InetAddressUtils turns
        // it into a mask address.
        Device d = new Device(service, no,
                device.getMacAddress(),device.getIpv6LinkLocalAddress()!=null?convertToString(device.getIpv6LinkLocalAddress()):"-",
                convertToString( device.getIpAddress()),
                InetAddressUtils.getNetmaskFromSuffix((int) device.getIpAddressPrefixLength().longValue()).getHostAddress(),
                convertToString(device.getGwIpAddress()),device.getSoftwareVersion().toDisplayString(),
                device.getDescription().toDisplayString(), device.isRwMode(),
                device.isBlinking(),device.getUuid(),device.getIntfType(),device.getSysName().toDisplayString(),device.isFPC() );
        return d;
    }

    private static String convertToString(OctetString address) throws UnknownHostException {
        return InetAddress.getByAddress(address.getBytes()).getHostAddress() ;
    }
}
