package hmi.brandlabeling.common;

import java.net.URL;

/**
 * Picks the icon file name shown for a device, by its tool's jar, its OS family or its OEM product.
 */
public interface ImageResolver {

  /**
   * Each constant is a product whose icon getOemProductImageFileName picks.
   */
  enum OemProduct {
    BAT, GECKO, OWL, OWL_M12, GARRETTCOM, HISCOM_DIN_RAIL, HISCOM_IS30, HISCOM_19_INCH
  }

  String getImageFileName(URL jarURL, String title, String launchClass);

  String getOemProductImageFileName(OemProduct product);

  /**
   * Picks the icon by the OS family of the device.
   */
  String getHiosImageFileName(String familyId, String familyName);
}
