package hmi.brandlabeling.base;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Static facade over one installed Constants instance; every getter throws NullPointerException
 * until setCompanyDefault or initFromSystemProperty has run.
 */
public abstract class AbstractCompanyDefaults {

  /**
   * Classname for default constants implementation.
   */
  public static final String PRODUCT_DEFAULTS = "product.default.class";


  /**
   * Token to replace with ACA string.
   */
  public static final String TOKEN_ACA = "$ACA";

  /**
   * Token to replace with string for Auto Configuration Adapter.
   */
  public static final String TOKEN_AUTOCONFIG_ADAPTER = "$AutoConfigurationAdapter";

  /**
   * Token to replace with string for HiDiscovery.
   */
  public static final String TOKEN_HIDISCOVERY = "$HiDiscovery";

  /**
   * Token to replace with company name.
   */
  public static final String TOKEN_COMPANY = "$Company";


  /**
   * Token to replace with Fast Host Replace string.
   */
  public static final String TOKEN_FHR = "$FHR";

  /**
   * Token to replace with VRRP string.
   */
  public static final String TOKEN_VRRP = "$VRRP";


  /**
   * Replaces $DEVICE_BROWSER with appropriate string.
   */
  public static final String TOKEN_DEVICE_BROWSER = "$DEVICE_BROWSER";

  /**
   * List of all predefined Token.
   * <p>
   * <b>This list is used in the replaceTokens method!</b>
   */
  private static final String[] TOKENS
          = new String[]{TOKEN_ACA,
            TOKEN_AUTOCONFIG_ADAPTER,
            TOKEN_HIDISCOVERY,
            TOKEN_COMPANY,
            TOKEN_FHR,
            TOKEN_VRRP,
            TOKEN_DEVICE_BROWSER
          };


  // String constants
  public static final String GLOBAL_TECHNICAL_SUPPORT_PAGE = "GLOBAL_TECHNICAL_SUPPORT_PAGE";

  /**
   * Show and hide of date and logo in the dialog footer.
   */
  public static final String DIALOG_FOOTER_SHOW_DATE_AND_LOGO = "DIALOG_FOOTER_SHOW_DATE_AND_LOGO";

  /**
   * Default password string for generic devices (on unknown devices this password is used).
   * <p>
   * <b>public</b>
   */
  public static final String GLOBAL_DEFAULT_LOGIN_PASSWORD = "GLOBAL_DEFAULT_LOGIN_PASSWORD";

  /**
   * Default admin name string for generic devices (on unknown devices this name is used).
   * <p>
   * <b>public</b>
   */
  public static final String GLOBAL_DEFAULT_ADMIN_NAME = "GLOBAL_DEFAULT_ADMIN_NAME";

  /**
   * Default admin password string for generic devices (on unknown devices this password is used).
   * <p>
   * <b>public</b>
   */
  public static final String GLOBAL_ADMIN_DEFAULT_LOGIN_PASSWORD = "GLOBAL_ADMIN_DEFAULT_LOGIN_PASSWORD";


  /**
   * Each key constant here is simply its own name; the value lives in the installed Constants map.
   */
  public static final String LOGINSCREEN_CENTER_MIDDLE_COLOR = "LOGINSCREEN_CENTER_MIDDLE_COLOR";

  public static final String LOGINSCREEN_CENTER_FRAME_COLOR = "LOGINSCREEN_CENTER_FRAME_COLOR";

  public static final String LOGINSCREEN_BANNER_LEFT_COLOR = "LOGINSCREEN_BANNER_LEFT_COLOR";

  public static final String LOGINSCREEN_BANNER_RIGHT_COLOR = "LOGINSCREEN_BANNER_RIGHT_COLOR";

  public static final String LOGINSCREEN_BANNER_TEXT_COLOR = "LOGINSCREEN_BANNER_TEXT_COLOR";

  public static final String LOGINSCREEN_CENTER_BOTTOM_COLOR = "LOGINSCREEN_CENTER_BOTTOM_COLOR";

  public static final String LOGINSCREEN_CENTER_TOP_COLOR = "LOGINSCREEN_CENTER_TOP_COLOR";

  public static final String LOGINSCREEN_BANNER_LEFT_PADDING = "LOGINSCREEN_BANNER_LEFT_PADDING";

  public static final String LOGINSCREEN_BANNER_RIGHT_PADDING = "LOGINSCREEN_BANNER_RIGHT_PADDING";

  public static final String LOGINSCREEN_BANNER_TOP_PADDING = "LOGINSCREEN_BANNER_TOP_PADDING";

  public static final String LOGINSCREEN_BANNER_BOTTOM_PADDING = "LOGINSCREEN_BANNER_BOTTOM_PADDING";

  public static final String DIALOG_TOP_TITLE_TEXT_COLOR = "DIALOG_TOP_TITLE_TEXT_COLOR";

  public static final String LOGINSCREEN_CENTER_TEXT_COLOR = "LOGINSCREEN_CENTER_TEXT_COLOR";

  public static final String DIALOG_DEVICE_IMAGE_DEVICE_COLOR = "DIALOG_DEVICE_IMAGE_DEVICE_COLOR";

  public static final String GLOBAL_COMPANY_BITMAP = "GLOBAL_COMPANY_BITMAP";
  public static final String DIALOG_FOOTER_COMPANY_BITMAP = "DIALOG_FOOTER_COMPANY_BITMAP";

  public static final String GLOBAL_COMPANY_NAME = "GLOBAL_COMPANY_NAME";
  public static final String GLOBAL_COMPANY_URL = "GLOBAL_COMPANY_URL";

  // dialog core component positions
  public static final String DIALOG_TOP_TITLE_LABEL_BORDERLAYOUT_POS = "DIALOG_TOP_TITLE_LABEL_BORDERLAYOUT_POS";
  public static final String DIALOG_TOP_COMPANY_ICON_BORDERLAYOUT_POS = "DIALOG_TOP_COMPANY_ICON_BORDERLAYOUT_POS";

  public static final String GLOBAL_MIN_PASSWORD_LENGTH = "GLOBAL_MIN_PASSWORD_LENGTH";

  public static final String GLOBAL_MAX_PASSWORD_LENGTH = "GLOBAL_MAX_PASSWORD_LENGTH";

  public static final String DIALOG_TOP_BANNER_LEFT_COLOR = "DIALOG_TOP_BANNER_LEFT_COLOR";

  public static final String DIALOG_TOP_BANNER_RIGHT_COLOR = "DIALOG_TOP_BANNER_RIGHT_COLOR";

  public static final String GLOBAL_SUPPORT_INFO_WITH_CLI = "GLOBAL_SUPPORT_INFO_WITH_CLI";

  /**
   * Comma separated list of languages supported by the about dialog. The user can switch
   * between the provided languages.
   * <p>
   * <b>Example:</b> EN, DE, FR, IT, ES<br>
   * <b>public</b>
   */
  public static final String GLOBAL_SUPPORTED_LANG = "GLOBAL_SUPPORTED_LANG";

  /**
   * Decides wheter the product version is shown at the center of the login-screen or not.
   * <p>
   * <b>Example:</b> true, false<br>
   * <b>public</b>
   */
  public static final String LOGINSCREEN_CENTER_SHOW_PRODUCTVERSION = "LOGINSCREEN_CENTER_SHOW_PRODUCTVERSION";

  /**
   * Constants Object.
   * <p>
   * <b>private</b>
   */
  private static Constants CONSTANTS;



  // company specific defaults
  // global System constants
  public static final String GLOBAL_STYLESHEET = "GLOBAL_STYLESHEET";
  public static final String GLOBAL_ENTERPRISE_OID = "GLOBAL_ENTERPRISE_OID";
  public static final String GLOBAL_ENTERPRISE_MAP = "GLOBAL_ENTERPRISE_MAP";
  public static final String GLOBAL_COMPANY_PLATFORM_NAME_MAPPER = "GLOBAL_COMPANY_PLATFORM_NAME_MAPPER";
  /**
   * RSP : Rack Switch Power.
   * DIALOG_DEVICE_IMAGE_RSP_[SXL] IMAGE Paths for swx.
   */
  public static final String DIALOG_DEVICE_IMAGE_RSP_IMAGE_PATH = "DIALOG_DEVICE_IMAGE_RSP_IMAGE_PATH";

  /**
   * RSPS : Rack Switch Power Small.
   * DIALOG_DEVICE_IMAGE_RSPS_[SXL] IMAGE Paths for swx.
   */
  public static final String DIALOG_DEVICE_IMAGE_RSPS_IMAGE_PATH = "DIALOG_DEVICE_IMAGE_RSPS_IMAGE_PATH";

  /**
   * RSPL 20 : Rack Switch Power Large 20.
   * DIALOG_DEVICE_IMAGE_RSPL_20_[SXL] IMAGE Paths for swx.
   */
  public static final String DIALOG_DEVICE_IMAGE_RSPL_20_IMAGE_PATH = "DIALOG_DEVICE_IMAGE_RSPL_20_IMAGE_PATH";

  /**
   * RSPL 30 : Rack Switch Power Large 30.
   * DIALOG_DEVICE_IMAGE_RSPL_30_[SXL] IMAGE Paths for swx.
   */
  public static final String DIALOG_DEVICE_IMAGE_RSPL_30_IMAGE_PATH = "DIALOG_DEVICE_IMAGE_RSPL_30_IMAGE_PATH";

  /**
   * RSPE : Rack Switch Power Extended.
   * DIALOG_DEVICE_IMAGE_RSPE_[SXL] IMAGE Paths for swx.
   */
  public static final String DIALOG_DEVICE_IMAGE_RSPE_IMAGE_PATH = "DIALOG_DEVICE_IMAGE_RSPE_IMAGE_PATH";

  /**
   * DIALOG_DEVICE_IMAGE_GRS_[SXL] IMAGE Paths for swx.
   */
  public static final String DIALOG_DEVICE_IMAGE_GRS_IMAGE_PATH = "DIALOG_DEVICE_IMAGE_GRS_IMAGE_PATH";

  public static final String GLOBAL_EXT_MIB_VAR_RESSOURCE_PATH = "GLOBAL_EXT_MIB_VAR_RESSOURCE_PATH";

  public static final String GLOBAL_CENTRALIZED_LOGIN_FEATURE = "GLOBAL_CENTRALIZED_LOGIN_FEATURE";

  /****************************** Technology specific Defaults ***********************************/
  // Technology Options
  // Optional: only needed if used
  public static final String DEVICE_BROWSER_MAIN_STAGE_TITLE = "DEVICE_BROWSER_MAIN_STAGE_TITLE",
          DEVICE_BROWSER_GLOBAL_CSS_PATH = "DEVICE_BROWSER_GLOBAL_CSS_PATH";

  // Technology General Defaults
  // mandatory
  public static final String DEVICE_BROWSER_GLOBAL_PROPERTY_FILE_NAME = "DEVICE_BROWSER_GLOBAL_PROPERTY_FILE_NAME",
          DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_NAME = "DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_NAME",
          DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_EXT = "DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_EXT",
          DEVICE_BROWSER_GLOBAL_IMAGE_RESOLVER = "DEVICE_BROWSER_GLOBAL_IMAGE_RESOLVER";

  public static final String DEVICE_BROWSER_GLOBAL_APPLET_SIGNATURE = "DEVICE_BROWSER_GLOBAL_APPLET_SIGNATURE";
  public static final String DEVICE_BROWSER_APPLET_CERT_SUBJECTS = "DEVICE_BROWSER_APPLET_CERT_SUBJECTS";
  public static final String DEVICE_BROWSER_APPLET_LAUNCHER_CLASS = "DEVICE_BROWSER_APPLET_LAUNCHER_CLASS";
  public static final String DEVICE_BROWSER_GLOBAL_TITLE = "DEVICE_BROWSER_GLOBAL_TITLE";
  public static final String DEVICE_BROWSER_DEVICE_ICON_PATH = "DEVICE_BROWSER_DEVICE_ICON_PATH";
  public static final String DEVICE_BROWSER_GLOBAL_JAR_CLASS_PACKAGE_PREFIX = "DEVICE_BROWSER_GLOBAL_JAR_CLASS_PACKAGE_PREFIX";
  public static final String DEVICE_BROWSER_EULA_FILE_NAME = "DEVICE_BROWSER_EULA_FILE_NAME";
  public static final String DEVICE_BROWSER_ABOUT_FILE_PATH = "DEVICE_BROWSER_ABOUT_FILE_PATH";
  public static final String DEVICE_BROWSER_DISPLAY_SAMPLE_MENU_ITEM = "DEVICE_BROWSER_DISPLAY_SAMPLE_MENU_ITEM";
  public static final String DEVICE_BROWSER_DISPLAY_IHIVISION_MENU_ITEM = "DEVICE_BROWSER_DISPLAY_IHIVISION_MENU_ITEM";

  // Company Specific Defaults (optional because UI might not support Company specific information)
  public static final String DEVICE_BROWSER_COMPANY = "DEVICE_BROWSER_COMPANY",
          DEVICE_BROWSER_COMPANY_URL = "DEVICE_BROWSER_COMPANY_URL",
          DEVICE_BROWSER_COMPANY_URL_DESR = "DEVICE_BROWSER_COMPANY_URL_DESR",
          DEVICE_BROWSER_CONFIG_FILE_EXTENSION = "DEVICE_BROWSER_CONFIG_FILE_EXTENSION";

  // Optional. DeviceSoftwareVersionParser is used if there is a need to parse
  // the Device's software version string.
  public static final String DEVICE_BROWSER_DEVICE_SOFTWARE_VERSION_PARSER = "DEVICE_BROWSER_DEVICE_SOFTWARE_VERSION_PARSER";

  // Optional Defaults
  /**
   * Describes if a secure binary configuration export (encryption/decryption done by device) is supported.
   */
  public static final String DEVICE_BROWSER_CONFIG_MIGRATION_SUPPORT = "DEVICE_BROWSER_CONFIG_MIGRATION_SUPPORT";

  // Device Browser specific Images
  // optional: only needed if used
  public static final String DEVICE_BROWSER_IMAGE16_CLI_DEVICE = "DEVICE_BROWSER_IMAGE16_CLI_DEVICE",
          DEVICE_BROWSER_IMAGE32_CLI_DEVICE = "DEVICE_BROWSER_IMAGE32_CLI_DEVICE",
          DEVICE_BROWSER_IMAGE16_CONFIGURE = "DEVICE_BROWSER_IMAGE16_CONFIGURE",
          DEVICE_BROWSER_IMAGE16_DELETE = "DEVICE_BROWSER_IMAGE16_DELETE",
          DEVICE_BROWSER_IMAGE32_DELETE = "DEVICE_BROWSER_IMAGE32_DELETE",
          DEVICE_BROWSER_IMAGE16_MENUIT_LICAGREE = "DEVICE_BROWSER_IMAGE16_MENUIT_LICAGREE",
          DEVICE_BROWSER_IMAGE16_MENUIT_ABOUT = "DEVICE_BROWSER_IMAGE16_MENUIT_ABOUT",
          DEVICE_BROWSER_IMAGE16_OPEN_DEVICE = "DEVICE_BROWSER_IMAGE16_OPEN_DEVICE",
          DEVICE_BROWSER_IMAGE32_OPEN_DEVICE = "DEVICE_BROWSER_IMAGE32_OPEN_DEVICE",
          DEVICE_BROWSER_IMAGE16_SET_PASSWORD = "DEVICE_BROWSER_IMAGE16_SET_PASSWORD",
          DEVICE_BROWSER_IMAGE16_PING_DEVICE = "DEVICE_BROWSER_IMAGE16_PING_DEVICE",
          DEVICE_BROWSER_IMAGE32_PING_DEVICE = "DEVICE_BROWSER_IMAGE32_PING_DEVICE",
          DEVICE_BROWSER_IMAGE32_SCAN_BUTTON = "DEVICE_BROWSER_IMAGE32_SCAN_BUTTON";

  // The following ones are used for Management Software update.
  public static final String DEVICE_BROWSER_MGMT_SW_JARFILE_BASENAME = "DEVICE_BROWSER_MGMT_SW_JARFILE_BASENAME";

  // Required for Applet output preference
  public static final String DEVICE_BROWSER_GECKO_OEM_NAMES = "DEVICE_BROWSER_GECKO_OEM_NAMES";

  // e.g. reg-exp for FPC discovery
  public static final String DEVICE_BROWSER_PV_E3_REG_EXP = "DEVICE_BROWSER_PV_E3_REG_EXP",
          DEVICE_BROWSER_E3_V33_REG_EXP = "DEVICE_BROWSER_E3_V33_REG_EXP",
          DEVICE_BROWSER_PIV_REG_EXP = "DEVICE_BROWSER_PIV_REG_EXP",
          DEVICE_BROWSER_FPC_SUPPORT = "DEVICE_BROWSER_FPC_SUPPORT",
          DEVICE_BROWSER_IP_V6_SUPPORT = "DEVICE_BROWSER_IP_V6_SUPPORT";// Determines if IPv6 support is possible

//----------------------------------------------------------------------------
//                        protected Constructor
//----------------------------------------------------------------------------
  /**
   * Constructor.
   */
  protected AbstractCompanyDefaults() {
  }


//----------------------------------------------------------------------------
//                           static methods
//----------------------------------------------------------------------------
  public static String getCompanyLink() {
    // Returns null when no URL is configured.
    return getString(GLOBAL_COMPANY_URL);
  }

  /**
   * Returns a localized InputStream. The content of this
   * InputStream should in this case be language depending (e.g.
   * about dialog). The Map containing the InputStreams is looked up with the
   * language of the given Locale as key.
   *
   * @param token the unique identifier of the default to retrieve.
   * @return the content as InputStream.
   * @throws ClassCastException     if Object Type doesn't match with default Type.
   */
  public static InputStream getLocalizedContent(String token, Locale l) {
    // The stored value must be a Map keyed by language code, e.g. "de" for Locale.GERMAN. A
    // missing language gives null; a missing token throws NullPointerException.
    return (InputStream) ((Map) getOEMObject(token)).get(l.getLanguage());
  }

  /**
   * Returns the String value the <code>token</code> is mapped to.
   *
   * @param token the unique identifier of the default to retrieve.
   * @return the String value the <code>token</code> is mapped to.
   * @throws ClassCastException       if Object Type doesn't match with default Type.
   */
  public static String getString(String token) throws ClassCastException {
    // Returns null for an absent token; throws ClassCastException when the stored value is not a
    // String.
    return (String) getOEMObject(token);
  }

  /**
   * Returns the String value the <code>token</code> is mapped to for the
   * given <code>locale</code>.
   *
   * @param token  the unique identifier of the default to retrieve.
   * @param locale the desired locale specific String
   * @return the String value the <code>token</code> is mapped to.
   * @throws ClassCastException       if Object Type doesn't match with default Type.
   */
  public static String getString(String token, Locale locale) throws ClassCastException {
    // AbstractConstants throws UnsupportedOperationException here, so this works only with an
    // implementation that overrides the locale lookup.
    return (String) CONSTANTS.get(token, locale);
  }

  /**
   * Replaces a token. Searches for every token, e.g. $VRRP, and
   * replaces it with the String mapped to that token.
   *
   * @param value
   * @return
   */
  public static String replaceTokens(String value) throws MissingResourceException {

    // Tokens are replaced in TOKENS order, so a mapped value containing a later token is expanded
    // too, but one containing an earlier token is not.
    for (String token : TOKENS) {
      if (value.contains(token)) {
        // the replace is a regular expression
        String s = "\\" + token;
        String replaceString = AbstractCompanyDefaults.getString(token);

        // An absent mapping fails with MissingResourceException carrying the input text and the
        // token, instead of leaving the token in place.
        if (replaceString == null) {
          throw new MissingResourceException("", value, token);
        }
        // Mapped values must not contain "$" or "\", since replaceAll reads them in the
        // replacement as group references and escapes.
        value = value.replaceAll(s, replaceString);
      }
    }

    // A null input throws NullPointerException at the contains check.
    return value;
  }


  /**
   * Returns the String value corresponding to the <code>token</code>. If String value is
   * <code>null</code>, then the value corresponding to <code>defaultValue</code> is
   * returned.
   *
   * @param token        the unique identifier of the default.
   * @param defaultValue the default value.
   * @return String value corresponding to the <code>token</code> or if its <code>null</code>, the <code>defaultValue</code>.
   * @throws ClassCastException       if Object Type doesn't match with default Type.
   */
  public static String getString(String token, String defaultValue) throws ClassCastException {
    String value = (String) getOEMObject(token);
    // Only an absent or null mapping falls back to defaultValue; any stored String is returned as
    // it is.
    return value == null ? defaultValue : value;
  }

  /**
   * Returns the Integer value corresponding to the <code>token</code>.
   *
   * @param token the unique identifier of the default to retrieve.
   * @return the Integer value corresponding to the <code>token</code>.
   * @throws ClassCastException       if Object Type doesn't match with default Type.
   */
  public static Integer getInt(String token) throws ClassCastException {
    // Returns null for an absent token, so a caller that unboxes it gets NullPointerException.
    return (Integer) getOEMObject(token);
  }

  /**
   * Returns the Integer value corresponding to the <code>token</code>. If Integer value is
   * <code>null</code>, then the value <code>defaultValue</code> is returned.
   *
   * @param token        the unique identifier of the default to retrieve.
   * @param defaultValue the default value.
   * @return Integer value corresponding to the <code>token</code> or if its <code>null</code>, the <code>defaultValue</code>.
   * @throws ClassCastException       if Object Type doesn't match with default Type.
   */
  public static Integer getInt(String token, int defaultValue) throws ClassCastException {
    Integer value = (Integer) getOEMObject(token);
    // Never returns null: the result is defaultValue or the stored value.
    return value == null ? defaultValue : value.intValue();
  }

  /**
   * Returns the Boolean value corresponding to the <code>token</code>.
   *
   * @param token the unique identifier of the default to retrieve.
   * @return the Boolean value corresponding to the <code>token</code>.
   * @throws ClassCastException       if Object Type doesn't match with default Type.
   */
  public static Boolean getBoolean(String token) throws ClassCastException {
    return (Boolean) getOEMObject(token);
  }

  /**
   * Returns the Boolean value corresponding to the <code>token</code>. If Boolean value is
   * <code>null</code>, then the value corresponding to <code>defaultValue</code> is
   * returned.
   *
   * @param token        the unique identifier of the default to retrieve.
   * @param defaultValue the default value.
   * @return Boolean value corresponding to the <code>token</code> or if its <code>null</code>, the <code>defaultValue</code>.
   * @throws ClassCastException       if Object Type doesn't match with default Type.
   */
  public static Boolean getBoolean(String token, boolean defaultValue) throws ClassCastException {
    Boolean value = (Boolean) getOEMObject(token);
    // Never returns null: the result is defaultValue or the stored value.
    return value == null ? defaultValue : value.booleanValue();
  }

  /**
   * Same as <code>setCompanyDefault</code>.
   *
   * @param constants the representation of default values
   */
  public static void initCompanyDefaults(Constants constants) {
    setCompanyDefault(constants);
  }

  /**
   * Set singleton instance of <code>AbstractCompanyDefaults</code>.
   * Not thread safe.
   *
   * @param constants the representation of default values
   */
  public static void setCompanyDefault(Constants constants) {
    // Replaces the instance for all later lookups. The field is neither volatile nor synchronized,
    // so install it before other threads read defaults.
    CONSTANTS = constants;
  }

  /**
   * Get singleton instance of <code>AbstractCompanyDefaults</code>.
   *
   * @return the representation of default values
   */
  public static Constants getCompanyDefaults() {
    return CONSTANTS;
  }

  /**
   * Returns defaultValue for an absent or null mapping.
   */
  public static Object getOEMObject(String token, Object defaultValue) {
    Object value = getOEMObject(token);
    if (value == null) {
      value = defaultValue;
    }
    return value;
  }

  /**
   * @param token to get the mapped value.
   * @return either the mapped value, or <code>null</code> if no such mapping exists.
   */
  @SuppressWarnings("unchecked")
  public static <T> T getOEMObject(String token) {
    // The cast is unchecked, so a type mismatch surfaces as ClassCastException at the caller's
    // assignment, not here.
    return (T) CONSTANTS.get(token);
  }

  /**
   * Installs the defaults of the class named by the system property <code>PRODUCT_DEFAULTS</code>,
   * else the neutral defaults. Called first by the starts of the device browser and the applet launcher.
   */
  public static void initFromSystemProperty() {
    // Without the system property, the fallback class name below is loaded.
    String className = System.getProperty(PRODUCT_DEFAULTS, "hmi.brandlabeling.hirschmann.DefaultConstants");
    try {
      // The class needs a no-arg constructor. Exceptions thrown by that constructor arrive wrapped
      // as InvocationTargetException and so become IllegalStateException too; a class that does
      // not implement Constants throws an uncaught ClassCastException.
      setCompanyDefault((Constants) Class.forName(className).getDeclaredConstructor().newInstance());
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException("Cannot install company defaults " + className, ex);
    }
  }
}
