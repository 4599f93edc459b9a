/*
 * Holds the MOPS request paths and authorization scheme names, plus helpers that create an element
 * in one of two XML namespaces, append it to the given parent and return it, so callers can go on
 * to add attributes, text or children.
 */
package hmi.network.mops;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MopsUtils {
  public static final String MOPS_LOGIN_URI = "/mops_login";
  public static final String MOPS_PWCHANGE_URI = "/mops_changePassword";
  public static final String MOPS_DATA_URI = "/mops_data";
  public static final String MOPS_LOGOUT_URI = "/mops_logout";

  /**
   * Matched as a prefix of the authorization header value and also sent back in WWW-Authenticate
   * challenges.
   */
  public static final String MOPS_SCHEME = "Mops";
  public static final String BASIC_SCHEME = "Basic";


  public static Element addMopsElement(Document doc, String nameValue, Element parentElement, String elementName) {
    // Uses "name" as the attribute that carries nameValue.
    return addMopsElement(doc, nameValue, parentElement, elementName, "name");
  }

  public static Element addMopsElement(Document doc, String nameValue, Element parentElement, String elementName, String attributeNameElement) {
    Element newElement = addMopsElement(doc, parentElement, elementName);
    newElement.setAttribute(attributeNameElement, nameValue);

    return newElement;
  }

  public static Element addMopsTextElement(Document doc, Element parentElement, String textContent, String elementName) {
    Element newElement = addMopsElement(doc, parentElement, elementName);
    newElement.setTextContent(textContent);

    return newElement;
  }

  /**
   * Unlike addMopsTextElement, the element goes in the NETCONF base namespace rather than the MOPS
   * one.
   */
  public static Element addTextElement(Document doc, Element parentElement, String textContent, String elementName) {
    Element newElement = addElement(doc, parentElement, elementName);
    newElement.setTextContent(textContent);

    return newElement;
  }

  public static Element addMopsElement(Document doc, Node parentElement, String elementName) {
    // Every MOPS-namespace helper above ends up here, so the MOPS namespace URI is set in this one
    // place.
    Element newElement = doc.createElementNS("urn:x-mops:1.0", elementName);
    parentElement.appendChild(newElement);

    return newElement;
  }

  public static Element addElement(Document doc, Node parentElement, String elementName) {
    Element newElement = doc.createElementNS("urn:ietf:params:xml:ns:netconf:base:1.0", elementName);
    parentElement.appendChild(newElement);

    return newElement;
  }
}
