package hmi.brandlabeling.hirschmann;

import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.brandlabeling.base.AbstractConstants;

/**
 * The neutral company defaults of the device browser and the applet launcher, installed by
 * {@link AbstractCompanyDefaults#initFromSystemProperty()} unless the system property
 * <code>product.default.class</code> names another class.
 */
public class DefaultConstants extends AbstractConstants {

  public DefaultConstants() {
    // tokens replaced in the texts of the bundles
    put(AbstractCompanyDefaults.TOKEN_DEVICE_BROWSER, "Device Browser");
    put(AbstractCompanyDefaults.TOKEN_ACA, "ACA");
    put(AbstractCompanyDefaults.TOKEN_AUTOCONFIG_ADAPTER, "Auto Configuration Adapter");
    put(AbstractCompanyDefaults.TOKEN_HIDISCOVERY, "Discovery");
    put(AbstractCompanyDefaults.TOKEN_COMPANY, "Example Company");
    put(AbstractCompanyDefaults.TOKEN_FHR, "Fast Host Replace");
    put(AbstractCompanyDefaults.TOKEN_VRRP, "VRRP");

    // The global and the main stage title are separate keys and may differ.
    put(AbstractCompanyDefaults.DEVICE_BROWSER_GLOBAL_TITLE, "Device Browser");
    put(AbstractCompanyDefaults.DEVICE_BROWSER_MAIN_STAGE_TITLE, "Device Browser");
    put(AbstractCompanyDefaults.DEVICE_BROWSER_GLOBAL_CSS_PATH, "/hmi/apps/deviceBrowser/view/DeviceBrowser.css");
    put(AbstractCompanyDefaults.GLOBAL_DEFAULT_ADMIN_NAME, "admin");
    // The name carries no extension; the extension is the next entry.
    put(AbstractCompanyDefaults.DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_NAME, "/icon/application/deviceBrowser");
    put(AbstractCompanyDefaults.DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_EXT, ".png");
    put(AbstractCompanyDefaults.DEVICE_BROWSER_DEVICE_ICON_PATH, "/icon/devices/");
    // The EULA key takes a language suffix, one entry per language: _EN and _DE.
    put(AbstractCompanyDefaults.DEVICE_BROWSER_EULA_FILE_NAME + "_EN", "/hmi/apps/deviceBrowser/license/license_en.html");
    put(AbstractCompanyDefaults.DEVICE_BROWSER_EULA_FILE_NAME + "_DE", "/hmi/apps/deviceBrowser/license/license_de.html");
    // Same text as TOKEN_COMPANY, but a key of its own that is set separately.
    put(AbstractCompanyDefaults.DEVICE_BROWSER_COMPANY, "Example Company");
    put(AbstractCompanyDefaults.DEVICE_BROWSER_MGMT_SW_JARFILE_BASENAME, "ManagementSoftware");
    // software versions: "P5-" or "E3-" firmware changes the password over MOPS; "P4-", "L2E-", "L3P-"...
    // and E3 version 3.3 over the web form
    put(AbstractCompanyDefaults.DEVICE_BROWSER_PV_E3_REG_EXP, "^(P5|E3)-.*");
    // Matches E3-3.3.x and E3-03.3.x; the dots are escaped so they match only a literal dot.
    put(AbstractCompanyDefaults.DEVICE_BROWSER_E3_V33_REG_EXP, "^E3-0?3\\.3\\..*");
    // Matches P4-, L2E-, L2P-, L3E- and L3P-.
    put(AbstractCompanyDefaults.DEVICE_BROWSER_PIV_REG_EXP, "^(P4|L[23][EP])-.*");
    put(AbstractCompanyDefaults.DEVICE_BROWSER_GLOBAL_PROPERTY_FILE_NAME, "deviceBrowser.properties");
    // Given without a leading dot, unlike the icon extension ".png".
    put(AbstractCompanyDefaults.DEVICE_BROWSER_CONFIG_FILE_EXTENSION, "xml");
    put(AbstractCompanyDefaults.DEVICE_BROWSER_ABOUT_FILE_PATH, "/hmi/apps/deviceBrowser/about.html");
    put(AbstractCompanyDefaults.DEVICE_BROWSER_APPLET_LAUNCHER_CLASS, "hmi.appletLauncher.AppletLauncherMain");

    // These are Boolean objects, not the strings "true" and "false".
    put(AbstractCompanyDefaults.DEVICE_BROWSER_FPC_SUPPORT, Boolean.TRUE);
    put(AbstractCompanyDefaults.DEVICE_BROWSER_IP_V6_SUPPORT, Boolean.TRUE);
    put(AbstractCompanyDefaults.DEVICE_BROWSER_DISPLAY_SAMPLE_MENU_ITEM, Boolean.TRUE);
    put(AbstractCompanyDefaults.DEVICE_BROWSER_DISPLAY_IHIVISION_MENU_ITEM, Boolean.FALSE);

    // The value is a resolver instance, not a class name.
    put(AbstractCompanyDefaults.DEVICE_BROWSER_GLOBAL_IMAGE_RESOLVER, new HirschmannImageResolver());
    // An array, so further OEM names can be listed beside GECKO.
    put(AbstractCompanyDefaults.DEVICE_BROWSER_GECKO_OEM_NAMES, new String[]{"GECKO"});
    // no raw applet signature is built in: an applet is accepted by the organisation of its signer
    put(AbstractCompanyDefaults.DEVICE_BROWSER_GLOBAL_APPLET_SIGNATURE, new Object[0]);
    // The signer organisations accepted in place of a raw signature.
    put(AbstractCompanyDefaults.DEVICE_BROWSER_APPLET_CERT_SUBJECTS, new String[]{"Example Company"});
  }
}
