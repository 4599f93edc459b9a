/*
 * Checks AbstractCompanyDefaults as initialized from a system property: without it, the default
 * constants replace $ tokens and supply booleans and a resolver object. With it naming
 * OtherConstants, that class's values are used, a token without a value throws
 * MissingResourceException, and an unknown class name fails initialization.
 */
package hmi.brandlabeling.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hmi.brandlabeling.common.ImageResolver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CompanyDefaultsTest {

  /**
   * A public static class, so the defaults can create it from the name held in the property.
   */
  public static class OtherConstants extends AbstractConstants {
    public OtherConstants() {
      put(AbstractCompanyDefaults.TOKEN_COMPANY, "Other");
    }
  }

  @AfterEach
  void clearProperty() {
    System.clearProperty(AbstractCompanyDefaults.PRODUCT_DEFAULTS);
  }

  @Test
  void defaultsAreReadAfterTheInstallStep() {
    AbstractCompanyDefaults.initFromSystemProperty();

    assertEquals("SSH - Device Browser of Example Company",
            AbstractCompanyDefaults.replaceTokens("SSH - $DEVICE_BROWSER of $Company"));
    // True and false both oppose the fallbacks passed, so these values come from the constants.
    assertTrue(AbstractCompanyDefaults.getBoolean("DEVICE_BROWSER_FPC_SUPPORT", false));
    assertFalse(AbstractCompanyDefaults.getBoolean("DEVICE_BROWSER_DISPLAY_IHIVISION_MENU_ITEM", true));
    ImageResolver resolver = AbstractCompanyDefaults.getOEMObject("DEVICE_BROWSER_GLOBAL_IMAGE_RESOLVER");
    assertEquals("hios.png", resolver.getHiosImageFileName("99", "unknown"));
  }

  @Test
  void systemPropertyNamesTheDefaultsClass() {
    System.setProperty(AbstractCompanyDefaults.PRODUCT_DEFAULTS, OtherConstants.class.getName());
    AbstractCompanyDefaults.initFromSystemProperty();
    assertEquals("Other", AbstractCompanyDefaults.getString("$Company"));
    // a token without a value is a missing resource, not a silent "null"
    assertThrows(java.util.MissingResourceException.class, () -> AbstractCompanyDefaults.replaceTokens("$VRRP"));

    System.setProperty(AbstractCompanyDefaults.PRODUCT_DEFAULTS, "no.such.Constants");
    // An unknown class name fails with IllegalStateException, not a silent fallback.
    assertThrows(IllegalStateException.class, AbstractCompanyDefaults::initFromSystemProperty);
  }
}
