/*
 * Keeps named values in a `Properties` table and tells listeners when one is set through
 * `addProperty`, passing the old and new value. The listener support is created on first use and
 * shared by every later event.
 */
package hmi.network.base.agent;

import java.beans.PropertyChangeSupport;
import java.util.Properties;

public class Agent {

  private final Properties properties = new Properties();

  private PropertyChangeSupport support;

  public void addProperties(Properties properties) {
    // Copies every entry but fires no change events, so listeners are not told about properties
    // added in bulk this way.
    this.properties.putAll(properties);
  }

  public void addProperty(String propertyName, Object value) {

    // The old value has to be read before `put` overwrites it. Without a listener nothing happens;
    // `PropertyChangeSupport` also skips the event when the old and new values are equal and not
    // null.
    Object oldValue = getProperty(propertyName);
    // `Properties` is a `Hashtable`, so a null name or value throws `NullPointerException` here
    // and no event is fired.
    properties.put(propertyName, value);
    firePropertyChange(propertyName, oldValue, value);
  }

  public Object getProperty(String propertyName) {
    return properties.get(propertyName);
  }

  public void firePropertyChange(String property, Object oldValue,
      Object newValue) {

    PropertyChangeSupport changes = getPropertyChangeSupport();
    changes.firePropertyChange(property, oldValue, newValue);

  }

  protected PropertyChangeSupport getPropertyChangeSupport() {
    // Created lazily, so an agent that never fires an event never allocates support; subclasses
    // register listeners on the object this returns.
    if (support == null) {
      support = new PropertyChangeSupport(this);
    }
    return support;
  }

}
