/*
 * Represents a login result carried as an XML login document: the device type and version, plus
 * either granted access or a denial. Granted access holds a username, a numeric role or a list of
 * string roles, a security level and an optional password-change flag. Instances come from the
 * factory methods or from parseHttpContent, which strips a BODY wrapper, validates the XML against
 * the connectionInfo schema and reads it through DOM. build goes the other way: it creates the
 * document, validates it against the same schema and serializes it. hashCode and accessEquals look
 * only at the access fields, not at the device data.
 */
package hmi.network.http.tunnel;

import hmi.dom.base.ParseException;
import hmi.dom.base.ValidateException;
import hmi.dom.base.XmlDocHelper;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConnectionInfo
{

  private String username;
  private static final String BODY_TAGNAME = "BODY";
  private Integer role;
  private String deviceType;
  private String deviceVersion;
  /**
   * Stays empty unless the varargs factory replaces it or parse fills it from a roles element;
   * build uses it only when role is null.
   */
  private List<String> roles = new ArrayList<String>();
  private SNMP_FRAMEWORK_MIB.SnmpSecurityLevel secLevel;
  /**
   * Only createAccessNotAllowed and a parsed denied element clear this; build then writes a denied
   * element instead of the user data.
   */
  private boolean accessAllowed = true;
  private boolean passwordChange = false;
  /**
   * Creates, validates, parses and serializes the XML; every factory requires it because build and
   * parseHttpContent rely on it.
   */
  private final XmlDocHelper xmlHelper;
  /**
   * The same schema is checked when parsing and before build returns, so both directions accept
   * only schema-valid documents.
   */
  private static final String CONNECTIONINFO_XSD = "/xsd/connectionInfo.xsd";

  private ConnectionInfo(XmlDocHelper xmlHelper)
  {
    this.xmlHelper = xmlHelper;
  }

  /**
   * Username, role, roles and secLevel stay unset, which build tolerates because it skips them
   * when access is denied.
   */
  public static ConnectionInfo createAccessNotAllowed(XmlDocHelper xmlHelper, String deviceType, String deviceVersion)
  {
    ConnectionInfo c = new ConnectionInfo(xmlHelper);
    c.accessAllowed = false;
    c.deviceType = deviceType;
    c.deviceVersion = deviceVersion;
    return c;
  }

  /**
   * Sets a numeric role, so build writes a single role element rather than a roles list.
   */
  public static ConnectionInfo createAccessAllowed(XmlDocHelper xmlHelper,
      String deviceType,
      String deviceVersion,
      String username,
      Integer role,
      SNMP_FRAMEWORK_MIB.SnmpSecurityLevel secLevel,
      boolean passwordChange)
  {
    ConnectionInfo c = new ConnectionInfo(xmlHelper);
    c.deviceType = deviceType;
    c.deviceVersion = deviceVersion;
    c.username = username;
    c.role = role;
    c.secLevel = secLevel;
    c.passwordChange = passwordChange;
    return c;
  }

  /**
   * Leaves role null, so build emits a roles element with one role child per string; with no
   * strings the roles element is empty.
   */
  public static ConnectionInfo createAccessAllowed(XmlDocHelper xmlHelper,
                                                   String deviceType,
                                                   String deviceVersion,
                                                   String username,
                                                   SNMP_FRAMEWORK_MIB.SnmpSecurityLevel secLevel,
                                                   boolean passwordChange,
                                                   String... role)
  {
    ConnectionInfo c = new ConnectionInfo(xmlHelper);
    c.deviceType = deviceType;
    c.deviceVersion = deviceVersion;
    c.username = username;
    c.roles = Arrays.asList(role);
    c.secLevel = secLevel;
    c.passwordChange = passwordChange;
    return c;
  }

  public static ConnectionInfo parseHttpContent(XmlDocHelper xmlHelper, String httpContent) throws IOException,
          ValidateException, ParseException
  {
    // The schema check runs on the extracted text before parsing, so a ValidateException is raised
    // before any field of the new object is set.
    ConnectionInfo c = new ConnectionInfo(xmlHelper);
    String xmlContent = getContentInsideBodyTag(httpContent);
    xmlHelper.validate(xmlContent, CONNECTIONINFO_XSD);
    Document doc = xmlHelper.parseDocument(xmlContent);
    c.parse(doc);
    return c;
  }

  private static String getContentInsideBodyTag(String content)
  {
    // Without <BODY> the whole string is used; otherwise it takes the text between the first
    // <BODY> and the first </BODY>, so "<BODY><login/></BODY>" yields "<login/>". An open tag with
    // no close tag makes the end index -1, and substring then throws.
    int openBodyTagIndex = content.indexOf(getOpenTag(BODY_TAGNAME));
    return (openBodyTagIndex == -1)
           ? content
           : content.substring(content.indexOf(getOpenTag(BODY_TAGNAME)) + getOpenTag(BODY_TAGNAME).length(), content.
            indexOf(getCloseTag(BODY_TAGNAME)));
  }

  private static String getOpenTag(String tagName)
  {
    return "<" + tagName + ">";
  }

  private static String getCloseTag(String tagName)
  {
    return "</" + tagName + ">";
  }

  public String build()
  {
    Document doc = xmlHelper.createDocument();
    Element loginElement = appendElement(doc, doc, "login");
    Element deviceElement = appendElement(doc, loginElement, "device");
    appendElement(doc, deviceElement, "type", "value", deviceType);
    appendElement(doc, deviceElement, "version", "value", deviceVersion);

    Element accessElement;
    // The passwordChange attribute is written only when the flag is true; parse reads its absence
    // as false.
    if (passwordChangeNeeded())
    {
      // Add attribute
      accessElement = appendElement(doc, loginElement, "access", "passwordChange", "true");
    }
    else
    {
      // Without attribute
      accessElement = appendElement(doc, loginElement, "access");
    }

    if (accessAllowed)
    {
      appendElement(doc, accessElement, "username", "value", username);
      // A numeric role takes precedence; the string roles list is written only when role is null.
      if (role != null)
      {
        appendElement(doc, accessElement, "role", "value", role.toString());
      }
      else
      {
        Element roleElement = appendElement(doc, accessElement, "roles");
        for (String r : roles)
        {
          appendElement(doc, roleElement, "role", "value", r);
        }
      }
      // secLevel must be set whenever access is allowed, since its value is read here.
      appendElement(doc, accessElement, "security", "value", secLevel.getValue());
    }
    else
    {
      appendElement(doc, accessElement, "denied");
    }

    try
    {
      // The document is serialized once for validation and again for the result; a schema failure
      // is rethrown unchecked, so build declares no checked exceptions.
      xmlHelper.validate(xmlHelper.transformToString(doc), CONNECTIONINFO_XSD);
    }
    catch (ValidateException e)
    {
      throw new RuntimeException(e);
    }
    return xmlHelper.transformToString(doc);
  }

  // para holds attribute name/value pairs; null values become empty attributes
  private Element appendElement(Document doc, Node parent, String elName, Object... para)
  {
    Element e = doc.createElement(elName);
    parent.appendChild(e);
    // Attributes are read as name/value pairs, so callers pass zero or an even number of
    // arguments; an odd count would index past the array.
    for (int i = 0; i < para.length; i += 2)
    {
      e.setAttribute(para[i].toString(), para[i + 1] == null
                                         ? ""
                                         : para[i + 1].toString());
    }
    return e;
  }

  private void parse(Document doc) throws IOException
  {
    Element loginElement = doc.getDocumentElement();
    // The root is taken as the login element; device is optional, but access must be present,
    // since the denied lookup dereferences it.
    Element deviceElement = (Element) loginElement.getElementsByTagName("device").item(0);
    Element accessElement = (Element) loginElement.getElementsByTagName("access").item(0);
    Element deniedElement = (Element) accessElement.getElementsByTagName("denied").item(0);

    if (deviceElement != null)
    {
      Element typeElement = (Element) deviceElement.getElementsByTagName("type").item(0);
      Element versionElement = (Element) deviceElement.getElementsByTagName("version").item(0);

      deviceType = typeElement.getAttribute("value");
      deviceVersion = versionElement.getAttribute("value");
    }
    if (deniedElement != null)
    {
      accessAllowed = false;
    }
    else
    {
      Element usernameElement = (Element) accessElement.getElementsByTagName("username").item(0);
      Element roleElement = (Element) accessElement.getElementsByTagName("role").item(0);
      Element securityElement = (Element) accessElement.getElementsByTagName("security").item(0);

      // A missing attribute gives an empty string, which parseBoolean reads as false; only "true"
      // in any letter case sets the flag.
      passwordChange = Boolean.parseBoolean(accessElement.getAttribute("passwordChange"));

      username = usernameElement.getAttribute("value");
      // A roles element fills the roles list and leaves role null. Otherwise the single role
      // element must be numeric, and the roles list is left empty.
      Element rolesElement = (Element) accessElement.getElementsByTagName("roles").item(0);
      if (rolesElement != null)
      {
        // getElementsByTagName searches all descendants, so every role below roles is collected in
        // document order.
        NodeList roleList = rolesElement.getElementsByTagName("role");
        for (int i = 0; i < roleList.getLength(); i++)
        {
          roles.add(((Element) roleList.item(i)).getAttribute("value"));
        }
      }
      else
      {
        // Only reached without a roles element; a non-numeric value throws NumberFormatException.
        role = Integer.parseInt(roleElement.getAttribute("value"));
      }
      secLevel = securityElement.getAttribute("value") != null
                 ? SNMP_FRAMEWORK_MIB.SnmpSecurityLevel.fromValue(Integer.parseInt(securityElement.getAttribute("value")))
                 : null;
    }
  }

  /**
   * @return the username
   */
  public String getUsername()
  {
    return username;
  }

  /**
   * @return the role
   */
  public Integer getRole()
  {
    return role;
  }

  public List<String> getRoles()
  {
    return roles;
  }

  /**
   * @return the secLevel
   */
  public SNMP_FRAMEWORK_MIB.SnmpSecurityLevel getSecLevel()
  {
    return secLevel;
  }

  /**
   * @return the accessAllowed
   */
  public boolean isAccessAllowed()
  {
    return accessAllowed;
  }

  public boolean passwordChangeNeeded()
  {
    return passwordChange;
  }

  @Override
  public int hashCode()
  {
    int hash = 7;
    // Combines only username, role and security level, fields that accessEquals compares. For
    // example, with all three null the result is 7*13*13*13 = 15379.
    hash = 13 * hash + (this.username != null
                        ? this.username.hashCode()
                        : 0);
    hash = 13 * hash + (this.role != null
                        ? this.role.hashCode()
                        : 0);
    hash = 13 * hash + (this.secLevel != null
                        ? this.secLevel.hashCode()
                        : 0);
    return hash;
  }

  public boolean accessEquals(Object compareObject)
  {
    if (!(compareObject instanceof ConnectionInfo))
    {
      return false;
    }
    ConnectionInfo compare = (ConnectionInfo) compareObject;
    // Compares only username, role or string roles, and security level. This object's username and
    // security level must be non-null; the role is null for string roles.
    return username.equals(compare.username) && Objects.equals(role, compare.role) && roles.equals(compare.roles)
        && secLevel.equals(compare.secLevel);
  }

  /**
   * @return the deviceType
   */
  public String getDeviceType()
  {
    return deviceType;
  }

  /**
   * @return the deviceVersion
   */
  public String getDeviceVersion()
  {
    return deviceVersion;
  }
}
