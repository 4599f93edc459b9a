package hmi.brandlabeling.base;

import java.util.Locale;
import java.util.Set;

/**
 * Interface to provide/map defaults.
 *
 */
public interface Constants {

  /**
   * Returns the value to which the specified key is mapped, or
   * <code>null</code> if this map contains no mapping for the key.
   *
   * @param key the key whose associated value is to be returned
   * @return the value to which the specified key is mapped, or
   * <code>null</code> if this map contains no mapping for the key
   */
  Object get(String key);

  /**
   * Returns the value to which the specified key is mapped, or
   * <code>null</code> if this map contains no mapping for the key. Based on
   * a given Locale-definition. Use this Method, if a key is language
   * dependent.
   *
   * @param key the key whose associated value is to be returned
   * @return the value to which the specified key is mapped, or
   * <code>null</code> if this map contains no mapping for the key
   */
  Object get(String key, Locale locale);

  /**
   * Adds the specified value to the map, associated with the specified key.
   *
   * @param key   key with which the specified value is to be associated
   * @param value value to be associated with the specified key
   * @return the previous value associated with <code>key</code>, or
   * <code>null</code> if there was no mapping for <code>key</code>.
   * (A <code>null</code> return can also indicate that the map
   * previously associated <code>null</code> with <code>key</code>.)
   */
  Object put(String key, Object value);

  /**
   * Returns a Set view of the keys contained in this map.
   *
   * @return a Set view of the keys contained in this map
   */
  Set<String> keySet();

}
