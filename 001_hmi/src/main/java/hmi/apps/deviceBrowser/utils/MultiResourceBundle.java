/*
 * Merges two resource bundles: for a key in both, the first bundle's value wins, and the key set
 * is the union of both.
 */
package hmi.apps.deviceBrowser.utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Looks a key up in the OEM bundle first, then in the base bundle.
 */
public class MultiResourceBundle extends ResourceBundle {

   private final ResourceBundle oemBundle;
   private final ResourceBundle baseBundle;

   public MultiResourceBundle(final ResourceBundle oemBundle, final ResourceBundle baseBundle) {
      this.oemBundle = oemBundle;
      this.baseBundle = baseBundle;
   }

   @Override
   protected Object handleGetObject(final String key) {
      if (oemBundle.containsKey(key)) {
         return oemBundle.getObject(key);
      }
      // Null for a key in neither bundle lets getObject try the parent chain, then throw
      // MissingResourceException.
      return baseBundle.containsKey(key) ? baseBundle.getObject(key) : null;
   }

   @Override
   public Enumeration<String> getKeys() {
      // The set lists a key found in both bundles once.
      final Set<String> keys = new HashSet<>(oemBundle.keySet());
      keys.addAll(baseBundle.keySet());
      return Collections.enumeration(keys);
   }
}
