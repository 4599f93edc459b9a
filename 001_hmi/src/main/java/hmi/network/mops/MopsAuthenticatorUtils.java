/*
 * Builds and parses the XML messages of a login and password-change exchange, each wrapped in a
 * mops-auth root element. Every build method creates a fresh document through the supplied
 * XmlDocHelper and appends elements with the two addEl helpers. It then serialises the document to
 * a string and checks that string against MOPS_AUTH_SCHEMA before returning it, so a build either
 * yields a checked string or throws an unchecked exception. Every parse method checks the incoming
 * string against the same schema first, then parses it and pulls values out by tag name into the
 * nested immutable classes LoginRequest, LoginResponse and PasswordChangeRequest. Builders and
 * parsers share the tag-name constants, so renaming one changes both directions at once.
 */
package hmi.network.mops;

import hmi.dom.base.ParseException;
import hmi.dom.base.ValidateException;
import hmi.dom.base.XmlDocHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class which helps to build MOPS anthentication protocol interactions
 */
public class MopsAuthenticatorUtils {
  /**
   * Root element of every built message; the parsers never look for it and search only by the
   * inner tag names.
   */
  private static final String ELEMENT_MOPS_AUTH = "mops-auth";

  private static final String ELEMENT_LOGIN_REQUEST_ELEMENT = "login";
  private static final String ELEMENT_PW_CHANGE_ELEMENT = "pwchange";
  private static final String ELEMENT_NEW_PASSWORD = "new-password";

  private static final String ELEMENT_PWCHANGE_OK = "pwchange-ok";
  private static final String ELEMENT_PWCHANGE_FAILED = "pwchange-failed";
  private static final String ELEMENT_PWCHANGE_REQUEST = "pwchange-request";
  private static final String ELEMENT_APP_NAME = "app-name";
  private static final String ELEMENT_PARAMETER = "parameter";
  private static final String ELEMENT_ENTRY = "entry";
  private static final String ELEMENT_CREDENTIALS = "credentials";
  private static final String ELEMENT_PASSWORD = "password";
  private static final String ELEMENT_USER = "user";
  private static final String ATTRNAME_KEY = "key";
  private static final String ATTRNAME_VALUE = "value";
  private static final String ELEMENT_LOGIN_OK = "ok";
  private static final String ELEMENT_AUTH_TYPE = "auth-type";
  private static final String ELEMENT_VACM_GROUP_NAME = "vacmGroupName";
  private static final String ELEMENT_SESSION_KEY = "session-key";

  /**
   * Produces mops-auth/pwchange holding a credentials element (user, then password) followed by
   * new-password; credentials are appended first, so that is the child order in the output.
   */
  public static String buildPasswordChange(
    XmlDocHelper docHelper,
    String userName,
    String password,
    String newPassword
  ) {
    Document outDoc = docHelper.createDocument();
    Element rootElement = addEl(outDoc, ELEMENT_MOPS_AUTH, outDoc);
    Element pwChangeElement = addEl(
      outDoc,
      ELEMENT_PW_CHANGE_ELEMENT,
      rootElement
    );
    Element credentialsElement = addEl(
      outDoc,
      ELEMENT_CREDENTIALS,
      pwChangeElement
    );

    addEl(outDoc, ELEMENT_USER, userName, credentialsElement);
    addEl(outDoc, ELEMENT_PASSWORD, password, credentialsElement);

    addEl(outDoc, ELEMENT_NEW_PASSWORD, newPassword, pwChangeElement);

    // The document is serialised before validating because validate takes the string form, so the
    // check covers exactly the text that will be returned.
    String pwChangeRequest = docHelper.transformToString(outDoc);

    try {
      docHelper.validate(pwChangeRequest, MopsConstants.MOPS_AUTH_SCHEMA);
    } catch (ValidateException ex) {
      // A ValidateException here means the tree built above did not match the schema; it is
      // rethrown unchecked so callers need no throws clause.
      throw new RuntimeException(ex);
    }

    return pwChangeRequest;
  }

  public static PasswordChangeRequest parsePasswordChange(
    XmlDocHelper docHelper,
    String data
  ) throws ParseException, ValidateException {
    // Validation runs on the raw string before parsing, so input the schema rejects throws
    // ValidateException and is never parsed.
    docHelper.validate(data, MopsConstants.MOPS_AUTH_SCHEMA);
    Document inDoc = docHelper.parseDocument(data);
    // getElementsByTagName searches all descendants, and item(0) takes the first match in document
    // order.
    Element pwChangeElement = (Element) inDoc
      .getElementsByTagName(ELEMENT_PW_CHANGE_ELEMENT)
      .item(0);
    Element credentialsElement = (Element) pwChangeElement
      .getElementsByTagName(ELEMENT_CREDENTIALS)
      .item(0);

    String user = credentialsElement
      .getElementsByTagName(ELEMENT_USER)
      .item(0)
      .getTextContent();
    String password = credentialsElement
      .getElementsByTagName(ELEMENT_PASSWORD)
      .item(0)
      .getTextContent();
    // new-password is looked up under pwchange, not under credentials, matching where
    // buildPasswordChange places it.
    String newPassword = pwChangeElement
      .getElementsByTagName(ELEMENT_NEW_PASSWORD)
      .item(0)
      .getTextContent();

    return new PasswordChangeRequest(user, password, newPassword);
  }

  /**
   * Builds a message whose only content is an empty pwchange-request element;
   * parsePasswordChangeRequest is the matching reader.
   */
  public static String buildPasswordChangeRequest(XmlDocHelper docHelper) {
    Document outDoc = docHelper.createDocument();
    Element root = addEl(outDoc, ELEMENT_MOPS_AUTH, outDoc);
    addEl(outDoc, ELEMENT_PWCHANGE_REQUEST, root);

    String pwChangeRequest = docHelper.transformToString(outDoc);

    try {
      docHelper.validate(pwChangeRequest, MopsConstants.MOPS_AUTH_SCHEMA);
    } catch (ValidateException ex) {
      throw new RuntimeException(ex);
    }

    return pwChangeRequest;
  }

  /**
   * Empty pwchange-ok marker; parsePasswordChangeResponse returns true for this message.
   */
  public static String buildPasswordChangeOk(XmlDocHelper docHelper) {
    Document outDoc = docHelper.createDocument();
    Element root = addEl(outDoc, ELEMENT_MOPS_AUTH, outDoc);
    addEl(outDoc, ELEMENT_PWCHANGE_OK, root);

    String pwChangeOk = docHelper.transformToString(outDoc);

    try {
      docHelper.validate(pwChangeOk, MopsConstants.MOPS_AUTH_SCHEMA);
    } catch (ValidateException ex) {
      throw new RuntimeException(ex);
    }

    return pwChangeOk;
  }

  /**
   * Empty pwchange-failed marker; parsePasswordChangeResponse returns false for this message.
   */
  public static String buildPasswordChangeFailed(XmlDocHelper docHelper) {
    Document outDoc = docHelper.createDocument();
    Element root = addEl(outDoc, ELEMENT_MOPS_AUTH, outDoc);
    addEl(outDoc, ELEMENT_PWCHANGE_FAILED, root);

    String pwChangeFailed = docHelper.transformToString(outDoc);

    try {
      docHelper.validate(pwChangeFailed, MopsConstants.MOPS_AUTH_SCHEMA);
    } catch (ValidateException ex) {
      throw new RuntimeException(ex);
    }

    return pwChangeFailed;
  }

  /**
   * A null parameterMap leaves out the parameter element entirely, while an empty map adds an
   * empty one; parseLogin returns an empty map in both cases. Entries are written in the map's own
   * iteration order.
   */
  public static String buildLogin(
    XmlDocHelper docHelper,
    String userName,
    String password,
    String appName,
    Map<String, String> parameterMap
  ) {
    Document outDoc = docHelper.createDocument();
    Element root = addEl(outDoc, ELEMENT_MOPS_AUTH, outDoc);
    Element login = addEl(outDoc, ELEMENT_LOGIN_REQUEST_ELEMENT, root);
    addEl(outDoc, ELEMENT_APP_NAME, appName, login);
    if (parameterMap != null) {
      Element el = addEl(outDoc, ELEMENT_PARAMETER, login);
      parameterMap
        .entrySet()
        .forEach(entry -> {
          Element entryEl = addEl(outDoc, ELEMENT_ENTRY, el);
          // Keys and values are stored as attributes rather than text, which is how parseLogin
          // reads them back.
          entryEl.setAttribute(ATTRNAME_KEY, entry.getKey());
          entryEl.setAttribute(ATTRNAME_VALUE, entry.getValue());
        });
    }
    // Credentials are appended after app-name and parameter, so they come last inside login.
    Element credentials = addEl(outDoc, ELEMENT_CREDENTIALS, login);
    addEl(outDoc, ELEMENT_USER, userName, credentials);
    addEl(outDoc, ELEMENT_PASSWORD, password, credentials);

    String loginRequest = docHelper.transformToString(outDoc);

    try {
      docHelper.validate(loginRequest, MopsConstants.MOPS_AUTH_SCHEMA);
    } catch (ValidateException ex) {
      throw new RuntimeException(ex);
    }

    return loginRequest;
  }

  public static LoginRequest parseLogin(XmlDocHelper docHelper, String login)
    throws ParseException, ValidateException {
    docHelper.validate(login, MopsConstants.MOPS_AUTH_SCHEMA);
    Document inDoc = docHelper.parseDocument(login);
    Element loginRequest = (Element) inDoc
      .getElementsByTagName(ELEMENT_LOGIN_REQUEST_ELEMENT)
      .item(0);

    String user = loginRequest
      .getElementsByTagName(ELEMENT_USER)
      .item(0)
      .getTextContent();
    String password = loginRequest
      .getElementsByTagName(ELEMENT_PASSWORD)
      .item(0)
      .getTextContent();
    String appName = loginRequest
      .getElementsByTagName(ELEMENT_APP_NAME)
      .item(0)
      .getTextContent();

    // Only the first parameter element is read, and only its direct child elements; whitespace
    // text nodes between them are skipped by the instanceof check. A repeated key keeps the last
    // value seen, and a missing key or value attribute reads as an empty string, as DOM
    // getAttribute returns for absent attributes.
    Map<String, String> properties = new HashMap<>();
    NodeList nl = loginRequest.getElementsByTagName(ELEMENT_PARAMETER);
    if (nl.getLength() > 0) {
      nl = nl.item(0).getChildNodes();
      for (int i = 0; i < nl.getLength(); i++) {
        Node node = nl.item(i);
        if (node instanceof Element) {
          Element e = (Element) node;
          properties.put(
            e.getAttribute(ATTRNAME_KEY),
            e.getAttribute(ATTRNAME_VALUE)
          );
        }
      }
    }

    return new LoginRequest(user, password, appName, properties);
  }

  /**
   * Appends session-key, auth-type and vacmGroupName in that order, which differs from this
   * method's parameter order. parseLoginOk reads them by tag name, so the order does not affect
   * parsing.
   */
  public static String buildLoginOk(
    XmlDocHelper docHelper,
    String sessionKey,
    String vacmGroupName,
    String authType
  ) {
    Document outDoc = docHelper.createDocument();
    Element root = addEl(outDoc, ELEMENT_MOPS_AUTH, outDoc);
    Element loginOk = addEl(outDoc, ELEMENT_LOGIN_OK, root);
    addEl(outDoc, ELEMENT_SESSION_KEY, sessionKey, loginOk);
    addEl(outDoc, ELEMENT_AUTH_TYPE, authType, loginOk);
    addEl(outDoc, ELEMENT_VACM_GROUP_NAME, vacmGroupName, loginOk);
    String ok = docHelper.transformToString(outDoc);
    try {
      docHelper.validate(ok, MopsConstants.MOPS_AUTH_SCHEMA);
    } catch (ValidateException ex) {
      throw new RuntimeException(ex);
    }
    return ok;
  }

  public static LoginResponse parseLoginOk(
    XmlDocHelper docHelper,
    String loginOk
  ) throws ParseException, ValidateException {
    docHelper.validate(loginOk, MopsConstants.MOPS_AUTH_SCHEMA);
    Document doc = docHelper.parseDocument(loginOk);
    Element loginResponse = (Element) doc
      .getElementsByTagName(ELEMENT_LOGIN_OK)
      .item(0);

    String sessionKey = loginResponse
      .getElementsByTagName(ELEMENT_SESSION_KEY)
      .item(0)
      .getTextContent();
    // The vacmGroupName text becomes the response's role.
    String role = loginResponse
      .getElementsByTagName(ELEMENT_VACM_GROUP_NAME)
      .item(0)
      .getTextContent();
    String authType = loginResponse
      .getElementsByTagName(ELEMENT_AUTH_TYPE)
      .item(0)
      .getTextContent();
    return new LoginResponse(sessionKey, role, authType);
  }

  public static boolean parsePasswordChangeRequest(
    XmlDocHelper docHelper,
    String pwChangeRequest
  ) throws ParseException, ValidateException {
    docHelper.validate(pwChangeRequest, MopsConstants.MOPS_AUTH_SCHEMA);
    Document doc = docHelper.parseDocument(pwChangeRequest);
    // True only when exactly one pwchange-request element appears anywhere in the document; zero
    // or several give false.
    return doc.getElementsByTagName(ELEMENT_PWCHANGE_REQUEST).getLength() == 1;
  }

  public static boolean parsePasswordChangeResponse(
    XmlDocHelper docHelper,
    String pwChangeResponse
  ) throws ParseException, ValidateException {
    docHelper.validate(pwChangeResponse, MopsConstants.MOPS_AUTH_SCHEMA);
    Document doc = docHelper.parseDocument(pwChangeResponse);
    // A pwchange-failed message, or any other valid message without exactly one pwchange-ok, gives
    // false, so false alone does not show that the reply was a failure.
    return doc.getElementsByTagName(ELEMENT_PWCHANGE_OK).getLength() == 1;
  }

  /**
   * Returns the new element so callers can nest further children; taking a Node parent lets the
   * Document itself receive the root element.
   */
  private static Element addEl(Document outDoc, String elementName, Node parentEl)
    throws DOMException {
    Element newEl = outDoc.createElement(elementName);
    parentEl.appendChild(newEl);
    return newEl;
  }

  /**
   * Variant for text leaves: nothing is nested below these elements, so it returns nothing and
   * accepts only an Element parent.
   */
  private static void addEl(
    Document outDoc,
    String elementName,
    String textContent,
    Element parentEl
  ) throws DOMException {
    Element newEl = outDoc.createElement(elementName);
    newEl.setTextContent(textContent);
    parentEl.appendChild(newEl);
  }

  /**
   * Value produced by parseLogin; its constructor is package-visible, so code outside this package
   * gets instances only through parsing.
   */
  public static class LoginRequest {
    private final String username;
    private final String password;
    private final String appName;
    private final Map<String, String> properties;

    LoginRequest(
      String username,
      String password,
      String appName,
      Map<String, String> properties
    ) {
      this.username = username;
      this.password = password;
      this.appName = appName;
      this.properties = properties;
    }

    /**
     * All four fields are compared, and the properties map is compared by content.
     */
    @Override
    public boolean equals(Object obj) {
      if (obj instanceof LoginRequest) {
        LoginRequest compareObj = (LoginRequest) obj;
        return username.equals(compareObj.username) &&
        password.equals(compareObj.password) &&
        appName.equals(compareObj.appName) &&
        properties.equals(compareObj.properties);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Objects.hashCode maps a null field to 0, so with every field null the result is 7*29^4 =
      // 4950967.
      int hash = 7;
      hash = 29 * hash + Objects.hashCode(this.username);
      hash = 29 * hash + Objects.hashCode(this.password);
      hash = 29 * hash + Objects.hashCode(this.appName);
      hash = 29 * hash + Objects.hashCode(this.properties);
      return hash;
    }

    public Map<String, String> getProperties() {
      return properties;
    }

    public String getUsername() {
      return username;
    }

    public String getPassword() {
      return password;
    }

    public String getAppName() {
      return appName;
    }
  }

  /**
   * Value produced by parseLoginOk.
   */
  public static class LoginResponse {
    private final String sessionKey;
    private final String role;
    private final String authType;

    LoginResponse(String sessionKey, String role, String authType) {
      this.sessionKey = sessionKey;
      this.role = role;
      this.authType = authType;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof LoginResponse) {
        LoginResponse compareObj = (LoginResponse) obj;
        return sessionKey.equals(compareObj.sessionKey) &&
        role.equals(compareObj.role) &&
        authType.equals(compareObj.authType);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Uses the same scheme as LoginRequest with seed 3 and multiplier 67; it uses the same three
      // fields as equals, so equal objects hash equally.
      int hash = 3;
      hash = 67 * hash + Objects.hashCode(this.sessionKey);
      hash = 67 * hash + Objects.hashCode(this.role);
      hash = 67 * hash + Objects.hashCode(this.authType);
      return hash;
    }

    public String getSessionKey() {
      return sessionKey;
    }

    public String getRole() {
      return role;
    }

    public String getAuthType() {
      return authType;
    }
  }

  /**
   * The constructor is private, so only code inside MopsAuthenticatorUtils can create one; within
   * this file parsePasswordChange is the only caller.
   */
  public static class PasswordChangeRequest {
    private final String username;
    private final String password;
    private final String newPassword;

    private PasswordChangeRequest(
      String user,
      String password,
      String newPassword
    ) {
      this.username = user;
      this.password = password;
      this.newPassword = newPassword;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof PasswordChangeRequest) {
        PasswordChangeRequest compareObj = (PasswordChangeRequest) obj;
        return username.equals(compareObj.username) &&
        password.equals(compareObj.password) &&
        newPassword.equals(compareObj.newPassword);
      }
      return false;
    }

    @Override
    public int hashCode() {
      int hash = 7;
      hash = 53 * hash + Objects.hashCode(this.username);
      hash = 53 * hash + Objects.hashCode(this.password);
      hash = 53 * hash + Objects.hashCode(this.newPassword);
      return hash;
    }

    public String getUsername() {
      return username;
    }

    public String getPassword() {
      return password;
    }

    public String getNewPassword() {
      return newPassword;
    }
  }
}
