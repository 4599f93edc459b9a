/*
 * Wraps the defaults map so a stored ActiveValue is computed at lookup time; locale-specific
 * lookups are not supported.
 */
package hmi.brandlabeling.base;

import java.util.HashMap;
import java.util.Locale;

public abstract class AbstractConstants extends HashMap<String, Object> implements Constants {

  public interface ActiveValue {
    Object createValue();
  }

  @Override
  public Object get(String token) {
    Object value = super.get(token);

    // createValue runs on every get, so an ActiveValue can return a different object on each
    // lookup.
    if (value instanceof ActiveValue) {
      value = ((ActiveValue) value).createValue();
    }

    return value;
  }

  @Override
  public Object get(String token, Locale locale) {
    throw new UnsupportedOperationException();
  }
}
