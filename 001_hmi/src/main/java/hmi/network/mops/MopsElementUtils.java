package hmi.network.mops;

import hmi.network.mib.NameMapper;
import hmi.network.mib.ObjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility class which wraps a {@code NameMapper} and a XML document.
 * It uses the wrapped instances to offer a convenient way of generating elements
 * for MOPS elements like {@code <Get>} and {@code <Set>} elements.
 * See {@code MopsUtils} for details about the methods' parameters.
 * @see MopsUtils
 */
public class MopsElementUtils {

  private final Document doc;
  private final NameMapper nameMapper;

  /**
   * Creates a new {@code MopsElementUtils} instance.
   * @param mapper used name mapper
   * @param doc generated MOPS elements will be added to this document
   */
  public MopsElementUtils(NameMapper mapper, Document doc) {
    this.doc = doc;
    this.nameMapper = mapper;
  }

  /**
   * Every create method passes the name through nameMapper.getFrom and hands it, with the parent,
   * to MopsUtils.addMopsElement. createGet uses the ObjectName's getName() as that name.
   */
  public Element createGet(ObjectName attributeName, Element tableRef) {
    return MopsUtils.addMopsElement(
      doc,
      nameMapper.getFrom(attributeName.getName()),
      tableRef,
      MopsConstants.EL_GET
    );
  }

  public Element createAttribute(String name, Element indexElement, String textContent) {
    Element e = MopsUtils.addMopsElement(
      doc,
      nameMapper.getFrom(name),
      indexElement,
      MopsConstants.EL_ATTRIBUTE
    );
    // setTextContent replaces any children the element already has with a single text node, here
    // and in createSet.
    e.setTextContent(textContent);
    return e;
  }

  public Element createSet(String name, Element nodeElement, String textContent) {
    Element e = MopsUtils.addMopsElement(
      doc,
      nameMapper.getFrom(name),
      nodeElement,
      MopsConstants.EL_SET
    );
    e.setTextContent(textContent);
    return e;
  }

  public Element createNode(String name, Element mibElement) {
    return MopsUtils.addMopsElement(
      doc,
      nameMapper.getFrom(name),
      mibElement,
      MopsConstants.EL_NODE
    );
  }

  public Element createMib(String name, Element mibData) {
    return MopsUtils.addMopsElement(
      doc,
      nameMapper.getFrom(name),
      mibData,
      MopsConstants.EL_MIB
    );
  }

  /**
   * Returns the wrapped document itself, so elements created here are visible through it.
   */
  public Document getDoc() {
    return doc;
  }
}
