/*
 * Holds the names shared by MOPS messaging: namespace URIs and prefixes, schema resource paths, a
 * logger name, and the element and attribute names used when building MOPS and NETCONF-style
 * messages.
 */
package hmi.network.mops;

/**
 * Class {@code MopsConstants} defines namespaces and attribute and element
 * names used in MOPS messages.
 */
public final class MopsConstants {

  /**
   * The private constructor stops instantiation, since the class only carries static values.
   */
  private MopsConstants() {
  }

  /**
   * These two prefixes have no access modifier, so only this package sees them, and because they
   * are not final, code there can reassign them.
   */
  static String NETCONF_PREFIX = "netconf";
  static String MOPS_PREFIX = "mops";

  public static final String LOGGER_NAME = "MibTable.MOPS";
  public static final String MOPS_SCHEMA = "/xsd/mops.xsd";
  /**
   * MopsAuthenticatorUtils passes this path to every validate call it makes for login and
   * password-change messages.
   */
  public static final String MOPS_AUTH_SCHEMA = "/xsd/mopsAuth.xsd";

  public static final String MOPS_NS = "urn:x-mops:1.0";
  public static final String NETCONF_NS = "urn:ietf:params:xml:ns:netconf:base:1.0";

  public static final String EL_EXTENDED_ERROR_HANDLING = "extendedErrorHandling";
  public static final String EL_MIB_DATA = "MIBData";
  public static final String EL_MIB = "MIB";
  public static final String EL_NODE = "Node";
  public static final String EL_EDITCONFIG = "edit-config";
  public static final String EL_MIB_OPERATION = "mibOperation";
  public static final String EL_GETCONFIG = "get-config";
  public static final String EL_RUNNINGCONFIG = "running-config";
  public static final String EL_SOURCE = "source";

  public static final String EL_SET = "Set";
  public static final String EL_ENTRY = "Entry";
  public static final String EL_ATTRIBUTE = "Attribute";
  public static final String EL_GET = "Get";

  public static final String EL_OK = "ok";
  public static final String EL_MIB_RESPONSE = "mibResponse";

  public static final String EL_RPC = "rpc";
  public static final String EL_RPCREPLY = "rpc-reply";

  public static final String EL_INDEX = "Index";
  public static final String EL_PARAMETER = "parameter";

  public static final String ATTR_MESSAGEID = "message-id";
  public static final String ATTR_PATH = "path";
  public static final String ATTR_RPN = "rpn";
  public static final String ATTR_NAME = "name";
  public static final String ATTR_ERROR = "error";
  public static final String ATTR_ERROR_NO_SUCH_NAME = "noSuchName";
  public static final String ATTR_ERROR_NO_SUCH_INSTANCE = "noSuchInstance";
}
