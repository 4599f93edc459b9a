/*
 * Describes one saved device entry as JavaFX properties: an address, a call count, an image file
 * name, a product name and an open flag. The address must parse as a URL. Equality compares all
 * five values, which NetworkConfig uses to detect edits against its saved copy.
 */
package hmi.apps.deviceBrowser.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DeviceInfo {
    private final StringProperty address = new SimpleStringProperty();
    private final StringProperty productName = new SimpleStringProperty();
    private final StringProperty imageFileName = new SimpleStringProperty();
    private final IntegerProperty calls = new SimpleIntegerProperty();
    private final BooleanProperty open = new SimpleBooleanProperty(false);

    /**
     * setAddress runs first, so a malformed address throws before any other value is set.
     */
    public DeviceInfo( String address, int calls, String imageFileName, String productName) {
        setAddress(address);
        this.calls.set(calls);
        this.imageFileName.set(imageFileName);
        productNameProperty().set(productName);
    }
    /**
     * Leaves the string properties null, calls at 0 and open false until they are set.
     */
    public DeviceInfo( ) {
    }

    @Override
    public boolean equals(Object compare) {
        if (!(compare instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo comareDevice = (DeviceInfo) compare;
        return this.address.getValue().equals(comareDevice.address.getValue()) &&
                this.calls.getValue().equals(comareDevice.calls.getValue()) &&
                this.imageFileName.getValue().equals(comareDevice.imageFileName.getValue()) &&
                this.open.getValue().equals(comareDevice.open.getValue()) &&
                this.productName.getValue().equals(comareDevice.productName.getValue())
                ;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + Objects.hashCode(this.address.get());
        return hash;
    }

    public String getAddress() {
        return address.get();
    }
    public URL getURL() {
        try {
            return new URL(getAddress());
        } catch (MalformedURLException ex) {
            throw new RuntimeException(ex);
        }
    }
    public final void setAddress( String address) {
        try {
            new URL(address);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        this.address.set(address);
    }


    public final StringProperty productNameProperty() {
        return productName;
    }

    public final StringProperty imageFileNameProperty() {
        return imageFileName;
    }

    public final IntegerProperty callsProperty() {
        return calls;
    }
    public BooleanProperty openProperty() {
        return open;
    }

}
